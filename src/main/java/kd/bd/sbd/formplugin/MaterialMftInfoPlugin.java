/*
 * Form plugin for a material's manufacturing settings. It narrows the choices offered by the F7
 * lookup fields according to the organisation, material, unit and warehouse already entered, and
 * clears or locks dependent fields when those values change. On a new record it disables the three
 * location fields and fills in the default BOM version rule. The queryversion operation checks the
 * user's view permission and then opens a list of matching production versions.
 */
package kd.bd.sbd.formplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MasterBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.UnitEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * One plugin instance serves as the F7 listener for every lookup field, so beforeF7Select tells
 * the fields apart by property name rather than by having separate listeners.
 */
public class MaterialMftInfoPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Each control listed here must exist on the form, because the result of getControl is used
     * without a null check; a field left out of this list gets no filtering in beforeF7Select.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        MasterBasedataEdit materialEdit = this.getView().getControl("masterid");
        materialEdit.addBeforeF7SelectListener(this);

        UnitEdit mftunitEdit = this.getView().getControl("mftunit");
        mftunitEdit.addBeforeF7SelectListener(this);

        BasedataEdit outwarehouseEdit = this.getView().getControl("outwarehouse");  //领料仓库添加控制过滤列表
        outwarehouseEdit.addBeforeF7SelectListener(this);

        BasedataEdit warehouseEdit = this.getView().getControl("warehouse");  //交货仓库添加控制过滤列表
        warehouseEdit.addBeforeF7SelectListener(this);

        BasedataEdit supplyorgEdit = this.getView().getControl("supplyorgunitid");//供货组织
        supplyorgEdit.addBeforeF7SelectListener(this);

        BasedataEdit inwarorg = this.getView().getControl("inwarorg");//入库组织
        inwarorg.addBeforeF7SelectListener(this);
        BasedataEdit inwarehouse = this.getView().getControl("inwarehouse");
        inwarehouse.addBeforeF7SelectListener(this);

        BasedataEdit location = this.getView().getControl("location");
        location.addBeforeF7SelectListener(this);
        UnitEdit minBatchUnit = this.getView().getControl("minbatchunit");
        minBatchUnit.addBeforeF7SelectListener(this);
        BasedataEdit inwarelocation = this.getView().getControl("inwarelocation");
        inwarelocation.addBeforeF7SelectListener(this);
        BasedataEdit outwarelocation = this.getView().getControl("outwarelocation");
        outwarelocation.addBeforeF7SelectListener(this);
        BasedataEdit bomversionrule = this.getView().getControl("bomversionrule");
        bomversionrule.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        String key = e.getOperateKey();
        // Only the queryversion operation does anything; every other operation key passes through
        // unchanged.
        if ("queryversion".equals(key)) {
            RequestContext requestContext = RequestContext.get();
            long userID = Long.parseLong(requestContext.getUserId());
            //获取当前人对生产版本查看有权限的组织（根据view权限）
            HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userID, BizAppServiceHelp.getAppIdByAppNumber("pdm"), "pdm_manuversion", "47150e89000000ac");
            // The user may go on either with permission on all organisations or when the creating
            // organisation's id is in the permitted set. Otherwise a tip naming that organisation
            // is shown and no list is opened.
            if (!hasPermOrgResult.hasAllOrgPerm() && !hasPermOrgResult.getHasPermOrgs().contains(Long.valueOf(((DynamicObject) this.getModel().getValue("createorg")).getPkValue().toString()))) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("您没有组织:[%s]的生产版本查看权限。", "MaterialMftInfoPlugin_0", "bd-sbd-formplugin", new Object[0]), ((DynamicObject) this.getModel().getValue("createorg")).get("name")));
                return;
            }
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("pdm_manuversion", false);
            List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
            // The four filters together limit the version list to the creating organisation and
            // the current record's primary key, with status C and enable 1.
            filters.add(new QFilter("createorg.id", "=", ((DynamicObject) this.getModel().getValue("createorg")).getPkValue()));
            filters.add(new QFilter("material.id", "=", this.getModel().getDataEntity().getPkValue()));
            filters.add(new QFilter("status", "=", "C"));
            filters.add(new QFilter("enable", "=", "1"));
            this.getView().showForm(listShowParameter);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // The name of the field whose lookup is opening picks the branch. A branch that cancels
        // the event after a tip keeps the lookup from opening at all.
        String fieldKey = e.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        if (StringUtils.equals("masterid", fieldKey)) {//物料
            QFilter enableproductFilter = new QFilter("enableproduct", "=", Boolean.TRUE);
            QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
            QFilter auditFilter = new QFilter("status", "=", "C");
            QFilter configFilter = new QFilter("configproperties", "<>", "3");
            DynamicObject createOrg = (DynamicObject) this.getModel().getValue("createorg");
            // With no creating organisation the org id passed is 0L, so the filter is built for
            // organisation 0 and is not skipped.
            QFilter orgIdFilter = BaseDataServiceHelper.getBaseDataFilter("bd_material", createOrg != null ? Long.parseLong(createOrg.getPkValue().toString()) : 0L);
            // setQFilters replaces any filters already on the list, whereas the other branches
            // append to the existing list.
            showParameter.getListFilterParameter().setQFilters(Arrays.asList(enableproductFilter, enableFilter, auditFilter, orgIdFilter, configFilter));
        } else if (StringUtils.equals("outwarehouse", fieldKey)) {//领料仓库
            // The pick-up warehouse depends on the outbound inventory organisation, so it is
            // blocked until that organisation is entered.
            if (this.checkFieldValueNull("outstorageunit")) {
                this.getView().showTipNotification(ResManager.loadKDString("请先录入调出库存组织。", "MaterialMftInfoPlugin_1", "bd-sbd-formplugin", new Object[0]));
                e.setCancel(true);
                return;
            }
            DynamicObject outstorageunit = (DynamicObject) this.getModel().getValue("outstorageunit");
            QFilter orgFilter = new QFilter("org.id", "=", outstorageunit.getPkValue());
            QFilter initstatusFilter = new QFilter("initstatus", "=", "B");
            QFilter startstatusFilter = new QFilter("startstatus", "=", "B");
            QFilter enableFilter = new QFilter("enable", "=", "1");
            // Warehouse ids are read from im_warehousesetup rows of the chosen organisation that
            // match initstatus B, startstatus B and enable 1. The lookup is then limited to those
            // ids.
            DynamicObjectCollection col = QueryServiceHelper.query("im_warehousesetup", "warehouse.id", new QFilter[]{orgFilter, initstatusFilter, startstatusFilter, enableFilter});
            List<Object> obj = new ArrayList<>(col.size());
            for (int i = 0; i < col.size(); i++) {
                obj.add(col.get(i).get("warehouse.id"));
            }
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", obj));
        } else if (StringUtils.equals("warehouse", fieldKey)) { //交货仓库
            if (this.checkFieldValueNull("supplyorgunitid")) {
                this.getView().showTipNotification(ResManager.loadKDString("请先录入供货组织。", "MaterialMftInfoPlugin_5", "bd-sbd-formplugin", new Object[0]));
                e.setCancel(true);
                return;
            }
            // Same lookup as the pick-up warehouse, but keyed on the supplying organisation
            // instead of the outbound inventory organisation.
            DynamicObject supplyorgunitid = (DynamicObject) this.getModel().getValue("supplyorgunitid");
            QFilter orgFilter = new QFilter("org.id", "=", supplyorgunitid.getPkValue());
            QFilter initstatusFilter = new QFilter("initstatus", "=", "B");
            QFilter startstatusFilter = new QFilter("startstatus", "=", "B");
            QFilter enableFilter = new QFilter("enable", "=", "1");
            DynamicObjectCollection col = QueryServiceHelper.query("im_warehousesetup", "warehouse.id", new QFilter[]{orgFilter, initstatusFilter, startstatusFilter, enableFilter});
            List<Object> obj = new ArrayList<>(col.size());
            for (int i = 0; i < col.size(); i++) {
                obj.add(col.get(i).get("warehouse.id"));
            }
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", obj));
        } else if (StringUtils.equals("mftunit", fieldKey)) {//生产计量单位
            if (this.checkFieldValueNull("masterid")) {
                this.getView().showTipNotification(ResManager.loadKDString("请先录入物料。", "MaterialMftInfoPlugin_2", "bd-sbd-formplugin", new Object[0]));
                e.setCancel(true);
                return;
            }
            DynamicObject matDO = (DynamicObject) this.getModel().getValue("masterid");
            DynamicObject baseunitDO = matDO.getDynamicObject("baseunit");
            Long mid = matDO.getLong("id");
            Long buid = baseunitDO.getLong("id");
            // Candidate units are looked up from the material's id and its base unit id, and only
            // those unit ids are offered.
            List<Long> fixconunitlist = BaseDataServiceHelper.getAssistMUListResult(mid, buid, "1", false);
            QFilter fixconFilter = new QFilter("id", "in", fixconunitlist);
            showParameter.getListFilterParameter().getQFilters().add(fixconFilter);
        } else if (StringUtils.equals("supplyorgunitid", fieldKey)) {//供货组织
            if (this.getModel().getValue("createorg") == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先录入生产信息创建组织。", "MaterialMftInfoPlugin_3", "bd-sbd-formplugin", new Object[0]));
                e.setCancel(true);
                return;
            }
            DynamicObject obj = (DynamicObject) this.getModel().getValue("createorg");
            // The supplier organisations are collected for the creating organisation. If none come
            // back, or the only one is the creating organisation itself, the method returns
            // without adding a filter, so the list stays unrestricted.
            List<Long> idList = OrgUnitServiceHelper.getAllToOrg("04", "05", (Long) obj.getPkValue());
            if (idList.isEmpty() || (idList.size() == 1 && idList.contains(obj.getPkValue()))) {
                return;
            }
            // When the creating organisation has fisinventory set, it is added to the allowed ids.
            // For example, with org 100 returning [200, 300], the filter becomes id in [200, 300,
            // 100].
            if (obj.getBoolean("fisinventory")) {
                idList.add((Long) obj.getPkValue());
            }
            showParameter = (ListShowParameter) e.getFormShowParameter();
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", idList));
        } else if (StringUtils.equals("inwarorg", fieldKey)) {//入库组织
            DynamicObject createorg = (DynamicObject) this.getModel().getValue("createorg");
            if (createorg != null) {
                // An empty result from getInwareOrgFilter adds no filter, and the same happens
                // when no creating organisation is set.
                List<Long> inwareOrgFilter = this.getInwareOrgFilter((Long) createorg.getPkValue());
                if (!inwareOrgFilter.isEmpty()) {
                    showParameter = (ListShowParameter) e.getFormShowParameter();
                    showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", inwareOrgFilter));
                }
            }
        } else if (StringUtils.equals("inwarehouse", fieldKey)) {//产成品入库
            DynamicObject org = (DynamicObject) this.getModel().getValue("inwarorg");
            if (org == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先录入入库组织。", "MaterialMftInfoPlugin_4", "bd-sbd-formplugin", new Object[0]));
                e.setCancel(true);
                return;
            }
            // The finished-goods warehouse ids come from MaterialMftInfoWarehouseHelper for the
            // chosen inbound organisation.
            Long[] warehouseids = MaterialMftInfoWarehouseHelper.getAllWarehouseIDs(Long.parseLong(org.getPkValue().toString()));
            ListShowParameter listShowParameter = (ListShowParameter) e.getFormShowParameter();
            QFilter qfilter = new QFilter("id", "in", warehouseids);
            listShowParameter.getListFilterParameter().getQFilters().add(qfilter);
        } else if (StringUtils.equals("location", fieldKey)) {//仓位
            DynamicObject warehouse = (DynamicObject) this.getModel().getValue("warehouse");
            if (warehouse != null) {
                // With no warehouse chosen, no filter is added to the location list.
                this.setLocationFilter(warehouse.getLong("id"), e);
            }

        } else if (StringUtils.equals("inwarelocation", fieldKey)) {//产成品入库->仓位
            DynamicObject warehouse = (DynamicObject) this.getModel().getValue("inwarehouse");
            if (warehouse != null) {
                this.setLocationFilter(warehouse.getLong("id"), e);
            }
        } else if (StringUtils.equals("outwarelocation", fieldKey)) {//领料仓位
            DynamicObject warehouse = (DynamicObject) this.getModel().getValue("outwarehouse");
            if (warehouse != null) {
                this.setLocationFilter(warehouse.getLong("id"), e);
            }
        } else if (StringUtils.equals("bomversionrule", fieldKey)) {
            ListShowParameter listShowParameter = (ListShowParameter) e.getFormShowParameter();
            // Only version rules whose multype contains the letter A anywhere are offered.
            QFilter qfilter = new QFilter("multype", "like", "%A%");
            listShowParameter.getListFilterParameter().getQFilters().add(qfilter);
        } else if (StringUtils.equals("minbatchunit", fieldKey)) {// 最小批量单位
            if (this.checkFieldValueNull("masterid")) {
                this.getView().showTipNotification(ResManager.loadKDString("请先录入物料。", "MaterialMftInfoPlugin_2", "bd-sbd-formplugin", new Object[0]));
                e.setCancel(true);
                return;
            }
            // The minimum batch unit is looked up against the production unit rather than the base
            // unit, so both the material and the production unit must be set first.
            if (this.checkFieldValueNull("mftunit")) {
                this.getView().showTipNotification(ResManager.loadKDString("请检查当前物料的生产计量单位是否正确。", "MaterialMftInfoPlugin_6", "bd-sbd-formplugin", new Object[0]));
                e.setCancel(true);
                return;
            }
            Long mid = ((DynamicObject) this.getModel().getValue("masterid")).getLong("id");
            Long buid = ((DynamicObject) this.getModel().getValue("mftunit")).getLong("id");
            // Same lookup as the production unit, but based on the current production unit and
            // with the last argument set to true.
            List<Long> fixconunitlist = BaseDataServiceHelper.getAssistMUListResult(mid, buid, "1", true);
            QFilter fixconFilter = new QFilter("id", "in", fixconunitlist);
            showParameter.getListFilterParameter().getQFilters().add(fixconFilter);
        }
    }

    /**
     * Returns true for null, for a DynamicObject whose id is 0 or less, for an empty string and
     * for "none" in any case. Any other value, including other types, counts as filled in. For
     * example, "NONE" gives true and "A01" gives false.
     */
    private boolean checkFieldValueNull(String fieldname) {
        Object value = this.getModel().getValue(fieldname);
        if (value != null) {
            if (value instanceof DynamicObject) {
                DynamicObject doValue = (DynamicObject) value;
                return doValue.getLong("id") <= 0L;
            } else if (value instanceof String) {
                String valuestr = (String) value;
                if (StringUtils.isEmpty(valuestr) || StringUtils.equalsIgnoreCase(valuestr, "none")) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // Only the first entry of the change set is read, so the new value is that of the first
        // changed row.
        Object newObj = e.getChangeSet()[0].getNewValue();
        // Lowercasing with Locale.ENGLISH keeps the match independent of the server's default
        // locale.
        switch (key.toLowerCase(Locale.ENGLISH)) {
            case "masterid":// 物料
                this.change4material(newObj);
                break;
            case "warehouse":// 交货仓库
                this.change4Stock(newObj, "location");
                break;
            case "inwarehouse":// 产成品入库仓库
                this.change4Stock(newObj, "inwarelocation");
                break;
            case "outwarehouse":// 领料仓库
                this.change4Stock(newObj, "outwarelocation");
                break;
            case "supplyorgunitid":// 供货组织变更
                this.change4StockOrg(newObj, "warehouse");
                break;
            case "inwarorg":// 产成品入库仓库组织变更
                this.change4StockOrg(newObj, "inwarehouse");
                break;
            case "outstorageunit":
                this.change4StockOrg(newObj, "outwarehouse");
                break;
            case "considerminbatch":// 是否考虑最小批量
                this.change4MinBatch(newObj);
                break;
            default:
                break;
        }
    }

    /**
     * A new value that is not a Boolean, null included, leaves the must-input flags of both fields
     * as they were.
     */
    private void change4MinBatch(Object newValue) {
        if (newValue instanceof Boolean) {
            Boolean considerminbatch = (Boolean) newValue;
            if (considerminbatch) {// 如果勾选则最小批量数量，最小批量单位为必填项
                TextEdit edit = this.getView().getControl("minbatchnum");
                edit.setMustInput(true);
                UnitEdit editmin = this.getView().getControl("minbatchunit");
                editmin.setMustInput(true);
            } else {
                TextEdit edit = this.getView().getControl("minbatchnum");
                edit.setMustInput(false);
                UnitEdit editmin = this.getView().getControl("minbatchunit");
                editmin.setMustInput(false);
            }
        }
    }

    /**
     * 物料 修改，生产计量单位、最小批量单位 随着变更
     */
    private void change4material(Object newObj) {
        // Clearing the material also clears the two units and the copied name and number.
        if (newObj == null) {
            this.getModel().setValue("minbatchunit", null);
            this.getModel().setValue("mftunit", null);
            this.getModel().setValue("name", null);
            this.getModel().setValue("number", null);
        } else {// 将基本单位，取存为默认值
            DynamicObject mate = (DynamicObject) newObj;
            DynamicObject baseunit = mate.getDynamicObject("baseunit");
            // A material without a base unit leaves all four fields unchanged.
            if (baseunit != null) {
                this.getModel().setValue("minbatchunit", baseunit.get("id"));
                this.getModel().setValue("mftunit", baseunit.get("id"));
                this.getModel().setValue("name", mate.get("name"));
                this.getModel().setValue("number", mate.get("number"));
            }
        }
    }

    /**
     * 根据仓库修改具体仓位值，能够录入或不能录入
     */
    private void change4Stock(Object newValue, String locationField) {
        if (newValue != null) {
            // The flag is read from a warehouse loaded fresh from bd_warehouse by its primary key,
            // not from the changed value's own properties.
            long warehouseId = (Long) ((DynamicObject) newValue).getPkValue();
            DynamicObject warehouse = BusinessDataServiceHelper.loadSingle(warehouseId, "bd_warehouse");
            boolean isopenlocation = warehouse.getBoolean("isopenlocation");
            // The old location is cleared first in both branches, because it belonged to the
            // previous warehouse. The field is then enabled only if the new warehouse has
            // isopenlocation set.
            this.getModel().setValue(locationField, null);
            if (isopenlocation) {
                this.getView().setEnable(Boolean.TRUE, new String[]{locationField});
            } else {
                this.getView().setEnable(Boolean.FALSE, new String[]{locationField});
            }
        } else {
            this.getModel().setValue(locationField, null);
            this.getView().setEnable(Boolean.FALSE, new String[]{locationField});
        }
    }


    /**
     * Each warehouse field is offered in its lookup only for its organisation, so a change of
     * organisation empties the matching warehouse field. That mapping is set in propertyChanged.
     */
    private void change4StockOrg(Object newValue, String stockfield) {
        this.getModel().setValue(stockfield, null);
    }

    /**
     * @param mftOrg 生产组织
     * @return 可选的入库组织
     */
    private List<Long> getInwareOrgFilter(Long mftOrg) {
        // An accounting organisation is used directly. Otherwise the first organisation from
        // getFromOrgs is used, or, if there is none, the organisation's company. The organisations
        // returned by getAllToOrg for that source make up the result, which may be empty.
        List<Long> filterList = new ArrayList<>();
        if (this.checkOrgIsAccount(mftOrg)) {
            List<Long> allToOrg = OrgUnitServiceHelper.getAllToOrg("10", "05", mftOrg);
            if (!allToOrg.isEmpty()) {
                filterList.addAll(allToOrg);
            }
        } else {
            List<Long> fromOrgs = OrgUnitServiceHelper.getFromOrgs("04", mftOrg, "10");
            if (fromOrgs.isEmpty()) {
                Map<String, Object> map = OrgUnitServiceHelper.getCompanyByOrg(mftOrg, false, true);
                // A null or empty company map gives 0L, so getAllToOrg is then called for
                // organisation 0.
                Object fromOrg = map != null && !map.isEmpty() ? map.get("id") : 0L;
                Long longFromOrg = (Long) fromOrg;
                List<Long> allToOrg = OrgUnitServiceHelper.getAllToOrg("10", "05", longFromOrg);
                if (!allToOrg.isEmpty()) {
                    filterList.addAll(allToOrg);
                }
            } else {
                // When several source organisations are returned, only the first is used. For
                // example, [500, 600] uses 500.
                Long fromOrg = fromOrgs.get(0);
                List<Long> allToOrg = OrgUnitServiceHelper.getAllToOrg("10", "05", fromOrg);
                if (!allToOrg.isEmpty()) {
                    filterList.addAll(allToOrg);
                }
            }
        }
        return filterList;
    }

    private boolean checkOrgIsAccount(Long orgid) {
        // The accounting flag comes from the organisation loaded from bos_org by id.
        DynamicObject dyOrg = BusinessDataServiceHelper.loadSingle(orgid, "bos_org");
        return dyOrg.getBoolean("fisaccounting");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Locations start disabled, and change4Stock enables one only after a warehouse with
        // location management is chosen.
        this.lockLocation();
        this.getDefaultBOMRuleVer();
    }

    @Override
    public void afterBindData(EventObject e) {
        this.lockLocation();
        if (this.getModel().getValue("masterid") != null) {
            DynamicObject masterid = (DynamicObject) this.getModel().getValue("masterid");
            // The primary key of masterid is copied into material when data is bound. The
            // data-changed flag is then reset so that this copy alone does not mark the record as
            // modified.
            this.getModel().setValue("material", masterid.getPkValue());
            this.getModel().setDataChanged(false);
        }
    }

    /**
     * 把仓位都加锁
     */
    private void lockLocation() {
        // All three location fields are disabled together, whatever warehouse values the record
        // already holds.
        this.getView().setEnable(Boolean.FALSE, new String[]{"location", "inwarelocation", "outwarelocation"});
    }

    /**
     * 设置仓位字段下拉显示仓位值
     */
    private void setLocationFilter(Long warehouseId, BeforeF7SelectEvent e) {
        // Location ids are taken from the entryentity rows of the loaded warehouse, and rows
        // without a location are skipped. For example, rows with L1, none and L2 give id in [L1,
        // L2].
        List<Object> locationList = new ArrayList<Object>();
        DynamicObject warehouse = BusinessDataServiceHelper.loadSingle(warehouseId, "bd_warehouse");
        DynamicObjectCollection col = warehouse.getDynamicObjectCollection("entryentity");

        for (DynamicObject dynamicObject : col) {
            DynamicObject location = dynamicObject.getDynamicObject("location");
            if (location != null) {
                locationList.add(location.getPkValue());
            }
        }

        // A warehouse with no listed locations adds no filter, so the location lookup is then
        // unrestricted.
        if (!locationList.isEmpty()) {
            ListShowParameter listShowParameter = (ListShowParameter) e.getFormShowParameter();
            QFilter qfilter = new QFilter("id", "in", locationList);
            listShowParameter.getListFilterParameter().getQFilters().add(qfilter);
        }
    }

    private void getDefaultBOMRuleVer() {
        //默认版本规则
        QFilter qFilter = new QFilter("isdefault", "=", Boolean.TRUE);
        qFilter.and(new QFilter("enable", "=", Boolean.TRUE));
        // The first rule from the cache that is both default and enabled is taken. If there is
        // none, the field keeps its current value.
        DynamicObject rule = BusinessDataServiceHelper.loadSingleFromCache("bd_bomversionrule_new", "id", qFilter.toArray());
        if (rule != null) {
            this.getModel().setValue("bomversionrule", rule.getPkValue());
        }
    }
}
