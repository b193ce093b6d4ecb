/*
 * Checks and completes each row of a material sales-info import. initImportData runs once per
 * batch and loads three things into tempCache from the batch's source rows: the saleable, enabled
 * materials, the sales units, and the organisations the current user is permitted to use.
 * beforeImportData then checks each row against those caches and against the row's own control
 * flags, and any failure cancels the row through cancelImport. A cancelled row also skips
 * afterImportData; for the other rows, afterImportData fills in kit defaults on the imported
 * entity. The per-row checks depend on initImportData having filled the caches for the same batch.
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
import kd.bd.sbd.enums.KitStructCtlEnum;
import kd.bd.sbd.enums.KitTransferModelEnum;
import kd.bd.sbd.enums.PriceModelEnum;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

/**
 * 物料销售信息导入器开发，销售单位枚举类解析
 * 此插件主要用于：物料销售信息导入时做特殊处理：销售单位传入的是编码、名称、Id时的特殊处理
 */
public class MaterialSalInfoImportPlugin extends AbstractBasePlugIn {

    /**
     * The value lists built by getCanUseMaterial4Cache and cacheUnit go to
     * BillImportHelper.partition with this size, and each resulting partition becomes the IN list
     * of one query.
     */
    private static final int batchSize = 2000;

    /**
     * 用于临时缓存（本次导入中）
     */
    private Map<String, Object> tempCache = new HashMap<>();

    /**
     * 初始化处理
     */
    @Override
    public void initImportData(InitImportDataEventArgs e) {
        List<Map<String, Object>> sourceDataList = e.getSourceDataList();
        // An empty batch returns at once, so no cache entry is created or refreshed.
        if (sourceDataList.isEmpty()) {
            return;
        }
        // 批量读取存在且可销售的物料
        getCanUseMaterial4Cache(sourceDataList);

        // 缓存计量单位
        cacheUnit(sourceDataList);
        // 批量读取有权限的销售组织
        IDataModel model = (IDataModel) e.getSource();
        // The permitted-organisation set is fetched only when tempCache does not hold it yet, so
        // later batches handled by this plugin instance reuse it.
        Set<Long> hasPermissionOrg = (Set<Long>) tempCache.get("hasPermissionOrg");
        if(hasPermissionOrg == null) {
            String appId = this.getView().getFormShowParameter().getAppId();
            Long userId = UserServiceHelper.getCurrentUserId();
            // The set is built for this form's app id, this entity's name and the current user,
            // and it is copied into a HashSet so that contains checks are fast.
            hasPermissionOrg = new HashSet<>(BillImportHelper.getHasPermissionOrg(appId, model.getDataEntityType().getName(),
                    "03", userId));
            tempCache.put("hasPermissionOrg", hasPermissionOrg);
        }
    }

    /**
     * Runs once per source row. cancelImport only flags the event and does not return, so after
     * one failure the remaining checks still run and may add more cancel messages for the same
     * row.
     */
    @Override
    public void beforeImportData(BeforeImportDataEventArgs e) {
        // 销售组织检验
        checkOrgPermission(e);

        /* 校验当前物料，（已经批量读取从库中读取过）检查是否存在于缓存中 */
        Map<String, Object> innerMap = null;
        String materialProp = null;
        // The keys are the values of materials that getCanUseMaterial4Cache found to be saleable
        // and enabled. A missing key therefore means the row's material failed those filters or
        // was not found.
        Map<String, Map<String, Object>> materialMap = (Map<String, Map<String, Object>>) tempCache.get("materialInfo");
        Map<?, ?> propMap = BillImportHelper.format4ImportAndApi(e.getSourceData().get("masterid"));
        if (propMap != null) {
            Map<?, ?> map = BillImportHelper.format4ImportAndApi(propMap);
            if (map != null) {
                // The importprop entry names the field the material was given by, and the value
                // stored under that field becomes the lookup key.
                materialProp = String.valueOf(map.get(map.get("importprop")));
                if (!materialMap.containsKey(materialProp)) {
                    String cancelMessage = String.format(ResManager.loadKDString("物料编码为【%s】的物料不是可销售物料。", "MaterialSalInfoImportPlugin_1", "bd-sbd-formplugin", new Object[0]), materialProp);
                    cancelImport(e, cancelMessage);
                }
                // When the lookup fails, innerMap stays null, and the unit and inspection checks
                // below are then skipped.
                innerMap = materialMap.get(materialProp);
            }
        }
        /* 校验计量单位是否可用，利用批量缓存的计量单位 */
        if (innerMap != null) {
            // 合法性检查
            String unitProp = null;
            Long unitId = 0L;
            Map<?, ?> unitPropMap = BillImportHelper.format4ImportAndApi(e.getSourceData().get("salesunit"));
            if (unitPropMap != null) {
                String propName = (String) unitPropMap.get("importprop");
                unitProp = String.valueOf(unitPropMap.get(propName));
                // An id is parsed directly, which is why cacheUnit loads nothing in that case. A
                // number or name is turned into an id through the cached map, and an unknown value
                // gives 0.
                if ("id".equals(propName)) {
                    unitId = Long.parseLong(unitProp);
                } else {
                    Map<String, Long> unitMap = (Map<String, Long>) tempCache.get("unitInfo");
                    unitId = unitMap.getOrDefault(unitProp, 0L);
                }
            }
            Long baseUnitId = (Long) innerMap.get("baseUnitId");
            // A unit equal to the material's base unit is accepted without further checks. Any
            // other unit, including an unknown one resolved to 0, goes to
            // MaterialHelper.checkUnit, which decides whether it is usable for this material.
            if (baseUnitId != null && !unitId.equals(baseUnitId)) {
                boolean isCheckUnit = MaterialHelper.checkUnit((Long) innerMap.get("id"), baseUnitId, unitId);
                if (!isCheckUnit) {
                    String cancelMessage = String.format(ResManager.loadKDString("计量单位编码【%1$s】不是物料编码【%2$s】的可用计量单位。", "MaterialSalInfoImportPlugin_2", "bd-sbd-formplugin", new Object[0]), unitProp, materialProp);
                    cancelImport(e, cancelMessage);
                }
            }
        }

        // 控制参数检查
        Object isControlDayObj = e.getSourceData().get("iscontrolday");
        Object deliverAdvanceDaysObj = e.getSourceData().get("deliveradvdays");
        Object deliverDelayDaysObj = e.getSourceData().get("deliverdelaydays");
        // A missing flag counts as false, so entering non-zero advance or delay days without the
        // flag cancels the row, while an explicit 0 still passes.
        if (isControlDayObj == null) {
            isControlDayObj = Boolean.FALSE;
        }
        // Boolean.parseBoolean is true only for "true" in any letter case, so text such as "1" or
        // "yes" counts as off.
        boolean isControlDay = Boolean.parseBoolean(isControlDayObj.toString());
        if (!isControlDay) {
            if (deliverAdvanceDaysObj != null && Integer.parseInt(deliverAdvanceDaysObj.toString()) != 0) {
                String cancelMessage = ResManager.loadKDString("控制时间为否时，不需要录入发货提前天数。", "MaterialSalInfoImportPlugin_3", "bd-sbd-formplugin", new Object[0]);
                cancelImport(e, cancelMessage);
            }
            if (deliverDelayDaysObj != null && Integer.parseInt(deliverDelayDaysObj.toString()) != 0) {
                String cancelMessage = ResManager.loadKDString("控制时间为否时，不需要录入发货延迟天数。", "MaterialSalInfoImportPlugin_4", "bd-sbd-formplugin", new Object[0]);
                cancelImport(e, cancelMessage);
            }
        }
        Object isControlQtyObj = e.getSourceData().get("iscontrolqty");
        Object deliverRateCeilingObj = e.getSourceData().get("dlivrateceiling");
        Object deliverRateFloorObj = e.getSourceData().get("dlivratefloor");
        if (isControlQtyObj == null) {
            isControlQtyObj = Boolean.FALSE;
        }
        boolean isControlQty = Boolean.parseBoolean(isControlQtyObj.toString());
        if (!isControlQty) {
            // Rates are compared by value with compareTo, so "0.00" counts as zero and passes,
            // while "0.5" without the quantity flag cancels the row.
            if (deliverRateCeilingObj != null && BigDecimal.ZERO.compareTo(new BigDecimal(deliverRateCeilingObj.toString())) != 0) {
                String cancelMessage = ResManager.loadKDString("控制发货数量为否时，不需要录入发货超发比率(%)。", "MaterialSalInfoImportPlugin_5", "bd-sbd-formplugin", new Object[0]);
                cancelImport(e, cancelMessage);
            }
            if (deliverRateFloorObj != null && BigDecimal.ZERO.compareTo(new BigDecimal(deliverRateFloorObj.toString())) != 0) {
                String cancelMessage = ResManager.loadKDString("控制发货数量为否时，不需要录入发货欠发比率(%)。", "MaterialSalInfoImportPlugin_6", "bd-sbd-formplugin", new Object[0]);
                cancelImport(e, cancelMessage);
            }
        }
        if (innerMap != null) {
            Boolean enableInspect = (Boolean) innerMap.get("enableinspect");
            Object isDeliverInspectObj = e.getSourceData().get("isdeliverinspect");
            Object isReturnInspectObj = e.getSourceData().get("isreturninspect");
            // Only an explicit false on the material blocks the two inspection flags. A null
            // enableinspect leaves them unchecked.
            if (enableInspect != null && !enableInspect) {
                if (isDeliverInspectObj != null && Boolean.parseBoolean(isDeliverInspectObj.toString())) {
                    String cancelMessage = ResManager.loadKDString("开启【发货检验】时，请先开启物料【可质检】开关。", "MaterialSalInfoImportPlugin_7", "bd-sbd-formplugin", new Object[0]);
                    cancelImport(e, cancelMessage);
                }
                if (isReturnInspectObj != null && Boolean.parseBoolean(isReturnInspectObj.toString())) {
                    String cancelMessage = ResManager.loadKDString("开启【退货检验】时，请先开启物料【可质检】开关。", "MaterialSalInfoImportPlugin_8", "bd-sbd-formplugin", new Object[0]);
                    cancelImport(e, cancelMessage);
                }
            }
        }
    }

    /**
     * 当是套件时，根据枚举设置缺省值
     */
    public void afterImportData(ImportDataEventArgs e) {
        // Works on the model's current entity after the row has been imported. For a kit material
        // (suite is true), each of the four pricing and kit fields that is null or empty gets its
        // enum default, and values that came from the import are kept.
        IDataModel model = this.getModel();
        DynamicObject data = model.getDataEntity(true);
        DynamicObject material = data.getDynamicObject("masterid");
        if(material != null){
            boolean suite = material.getBoolean("suite");
            String priceModel = data.getString("pricemodel");
            String kitTransferModel = data.getString("kittransfermodel");
            String kitReturnModel = data.getString("kitreturnmodel");
            String kitStructCtl = data.getString("kitstructctl");
            if(suite){
                if(priceModel == null || priceModel.isEmpty()){
                    data.set("pricemodel", PriceModelEnum.PARENT.getValue());
                }
                if(kitTransferModel == null || kitTransferModel.isEmpty()){
                    data.set("kittransfermodel", KitTransferModelEnum.KIT.getValue());
                }
                if(kitReturnModel == null || kitReturnModel.isEmpty()){
                    data.set("kitreturnmodel", KitTransferModelEnum.KIT.getValue());
                }
                if(kitStructCtl == null || kitStructCtl.isEmpty()){
                    data.set("kitstructctl", KitStructCtlEnum.NONADJ.getValue());
                }
            }
        }
    }

    /**
     * 销售组织检验
     */
    private void checkOrgPermission(BeforeImportDataEventArgs e) {
        // Resolves the row's createorg against bos_org through the shared tempCache. If no
        // organisation is resolved, the permission check is skipped.
        DynamicObject org = BillImportHelper.getBaseDataFromCache(e.getSourceData(), "createorg",
                "bos_org", null, null, tempCache);
        if (org == null) {
            return;
        }
        Set<Long> hasPermissionOrg = (Set<Long>) tempCache.get("hasPermissionOrg");
        // An empty or missing permission set lets every row pass. Otherwise the organisation's
        // primary key must be in the set.
        if (CollectionUtils.isNotEmpty(hasPermissionOrg) && !hasPermissionOrg.contains(org.getPkValue())) {
            Map<?, ?> propMap = BillImportHelper.format4ImportAndApi(e.getSourceData().get("createorg"));
            if (propMap == null) {
                return;
            }
            String orgProp;
            // The message shows the organisation the way the row gave it, using number first, then
            // name, then id.
            if (propMap.containsKey("number")) {
                orgProp = String.valueOf(propMap.get("number"));
            } else if (propMap.containsKey("name")) {
                orgProp = String.valueOf(propMap.get("name"));
            } else {
                orgProp = String.valueOf(propMap.get("id"));
            }
            String cancelMessage = String.format(ResManager.loadKDString("销售组织【%s】不在用户权限范围内。", "MaterialSalInfoImportPlugin_0", "bd-sbd-formplugin", new Object[0]), orgProp);
            cancelImport(e, cancelMessage);
        }
    }

    /**
     * 批量读取存在且可销售物料信息
     */
    @SuppressWarnings("unchecked")
    private void getCanUseMaterial4Cache(List<Map<String, Object>> sourceDataList) {
        Set<String> materialPropSet = new HashSet<>();
        // The field name is taken from the first row that has a material and is then reused for
        // every later row and for the query filter.
        String propName = "";
        Map<String, Map<String, Object>> materialMap = (Map<String, Map<String, Object>>) tempCache.get("materialInfo");
        if (materialMap == null) {
            materialMap = new HashMap<>();
            tempCache.put("materialInfo", materialMap);
        }
        for (Map<?, ?> data : sourceDataList) {
            if (data.get("masterid") != null) {
                Map<?, ?> materialPropMap = BillImportHelper.format4ImportAndApi(data.get("masterid"));
                if (materialPropMap != null) {
                    if (StringUtils.isBlank(propName)) {
                        propName = (String) materialPropMap.get("importprop");
                    }
                    String propVal = String.valueOf(materialPropMap.get(propName));
                    // Values already cached by an earlier batch are not queried again.
                    if (!materialMap.containsKey(propVal)) {
                        materialPropSet.add(propVal);
                    }
                }
            }
        }
        // Deduplicating through the set means each distinct value is queried only once, however
        // many rows repeat it.
        List<List<Object>> partitionList = BillImportHelper.partition(new ArrayList<>(materialPropSet),
                batchSize);
        if (CollectionUtils.isNotEmpty(partitionList)) {
            for (List<Object> partition : partitionList) {
                // A material is cached only if it is sale-enabled, its enable field equals "1",
                // and its value of propName is in this partition.
                QFilter materialFilter1 = new QFilter("enablesale", "=", true);
                QFilter materialFilter2 = new QFilter("enable", "=", "1");
                QFilter materialFilter3 = new QFilter(propName, "in", partition);
                DynamicObject[] materialInfoArray = BusinessDataServiceHelper.load("bd_material",
                        "id,masterid,baseunit,enableinspect," + propName, new QFilter[]{materialFilter1, materialFilter2, materialFilter3});
                for (DynamicObject materialInfo : materialInfoArray) {
                    Map<String, Object> innerMap = new HashMap<>();
                    innerMap.put("id", materialInfo.getPkValue());
                    DynamicObject baseUnit = (DynamicObject) materialInfo.get("baseunit");
                    innerMap.put("baseUnitId", baseUnit.getPkValue());
                    innerMap.put("enableinspect", materialInfo.get("enableinspect"));
                    // The key is the material's own value of propName (selected above), so it
                    // matches the string that beforeImportData looks up.
                    materialMap.put(materialInfo.getString(propName), innerMap);
                }
            }
        }
    }

    /**
     * 批量读取并缓存导入数据中的销售单位
     */
    @SuppressWarnings("unchecked")
    private void cacheUnit(List<Map<String, Object>> sourceDataList) {
        Set<String> unitPropSet = new HashSet<>();
        String propName = "";
        Map<String, Long> unitMap = (Map<String, Long>) tempCache.get("unitInfo");
        if (unitMap == null) {
            unitMap = new HashMap<>();
            tempCache.put("unitInfo", unitMap);
        }
        for (Map<?, ?> data : sourceDataList) {
            if (data.get("salesunit") != null) {
                Map<?, ?> unitPropMap = BillImportHelper.format4ImportAndApi(data.get("salesunit"));
                if (unitPropMap != null) {
                    if (StringUtils.isBlank(propName)) {
                        propName = (String) unitPropMap.get("importprop");
                    }
                    // When units are given by id, beforeImportData parses them directly. The whole
                    // method therefore returns without any query, and unitMap is left as it was.
                    if ("id".equals(propName)) {
                        return;
                    }
                    String propVal = String.valueOf(unitPropMap.get(propName));
                    if (!unitMap.containsKey(propVal)) {
                        unitPropSet.add(propVal);
                    }
                }
            }
        }
        List<List<Object>> partitionList = BillImportHelper.partition(new ArrayList<>(unitPropSet),
                batchSize);
        if (CollectionUtils.isNotEmpty(partitionList)) {
            for (List<Object> partition : partitionList) {
                // Queries bd_measureunits by the same field the rows used, so each result can be
                // keyed by that field's value.
                QFilter filter = new QFilter(propName, "in", partition);
                DynamicObject[] unitInfoArray = BusinessDataServiceHelper.load("bd_measureunits",
                        "id, number, name", new QFilter[]{filter});
                for (DynamicObject unitInfo : unitInfoArray) {
                    // Each unit's field value is mapped to its primary key, and that key is the id
                    // beforeImportData compares with the material's base unit.
                    unitMap.put(unitInfo.getString(propName), (Long) unitInfo.getPkValue());
                }
            }
        }
    }

    /**
     * Adds the message to the row, cancels it, and stops afterImportData from running for it. The
     * caller keeps executing after this returns.
     */
    private void cancelImport(BeforeImportDataEventArgs e, String cancelMessage) {
        e.addCancelMessage(0, 0, cancelMessage);
        e.setCancel(true);
        e.setFireAfterImportData(false);
    }
}
