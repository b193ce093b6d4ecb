/*
 * List plugin for material manufacturing info. It sets a batch size on every operation and
 * overrides the sort order. For the "queryversion" operation it works in two stages. First it
 * cancels the operation unless the first selected row has status "C". Afterwards it reloads that
 * row and checks the user's permission on the creating org. If allowed, it opens the
 * "pdm_manuversion" list filtered to matching versions.
 */
package kd.bd.sbd.formplugin;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * desc:物料生产信息列表插件
 */
public class MaterialMftInfoListPlugin extends AbstractListPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        FormOperate operate = (FormOperate)e.getSource();
        // This runs for every operation key, before the "queryversion" check, so all operations
        // get a batch size of 1000.
        operate.getOption().setVariableValue("batchop_batchsize", String.valueOf(1000));

        String key = ((AbstractOperate) e.getSource()).getOperateKey();
        if("queryversion".equals(key)){
            BillList billList = this.getView().getControl("billlistap");
            ListSelectedRowCollection selects = billList.getSelectedRows();
            // Assumes at least one row is selected, and only the first one is checked; other
            // selected rows are ignored.
            if (!"C".equals(selects.get(0).getBillStatus())) {
                // 选中第一行数据不为审核状态。
                this.getView().showMessage(ResManager.loadKDString("选中第一行数据不为审核状态。","MaterialMftInfoListPlugin_0", "bd-sbd-formplugin",new Object[0]));
                // Cancelling here stops "queryversion" for rows not in status "C" before any
                // permission check or list opening.
                e.setCancel(true);
                return;
            }
        }
    }
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        String orderBy = ",";
        e.setOrderBy(orderBy);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        String key = e.getOperateKey();
        if("queryversion".equals(key)){

            BillList billList = this.getView().getControl("billlistap");
            ListSelectedRowCollection selects = billList.getSelectedRows();
            // Only id and createorg are loaded, which is all the permission check and the filters
            // below read.
            DynamicObject obj = BusinessDataServiceHelper.loadSingle(selects.get(0).getPrimaryKeyValue(),"bd_materialmftinfo","id,createorg");
            RequestContext requestContext = RequestContext.get();
            // The user id string from the request context is parsed to a long because the
            // permission lookup takes a numeric id.
            long userID = Long.parseLong(requestContext.getUserId());
            HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(userID, BizAppServiceHelp.getAppIdByAppNumber("pdm"), "pdm_manuversion", "47150e89000000ac");
            // Access passes if the user has permission on all orgs or the record's creating org is
            // in the permitted set. The org pk is turned into a Long to match the set's elements.
            // For example, org 100 against the permitted set {200, 300}, without all-org
            // permission, shows the tip and opens nothing.
            if(!hasPermOrgResult.hasAllOrgPerm() && !hasPermOrgResult.getHasPermOrgs().contains(Long.valueOf(obj.getDynamicObject("createorg").getPkValue().toString()))){
                this.getView().showTipNotification(String.format(ResManager.loadKDString("您没有组织:[%s]的生产版本查看权限","MaterialMftInfoListPlugin_1", "bd-sbd-formplugin",new Object[0]),obj.getDynamicObject("createorg").get("name")));
                return;
            }
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("pdm_manuversion",false);
            List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
            // The four filters narrow the list to versions from the same creating org for this
            // material, with status "C" and enable "1".
            filters.add(new QFilter("createorg.id", "=",obj.getDynamicObject("createorg").getPkValue()));
            filters.add(new QFilter("material.id", "=",obj.getPkValue()));
            filters.add(new QFilter("status", "=","C"));
            filters.add(new QFilter("enable", "=","1"));
            this.getView().showForm(listShowParameter);
        }
    }
}
