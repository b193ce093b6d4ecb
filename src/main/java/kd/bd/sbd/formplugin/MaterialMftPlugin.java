/*
 * Keeps the plan-scope entry rows of a material's factory information form in step with a separate
 * msplan_matplanscop relation record. After data binding, fillEntry finds the matching relation,
 * and setEntryValue rebuilds the entry grid from it and caches the relation's key in the page
 * cache. On save or submit, getSaveMatplanscopResult reloads the relation by that cached key,
 * copies the grid rows back by position and saves it. Five F7 handlers narrow each row's
 * organisation, warehouse and shipping pick lists from the values above them, and propertyChanged
 * clears dependent fields when a higher one is emptied.
 */
package kd.bd.sbd.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 物料组织信息 - 工厂插件类
 */
public class MaterialMftPlugin extends MaterialBizInfoPlugin {
    private static final String ENTRY = "entry";
    /**
     * Page-cache key under which setEntryValue stores the relation's primary key and
     * getSaveMatplanscopResult reads it back.
     */
    private static final String MATPLANSCOPID = "matplanscopid";
    private static final String MSPLAN_MATPLANSCOP = "msplan_matplanscop";
    private static final String ENTRY_SUPPLIER_ORG = "entry_supplier_org";
    private static final String ENTRY_SUPPLIER_WAREHOUSE = "entry_supplier_warehouse";
    private static final String ENTRY_SUPPLIER_SHIPPING = "entry_supplier_shipping";
    private static final String ENTRY_IN_STORAGE_ORG = "entry_in_storage_org";
    private static final String ENTRY_STORAGE_WAREHOUSE = "entry_storage_warehouse";
    private static final String ENTRY_IN_STORAGE_SHIPPING = "entry_in_storage_shipping";
    /**
     * Properties loaded from the relation's entrymatplanscop rows; setEntryValue reads the plan
     * scope name and each org, warehouse and shipping id from these, so they must stay listed
     * here.
     */
    private static final String SELECTPROPERTIES = "entrymatplanscop.seq,"
            + "entrymatplanscop.planscope,"
            + "entrymatplanscop.supplier_org,"
            + "entrymatplanscop.supplier_warehouse,"
            + "entrymatplanscop.supplier_shipping,"
            + "entrymatplanscop.in_storage_org,"
            + "entrymatplanscop.in_storage_warehouse,"
            + "entrymatplanscop.in_storage_shipping,"
            + "entrymatplanscop.start_useing";

    @Override
    protected void setInitializeData(BillShowParameter lsp){
        super.setInitializeData(lsp);
        // Each custom parameter is copied into the model only when the caller supplied it; an
        // absent one leaves its field untouched.
        Object baseUnitId = lsp.getCustomParam("baseunit");
        if (baseUnitId != null) {
            getModel().setValue("mftunit", baseUnitId);
        }
        Object minBatchUnit = lsp.getCustomParam("minbatchunit");
        if (minBatchUnit != null) {
            getModel().setValue("minbatchunit", minBatchUnit);
        }
        Object materialID = lsp.getCustomParam("materialid");
        if (materialID != null) {
            getModel().setValue("material", materialID);
        }

    }


    @Override
    public void registerListener(EventObject e){
        // 供货仓库
        super.registerListener(e);
        // Each handler reads its parent value from the model at the moment the list opens, so the
        // filter reflects the current row values rather than those at load time.
        BasedataEdit supplierWarehouse = this.getView().getControl(ENTRY_SUPPLIER_WAREHOUSE);
        supplierWarehouse.addBeforeF7SelectListener(this::supplierWarehouseBeforeF7Select);
        // 供应发货地
        BasedataEdit supplierShipping = this.getView().getControl(ENTRY_SUPPLIER_SHIPPING);
        supplierShipping.addBeforeF7SelectListener(this::supplierShippingBeforeF7Select);
        // 入库仓库
        BasedataEdit storageWarehouse = this.getView().getControl(ENTRY_STORAGE_WAREHOUSE);
        storageWarehouse.addBeforeF7SelectListener(this::storageWarehouseBeforeF7Select);
        // 入库发货地
        BasedataEdit storageShipping = this.getView().getControl(ENTRY_IN_STORAGE_SHIPPING);
        storageShipping.addBeforeF7SelectListener(this::storageShippingBeforeF7Select);
        // 供货组织过滤
        BasedataEdit supplierOrg = this.getView().getControl(ENTRY_SUPPLIER_ORG);
        // Unlike the other four handlers, the supplier organisation list depends on the header's
        // creation org, not on another entry field.
        supplierOrg.addBeforeF7SelectListener(this::supplierOrgBeforeF7Select);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // Only the first change-set entry is read, so its row index decides which entry row has
        // its dependent fields cleared.
        Object newObj = e.getChangeSet()[0].getNewValue();
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        switch (key) {
            // 其中一个字段值为空，其他的相关设为空
            case ENTRY_SUPPLIER_ORG:
                dealFieldIfnull(key, newObj, rowIndex);
                break;
            case ENTRY_IN_STORAGE_ORG:
                dealFieldIfnull(key, newObj, rowIndex);
                break;
            case ENTRY_SUPPLIER_WAREHOUSE:
                dealFieldIfnull(key, newObj, rowIndex);
                break;
            case ENTRY_STORAGE_WAREHOUSE:
                dealFieldIfnull(key, newObj, rowIndex);
                break;
            case "masterid":
                // A change of masterid refreshes materialattr from the material plan.
                setMaterialAttr();
            default:
                break;
        }
    }

    /**
     * 物料计划分组赋值
     * 物料分类、物料计划分组
     */
    private void setMaterialAttr(){
        Long id = (Long)this.getModel().getValue("id");
        // materialattr is looked up only when id is 0, so a record with a non-zero id keeps its
        // current value even if masterid changes.
        if(id == 0){
            Long createorgid = (Long)this.getModel().getValue("createorg_id");
            if(this.getModel().getValue("masterid") != null){
                // The plan is matched on the chosen material's own masterid value, not on the
                // material's id.
                Long materialId = ((DynamicObject)this.getModel().getValue("masterid")).getLong("masterid");
                List<QFilter> qfilters = new ArrayList<>(4);
                qfilters.add(new QFilter("material.masterid", "=", materialId));
                qfilters.add(new QFilter("createorg.id", "=", createorgid));
                qfilters.add(new QFilter("enable", "=", '1'));
                qfilters.add(new QFilter("status", "=", 'C'));
                DynamicObject materialPlan = BusinessDataServiceHelper.loadSingle("mpdm_materialplan",
                        "materialattr",
                        qfilters.toArray(new QFilter[0]));
                // All four filters must match (same material, same creation org, enable '1',
                // status 'C'); with no match materialattr is left as it was.
                if(materialPlan != null){
                    this.getModel().setValue("materialattr",materialPlan.getString("materialattr"));
                }
            }
        }
    }

    /**
     * 字段被清空时，清空依赖它的下级字段
     *
     * @param key 变更字段
     * @param newObj 新值
     * @param rowIndex 行号
     */
    private void dealFieldIfnull(String key, Object newObj, int rowIndex) {
        // Only clearing cascades; choosing a new value leaves the dependents alone. For example,
        // clearing the supplier org on row 2 empties that row's supplier warehouse and supplier
        // shipping, while clearing the supplier warehouse empties only the supplier shipping.
        if (newObj == null) {
            if (ENTRY_SUPPLIER_ORG.equals(key)) {
                this.getModel().setValue(ENTRY_SUPPLIER_WAREHOUSE, null, rowIndex);
                this.getModel().setValue(ENTRY_SUPPLIER_SHIPPING, null, rowIndex);
                // 供应组织 修改 仓库必定修改
            } else if (ENTRY_IN_STORAGE_ORG.equals(key)) {
                this.getModel().setValue(ENTRY_STORAGE_WAREHOUSE, null, rowIndex);
                this.getModel().setValue(ENTRY_IN_STORAGE_SHIPPING, null, rowIndex);
                // 存储组织 修改 仓库必定修改
            } else if (ENTRY_SUPPLIER_WAREHOUSE.equals(key)) {
                this.getModel().setValue(ENTRY_SUPPLIER_SHIPPING, null, rowIndex);
            } else {
                // Only ENTRY_STORAGE_WAREHOUSE reaches this branch, the one key propertyChanged
                // passes in that the earlier tests do not match.
                this.getModel().setValue(ENTRY_IN_STORAGE_SHIPPING, null, rowIndex);
            }
        }
    }

    /**
     * 供应组织
     * @param e 下拉框事件绑定
     */
    private void supplierOrgBeforeF7Select(BeforeF7SelectEvent e) {
        // 创建组织
        DynamicObject createOrg = (DynamicObject) this.getModel().getValue("createorg");
        // createorg is read without a null check, so the form must already hold a creation org
        // when this list opens.
        Long createOrgId = createOrg.getLong("id");
        // 获取创建组织下的下级组织
        OrgRelationParam param = new OrgRelationParam();
        param.setOrgId(createOrgId);
        param.setFromViewType("04");
        param.setToViewType("05");
        param.setDirectViewType("toorg");
        // The relation is queried from the creation org in the toorg direction between view types
        // 04 and 05; the result's "data" entry is read as a list of maps, each carrying an
        // "orgId".
        Map<String, Object> map = OrgUnitServiceHelper.getOrgRelation(param);
        // 下级组织列表
        List<Map<String, Object>> subOrgs = (List<Map<String, Object>>) map.get("data");
        // 下级组织id
        List<Long> orgList = new ArrayList<>(subOrgs.size());
        // 设置不能多选
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        showParameter.setMultiSelect(false);
        for (Map<String, Object> subOrg : subOrgs) {
            Long orgId = (Long)subOrg.get("orgId");
            orgList.add(orgId);
        }
        // With no related organisations the handler returns before adding any filter, so the list
        // is limited only to single selection and the creation org is not added.
        if (orgList.size() == 0) {
            return;
        }
        // The creation org joins the allowed set only when its bos_org record has fisinventory
        // true. For example, two related orgs plus an inventory creation org give a three-ID
        // filter.
        boolean orgExists = QueryServiceHelper.exists("bos_org",
                new QFilter[]{new QFilter("fisinventory", "=", true).and("id","=",createOrgId)});
        if (orgExists) {
            orgList.add(createOrgId);
        }
        QFilter qFilter = new QFilter("id", "in", orgList);
        e.addCustomQFilter(qFilter);
    }

    /**
     * 供货仓库根据供应组织带出进行校验
     *
     * @param e 下拉框绑定事件
     */
    private void supplierWarehouseBeforeF7Select(BeforeF7SelectEvent e) {
        DynamicObject supplierOrg = (DynamicObject) this.getModel().getValue("entry_supplier_org");
        // Without a supplier org the list is cancelled with a notice, which forces the org to be
        // filled before its warehouse.
        if(supplierOrg == null){
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("请先选择供货组织。", "MaterialMftPlugin_0", "bd-sbd-formplugin", new Object[0])));
            e.setCancel(true);
        }else {
            // 获取加工中心仓库
            Long masterid = supplierOrg.getLong("masterid");
            // The supplier org's masterid scopes the warehouse setup query in setWarehouseFilter.
            setWarehouseFilter(e, masterid);
        }
    }

    /**
     * 入库仓库 下拉过滤
     *
     * @param e 下拉框绑定事件
     */
    private void storageWarehouseBeforeF7Select(BeforeF7SelectEvent e) {
        // The creation org's masterid scopes the plan-scope warehouse lookup.
        DynamicObject createOrg = (DynamicObject) this.getModel().getValue("createorg");
        long masterid = createOrg.getLong("masterid");
        //计划范围
        Long planScopeValueId = (Long) this.getModel().getValue("entry_planscopeid");
        // The plan-scope id is resolved to its msplan_planscope record so that its masterid, not
        // the id, can be matched in the link table.
        DynamicObject planScopeValue = BusinessDataServiceHelper.loadSingleFromCache(planScopeValueId, "msplan_planscope");
        if(planScopeValue != null){
            long planScope = planScopeValue.getLong("masterid");
            // Allowed warehouses are those linked in msplan_planscope_whs to both the creation org
            // and the plan scope; for example, two matching link rows give a filter of two
            // warehouse IDs.
            DynamicObjectCollection value = QueryServiceHelper.query("msplan_planscope_whs", "warehouse.id",
                    new QFilter[]{new QFilter("createorg", "=", masterid)
                            .and("planscope", "=", planScope)});
            // 创建列表以接收仓库IDs
            List<Long> msplanPlanscopeWhsList = new ArrayList<>();
            for(DynamicObject msplanPlanscopeWhs : value){
                msplanPlanscopeWhsList.add(msplanPlanscopeWhs.getLong("warehouse.id"));
            }
            // 创建以IDs过滤的过滤规则
            QFilter qFilter = new QFilter("id", "in", msplanPlanscopeWhsList);
            e.addCustomQFilter(qFilter);
        } else {
            // A plan scope that cannot be loaded cancels the list with a notice, so the storage
            // warehouse can only be chosen after the plan scope is set.
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("请先填写计划范围。", "MaterialMftPlugin_1", "bd-sbd-formplugin", new Object[0])));
            e.setCancel(true);
        }

    }

    /**
     * 设置关于加工中心仓库 下拉过滤
     *
     * @param e      拉框绑定事件
     * @param masterid 加工中心组织
     */
    private void setWarehouseFilter(BeforeF7SelectEvent e, Long masterid) {
        QFilter qFilter1 = new QFilter("initstatus", "=", "B");
        QFilter qFilter2 = new QFilter("startstatus", "=", "B");
        QFilter qFilter3 = new QFilter("enable", "=", "1");
        QFilter qFilter4 = new QFilter("org", "=", masterid);
        // A warehouse qualifies only when its setup for the organisation has initstatus B,
        // startstatus B and enable 1, all joined with AND.
        DynamicObjectCollection value = QueryServiceHelper.query("im_warehousesetup", "warehouse.id",
                new QFilter[]{qFilter1.and(qFilter2).and(qFilter3).and(qFilter4)});
        // 创建列表以接收仓库IDs
        List<Long> imWareHouseSetupList = new ArrayList<>();
        for(DynamicObject imWarehousesetup : value){
            imWareHouseSetupList.add(imWarehousesetup.getLong("warehouse.id"));
        }
        // 创建以IDs过滤的过滤规则
        QFilter qFilter = new QFilter("id", "in", imWareHouseSetupList);
        e.addCustomQFilter(qFilter);
    }

    /**
     * 供应发货地下拉过滤
     *
     * @param e 下拉框绑定事件
     */
    private void supplierShippingBeforeF7Select(BeforeF7SelectEvent e) {
        DynamicObject supplierWarehouse = (DynamicObject) this.getModel().getValue(ENTRY_SUPPLIER_WAREHOUSE);
        // The shipping list depends on the supplier warehouse, so without one the list is
        // cancelled with a notice.
        if(supplierWarehouse == null){
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("请先选择供货仓库。", "MaterialMftPlugin_2", "bd-sbd-formplugin", new Object[0])));
            e.setCancel(true);
        }else {
            // 供应
            Long masterid = supplierWarehouse.getLong("masterid");
            //设置过滤
            setShippingFilter(e,masterid);
        }
    }

    /**
     * 入库发货地下拉过滤
     *
     * @param e 下拉框绑定事件类
     */
    private void storageShippingBeforeF7Select(BeforeF7SelectEvent e) {
        DynamicObject storageWarehouse = (DynamicObject) this.getModel().getValue(ENTRY_STORAGE_WAREHOUSE);
        // Same rule as the supplier side: the storage shipping list needs the storage warehouse
        // first.
        if(storageWarehouse == null){
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("请先选择入库仓库。", "MaterialMftPlugin_3", "bd-sbd-formplugin", new Object[0])));
            e.setCancel(true);
        }else {
            // 入库
            Long masterid = storageWarehouse.getLong("masterid");
            setShippingFilter(e, masterid);
        }
    }

    /**
     * 设置发货地下拉框
     *
     * @param e   下拉框绑定事件
     * @param masterid 仓库
     */
    private void setShippingFilter(BeforeF7SelectEvent e, Long masterid) {
        QFilter qFilter = new QFilter("id", "=", masterid);
        // Each row of the warehouse's entryentity contributes its location id; a warehouse with
        // three location rows offers three shipping places.
        DynamicObjectCollection value = QueryServiceHelper.query("bd_warehouse", "entryentity.location",
                new QFilter[]{qFilter});
        // 创建列表以接收location
        List<Long> bdWarehouseList = new ArrayList<>();
        for (DynamicObject bdWarehouse : value) {
            bdWarehouseList.add(bdWarehouse.getLong("entryentity.location"));
        }
        // 创建以IDs过滤的仓库发货地过滤规则
        QFilter qFilter1 = new QFilter("id", "in", bdWarehouseList);
        e.addCustomQFilter(qFilter1);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //选择对应的物料和组织时带出计划分组
        fillEntry();
    }

    /**
     * 选择对应的物料和组织时带出计划分组
     */
    private void fillEntry() {
        Long createorgid = (Long) this.getModel().getValue("createorg_id");
        // The material's id is used as the material id of the plan-scope relation. The creation
        // org also has to match.
        Long materialId = (Long) this.getModel().getValue("masterid_id");
        // Without a material nothing is loaded and the grid keeps its bound rows.
        if (materialId != null){
            //主键
            List<QFilter> qfilters = new ArrayList<>(3);
            qfilters.add(new QFilter("material.id", "=", materialId));
            qfilters.add(new QFilter("createorg.id", "=", createorgid));
            qfilters.add(new QFilter("enable", "=", '1'));
            // A relation is taken only when material id, creation org and enable '1' all match;
            // with no match the grid is left as bound.
            DynamicObject matplanscop = BusinessDataServiceHelper.loadSingle(MSPLAN_MATPLANSCOP,
                    SELECTPROPERTIES,
                    qfilters.toArray(new QFilter[0]));
            if (matplanscop != null){
                setEntryValue(matplanscop);
            }
        }
    }

    /*
        赋值 分录明细
     */
    private void setEntryValue(DynamicObject matplanscop) {
        // The key is cached even when the relation has no rows; getSaveMatplanscopResult reloads
        // the relation from it, and without it no sync happens on save.
        getPageCache().put(MATPLANSCOPID, matplanscop.getPkValue().toString());
        //计划分组
        DynamicObjectCollection collections = matplanscop.getDynamicObjectCollection("entrymatplanscop");
        //如果查询不为空的话就赋值
        if (!collections.isEmpty()) {
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            //删除分录
            model.beginInit();
            // Existing rows are removed first, so afterwards the grid holds exactly the relation's
            // rows.
            model.deleteEntryData(ENTRY);
            //值集合
            TableValueSetter vs = new TableValueSetter(new String[0]);
            //字段标识
            vs.addField("seq", new Object[0]);
            vs.addField("entry_planscope_name", new Object[0]);
            vs.addField("entry_planscopeid", new Object[0]);
            vs.addField(ENTRY_SUPPLIER_ORG, new Object[0]);
            vs.addField(ENTRY_SUPPLIER_WAREHOUSE, new Object[0]);
            vs.addField(ENTRY_SUPPLIER_SHIPPING, new Object[0]);
            vs.addField(ENTRY_IN_STORAGE_ORG, new Object[0]);
            vs.addField(ENTRY_STORAGE_WAREHOUSE, new Object[0]);
            vs.addField(ENTRY_IN_STORAGE_SHIPPING, new Object[0]);
            vs.addField("entry_is_used", new Object[0]);
            //序号
            int seq = 1;
            // seq is renumbered from 1 in relation order, so three relation rows get 1, 2 and 3
            // whatever seq they held.
            for (DynamicObject collection : collections) {
                //新增明细
                vs.addRow(new Object[]{seq++, collection.getString("planscope.name"),
                        collection.getLong("planscope.id"), collection.getLong("supplier_org.id"),
                        collection.getLong("supplier_warehouse.id"), collection.getLong("supplier_shipping.id"),
                        collection.getLong("in_storage_org.id"), collection.getLong("in_storage_warehouse.id"),
                        collection.getLong("in_storage_shipping.id"), collection.getBoolean("start_useing")
                        //计划范围名称，计划范围ID，供货组织
                });
            }
            // All rows are created in one batch while the model is in init mode; updateView then
            // refreshes the entry control.
            model.batchCreateNewEntryRow(ENTRY, vs);
            model.endInit();
            this.getView().updateView("entry");
        }
    }

    /**
     * 保存物料计划分组
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate oper = (FormOperate) args.getSource();
        String operateKey = oper.getOperateKey();
        // The relation is synced only for save and submit; other operations pass through
        // unchanged.
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            String msg = getSaveMatplanscopResult();
            // A failed relation save cancels the form operation and shows the joined error text.
            if (!StringUtils.isEmpty(msg)) {
                this.getView().showErrorNotification(msg);
                args.setCancel(true);
            }
            // fillEntry runs whether or not the operation was cancelled, rebuilding the grid from
            // the relation as it is now stored.
            fillEntry();
        }
    }

    /**
     * 从pagecache获取物料计划范围关系记录，和分录同步,并保存
     *
     * @return 保存失败时的错误信息，否则为null
     */
    private String getSaveMatplanscopResult() {
        // A missing cache entry means setEntryValue has not run for this page, so no sync is
        // attempted.
        String matplanscopId = getPageCache().get(MATPLANSCOPID);
        if (matplanscopId != null) {
            DynamicObject matplanscop = BusinessDataServiceHelper.loadSingle(Long.valueOf(matplanscopId),MSPLAN_MATPLANSCOP);
            if (matplanscop != null){
                DynamicObjectCollection collections = matplanscop.getDynamicObjectCollection("entrymatplanscop");
                //明细列表
                DynamicObjectCollection entrys = this.getModel().getEntryEntity(ENTRY);
                // Rows are copied by position and only when the counts match: with three relation
                // rows and three grid rows, grid row 0 goes to relation row 0 with seq 1. On a
                // count mismatch or an empty relation nothing is copied, yet the save below still
                // runs on the reloaded record.
                if (!collections.isEmpty() && entrys.size() == collections.size()){
                    for (int i = 0; i < collections.size(); i++) {
                        DynamicObject entryDyn = collections.get(i);
                        //序号
                        entryDyn.set("seq",i +1);
                        //供货工厂
                        entryDyn.set("supplier_org", entrys.get(i).get(ENTRY_SUPPLIER_ORG));
                        //供货仓库
                        entryDyn.set("supplier_warehouse",entrys.get(i).get(ENTRY_SUPPLIER_WAREHOUSE));
                        //供应发货地
                        entryDyn.set("supplier_shipping",entrys.get(i).get(ENTRY_SUPPLIER_SHIPPING));
                        //入库工厂
                        entryDyn.set("in_storage_org",entrys.get(i).get(ENTRY_IN_STORAGE_ORG));
                        //入库仓库
                        entryDyn.set("in_storage_warehouse",entrys.get(i).get(ENTRY_STORAGE_WAREHOUSE));
                        //入库发货地
                        entryDyn.set("in_storage_shipping",entrys.get(i).get(ENTRY_IN_STORAGE_SHIPPING));
                        //是否启用
                        entryDyn.set("start_useing",entrys.get(i).get("entry_is_used"));
                    }
                }
                //保存物料分组信息
                OperationResult result = SaveServiceHelper.saveOperate("msplan_matplanscop", new DynamicObject[]{matplanscop}, OperateOption.create());
                if (!result.isSuccess()) {
                    // All error and validation messages are joined with line breaks and put into
                    // the %s of the localized failure text.
                    String errMsg = result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.joining("\n"));
                    return String.format(ResManager.loadKDString("物料与计划范围关系表同步修改失败：\n%s", "MaterialMftPlugin_4", "bd-sbd-formplugin", new Object[0]),errMsg);
                }
            }
        }
        // Null means that no relation key was cached, that the relation no longer exists or that
        // the save succeeded.
        return null;
    }
}
