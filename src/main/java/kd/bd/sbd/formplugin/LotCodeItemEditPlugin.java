/*
 * Edit form for a lot code item whose entry grid pairs an applicable bill ("appbill") with one
 * field of that bill. Changing "type" rebuilds the grid, and changing a row's bill clears its
 * field name. Clicking "billfieldname" builds a field tree of the row's bill, shaped by a
 * type-dependent property, and opens the modal "bd_selectfield" form. Its closed callback writes
 * the chosen field id, entry entity and caption back into the current row. The appbill F7 list
 * excludes bills already used in the grid, and deleting the last row re-creates one.
 */
package kd.bd.sbd.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bd.sbd.business.helper.BillTreeBuildParameter;
import kd.bd.sbd.business.helper.EntityParseHelper;
import kd.bd.sbd.business.helper.LotCodeEntityParseHelper;
import kd.bd.sbd.enums.LotCodeItemTypeEnum;
import kd.bd.sbd.utils.StringUtils;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * 批号编码项编辑页面插件
 * 
 *  
 */
public class LotCodeItemEditPlugin extends AbstractBasePlugIn implements ClickListener, ItemClickListener, BeforeF7SelectListener {
	/**
	 * A null "modifier" is taken to mean an unsaved new record, so the pagepanel stays hidden
	 * until afterDoOperation finds a modifier.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		Object modifier = this.getModel().getValue("modifier");
        if(modifier == null) {
        		//新增状态，隐藏pagepanel
        		getView().setVisible(false, "pagepanel");
        } 
	}
	
	/**
	 * Runs after every operation, not only save, and only ever shows the panel, never hides it.
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		
        Object modifier = this.getModel().getValue("modifier");
        if(modifier != null) {
        		//保存过的编辑状态，显示pagepanel
        		getView().setVisible(true, "pagepanel");
        } 
        
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
    		// Clicks on these three controls reach click, but only "billfieldname" is handled
    		// there; the F7 listener on appbill feeds beforeF7Select.
    		addClickListeners("entryentity", "appbill", "billfieldname");
    		
    		BasedataEdit edit = this.getControl("appbill");
    		edit.addBeforeF7SelectListener(this);
	}
	
	@Override
	public void click(EventObject evt) {
		Control source = (Control)evt.getSource();
		// The key is lowercased before matching; every other control falls to the default branch
		// and does nothing.
		String sourceKey = source.getKey().toLowerCase();
		switch(sourceKey) {
			case "billfieldname":
				createAppBillFieldList();
				break;
			default :
				break;
		}
	}
	
	@Override
	public void afterDeleteRow(AfterDeleteRowEventArgs e) {
		super.afterDeleteRow(e);
		
		DynamicObjectCollection entry = this.getModel().getEntryEntity("entryentity");
		// When a delete empties the grid, a new row is created and selected as row 0, so
		// createAppBillFieldList and closedCallBack always have a current row to read.
		if(entry == null || entry.size() == 0) {
			this.getModel().createNewEntryRow("entryentity");
			EntryGrid eg = this.getControl("entryentity");
			eg.selectRows(0);
		}
	}
	
	
	
	@Override	//控件下拉F7回调 
	public void beforeF7Select(BeforeF7SelectEvent event) {
        BasedataEdit edit = (BasedataEdit) event.getSource();
        switch(edit.getKey()) {
			case "appbill":
				//表达式过滤，平台不支持appbill里存的number高级表达式过滤，自定义过滤
		        List<String> numbers = getAllAppBillNumbers();
		        if(numbers.size() > 0) {
		        		QFilter filter = new QFilter("number", "not in", numbers.toArray());
			        ListShowParameter param = (ListShowParameter) event.getFormShowParameter();
			        param.getListFilterParameter().getQFilters().add(filter);
		        }
				break;
			default :
				break;
        }
	}

	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propName = e.getProperty().getName();
		ChangeData[] valueSet = e.getChangeSet();
		switch(propName) {
			// Any type change drops every row; a fresh empty row is added only for the TXT, DATE
			// and SEQ values, so any other value leaves the grid empty.
			case "type":		//重新创建分录数据
				this.getModel().deleteEntryData("entryentity");
				String type = (String)this.getModel().getValue("type");
				if(LotCodeItemTypeEnum.TXT.getValue().equals(type) || LotCodeItemTypeEnum.DATE.getValue().equals(type) ||
						LotCodeItemTypeEnum.SEQ.getValue().equals(type)) {
						//默认分录下新增分录 : 适用单据、适用字段置空
						this.getModel().createNewEntryRow("entryentity");
				}	
				break;
			case "appbill":
				// Each change entry carries its own row index, so only rows whose bill changed
				// lose their field name, since a field chosen for the old bill no longer fits.
				for(int i = 0; i < valueSet.length; i++) {
					int rowIndex = valueSet[i].getRowIndex();
					this.getModel().setValue("billfieldname", null, rowIndex);
				}
				break;
			default :
				break;
		}
	}
	
	
	@Override	//控件下拉对话框回调
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String sourceFldKey = closedCallBackEvent.getActionId();//来源字段id
		Object returnData = closedCallBackEvent.getReturnData();//选择的字段id
		
		// The action id matches the CloseCallBack key set in showSelectFieldForm; a null return,
		// as when the dialog closes without a choice, is ignored.
		if ("billfieldname".equalsIgnoreCase(sourceFldKey) && StringUtils.isNotNull(returnData)) {
			String fieldId = returnData.toString();
			int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
			//适用字段
			//设置字段id：供生成字段id用
			this.getModel().setValue("billfieldid", fieldId, rowIndex);
			
			//获取适用单据
			DynamicObject appBillDO = (DynamicObject) this.getModel().getValue("appbill", rowIndex);
			String appBill = appBillDO.getString("number");
			MainEntityType srcbillMainType = MetadataServiceHelper.getDataEntityType(appBill);
			// Example: "billentry.qty" gives firstProp "billentry", fieldId "qty" and
			// entryentityid "billentry"; "billhead.billno" gives "billno" with entryentityid null;
			// an id without a dot leaves entryentityid as it was.
			if(fieldId.indexOf('.') > 0) {
				String firstProp = fieldId.substring(0, fieldId.indexOf('.'));
				fieldId = fieldId.substring(fieldId.indexOf('.')+1);
				//字段Id含.,设置分录实体id
				if(!"billhead".equals(firstProp)) {
					this.getModel().setValue("entryentityid", firstProp, rowIndex);
				} else {
					this.getModel().setValue("entryentityid", null, rowIndex);
				}
			}

			// The caption is built from the stripped field id against the bill's main entity type,
			// so it must run after the prefix is removed.
			String fieldCaption = EntityParseHelper.buildPropFullCaption(srcbillMainType, fieldId);
			//设置字段标识
			this.getModel().setValue("billfieldid", fieldId, rowIndex);
			//设置字段名称
			this.getModel().setValue("billfieldname", fieldCaption, rowIndex);
		}
	}

	
	//构造下拉框
    private void createAppBillFieldList() {
    		int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
		DynamicObject appBillDO = (DynamicObject) this.getModel().getValue("appbill", rowIndex);
		// Without a chosen bill, a tip is shown and no tree is built; an empty type at the check
		// below stops the same way.
		if(appBillDO == null || appBillDO.getPkValue() == null) {
			this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u9009\u62e9\u9002\u7528\u5355\u636e\u3002", "LotCodeItemEditPlugin_0", "bd-sbd-formplugin", new Object[0]));
			return;
		}
		String appBill = appBillDO.getString("number");
		MainEntityType appBillMainType = MetadataServiceHelper.getDataEntityType(appBill);
		
    		//获取字段树构建形参
    		IDataEntityProperty depProp = null;
    		String type = (String)this.getModel().getValue("type");
    		
    		if(StringUtils.isEmpty(type)) {
    			this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u9009\u62e9\u5c5e\u6027\u7c7b\u578b\u3002", "LotCodeItemEditPlugin_1", "bd-sbd-formplugin", new Object[0]));
			return;
    		}else if(LotCodeItemTypeEnum.TXT.getValue().equals(type)) {
			depProp = new TextProp();
		}else if(LotCodeItemTypeEnum.DATE.getValue().equals(type)) {
			depProp = new DateTimeProp();
		}else if(LotCodeItemTypeEnum.SEQ.getValue().equals(type)) {
			depProp = new EntryProp();
		}
    		BillTreeBuildParameter parameter = new BillTreeBuildParameter(appBillMainType, null, depProp);
    		//构建字段框树节点
        TreeNode appBillNode = LotCodeEntityParseHelper.buildBillTreeNodes(parameter);
        //过滤物料分录下的编码、名称
        List<TreeNode> children = appBillNode.getChildren();
        // A root without children is shown as is, since there is nothing to filter.
        if (children == null) {
        		showSelectFieldForm(appBillNode,"billfieldname");
            return;
        }
        // Only under the "billentry" child's "material" node are "material.number" and
        // "material.name" removed; other entries keep their material number and name.
        for (TreeNode child : children) {
        	String nid = child.getId();
            if ("billentry".equals(nid)) {
                List<TreeNode> children1 = child.getChildren();
                if (children1 == null) {
                    continue;
                }
                for (TreeNode treeNode : children1) {
                		String nid1 = treeNode.getId();
                    if ("material".equals(nid1)) {
                        List<TreeNode> children2 = treeNode.getChildren();
                        children2.removeIf(next -> "material.number".equals(next.getId()));
                        children2.removeIf(next -> "material.name".equals(next.getId()));
                    }
                }
            }
        }
        showSelectFieldForm(appBillNode,"billfieldname");

    }
    
    //所有适用单据，自定义过滤用
    private List<String> getAllAppBillNumbers() {
    		// Reads "appbill.number" from every row; rows without a bill are skipped, and
    		// duplicates are kept as found.
    		DynamicObjectCollection entry = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
    		List<String> billNumbers = new ArrayList<>();
    		if(entry != null && entry.size()>0) {
    			entry.forEach(p -> {
    				String number = p.getString("appbill.number");
    				if(StringUtils.isNotEmpty(number)) {
    					billNumbers.add(number);
    				}
    			});
    		}
    		return billNumbers;
    }
    
    //显示选择字段表单，bd_selectfield
    private void showSelectFieldForm(TreeNode billNode, String fieldCtrlKey) {
        // The tree is passed as JSON in the "treenodes" custom parameter, and fieldCtrlKey becomes
        // the callback action id that closedCallBack compares against.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bd_selectfield");
        String nodesJson = SerializationUtils.toJsonString(billNode);
        showParameter.getCustomParams().put("treenodes", nodesJson);
        showParameter.setCloseCallBack(new CloseCallBack(this, fieldCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }
    
	

    /**
     * 复制新增后清除数据修改标记，未清除时判断是否新数据错误
     */
    @Override
    public void afterCopyData(final EventObject e) {
        super.afterCopyData(e);
        this.getModel().setDataChanged(false);
    }
}
