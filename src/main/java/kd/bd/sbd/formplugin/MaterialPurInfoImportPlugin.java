/*
 * Checks and completes purchase-information rows during a base-data import. initImportData runs
 * once per batch of source rows and fills tempCache before any row is checked. It loads the
 * purchasable materials and the unit ids that the batch refers to, plus the set of organizations
 * the current user is permitted to use. beforeImportData then checks each row against that cache:
 * the creating organization, the material, the purchase unit, the receiving-day and receiving-rate
 * fields, and the order-quantity range. It cancels the row with a message on each failure.
 * afterImportData fills a missing base unit from the material and converts the min, max and
 * packing quantities into base-unit quantities.
 */
package kd.bd.sbd.formplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.sbd.business.helper.BillImportHelper;
import kd.bd.sbd.business.pdm.helper.MaterialHelper;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

/**
 * <p>物料采购信息导入
 */
public class MaterialPurInfoImportPlugin extends AbstractBasePlugIn {

    /**
     * Largest number of values placed in one "in" filter when loading materials or units, so 4500
     * distinct values are loaded in three queries of 2000, 2000 and 500.
     */
    private static final int batchSize = 2000;
    /**
     * Shared across batches: "materialInfo" maps a material's import-property value to its id,
     * baseUnitId and enableinspect, "unitInfo" maps a unit number or name to its id, and
     * "hasPermissionOrg" holds permitted org ids; it is also handed to
     * BillImportHelper.getBaseDataFromCache for the org lookup.
     */
    private Map<String, Object> tempCache = new HashMap<>();

    @Override
    public void initImportData(InitImportDataEventArgs e) {
        super.initImportData(e);
        List<Map<String, Object>> sourceDataList = e.getSourceDataList();
        // An empty batch loads nothing, and the permission set is left for a later batch to load.
        if (sourceDataList.isEmpty()) {
            return;
        }
        // Both caches must be filled here, because beforeImportData reads them per row without
        // querying.
        this.getCanUseMaterial4Cache(sourceDataList);
        this.cacheUnit(sourceDataList);

        IDataModel model = (IDataModel) e.getSource();

        // The permitted organizations are loaded only for the first batch that gets this far;
        // later batches reuse the cached set.
        Set<Long> hasPermissionOrg = (Set<Long>) tempCache.get("hasPermissionOrg");
        if (hasPermissionOrg == null) {
            String appId = this.getView().getFormShowParameter().getAppId();
            Long userId = UserServiceHelper.getCurrentUserId();
            hasPermissionOrg = new HashSet<>(BillImportHelper.getHasPermissionOrg(appId,
                    model.getDataEntityType().getName(), "02", userId));
            tempCache.put("hasPermissionOrg", hasPermissionOrg);
        }
    }

    @Override
    public void beforeImportData(BeforeImportDataEventArgs e) {
        // 权限校验
        this.checkOrgPermission(e);

        // 检查录入的物料是否合理
        Map<String, Object> innerMap = null;
        String materialProp = null;
        Map<String, Map<String, Object>> materialMap = (Map<String, Map<String, Object>>) tempCache.get("materialInfo");
        // The material cell is normalised, and its "importprop" entry names the key whose value
        // identifies the material, e.g. importprop "number" with number "M001" gives materialProp
        // "M001", the same string used as the cache key when loading.
        Map<?, ?> propMap = BillImportHelper.format4ImportAndApi(e.getSourceData().get("masterid"));
        if (propMap != null) {
            Map<?, ?> map = BillImportHelper.format4ImportAndApi(propMap);
            if (map != null) {
                materialProp = String.valueOf(map.get(map.get("importprop")));
                // A material missing from the cache was not returned as enabled and purchasable;
                // the row is cancelled, but checking continues with innerMap null, so the unit
                // check is skipped.
                if (!materialMap.containsKey(materialProp)) {
                    String cancelMessage = String.format(
                            ResManager.loadKDString("物料编码为【%s】的物料不是可采购物料。",
                                    "MaterialPurInfoImportPlugin_1", "bd-sbd-formplugin", new Object[0]),
                            materialProp);
                    cancelImport(e, cancelMessage);
                }
                innerMap = materialMap.get(materialProp);
            }
        }

        // 检查计量单位是否为物料的可用单位
        if (innerMap != null) {
            String unitProp = null;
            // Stays 0 when the row has no purchase unit, so such a row differs from any base unit
            // and is still handed to MaterialHelper.checkUnit.
            Long unitId = 0L;
            Map<?, ?> unitPropMap = BillImportHelper.format4ImportAndApi(e.getSourceData().get("purchaseunit"));
            if (unitPropMap != null) {
                String propName = (String) unitPropMap.get("importprop");
                unitProp = String.valueOf(unitPropMap.get(propName));
                // A unit given by id is parsed directly; a number or name is looked up in
                // unitInfo, and one not found there becomes 0.
                if ("id".equals(propName)) {
                    unitId = Long.parseLong(unitProp);
                } else {
                    Map<String, Long> unitMap = (Map<String, Long>) tempCache.get("unitInfo");
                    unitId = unitMap.getOrDefault(unitProp, 0L);
                }
            }

            Long baseUnitId = (Long) innerMap.get("baseUnitId");
            // A purchase unit equal to the material's base unit is accepted without a lookup; any
            // other unit must pass MaterialHelper.checkUnit for this material and base unit.
            if (baseUnitId != null && !unitId.equals(baseUnitId)) {
                boolean isCheckUnit = MaterialHelper.checkUnit((Long) innerMap.get("id"), baseUnitId, unitId);
                if (!isCheckUnit) {
                    String cancelMessage = String.format(
                            ResManager.loadKDString("计量单位编码【%1$s】不是物料编码【%2$s】的可用计量单位。",
                                    "MaterialPurInfoImportPlugin_2", "bd-sbd-formplugin", new Object[0]),
                            unitProp, materialProp);
                    cancelImport(e, cancelMessage);
                }
            }
        }

        Object isControlDayObj = e.getSourceData().get("iscontrolday");
        Object receiveDayUpObj = e.getSourceData().get("receivedayup");
        Object receiveDayDownObj = e.getSourceData().get("receivedaydown");
        // A missing flag counts as false, so any nonzero day value then cancels the row.
        if (isControlDayObj == null) {
            isControlDayObj = Boolean.FALSE;
        }
        // Boolean.parseBoolean gives true only for the text "true" in any case; with the flag
        // false, receivedayup "3" cancels the row while "0" passes, and the same holds for
        // receivedaydown.
        boolean isControlDay = Boolean.parseBoolean(isControlDayObj.toString());
        // 控制收货天数为否时，收货提前天数、收货延迟天数无需要录入
        if (!isControlDay && receiveDayUpObj != null
                && Integer.parseInt(receiveDayUpObj.toString()) != 0) {
            String cancelMessage = ResManager.loadKDString("控制时间为否时，不需要录入收货提前天数。",
                    "MaterialPurInfoImportPlugin_3", "bd-sbd-formplugin", new Object[0]);
            cancelImport(e, cancelMessage);
        }
        if (!isControlDay && receiveDayDownObj != null
                && Integer.parseInt(receiveDayDownObj.toString()) != 0) {
            String cancelMessage = ResManager.loadKDString("控制时间为否时，不需要录入收货延迟天数。",
                    "MaterialPurInfoImportPlugin_4", "bd-sbd-formplugin", new Object[0]);
            cancelImport(e, cancelMessage);
        }

        Object isControlQtyObj = e.getSourceData().get("iscontrolqty");
        Object receiveRateUpObj = e.getSourceData().get("receiverateup");
        Object receiveRateDownObj = e.getSourceData().get("receiveratedown");
        if (isControlQtyObj == null) {
            isControlQtyObj = Boolean.FALSE;
        }
        // Rates are compared with BigDecimal.compareTo, so "0.00" counts as zero and is allowed
        // when quantity control is off.
        boolean isControlQty = Boolean.parseBoolean(isControlQtyObj.toString());
        // 控制收货数量为否时，收货超收比率、收货欠收比率无需要录入
        if (!isControlQty && receiveRateUpObj != null
                && BigDecimal.ZERO.compareTo(new BigDecimal(receiveRateUpObj.toString())) != 0) {
            String cancelMessage = ResManager.loadKDString("控制收货数量为否时，不需要录入收货超收比率(%)。",
                    "MaterialPurInfoImportPlugin_5", "bd-sbd-formplugin", new Object[0]);
            cancelImport(e, cancelMessage);
        }
        if (!isControlQty && receiveRateDownObj != null
                && BigDecimal.ZERO.compareTo(new BigDecimal(receiveRateDownObj.toString())) != 0) {
            String cancelMessage = ResManager.loadKDString("控制收货数量为否时，不需要录入收货欠收比率(%)。",
                    "MaterialPurInfoImportPlugin_6", "bd-sbd-formplugin", new Object[0]);
            cancelImport(e, cancelMessage);
        }

        Object maxBillQtyObj = e.getSourceData().get("maxbillqty");
        Object minBillQtyObj = e.getSourceData().get("minbillqty");
        if (maxBillQtyObj != null && minBillQtyObj != null) {
            // A max of zero is not range-checked, and both values must be present: max 0 with min
            // 50 passes, max 50 with min 50 passes, max 10 with min 50 cancels.
            if (new BigDecimal(maxBillQtyObj.toString()).compareTo(BigDecimal.ZERO) != 0 && new BigDecimal(
                    maxBillQtyObj.toString()).compareTo(new BigDecimal(minBillQtyObj.toString())) < 0) {
                String cancelMessage =
                        ResManager.loadKDString("最大订单量应大于等于最小订单量，请修改。", "MaterialPurInfoImportPlugin_7",
                                "bd-sbd-formplugin", new Object[0]);
                cancelImport(e, cancelMessage);
            }
        }
    }

    /**
     * Skips the check when the creating org cannot be resolved or when the permitted set is empty;
     * otherwise an org outside the set cancels the row, named by its number, else its name, else
     * its id.
     */
    private void checkOrgPermission(BeforeImportDataEventArgs e) {
        // 权限校验
        DynamicObject org = BillImportHelper.getBaseDataFromCache(e.getSourceData(), "createorg", "bos_org", null, null, tempCache);
        if (org == null) {
            return;
        }
        Set<Long> hasPermissionOrg = (Set<Long>) tempCache.get("hasPermissionOrg");
        if (CollectionUtils.isNotEmpty(hasPermissionOrg) && !hasPermissionOrg.contains(org.getPkValue())) {
            Map<?, ?> propMap = BillImportHelper.format4ImportAndApi(e.getSourceData().get("createorg"));
            if (propMap == null) {
                return;
            }
            String orgProp;
            if (propMap.containsKey("number")) {
                orgProp = String.valueOf(propMap.get("number"));
            } else if (propMap.containsKey("name")) {
                orgProp = String.valueOf(propMap.get("name"));
            } else {
                orgProp = String.valueOf(propMap.get("id"));
            }
            String cancelMessage =
                    String.format(ResManager.loadKDString("采购组织【%s】不在用户权限范围内。",
                            "MaterialPurInfoImportPlugin_0", "bd-sbd-formplugin", new Object[0]), orgProp);
            cancelImport(e, cancelMessage);
        }
    }

    /**
     * Collects the distinct material values in the batch that are not cached yet. It loads the
     * enabled materials with enablepur set, in chunks of batchSize, and caches each one under its
     * value of the import property. The property name is taken from the first row with a material
     * cell and then used for every row. Values that the query does not return stay uncached, so
     * beforeImportData rejects their rows.
     */
    private void getCanUseMaterial4Cache(List<Map<String, Object>> sourceDataList) {
        // 查询所有可采购物料，用于撤销不正确物料的数据行操作
        Set<String> materialPropSet = new HashSet<>();
        String propName = "";
        Map<String, Map<String, Object>> materialMap = (Map<String, Map<String, Object>>) tempCache.get("materialInfo");
        if (materialMap == null) {
            materialMap = new HashMap<>();
            tempCache.put("materialInfo", materialMap);
        }
        for (Map<?, ?> data : sourceDataList) {
            if (data.get("masterid") == null) {
                continue;
            }
            Map<?, ?> materialPropMap = BillImportHelper.format4ImportAndApi(data.get("masterid"));
            if (materialPropMap != null) {
                if (StringUtils.isBlank(propName)) {
                    propName = (String) materialPropMap.get("importprop");
                }
                String propVal = String.valueOf(materialPropMap.get(propName));
                if (!materialMap.containsKey(propVal)) {
                    materialPropSet.add(propVal);
                }
            }
        }
        // Queries run only when the partition yields chunks, so a batch whose values are all
        // cached already causes no load.
        List<List<Object>> partitionList = BillImportHelper.partition(new ArrayList<>(materialPropSet), batchSize);
        if (CollectionUtils.isNotEmpty(partitionList)) {
            for (List<Object> partition : partitionList) {
                QFilter materialFilter1 = new QFilter("enablepur", "=", true);
                QFilter materialFilter2 = new QFilter("enable", "=", "1");
                QFilter materialFilter3 = new QFilter(propName, "in", partition);
                DynamicObject[] materialInfoArray = BusinessDataServiceHelper.load("bd_material",
                        "id,masterid,baseunit,enableinspect," + propName, new QFilter[]{materialFilter1, materialFilter2, materialFilter3});
                for (DynamicObject materialInfo : materialInfoArray) {
                    Map<String, Object> innerMap = new HashMap<>();
                    innerMap.put("id", materialInfo.getPkValue());
                    DynamicObject baseUnit = (DynamicObject) materialInfo.get("baseunit");
                    // The base unit id is kept so that beforeImportData can accept a purchase unit
                    // equal to it without calling checkUnit.
                    innerMap.put("baseUnitId", baseUnit.getPkValue());
                    innerMap.put("enableinspect", materialInfo.get("enableinspect"));
                    // The key is the material's value for that same property (selected above), so
                    // it matches the string that beforeImportData reads from each row.
                    materialMap.put(materialInfo.getString(propName), innerMap);
                }
            }
        }
    }

    /**
     * Follows the same pattern for purchase units: it collects the uncached numbers or names,
     * loads the matching bd_measureunits in chunks and maps each value to its unit id.
     */
    private void cacheUnit(List<Map<String, Object>> sourceDataList) {
        // 查询导入数据中的采购计量单位，用于获取其Pkvalue
        Set<String> unitPropSet = new HashSet<>();
        String propName = "";
        Map<String, Long> unitMap = (Map<String, Long>) tempCache.get("unitInfo");
        if (unitMap == null) {
            unitMap = new HashMap<>();
            tempCache.put("unitInfo", unitMap);
        }
        for (Map<?, ?> data : sourceDataList) {
            if (data.get("purchaseunit") == null) {
                continue;
            }
            Map<?, ?> unitPropMap = BillImportHelper.format4ImportAndApi(data.get("purchaseunit"));
            if (unitPropMap != null) {
                if (StringUtils.isBlank(propName)) {
                    propName = (String) unitPropMap.get("importprop");
                }
                // When rows give units by id, the method returns without querying, because
                // beforeImportData parses ids directly.
                if ("id".equals(propName)) return;
                String propVal = String.valueOf(unitPropMap.get(propName));
                if (!unitMap.containsKey(propVal)) {
                    unitPropSet.add(propVal);
                }
            }
        }
        List<List<Object>> partitionList = BillImportHelper.partition(new ArrayList<>(unitPropSet), batchSize);
        if (CollectionUtils.isNotEmpty(partitionList)) {
            for (List<Object> partition : partitionList) {
                QFilter filter = new QFilter(propName, "in", partition);
                DynamicObject[] unitInfoArray = BusinessDataServiceHelper.load("bd_measureunits", "id, number, name", new QFilter[]{filter});
                for (DynamicObject unitInfo : unitInfoArray) {
                    unitMap.put(unitInfo.getString(propName), (Long) unitInfo.getPkValue());
                }
            }
        }
    }

    /**
     * Adds the message, marks the row cancelled and stops afterImportData for it; callers keep
     * checking afterwards, so one row can collect several messages.
     */
    private void cancelImport(BeforeImportDataEventArgs e, String cancelMessage) {
        e.addCancelMessage(0, 0, cancelMessage);
        e.setCancel(true);
        e.setFireAfterImportData(false);
    }

    public void afterImportData(ImportDataEventArgs e) {
        IDataModel model = this.getModel();
        Object masterid = model.getValue("masterid");
        Object baseunit = model.getValue("baseunit");
        // The base unit is copied from the material only when the row left it empty.
        if (masterid != null && baseunit == null) {
            baseunit = ((DynamicObject) masterid).get("baseunit");
            model.setValue("baseunit", baseunit);
        }
        BigDecimal minBillQty = (BigDecimal) model.getValue("minbillqty");
        BigDecimal maxBillQty = (BigDecimal) model.getValue("maxbillqty");
        BigDecimal packingQty = (BigDecimal) model.getValue("packingqty");
        // When all three quantities are zero, the base-unit quantities are left as they are.
        if (minBillQty.compareTo(BigDecimal.ZERO) == 0 && maxBillQty.compareTo(BigDecimal.ZERO) == 0
                && packingQty.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        Object purUnit = model.getValue("purchaseunit");
        if (masterid != null && purUnit != null && baseunit != null) {
            BigDecimal minBillBaseQty = BigDecimal.ZERO;
            BigDecimal maxBillBaseQty = BigDecimal.ZERO;
            BigDecimal packingBaseQty = BigDecimal.ZERO;
            // When the purchase unit is the base unit, the quantities are copied unchanged.
            if (((DynamicObject) purUnit).getPkValue().equals(((DynamicObject) baseunit).getPkValue())) {
                // 如果采购基本单位和计量单位一致，基本单位数量就等于计量单位数量
                minBillBaseQty = minBillQty;
                maxBillBaseQty = maxBillQty;
                packingBaseQty = packingQty;
            } else {
                // Zero quantities skip conversion and stay zero; nonzero ones are converted by
                // getDesmuCount from the purchase unit to the base unit for this material.
                if (minBillQty.compareTo(BigDecimal.ZERO) != 0) {
                    minBillBaseQty = BaseDataServiceHelper.getDesmuCount(
                            (Long) ((DynamicObject) masterid).getPkValue(),
                            (Long) ((DynamicObject) purUnit).getPkValue(), minBillQty,
                            (Long) ((DynamicObject) baseunit).getPkValue());
                }
                if (maxBillQty.compareTo(BigDecimal.ZERO) != 0) {
                    maxBillBaseQty = BaseDataServiceHelper.getDesmuCount(
                            (Long) ((DynamicObject) masterid).getPkValue(),
                            (Long) ((DynamicObject) purUnit).getPkValue(), maxBillQty,
                            (Long) ((DynamicObject) baseunit).getPkValue());
                }
                if (packingQty.compareTo(BigDecimal.ZERO) != 0) {
                    packingBaseQty = BaseDataServiceHelper.getDesmuCount(
                            (Long) ((DynamicObject) masterid).getPkValue(),
                            (Long) ((DynamicObject) purUnit).getPkValue(), packingQty,
                            (Long) ((DynamicObject) baseunit).getPkValue());
                }
            }
            model.setValue("minbillbaseqty", minBillBaseQty);
            model.setValue("maxbillbaseqty", maxBillBaseQty);
            model.setValue("packingbaseqty", packingBaseQty);
        }

    }
}
