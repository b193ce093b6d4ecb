/*
 * Restricts the warehouse and location lookups on a warehouse-to-location reference form, and
 * locks the form unless it was opened to add a new record. registerListener makes this plugin the
 * before-lookup listener for both fields, and beforeF7Select routes each event by field key.
 * Warehouse lookups list only warehouses whose creating org the current user has data permission
 * for and that have locations enabled. Location lookups need a chosen warehouse and hide locations
 * already referenced for it in bd_warelocareference.
 */
package kd.bd.sbd.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 仓库库位对照的表单控件事件插件
 *
 */
public class WarehouseLocationRefFromPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册仓库F7选择事件，增加控制过滤条件
        BasedataEdit warehouseEdit = this.getView().getControl("warehouse");
        warehouseEdit.addBeforeF7SelectListener(this);
        // 注册库位F7选择事件，增加控制过滤条件
        BasedataEdit locationEdit = this.getView().getControl("location");
        locationEdit.addBeforeF7SelectListener(this);
    }



    /**
     * 字段F7事件处理
    */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // 控制表单过滤
        String fieldKey = e.getProperty().getName();
        // The cast assumes the lookup opens a list form, since both helpers set a list filter on
        // it.
        ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();
        if ("warehouse".equals(fieldKey)) {
            beforeWarehouseSelect(showParameter);
        } else if ("location".equals(fieldKey)) {
            beforeLocationSelect(e, showParameter);
        }
    }

    /**
     * 数据绑定到页面后执行的操作
     * @param e {@link EventObject}
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 获取操作状态
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (!OperationStatus.ADDNEW.equals(status)) {//ADDNEW ： 新增
            // 设置目标库位字段禁用，保存按钮隐藏
            this.getView().setEnable(Boolean.FALSE, "location");
            this.getView().setVisible(Boolean.FALSE, "btnsave");
        }
    }
 
    private void beforeLocationSelect(BeforeF7SelectEvent e, ListShowParameter showParameter) {
        // 目标仓库的过滤
        DynamicObject warehouse = (DynamicObject) this.getModel().getValue("warehouse");
        // With no warehouse chosen there is nothing to exclude against, so the user gets a tip and
        // the lookup is cancelled instead of opening unfiltered.
        if (warehouse == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择仓库。", "WarehouseLocationRefFromPlugin_1", "bd-sbd-formplugin", new Object[0]));
            e.setCancel(true);
            return;
        }
        QFilter qFilter = new QFilter("warehouse.id", "=", warehouse.getPkValue());
        // Collects every location already referenced by this warehouse in bd_warelocareference.
        // 过滤掉仓库已选的库位
        List<Long> refLocationIds = new ArrayList<>(128);
        // Try-with-resources closes the DataSet. For example, if references for this warehouse
        // already hold locations 11 and 12, the list becomes [11, 12] and the lookup gets the
        // filter id not in (11, 12).
        try (DataSet rows = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_warelocareference", "location.id", qFilter.toArray(), null)) {
            while(rows.hasNext()) {
                Row row = rows.next();
                Long locationId = row.getLong("location.id");
                refLocationIds.add(locationId);
            }
        }
       
        // When the warehouse has no references yet, no filter is set and every location is
        // offered.
        if (!refLocationIds.isEmpty()) {
            showParameter.getListFilterParameter().setFilter(new QFilter("id", "not in", refLocationIds));
        }
    }

    private void beforeWarehouseSelect(ListShowParameter showParameter) {
    	
            Long userId = UserServiceHelper.getCurrentUserId();//获取当前用户id
            // The fixed arguments are passed through as given; only the org ids from the result
            // are used below.
            HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userId, "05",//查询当前用户所具数据权限的组织结果
                    "=9Q86DR2P+Q", "bd_warelocareference", "47156aff000000ac", true);
            List<Long> hasPermOrgIds = hasPermOrgResult.getHasPermOrgs();
            // 组织+业务单元过滤
            QFilter qFilter = new QFilter("createorg.id", "in", hasPermOrgIds);
            qFilter.and(new QFilter("isopenlocation", "=", "1"));//过滤是否开启库位
            showParameter.getListFilterParameter().setFilter(qFilter);//过滤条件，QFilter过滤器
           
        }
        
    }
