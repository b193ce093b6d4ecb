/*
 * Limits the list's "createorg" filter to organizations taken from a query on the org structure.
 * When the filter container starts, every common column whose name starts with "createorg" gets
 * combo items for the enabled orgs in that set that the user also has permission for, plus a
 * default value. The F7 picker for createorg fields is limited to the same set, without the
 * permission or enable checks. The set is cached per account in setPlanViewOrgFilter, but the F7
 * path queries it afresh each time.
 */
package kd.bd.sbd.formplugin.manustrassign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ManuStrAssignListPlugin extends AbstractListPlugin  {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // The list's entity id is read so the permission lookup runs against this form.
        BillList billList = this.getControl("billlistap");
        String  billFormId = billList.getEntityId();
        super.filterContainerInit(args);
        for(FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()){
            CommonFilterColumn columnFilter = (CommonFilterColumn) filterColumn;
            if(columnFilter.getFieldName().startsWith("createorg")){
                setPlanViewOrgFilter(columnFilter, billFormId, "sbd");
            }
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String field = args.getFieldName();
        // This uses contains rather than the startsWith match of filterContainerInit, so it
        // matches more field names.
        if(field!= null && field.contains("createorg")) {
            Set<Long> orgIds = getOrgIdsByPlanView();
            QFilter orgFilter = new QFilter("id", QCP.in, orgIds);
            args.addCustomQFilter(orgFilter);
        }
    }

    public Set<Long> getOrgIdsByPlanView(){
        Set<Long> idSet = new HashSet<>();
        //先去组织架构-取所有计划视图的组织
        QFilter viewfilter = new QFilter("view", QCP.equals, 914427355726916608L);
        // Only control-unit rows are kept, and the set drops repeated org ids; no matches give an
        // empty set, which is still used in the "in" filter.
        QFilter ctrlfilter = new QFilter("isctrlunit", QCP.equals, true);
        String selectProperties = "org,isctrlunit";
        try(DataSet dataSet = QueryServiceHelper.queryDataSet("PlanViewOrgHelper", "bos_org_structure", selectProperties,
                new QFilter[]{viewfilter, ctrlfilter}, null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                long id = row.getLong("org");
                idSet.add(id);
            }
        }
        return idSet;
    }

    public void setPlanViewOrgFilter(CommonFilterColumn columnFilter, String entity, String appId){
        // The cache key adds the account id to "Plan_Org_", so each account has its own entry,
        // stored with an expiry argument of 60*10 = 600.
        CacheFactory cache = CacheFactory.getCommonCacheFactory();
        Set<Long> orgIds = null;
        String accountId = RequestContext.get().getAccountId();
        //从缓存中获取数据
        if(cache.getDistributeSessionlessCache().get("Plan_Org_"+accountId, "ManuStrAssignListPlugin") != null){
            // On a hit the JSON is read back as a Set; on a miss the query runs and its result is
            // stored for later calls.
            String cachedOrgIds = cache.getDistributeSessionlessCache().get("Plan_Org_"+accountId, "ManuStrAssignListPlugin");
            orgIds = SerializationUtils.fromJsonString(cachedOrgIds, Set.class);
        }else{
            orgIds = getOrgIdsByPlanView();
            //缓存设置
            cache.getDistributeSessionlessCache().put("Plan_Org_"+accountId, "ManuStrAssignListPlugin", SerializationUtils.toJsonString(orgIds), 60*10);
        }
        Long uid = RequestContext.get().getCurrUserId();
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(uid, BizAppServiceHelp.getAppIdByAppNumber(appId), entity, "47150e89000000ac");
        // Existing items are cleared so the column shows only the organizations computed here.
        columnFilter.getComboItems().clear();
        List<ComboItem> comboItems = new ArrayList<>(16);
        List<QFilter> qfilters = ManuStrAssignListPlugin.getQF(result);
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        QFilter pkFilter = new QFilter("id", QCP.in, orgIds);
        qfilters.add(enableFilter);
        qfilters.add(pkFilter);
        // The filters are combined, so an org must be permitted (when permission is limited),
        // enabled and in the plan-view set; a null result is treated as empty.
        Map<Object, DynamicObject> orgMap = BusinessDataServiceHelper.loadFromCache("bos_org", qfilters.toArray(new QFilter[0]));
        if (orgMap == null) {
            orgMap = new HashMap<>(0);
        }
        List<Object> orgPks = new ArrayList<>(orgMap.size());
        Iterator<DynamicObject> orgIterator = orgMap.values().iterator();
        while(orgIterator.hasNext()) {
            DynamicObject org = orgIterator.next();
            Object orgPk = org.getPkValue();
            orgPks.add(orgPk);
            // Each org yields one item, with its name as the label and its primary key as a string
            // for the value.
            comboItems.add(new ComboItem(new LocaleString(org.getLocaleString("name").toString()), orgPk.toString()));
        }
        columnFilter.setComboItems(comboItems);
        List<Object> defaultOrg = new ArrayList();
        long currentOrgId = RequestContext.get().getOrgId();
        // If the current org is among the loaded orgs, or none were loaded, the current org id is
        // the default; otherwise the first org yielded by the map is used. Example: loaded [101,
        // 205] and current 300 gives "101"; current 205 gives "205".
        if (!orgPks.stream().map((pk) -> Long.valueOf(pk.toString())).anyMatch((pk) -> {
            return pk.equals(currentOrgId);
        }) && !ObjectUtils.isEmpty(orgPks)) {
            defaultOrg.add(String.valueOf(orgPks.get(0)));
        } else {
            defaultOrg.add(String.valueOf(currentOrgId));
        }
        columnFilter.setDefaultValues(defaultOrg);
    }

    /**
     * With permission on all orgs, the list comes back empty and adds no limit; otherwise it holds
     * one filter restricting ids to the permitted orgs. The list stays mutable because callers
     * append filters to it.
     */
    public static List<QFilter> getQF(HasPermOrgResult result) {
        List<QFilter> qfilters = new ArrayList(2);
        if (!result.hasAllOrgPerm()) {
            qfilters = new ArrayList(3);
            QFilter permFilter = new QFilter("id", QCP.in, result.getHasPermOrgs());
            qfilters.add(permFilter);
        }
        return qfilters;
    }


}
