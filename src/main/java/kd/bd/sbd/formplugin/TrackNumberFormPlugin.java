/*
 * Sets which fields of a tracking number record can be edited and picks the creating organization
 * for a new one. On edit, description and number are enabled while createorg, tracknumbergroup,
 * enable and trackstatus are locked. On create, trackstatus is locked and createorg takes the
 * SELECT_ORG_ID custom parameter that TrackNumberListPlugin.beforeShowBill sets. Without that
 * parameter it falls back to organization 100000.
 */
package kd.bd.sbd.formplugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TrackNumberFormPlugin       extends AbstractBasePlugIn 
{
	private static Log logger = LogFactory.getLog(TrackNumberFormPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addOrgListener("createorg");
    }
    
	@Override
	public void afterLoadData(EventObject e)
	{
		super.afterLoadData(e);
		logger.info("======afterLoadData===========");
		if (OperationStatus.EDIT.equals(this.getView().getFormShowParameter().getStatus())) {
			this.getView().setEnable(Boolean.TRUE, new String[] {"description","number"});
			this.getView().setEnable(Boolean.FALSE, new String[] {"createorg","tracknumbergroup","enable","trackstatus"});
			
		}
	}
	@Override
    public void afterCreateNewData(EventObject e)
    {
        super.afterCreateNewData(e);
        logger.info("======afterCreateNewData===========");
         //新增时 将状态控制成不允许编辑的状态
        this.getView().setEnable(Boolean.FALSE, new String[] {"trackstatus"});
        this.getView().setEnable(Boolean.TRUE, new String[] {"createorg"});
    	Map<String,Object> map = this.getView().getFormShowParameter().getCustomParams();
    	
        // SELECT_ORG_ID is absent when the list had no organization cached, so the fixed default
        // below applies.
        if (map.size() != 0 && null != map.get("SELECT_ORG_ID")) {
        	String orgId = map.get("SELECT_ORG_ID").toString();
        	this.getModel().setValue("createorg", orgId);
        } else {
        	QFilter qFilter =new QFilter("id","=",100000L);
    		// If no bos_org row has id 100000, createorg is set to null.
    		DynamicObject org = BusinessDataServiceHelper.loadSingle("bos_org","id",new QFilter[]{qFilter});
    		//未传入 SELECT_ORG_ID 时默认为组织100000
        	this.getModel().setValue("createorg", org==null?null:org.get("id"));
        }
    	
    	
    }
    
    private void addOrgListener(String key) {
    }

    
}
