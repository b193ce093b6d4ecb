/*
 * Keeps a material's purchase-info form consistent as the user edits it. When a material is
 * picked, its id and base unit are copied in and all quantity fields reset; quantity edits are
 * converted into base-unit quantities. A new purchase unit rounds the existing quantities to that
 * unit's precision. Lookup lists for material and units are filtered to fit the current material
 * and creating organisation. Turning off quantity or day control zeroes the matching tolerances.
 * Every handler reads and writes the shared form model, and most need masterid to be set first.
 */
package kd.bd.sbd.formplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.sbd.enums.StatusEnum;
import kd.bd.sbd.servicehelper.BDServiceHelper;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.MasterBasedataEdit;
import kd.bos.form.field.UnitEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * Description: 物料采购信息页面插件
 */
@SuppressWarnings("unused")
public class MaterialPurInfoPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {

    //物料的配置属性为服务时，服务的物料编码不能选为采购物料，将其过滤掉
    private static final String CHARACTERISTIC = "3";
    /**
     * Field names read from a unit record to get its decimal places and its rounding-rule code.
     */
    private static final String UNIT_PRECISION = "precision";
    private static final String UNIT_PRECISIONTYPE = "precisionaccount";
    /**
     * Pairs each purchase-unit quantity field with its base-unit counterpart. change4Qty looks up
     * the target field here, for example "minbillqty" writes to "minbillbaseqty", and
     * changePurUnit walks the keys to rescale every purchase quantity.
     */
    private static final Map<String, String> qtyKeyMap = new HashMap<String, String>() {
        {
            put("maxbillqty", "maxbillbaseqty");
            put("minbillqty", "minbillbaseqty");
            put("packingqty", "packingbaseqty");
        }

    };

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // After loading, copies masterid's primary key into the plain material field. The
        // data-changed flag is then cleared, so this copy alone does not mark the form as edited.
        if (this.getModel().getValue("masterid") != null) {
            DynamicObject masterid = (DynamicObject) this.getModel().getValue("masterid");
            this.getModel().setValue("material", masterid.getPkValue());
            this.getModel().setDataChanged(false);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // One listener instance serves all three lookups; beforeF7Select tells them apart by field
        // name.
        super.registerListener(e);
        //物料基础资料编辑控件监听F7事件
        MasterBasedataEdit materialEdit = this.getView().getControl("masterid");
        materialEdit.addBeforeF7SelectListener(this);
        // 采购单位
        UnitEdit purUnitEdit = this.getView().getControl("purchaseunit");
        purUnitEdit.addBeforeF7SelectListener(this);
        // 采购价格单位
        UnitEdit purPriceUnitEdit = this.getView().getControl("purchasepriceunit");
        purPriceUnitEdit.addBeforeF7SelectListener(this);
    }

    @SuppressWarnings("AlibabaSwitchStatement")
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only the first row of the change set is read, so each handler sees a single old and new
        // value.
        String key = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // newValue
        Object newValue = changeData[0].getNewValue();
        // oldValue
        Object oldValue = changeData[0].getOldValue();
        switch (key) {
            case "masterid":
                change4material(newValue);
                break;
            case "iscontrolqty":
                change4IsControlQty(newValue);
                break;
            case "iscontrolday":
                change4IsControlDay(newValue);
                break;
            case "packingqty":
            case "minbillqty":
            case "maxbillqty":
                change4Qty(key, newValue, oldValue);
                break;
            case "purchaseunit":
                changePurUnit(key, newValue, oldValue);
                break;
            default:
                break;
        }
    }

    private void changePurUnit(String key, Object newValue, Object oldValue) {
        // Runs only when the new unit is a record and both material and base unit exist. Each
        // purchase quantity is rounded to the new unit's scale and rule. For example, 1.239 with
        // precision 2 and rule "1" becomes 1.24. The base-unit fields are not written here.
        if (newValue instanceof DynamicObject) {
            Object masterid = this.getModel().getValue("masterid");
            Object baseUnit = this.getModel().getValue("baseunit");
            if (baseUnit != null && masterid != null) {
                for (Map.Entry<String, String> entry : qtyKeyMap.entrySet()) {
                    String qtyField = entry.getKey();
                    BigDecimal qty = (BigDecimal) this.getModel().getValue(qtyField);
                    DynamicObject unit = (DynamicObject) newValue;
                    BigDecimal convertSrcQty = qty.setScale(this.getPrecision(unit), this.getPrecisionType(unit));
                    this.getModel().setValue(qtyField, convertSrcQty);
                }
            }
        }
    }

    private void change4Qty(String key, Object newValue, Object oldValue) {
        Object masterid = this.getModel().getValue("masterid");
        Object baseUnit = this.getModel().getValue("baseunit");
        Object purUnit = this.getModel().getValue("purchaseunit");
        // Quantities can't be converted without a material, so the user is prompted and nothing is
        // written.
        if (masterid == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先录入物料。",
                    "MaterialPurInfoPlugin_0", "bd-sbd-formplugin", new Object[0]));
            return;
        }
        // Any missing input stops the conversion quietly, leaving the paired base quantity
        // unchanged.
        if (newValue == null || baseUnit == null || masterid == null || purUnit == null) {
            return;
        }
        // Converts the entered purchase-unit quantity into the base unit through the material's
        // unit conversion. The result goes into the base field paired with key in qtyKeyMap.
        BigDecimal targetQty = BaseDataServiceHelper.getDesmuCount((Long) ((DynamicObject) masterid).getPkValue(),
                (Long) ((DynamicObject) purUnit).getPkValue(), (BigDecimal) newValue, (Long) ((DynamicObject) baseUnit).getPkValue());
        try {
            // If writing the converted value raises a business exception, the edited field goes
            // back to its previous value and the platform's message is shown, so purchase and base
            // quantities don't drift apart.
            this.getModel().setValue(qtyKeyMap.get(key), targetQty);
        } catch (KDBizException e) {
            // 这种有可能就是换算率不对，看看之前的值还合适不
            this.getModel().setValue(key, oldValue);
            this.getView().showErrorNotification(e.getMessage());
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        // The lookup is treated as a list form, so extra filters can be added to its list filter
        // parameter before it opens.
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        switch (fieldKey) {
            case "masterid": {
                //设置过滤,同时在ListFilterParameter中设置QFilter,启用采购
                QFilter purMaterialFilter = new QFilter("enablepur", QCP.equals, Boolean.TRUE);
                //使用
                QFilter enableFilter = new QFilter("enable", QCP.equals, Boolean.TRUE);
                //审核
                QFilter auditFilter = new QFilter("status", QCP.equals, StatusEnum.AUDIT.getValue());
                //计算特征，属性为服务则不带入
                QFilter configPropertiesFilter = new QFilter("configproperties", QCP.not_equals, CHARACTERISTIC);
                //基础资料控制范围过滤
                DynamicObject createOrg = (DynamicObject) this.getModel().getValue("createorg");
                // Restricts materials to those the creating organisation may use. When no creating
                // organisation is set, 0 is passed as the organisation id.
                QFilter orgIdFilter = BaseDataServiceHelper.getBaseDataFilter("bd_material",
                        createOrg != null ? Long.parseLong(createOrg.getPkValue().toString()) : 0);
                List<QFilter> list = new ArrayList<>();
                list.add(purMaterialFilter);
                list.add(enableFilter);
                list.add(auditFilter);
                list.add(configPropertiesFilter);
                list.add(orgIdFilter);
                // All five conditions are added together, so a material must pass every one of
                // them to be listed.
                showParameter.getListFilterParameter().getQFilters().addAll(list);
                break;
            }
            case "purchaseunit": {
                // A purchase unit can only be limited to the material's convertible units once a
                // material is set; otherwise the lookup is cancelled.
                if (this.getModel().getValue("masterid") == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先录入物料。",
                            "MaterialPurInfoPlugin_0", "bd-sbd-formplugin", new Object[0]));
                    e.setCancel(true);
                    return;
                } else {
                    DynamicObject matDO = (DynamicObject) this.getModel().getValue("masterid");//获取关联的物料单DO
                    DynamicObject baseunitDO = matDO.getDynamicObject("baseunit");//获取物料单上基本单位的DO
                    Long mid = matDO.getLong("id");
                    Long buid = baseunitDO.getLong("id");
                    // Only the unit ids returned for this material and base unit can be chosen.
                    // The "1" argument narrows the list more than the price-unit lookup below
                    // does.
                    List<Long> fixconunitlist = BDServiceHelper.getAssistMUListResult(mid, buid, "1");//1代表固定换算率
                    QFilter fixconFilter = new QFilter("id", QCP.in, fixconunitlist);
                    showParameter.getListFilterParameter().getQFilters().add(fixconFilter);
                    break;
                }
            }
            case "purchasepriceunit":
                // Same guard as the purchase unit: without a material the lookup is cancelled.
                if (this.getModel().getValue("masterid") == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先录入物料。",
                            "MaterialPurInfoPlugin_0", "bd-sbd-formplugin", new Object[0]));
                    e.setCancel(true);
                    return;
                } else {
                    DynamicObject matDO = (DynamicObject) this.getModel().getValue("masterid");//获取关联的物料单DO
                    DynamicObject baseunitDO = matDO.getDynamicObject("baseunit");//获取物料单上基本单位的DO
                    Long mid = matDO.getLong("id");
                    Long buid = baseunitDO.getLong("id");
                    List<Long> fixconunitlist = BDServiceHelper.getAssistMUListResult(mid, buid, "");//""表示全部换算率
                    QFilter fixconFilter = new QFilter("id", QCP.in, fixconunitlist);
                    showParameter.getListFilterParameter().getQFilters().add(fixconFilter);
                    break;
                }
            default:
                break;
        }
    }

    private void change4material(Object newValue) {
        IDataModel bill = this.getModel();
        // Clearing the material clears every unit-related field as well.
        if (newValue == null) {
            bill.setValue("purchaseunit", null);
            bill.setValue("purchasepriceunit", null);
            bill.setValue("material", null);
            bill.setValue("baseunit", null);
        } else {
            Long materialid = (Long) ((DynamicObject) newValue).getPkValue();
            bill.setValue("material", materialid);
            DynamicObject baseUnit = ((DynamicObject) newValue).getDynamicObject("baseunit");
            if (baseUnit != null) {
                Long baseUnitID = (Long) baseUnit.getPkValue();
                // The material's base unit becomes the default for the purchase unit, the price
                // unit and the base unit together.
                bill.setValue("purchaseunit", baseUnitID);
                bill.setValue("purchasepriceunit", baseUnitID);
                bill.setValue("baseunit", baseUnitID);
            }
        }
        // All six quantity fields are zeroed on any material change, because values entered for
        // the previous material or unit would not convert correctly.
        bill.setValue("maxbillbaseqty", BigDecimal.ZERO);
        bill.setValue("maxbillqty", BigDecimal.ZERO);
        bill.setValue("minbillbaseqty", BigDecimal.ZERO);
        bill.setValue("minbillqty", BigDecimal.ZERO);
        bill.setValue("packingbaseqty", BigDecimal.ZERO);
        bill.setValue("packingqty", BigDecimal.ZERO);
    }

    private void change4IsControlQty(Object newValue) {
        IDataModel bill = this.getModel();
        // Values that are not Boolean are ignored. Only switching the flag off clears the lower
        // and upper receipt-rate limits; switching it on keeps whatever limits are there.
        if (newValue instanceof Boolean) {
            boolean isControlQty = (Boolean) newValue;
            if (!isControlQty) {
                bill.setValue("receiveratedown", BigDecimal.ZERO);
                bill.setValue("receiverateup", BigDecimal.ZERO);
            }
        }
    }

    private void change4IsControlDay(Object newValue) {
        IDataModel bill = this.getModel();
        // Same pattern as quantity control: switching day control off sets both receipt-day limits
        // to 0.
        if (newValue instanceof Boolean) {
            boolean isControlDay = (Boolean) newValue;
            if (!isControlDay) {
                bill.setValue("receivedayup", 0);
                bill.setValue("receivedaydown", 0);
            }
        }
    }

    /**
     * Returns the unit's configured decimal places, or 10 when no unit is given.
     */
    private int getPrecision(DynamicObject unit) {
        int precision = 10;
        if (unit != null) {
            precision = unit.getInt(UNIT_PRECISION);
        }
        return precision;
    }

    @SuppressWarnings("AlibabaSwitchStatement")
    private int getPrecisionType(DynamicObject unit) {
        // Maps the unit's rounding code to a BigDecimal rounding mode. A missing, blank or
        // unrecognised code keeps half-up. For example, code "2" with precision 2 turns 1.239 into
        // 1.23, while code "3" turns it into 1.24.
        int precisionType = BigDecimal.ROUND_HALF_UP;
        if (unit != null && StringUtils.isNotBlank(unit.get(UNIT_PRECISIONTYPE))) {
            String precisionAccount = unit.getString(UNIT_PRECISIONTYPE);
            // 1=四舍五入,2=舍位,3=进位
            switch (precisionAccount) {
                case "1":
                    precisionType = BigDecimal.ROUND_HALF_UP;
                    break;
                case "2":
                    precisionType = BigDecimal.ROUND_DOWN;
                    break;
                case "3":
                    precisionType = BigDecimal.ROUND_UP;
                    break;
                default:
                    break;
            }
        }
        return precisionType;
    }
}
