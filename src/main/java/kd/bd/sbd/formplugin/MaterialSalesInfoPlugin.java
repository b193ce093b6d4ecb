/*
 * Maintains a material's sales information. It keeps the "material" field equal to the chosen
 * "masterid". It narrows the pick lists for the material and the two sales unit fields, and it
 * enables or resets dependent fields when the control checkboxes change. registerListener attaches
 * this plugin to three lookup controls, and beforeF7Select adds query filters to each pick list
 * before it opens. propertyChanged sends each edit to a handler that writes back into the model.
 * The two unit lookups are built from the chosen material and its base unit, so they refuse to
 * open until a material is entered.
 */
package kd.bd.sbd.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bd.sbd.enums.ControlUnitEnum;
import kd.bd.sbd.enums.StatusEnum;
import kd.bd.sbd.servicehelper.BDServiceHelper;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.MasterBasedataEdit;
import kd.bos.form.field.UnitEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * @description 物料基本数据标准：物料销售信息维护插件
 */
public class MaterialSalesInfoPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener{

    /**
     * Matched against "configproperties" with "!=" in the material lookup, so materials carrying
     * this value are left out of the pick list.
     */
    private final static String CHARACTERISTIC = "3";// 物料属性 配置类

    private static final Log LOG = LogFactory.getLog(MaterialSalesInfoPlugin.class);

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // After loading, the primary key of the master material is copied into "material", the
        // same field masterIDChanged fills on edits; the dirty flag is then cleared so this copy
        // alone does not count as an unsaved change.
        if (this.getModel().getValue("masterid") != null) {
            DynamicObject masterid = (DynamicObject) this.getModel().getValue("masterid");
            this.getModel().setValue("material", masterid.getPkValue());
            this.getModel().setDataChanged(false);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // All three controls send their pre-lookup event to beforeF7Select, which tells them apart
        // by property name.
        MasterBasedataEdit materialEdit = this.getView().getControl("masterid");
        materialEdit.addBeforeF7SelectListener(this);
        UnitEdit saleUnitEdit = this.getView().getControl("salesunit");
        saleUnitEdit.addBeforeF7SelectListener(this);
        UnitEdit saleValUnitEdit = this.getView().getControl("salesvalunit");
        saleValUnitEdit.addBeforeF7SelectListener(this);

    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
    }

    /**
     * @description f7前置事件，加入基础资料F7过滤
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // Any property other than the three cases adds no filter and leaves the lookup unchanged.
        String key = e.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();
        switch (key){
            case "masterid":
                // 基础资料物料
                QFilter saleMaterialFilter = new QFilter("enablesale", "=", true);// 可销售
                QFilter enableFilter = new QFilter("enable", "=", true);// 使用
                QFilter auditFilter = new QFilter("status", "=", StatusEnum.AUDIT.getValue());// 审核
                QFilter configPropertiesFilter = new QFilter("configproperties", "!=", CHARACTERISTIC);
                //基础资料全局化过滤
                DynamicObject createOrg = (DynamicObject) getModel().getValue("createorg");
                // Builds the org-scoped filter for bd_material from the creation organization's
                // id; when no creation organization is set, 0 is passed as the id.
                QFilter orgIdFilter =BaseDataServiceHelper.getBaseDataFilter("bd_material",createOrg!=null ?Long.parseLong(createOrg.getPkValue().toString()):0);
                List<QFilter> list1 = new ArrayList<>();
                list1.add(saleMaterialFilter);
                list1.add(enableFilter);
                list1.add(auditFilter);
                list1.add(configPropertiesFilter);
                list1.add(orgIdFilter);
                // The five conditions are appended to the filters the pick list already carries,
                // so a material is listed only if it is sale-enabled, enabled, audited, not of the
                // excluded configuration value and within the org scope.
                showParameter.getListFilterParameter().getQFilters().addAll(list1);
                break;
            case "salesunit":

                // The allowed units come from the material, so with no material the lookup is
                // cancelled and the user is told to enter one first.
                if (this.getModel().getValue("masterid") == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先录入物料。",
                        "MaterialSalesInfoPlugin_0", "bd-sbd-formplugin"));
                    e.setCancel(true);
                    return;
                }
                DynamicObject matDO = (DynamicObject)this.getModel().getValue("masterid");
                DynamicObject baseunitDO = matDO.getDynamicObject("baseunit");

                // The ids of the material and of its base unit go to the helper, which returns
                // unit ids; the pick list is then limited to units whose id is in that list.
                Long mid = matDO.getLong("id");
                Long buid = baseunitDO.getLong("id");

                // This case differs from the valuation unit case only in this third argument, "1"
                // here and "" there.
                List<Long> fixconunitlist = BDServiceHelper.getAssistMUListResult(mid,buid,"1");

                QFilter fixconFilter = new QFilter("id", "in",fixconunitlist);

                showParameter.getListFilterParameter().getQFilters().add(fixconFilter);

                break;
            case "salesvalunit":
                if (this.getModel().getValue("masterid") == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先录入物料。",
                            "MaterialSalesInfoPlugin_0", "bd-sbd-formplugin"));
                    e.setCancel(true);
                    return;
                }
                DynamicObject matDO1 = (DynamicObject)this.getModel().getValue("masterid");
                DynamicObject baseunitDO1 = matDO1.getDynamicObject("baseunit");

                Long mid1 = matDO1.getLong("id");
                Long buid1 = baseunitDO1.getLong("id");

                // Same steps as the sales unit lookup, with "" as the third argument.
                List<Long> fixconunitlist1 = BDServiceHelper.getAssistMUListResult(mid1,buid1,"");

                QFilter fixconFilter1 = new QFilter("id", "in",fixconunitlist1);

                showParameter.getListFilterParameter().getQFilters().add(fixconFilter1);
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        ChangeData[] changeDatas = e.getChangeSet();
        // Only the first entry of the change set is read, so any further rows in a multi-row
        // change are ignored. Properties handled here do not reach super.propertyChanged, and all
        // others are forwarded to it.
        Object newVal = changeDatas[0].getNewValue();
        switch (key) {
            case "masterid":// 物料
                masterIDChanged(newVal);break;
            case "iscontrolday":// 控制发货提前天数
                isControlDayChanged(newVal);break;
            case "iscontrolqty":// 控制发货数量
                isControlQTYChanged(newVal);break;
            default:super.propertyChanged(e);break;
        }
    }


    /**
     * 控制发货数量 Changed
     */
    private void isControlQTYChanged(Object newVal){
        // Ticking enables both rate limits and the control unit and presets the unit to the sales
        // unit; unticking zeroes the rates, disables them and empties the unit.
        boolean isControlQTY = (boolean)newVal;
        String[] fields = new String[]{"dlivrateceiling","dlivratefloor"};
        controlChanged(isControlQTY,fields);
        this.getView().setEnable(isControlQTY,new String[]{"controlunit"});
        IDataModel model = this.getModel();
        if(isControlQTY){
            model.setValue("controlunit", ControlUnitEnum.SALESUNIT.getValue());// 控制数量单位：销售单位
        }else{
            model.setValue("controlunit", null);
        }
    }

    /**
     * 控制发货提前天数 Changed
     */
    private void isControlDayChanged(Object newVal){
        // Ticking enables the advance and delay day fields; unticking sets both to 0 and disables
        // them.
        boolean isControlDay = (boolean)newVal;
        String[] fields = new String[]{"deliveradvdays","deliverdelaydays"};
        controlChanged(isControlDay,fields);
    }

    /**
     * Values are reset only when control is switched off; switching it on keeps whatever values
     * the fields already hold.
     */
    private void controlChanged(boolean isControl, String[] fields){
        if(!isControl){
            IDataModel model = this.getModel();
            for(String field:fields){
                model.setValue(field, 0);
            }
        }
        IFormView view = this.getView();
        view.setEnable(isControl, fields);
    }

    private void masterIDChanged(Object newVal){
        IDataModel model = this.getModel();
        if(newVal == null) {// 物料不录入，相关字段为空
            model.setValue("salesunit", null);
            model.setValue("salesvalunit", null);
            model.setValue("material", null);
        } else {// 物料录入
            // The new material's primary key is cast to Long and stored in "material", mirroring
            // what afterBindData does on load.
            Long materialid = (Long) ((DynamicObject) newVal).getPkValue();
            model.setValue("material", materialid);
            DynamicObject baseUnit = ((DynamicObject) newVal).getDynamicObject("baseunit");
            // 销售单位、价格单位的默认值：物料基本信息界面的 基本信息 主数量单位
            if(baseUnit != null){
                Long baseUnitID = (Long) baseUnit.getPkValue();
                model.setValue("salesunit", baseUnitID);
                model.setValue("salesvalunit", baseUnitID);
            }
        }
        // 物料变动时，需重置是否发货及是否退货检
        model.setValue("isdeliverinspect", false);
        model.setValue("isreturninspect", false);
    }
}
