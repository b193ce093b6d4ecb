/*
 * Sorts the lot list and, when the "INV0011" parameter record is enabled, limits both the list
 * rows and the organization F7 of the filter panel to organizations the user holds permission on.
 * setFilter sets the sort and filters rows by currentorgid. filterContainerBeforeF7Select runs the
 * same check for filter fields whose first path segment is currentorgid, filtering the candidate
 * organizations by id.
 */
package kd.bd.sbd.formplugin;

import kd.bos.context.RequestContext;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 批号列表插件
 *
 *
 */
public class LotListPlugin extends AbstractListPlugin {
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        // 在setFilter事件中指定列表的排序规则
        // 按照当前组织排序，然后按批号入库日期倒序，然后再按物料正序，再按批号编号倒序
        String orderbyStr = "currentorgid, instockdate desc, material, number desc";
        e.setOrderBy(orderbyStr);

        // 组织隔离逻辑判断
        boolean isOrgIsolate = QueryServiceHelper.exists("sbs_scmcapplevelparam", new QFilter("number", "=", "INV0011")
                .and("enable", "=", true).toArray());
        if (isOrgIsolate) {
            long userId = Long.parseLong(RequestContext.get().getUserId());
            HasPermOrgResult permOrg = PermissionServiceHelper.getAllPermOrgs(userId, "sbd", "bd_lot", "47150e89000000ac");
            // Users holding permission on all organizations get no extra filter; others see only
            // rows whose currentorgid is in their permitted set.
            if (!permOrg.hasAllOrgPerm()) {
                QFilter orgFilter = new QFilter("currentorgid", "in", permOrg.getHasPermOrgs());
                e.getQFilters().add(orgFilter);
            }
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // Example: "currentorgid.name" splits to "currentorgid", so any sub-field of the
        // organization qualifies; the filter uses "id" because this F7 lists organizations
        // themselves.
        String[] split = fieldName.split("\\.");
        // 组织隔离逻辑判断
        boolean isOrgIsolate = QueryServiceHelper.exists("sbs_scmcapplevelparam", new QFilter("number", "=", "INV0011")
                .and("enable", "=", true).toArray());
        if ("currentorgid".equals(split[0]) && isOrgIsolate) {
            long userId = Long.parseLong(RequestContext.get().getUserId());
            HasPermOrgResult permOrg = PermissionServiceHelper.getAllPermOrgs(userId, "sbd", "bd_lot", "47150e89000000ac");
            if (!permOrg.hasAllOrgPerm()) {
                QFilter orgFilter = new QFilter("id", "in", permOrg.getHasPermOrgs());
                args.getQfilters().add(orgFilter);
            }
        }
    }
}
