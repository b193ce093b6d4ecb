/*
 * Applies a stored data configuration to the bill form. It does this after data binding and after
 * each successful save, submit, unsubmit, audit or unaudit. It loads the configurations with
 * status C and enable 1 that belong to the form's current layout, picks one, and walks its entry
 * rows. For each row it makes the named field mandatory, shows or hides it, and locks or unlocks
 * it for the bill status. The layout id from getLayoutSolution is used both as a query filter here
 * and as an option variable on save and submit.
 */
package kd.bd.sbd.formplugin.dataconfig;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.billtype.BillTypeServiceHelper;

/**
 * 数据配置编辑插件
 */
public class DataChangeEditPlugin extends AbstractBillPlugIn {

	/**
	 * Columns loaded per configuration. When the header's classpath, appid, servicename and
	 * methodname are filled, they name a service that decides whether the configuration applies.
	 */
	private final static String[] SELECT_FIELDS = {
		"id","param","entryentity.mustinput","classpath","appid","servicename","methodname",
		"entryentity.enabled","entryentity.editenabled","entryentity.submitenabled","entryentity.auditenabled",
		"entryentity.vinit","entryentity.vnew","entryentity.vedit","entryentity.vview","entryentity.vsubmit","entryentity.vaudit",
		"entryentity.fieldkey","entryentity.defaultfuncparam","entryentity.sysmustinput"
	};
    //数据配置
    private static final String DATA_ENTITY = "msplan_dataconfig";
    //数据配置-数据分录
    private static final String ENTRY_ENTITY = "entryentity";
    //数据配置-数据分录-是否必录
    private static final String KEY_MUSTINPUT = "mustinput";
    //数据配置-数据分录-是否启用
    private static final String KEY_ENABLED = "enabled";
    //数据配置-数据分录-是否启用编辑
    private static final String KEY_EDITENABLED = "editenabled";
    //数据配置-数据分录-是否启用提交
    private static final String KEY_SUBMITENABLED = "submitenabled";
    //数据配置-数据分录-是否启用审核
    private static final String KEY_AUDITENABLED = "auditenabled";
    //数据配置-数据分录-显示-新增
    private static final String KEY_VNEW = "vnew";
    //数据配置-数据分录-显示-编辑
    private static final String KEY_VEDIT = "vedit";
    //数据配置-数据分录-显示-查看
    private static final String KEY_VVIEW = "vview";
    //数据配置-数据分录-显示-提交
    private static final String KEY_VSUBMIT = "vsubmit";
    //数据配置-数据分录-显示-审核
    private static final String KEY_VAUDIT = "vaudit";
    //数据配置-数据分录-单据列
    private static final String KEY_FIELDKEY = "fieldkey";
    //保存
    private static final String SAVE = "save";
    //提交
    private static final String SUBMIT = "submit";
    //反提交
    private static final String UNSUBMIT = "unsubmit";
    //审核
    private static final String AUDIT = "audit";
    //反审核
    private static final String UNAUDIT = "unaudit";
    
    @Override
    public void afterBindData(EventObject e) {
        // The cast requires the form to be opened with a BillShowParameter; its bill status picks
        // which visibility and lock columns are applied.
        BillOperationStatus billOperationStatus = ((BillShowParameter) this.getView().getFormShowParameter()).getBillStatus();
        loadDataConfig(billOperationStatus);
    }
    /**
     * 显示逻辑
     * 1.查询数据
     * 	除了当前布局方案，其他排除。
     * @param billOperationStatus   当前操作状态
     */
	private void loadDataConfig(BillOperationStatus billOperationStatus) {
    	
    	QFilter qfStatus = new QFilter("status","=","C");
    	QFilter qfEnable = new QFilter("enable","=","1");
    	QFilter qfLayoutSolution = new QFilter("layoutsolution", "=", getLayoutSolution());
    	// All three filters must hold: status C, enable 1 and the current layout id.
    	QFilter[] qfArr = new QFilter[]{qfStatus,qfEnable,qfLayoutSolution};
    	// Returns before loading when nothing matches, leaving every field as it is.
    	if(!QueryServiceHelper.exists(DATA_ENTITY, qfArr)) {
    		return;
    	}
    	// Rows come in ascending modify time, so when several qualify, the loop below keeps the
    	// most recently modified one.
    	DynamicObject[] dyArr = BusinessDataServiceHelper.load(DATA_ENTITY, 
    			StringUtils.join(SELECT_FIELDS,","),qfArr,"modifytime asc" );
    	DynamicObject obj = null;
	    for(DynamicObject dy : dyArr) {
	    	// A row with a class path qualifies only when the dispatched service returns true; a
	    	// row without one always qualifies. Example: rows A (no path), B (service false) and C
	    	// (no path) leave obj as C.
	    	if(!dy.getString("classpath").isEmpty()) {
	    		boolean flag = (boolean) DispatchServiceHelper.invokeService(dy.getString("classpath"), dy.getString("appid"), dy.getString("servicename"), dy.getString("methodname"));
	    		if(flag) {
	    			obj = dy;
	    		}
	    	}else {
	    		obj = dy;
	    	}
	    }
	    if(obj == null) {
    		return;
    	}
	    //是否必录
	    DynamicProperty mustInputKey = obj.getDynamicObjectCollection(ENTRY_ENTITY).getDynamicObjectType().getProperty(KEY_MUSTINPUT);
	    DynamicProperty nameKey = obj.getDynamicObjectCollection(ENTRY_ENTITY).getDynamicObjectType().getProperty(KEY_FIELDKEY);
	    for(DynamicObject entry : obj.getDynamicObjectCollection(ENTRY_ENTITY)){
	    	String keyName = entry.getString(nameKey);
    		// Mandatory is only switched on here; a false flag does not clear a field that is
    		// already mandatory.
    		if(entry.getBoolean(mustInputKey)) {
    			setMustInput(keyName);
    		}
    		setVisibleAndEnable(entry,keyName,billOperationStatus);
	    }
	}
	
	/**
	 * 设置实体锁定，显示隐藏
	 * @param entry 分录数据
	 * @param keyName 属性名
	 * @param billOperationStatus 当前状态。
	 */
	private void setVisibleAndEnable(DynamicObject entry, String keyName, BillOperationStatus billOperationStatus) {
		
		// Each status reads its own visibility column and, except view, its own lock column; view
		// changes only visibility, and any other status changes nothing. Example: in EDIT, vedit
		// true with editenabled true shows the field and locks it.
		switch(billOperationStatus){
		//新增状态
		case ADDNEW:
			setVisible(entry,keyName,KEY_VNEW);
			setEnable(entry,keyName,KEY_ENABLED);
			break;
		//编辑状态
		case EDIT:
			setVisible(entry,keyName,KEY_VEDIT);
			setEnable(entry,keyName,KEY_EDITENABLED);
			break;
		//查看状态
		case VIEW:
			setVisible(entry,keyName,KEY_VVIEW);
			break;
		//提交状态
		case SUBMIT:
			setVisible(entry,keyName,KEY_VSUBMIT);
			setEnable(entry,keyName,KEY_SUBMITENABLED);
			break;
		//审核状态
		case AUDIT:
			setVisible(entry,keyName,KEY_VAUDIT);
			setEnable(entry,keyName,KEY_AUDITENABLED);
			break;
		default:
			break;
		}
	}

	//根据配置列的值，设置字段锁定或可编辑。
	private void setEnable(DynamicObject entry, String keyName, String colName) {
		// A true flag locks the field and a false one makes it editable.
		if(entry.getBoolean(colName)) {
			setEnable(keyName,false);
		}else {
			setEnable(keyName,true);
		}
	}

	//根据是否显示，设置字段显示隐藏。
	private void setVisible(DynamicObject entry, String keyName, String colName) {
		if(entry.getBoolean(colName)) {
			setVisible(keyName,true);
		}else {
			setVisible(keyName,false);
		}
	}
	
	/**
	 * 设置实体必录
	 * @param key 属性名
	 * **/
	private void setMustInput(String key) {
		// Keys with no control on the view are skipped by the null check.
		FieldEdit cellEdit = this.getView().getControl(key);
        if (cellEdit != null) {
        	cellEdit.setMustInput(true);
        }
	}
	
	//设置是否显示。
	private void setVisible(String key,boolean isVisible) {
		FieldEdit cellEdit = this.getView().getControl(key);
        if (cellEdit != null) {
        	cellEdit.setVisible("",isVisible);
        }
	}
	
	//设置是否可编辑。
	private void setEnable(String key,boolean isEnable) {
		// The control is fetched only to confirm it exists; the lock is then set through the view
		// by key.
		FieldEdit cellEdit = this.getView().getControl(key);
        if (cellEdit != null) {
        	this.getView().setEnable(isEnable,key);
        }
	}
	@Override 
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		// Save and submit both pass the current layout id as the option variable layoutsolution,
		// the same id that loadDataConfig filters on.
		FormOperate operate = (FormOperate)args.getSource();
		switch(operate.getOperateKey()) {
			case SAVE:
				operate.getOption().setVariableValue("layoutsolution", getLayoutSolution());
			    break;	
			case SUBMIT:
				operate.getOption().setVariableValue("layoutsolution", getLayoutSolution());
			    break;
			default:
				break;
		}
	}

     /**
	 * 	获取当前的布局方案
	 */
	private String getLayoutSolution() {
		// Forms found in bos_formmeta with model type BaseFormModel use the model-type overload of
		// the layout lookup; others use the default one. The layout whose number equals the form
		// id is returned, and get(0) throws when none matches.
		String formId = this.getView().getFormShowParameter().getFormId();
		String name = this.getModel().getDataEntityType().getName();
		List<Map<String, Object>> layouts = null;
		if(QueryServiceHelper.exists("bos_formmeta", new QFilter[] {new QFilter("number","=",formId),new QFilter("modeltype","=","BaseFormModel")})) {
			layouts = BillTypeServiceHelper.getBillLayoutByFormId(name,"BaseFormModel");
		}else {
			layouts = BillTypeServiceHelper.getBillLayoutByFormId(name);
		}
		List<Object> collect = layouts.stream().filter(obj -> formId.equals(obj.get("number")))
		.map(obj -> obj.get("id")).collect(Collectors.toList());
		return collect.get(0).toString();
		
	}
	
	//处理保存、提交、反提交、审核、反审核后界面控制
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		String operateKey = e.getOperateKey();
		// Failed operations, or those with no result, leave field states unchanged.
		if (e.getOperationResult()==null || !e.getOperationResult().isSuccess()) {
			return;
		}

		// Re-applies the configuration for the status reached: save, unsubmit and unaudit use the
		// edit columns, submit uses the submit columns and audit uses the audit columns.
		switch (operateKey) {
		case SAVE:
			loadDataConfig(BillOperationStatus.EDIT);
			break;
		case SUBMIT:
			loadDataConfig(BillOperationStatus.SUBMIT);
			break;
		case UNSUBMIT:
			loadDataConfig(BillOperationStatus.EDIT);
			break;
		case AUDIT:
			loadDataConfig(BillOperationStatus.AUDIT);
			break;
		case UNAUDIT:
			loadDataConfig(BillOperationStatus.EDIT);
			break;
		default:
			break;
		}
	}
}
