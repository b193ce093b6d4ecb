/*
 * Edit-form logic for the rows of an operator group. Each row's department and position are filled
 * from the chosen operator's first entry row. Changing or deleting a saved row is blocked while
 * its entry id is referenced by other data. afterLoadData fills all rows when the form loads.
 * beforeF7Select and propertyChanged run the reference check with "modify", and beforeDoOperation
 * runs it with "deleteentry" and "delete". Both go through checkRef, which builds one localized
 * message per referenced row through getCheckRefrencedMsg.
 */
package kd.bd.sbd.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;

/**
 * 业务员组-编辑界面插件
 */
public class OperatorGroupFormPlugin extends AbstractBasePlugIn implements ClickListener, ItemClickListener,
		BeforeF7SelectListener {

	@Override
	public void registerListener(EventObject e) {

		super.registerListener(e);
		this.addItemClickListeners("advcontoolbarap");

		// F7 selection on the operator field is routed to beforeF7Select, so a referenced row can
		// be stopped before the selector opens.
		BasedataEdit operatorEdit = this.getControl("operator");
		operatorEdit.addBeforeF7SelectListener(this);

	}

	@Override
	public void afterLoadData(EventObject e) {
		super.afterLoadData(e);

		DynamicObjectCollection operCol = this.getModel().getEntryEntity("entryentity");

		// With no entry collection there are no rows to fill, and the dirty flag is left as it is.
		if(null == operCol){
			return;
		}

		// A row without an operator goes through setDptAndPosition with null, which clears its
		// department, position, name and number.
		for (int i = 0; i < operCol.size(); i++) {
			DynamicObject user = operCol.get(i).getDynamicObject("operator");

			setDptAndPosition(user, i);
		}

		// The setValue calls above mark the model as changed, so the flag is reset and a freshly
		// loaded form is not treated as edited.
		this.getModel().setDataChanged(false);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		int rowIndex = e.getRow();
		String fieldKey = e.getProperty().getName();
		switch (fieldKey) {
		case "operator":
			DynamicObject operator = (DynamicObject) getModel().getValue("operator", rowIndex);

			// An empty operator cell has nothing that could be referenced, so the selector opens
			// freely.
			if (operator == null) {
				return;
			}

			DynamicObject rowEntity = this.getModel().getEntryRowEntity("entryentity", e.getRow());
			// Rows whose primary key equals Long 0 are not checked, because nothing can reference
			// such a row.
			if (rowEntity != null
					&& !Long.valueOf(0).equals(rowEntity.getPkValue())) {
				// A non-blank message cancels the selector and is shown as a tip instead.
				String checkingResult = this.checkRef(new int[] { rowIndex }, "modify");
				if (StringUtils.isNotBlank(checkingResult)) {
					this.getView().showTipNotification(checkingResult);
					e.setCancel(true);
				}
			}

			break;
		default:
			break;

		}

	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);

		AbstractOperate op = (AbstractOperate) evt.getSource();
		if (Objects.equals("deleteentry", op.getOperateKey())) {
			EntryGrid grid = this.getControl("entryentity");
			// The selected grid rows are passed on as they are; an empty selection makes checkRef
			// return null, so the delete proceeds.
			int[] curIndex = grid.getSelectRows();
			String checkingResult = this.checkRef(curIndex, "delete");
			if (StringUtils.isNotBlank(checkingResult)) {
				this.getView().showTipNotification(checkingResult);
				evt.setCancel(true);
			}
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		ChangeData[] valueSet = e.getChangeSet();
		for (int i = 0; i < valueSet.length; i++) {
			Object newValue = valueSet[i].getNewValue();
			Object oldValue = valueSet[i].getOldValue();
			// Clearing a value always passes this test, while setting the same value again is
			// skipped.
			if (newValue == null || !newValue.equals(oldValue)) {
				int index = valueSet[i].getRowIndex();
				String propName = e.getProperty().getName();
				switch(propName) {
				case "operator":
					// A null old value means the row had no operator yet, so there is nothing to
					// check and the fields are only filled.
					if (oldValue != null) {
						DynamicObject rowEntity = valueSet[i].getDataEntity();
						if (rowEntity != null
								&& !Long.valueOf(0).equals(rowEntity.getPkValue())) {
							String checkingResult = this.checkRef(new int[] { index }, "modify");
							if (StringUtils.isNotBlank(checkingResult)) {
								// Throwing here aborts the handler, so the department and position
								// are not refreshed for the rejected value.
								throw new KDBizException(checkingResult);
							}
							// 设置部门和岗位( 部门，岗位)
							this.setDptAndPosition((DynamicObject) newValue, index);
						}else{
							// For a row keyed by Long 0 the fields are filled without any
							// reference check.
							this.setDptAndPosition((DynamicObject) newValue, index);
						}
					} else {
						// 设置部门和岗位（根据业务员带出-部门，岗位）
						this.setDptAndPosition((DynamicObject) newValue, index);
					}
					break;
				default:
					break;
				
				}
			}
		}

	}

	/**
	 * Returns null when no rows are given, the group itself is unsaved (key null or 0), or the
	 * entry is empty. Otherwise it returns the messages joined by spaces, or "" if none are
	 * referenced. Callers test with isNotBlank, so both null and "" allow the action. For example,
	 * two selected rows that are both referenced give "msgA msgB".
	 */
	private String checkRef(int[] selIndexs, String operate) {
		if (selIndexs.length <= 0) {
			return null;
		}

		DynamicObject dataEntity = this.getModel().getDataEntity(true);
		if (dataEntity.getPkValue() == null || Long.valueOf(0).equals(dataEntity.getPkValue())) {
			return null;
		}

		DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("entryentity");

		if (entry == null || entry.size() == 0) {
			return null;
		}
		StringJoiner result = new StringJoiner(" ");

		for (int index : selIndexs) {
			// The form's row indexes are used directly on the saved entity's entry collection.
			DynamicObject row = entry.get(index);
			DynamicObject oper = row.getDynamicObject("operator");
			if (oper == null) {
				continue;
			}

			Long entryId = (Long) row.getPkValue();
			if (entryId == null || entryId == 0) {
				continue;
			}

			// References coming from these two entity ids are not counted when deciding whether
			// the row is in use.
			List<String> ignoreRefEntityIds = new ArrayList<String>();
			ignoreRefEntityIds.add("pur_bizperson");
			ignoreRefEntityIds.add("mal_bizperson");
			Map<Object, BaseDataCheckRefrenceResult> checkRefrenced = BaseDataRefrenceHelper
					.checkRefrenced("bd_operator", new Object[] { entryId }, ignoreRefEntityIds, null, null);
			if (checkRefrenced != null && checkRefrenced.size() > 0) {
				// The result map is keyed by the entry id that was passed in, so that key selects
				// this row's reference details.
				String checkRefrencedMsg = this.getCheckRefrencedMsg(oper.getLocaleString("name").getLocaleValue(), operate,
						checkRefrenced.get(entryId));
				result.add(checkRefrencedMsg);
			}
		}
		return result.toString();
	}

	/**
	 * Builds the message from three parts. The bill name is the display name of the referencing
	 * entity. The field name starts as the raw referencing column, and the first field that
	 * matches replaces it with that field's display name.
	 */
	private String getCheckRefrencedMsg(String operatorName, String operate,
			BaseDataCheckRefrenceResult refrenceResult) {
		String result = "";

		MainEntityType refMainType = EntityMetadataCache
				.getDataEntityType(refrenceResult.getRefenceKey().getRefEntityKey());
		String billName = refMainType.getDisplayName().toString();
		String fieldName = refrenceResult.getRefenceKey().getRefCol();
		// A plain field matches when its alias equals the column, ignoring case. A multi-basedata
		// field matches when the column is "fbasedataid" and the referencing table equals the
		// field's alias.
		for (IDataEntityProperty property : refMainType.getAllFields().values()) {
			if (property instanceof IFieldHandle
					&& StringUtils.equalsIgnoreCase(property.getAlias(),
							refrenceResult.getRefenceKey().getRefCol())) {
				fieldName = ((IFieldHandle) property).getDisplayName().toString();
				break;
			}
			if (property instanceof MulBasedataProp
					&& StringUtils.equalsIgnoreCase(refrenceResult.getRefenceKey().getRefCol(),
							"fbasedataid")
					&& StringUtils.equalsIgnoreCase(refrenceResult.getRefenceKey().getRefTable(),
							((MulBasedataProp) property).getAlias())) {
				fieldName = ((MulBasedataProp) property).getDisplayName().toString();
				break;
			}

		}

		// The operate value picks the template, and any value other than "modify" or "delete"
		// yields "". The placeholders are filled in order: %1 operator name, %2 bill name, %3
		// field name.
		if ("modify".equals(operate)) {
			result = String.format(ResManager.loadKDString("%1$s：存在引用不能修改业务员：[%2$s]的字段[%3$s]引用了此资料数据。",
					"OperatorGroupFormPlugin_0", "bd-sbd-formplugin", new Object[0]), operatorName, billName, fieldName);

		}
		if ("delete".equals(operate)) {
			result = String.format(ResManager.loadKDString("%1$s：存在引用不能删除业务员：[%2$s]的字段[%3$s]引用了此资料数据。",
					"OperatorGroupFormPlugin_1", "bd-sbd-formplugin", new Object[0]), operatorName, billName, fieldName);
		}
		return result;
	}

	/**
	 * A null user clears all four row fields. A user with no entry rows leaves the fields
	 * untouched. Otherwise only the department and position are set, and the name and number are
	 * left as they are.
	 */
	private void setDptAndPosition(DynamicObject user, int index) {
		IDataModel model = this.getModel();
		if (user == null) {
			model.setValue("dpt", null, index);
			model.setValue("position", null, index);
			model.setValue("operatorname", null, index);
			model.setValue("operatornumber", null, index);
			return;
		}
		DynamicObjectCollection userCol = user.getDynamicObjectCollection("entryentity");
		if (null == userCol || userCol.size() == 0) {
			return;
		}

		// Only the first row of the user's entry is used, even if the user has several.
		Object position = userCol.get(0).getLocaleString("position");
		// The department is stored by its id, or as null when the first row has no department.
		Long dpt = userCol.get(0).get("dpt") != null
				? ((DynamicObject) userCol.get(0).get("dpt")).getLong("id") : null;

		model.setValue("dpt", dpt, index);
		model.setValue("position", position, index);

	}

	
}
