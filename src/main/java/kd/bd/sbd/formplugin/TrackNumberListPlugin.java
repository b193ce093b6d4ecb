/*
 * Tracking number list that scopes new records to an organization. filterContainerInit turns the
 * createorg.number common filter into a drop-down of the user's enabled organizations and stores
 * the default choice in the page cache under "createorg". filterContainerSearchClick replaces that
 * entry with the organization chosen in the search. beforeShowBill passes the cached organization
 * to the opened form as SELECT_ORG_ID and registers a "newcallback" close callback. That callback,
 * like the closestatus and unclosestatus operations, refreshes the list.
 */
package kd.bd.sbd.formplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class TrackNumberListPlugin extends AbstractTreeListPlugin {

    @Override
	public void filterContainerInit(FilterContainerInitArgs args) {
    	super.filterContainerInit(args);
    	 List<FilterColumn> columns = args.getFilterContainerInitEvent().getCommonFilterColumns();
    	 for(FilterColumn filterColumn : columns) {
             if("createorg.number".equals(filterColumn.getFieldName())) {
            	 	 List<ComboItem> combos= new ArrayList<>();
                     // Choices are the enabled organizations among the current user's
                     // organizations, built by getAuthorizedOrg.
                     DynamicObjectCollection orgIdList = getAuthorizedOrg(Long.parseLong(RequestContext.get().getUserId()), "bd_tracknumber", "47156aff000000ac");
                     for (DynamicObject dynamicObject : orgIdList) {
                         ComboItem comboItem = new ComboItem();
                         comboItem.setCaption(new LocaleString(dynamicObject.getString("name")));
                         comboItem.setValue(String.valueOf(dynamicObject.get("id")));
                         combos.add(comboItem);
                     }
                     // The column gets the organizations as combo items, with the name as caption
                     // and the id as text value.
                     CommonFilterColumn orgColumn = (CommonFilterColumn)filterColumn;
                     orgColumn.setComboItems(combos);
                     orgColumn.setType("enum");
                    // With no enabled organization no default is set and nothing is cached, so new
                    // records get no SELECT_ORG_ID.
                    if(orgIdList.size() > 0 ) {
                    	String orgId = String.valueOf(orgIdList.get(0).get("id"));
                    	filterColumn.setDefaultValue( orgId);
                    	this.getPageCache().put("createorg", orgId);
                    }
             }
         }
    	
    }

	@Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
         super.filterContainerSearchClick(args);
         Map<String, List<Map<String, List<Object>>>> filterValues = args.getSearchClickEvent().getFilterValues();
         List<Map<String, List<Object>>> customFilterList = filterValues.get("customfilter");
         if(customFilterList != null) {
       //组织只有一个可选，所以只取第一个选中的组织。

             this.getPageCache().remove("createorg");
             for(Map<String, List<Object>> map : customFilterList) {
                 List<Object> fieldNames = map.get("FieldName");
                 if(fieldNames == null || fieldNames.size() == 0) {
                     continue;
                 }
                 if("createorg.id".equals(fieldNames.get(0))) {
                     List<Object> orgIds = map.get("Value");
                     if(orgIds == null || orgIds.size() == 0) {
                    	 continue;
                     }
                     // Only the first value of the first createorg.id condition is cached: Value
                     // [200, 300] caches "200".
                     String orgId = String.valueOf(orgIds.get(0));
                     
                        
                        this.getPageCache().put("createorg", orgId);
                        return;
                     
                 }

             }
         }
	}

	 @Override
	    public void beforeShowBill(BeforeShowBillFormEvent e) {
	        super.beforeShowBill(e);
	        BaseShowParameter baseShowParameter = (BaseShowParameter) e.getParameter();
	        // The action id "newcallback" is what closedCallBack matches to refresh the list after
	        // the opened form closes.
	        baseShowParameter.setCloseCallBack(new CloseCallBack(this, "newcallback"));
	        String  cachedOrgId = this.getPageCache().get("createorg");
	        if(null != cachedOrgId && !"".equals(cachedOrgId)) {
	        	// The cached text is read as a JSON string; if that gives null, the first of the
	        	// user's organizations is passed instead.
	        	String selectOrgId = SerializationUtils.fromJsonString(cachedOrgId, String.class);
                if(selectOrgId == null) {
            		List<Long> orgIdList =PermissionServiceHelper.getUserOrgs( Long.parseLong(RequestContext.get().getUserId()));
                    selectOrgId = String.valueOf(orgIdList.get(0));
                }

                 baseShowParameter.setCustomParam("SELECT_ORG_ID", selectOrgId);
	        }
	    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operationKey = afterDoOperationEventArgs.getOperateKey();
        // The list is reloaded after these two operations only.
        if("closestatus".equals(operationKey)
                || "unclosestatus".equals(operationKey)) {
            this.refreshList();
        }
    }
    
    @Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String id = closedCallBackEvent.getActionId();
		switch (id) {
		case "newcallback":
			this.refreshList();
			break;
		
		}
	}

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {

        super.beforeItemClick(evt);
        
        
    }

    /**
     * 获取授权组织
     *
     * @param userID        用户ID
     * @param entityID      服务实体ID
     * @param permissionItem 权限项
     */
    private DynamicObjectCollection getAuthorizedOrg(Long userID, String entityID, String permissionItem) {
        // Loads the user's organizations as bos_org objects from cache and keeps only those whose
        // enable flag is true.
        List<Long> orgIdList =PermissionServiceHelper.getUserOrgs(userID);
        DynamicObjectType orgType = EntityMetadataCache.getDataEntityType("bos_org");
        Map<Object, DynamicObject> orgMap = BusinessDataServiceHelper.loadFromCache(orgIdList.toArray(), orgType);
        DynamicObjectCollection col = new DynamicObjectCollection(orgType, null);
        for (DynamicObject org : orgMap.values()) {
            if (org.getBoolean("enable") ) {
                col.add(org);
            }
        }
        return col;
    }
    private void refreshList() {
        // The list control key is "billlistap"; both refresh paths go through here.
        BillList billList =  this.getControl("billlistap");
        billList.refresh();
    }
    
}
