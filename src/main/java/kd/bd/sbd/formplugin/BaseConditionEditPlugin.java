/*
 * Edits a condition record whose entry rows hold either a rate or an amount, depending on the
 * basis field, plus a confirm type per row. beforeBindData and changeBasis show only the column
 * that matches the basis. Changing the basis replaces the rows with one empty row. Clicking
 * confirmtypename opens the modal form bd_conditionduedatedetail with the current row's stored
 * JSON. closedCallBack writes the returned type, JSON and description back to the same current
 * row. propertyChanged keeps the display name in step with the confirm type and clears the related
 * fields when the name is emptied. Saving with the rate basis first drops rows whose rate is zero.
 */
package kd.bd.sbd.formplugin;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.sbd.enums.ConfirmTypeEnum;
import kd.bd.sbd.utils.StringUtils;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;

public class BaseConditionEditPlugin extends AbstractBasePlugIn {

    /**
     * Basis values: BASIS_RATE shows the rate column, BASIS_AMOUNT shows the amount column.
     */
    private static final String BASIS_RATE = "A";
    private static final String BASIS_AMOUNT = "B";
    /**
     * Used as the close-callback action id; closedCallBack switches on it.
     */
    private static final String CB_CONFIRMTYPE = "CONFIRMTYPEDETAIL";
    /**
     * Name of the custom parameter that carries the row's JSON to the detail form.
     */
    private static final String CUST_CONFIRMTYPEDETAIL = "CONFIRMTYPEDETAIL";
    private static final String KEY_CONFIRMTYPE = "CONFIRMTYPE";
    private static final String KEY_DETAIL = "DETAIL";
    private static final String KEY_DESC = "DESC";
    private static final String KEY_DATA = "DATA";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[] {"confirmtypename"});
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Any other basis value, including null, leaves column visibility unchanged.
        IFormView view = this.getView();
        String basis = (String)this.getModel().getValue("basis");
        if (BASIS_RATE.equals(basis)) {
            view.setVisible(true, new String[] {"rate"});
            view.setVisible(false, new String[] {"amount"});
        } else if (BASIS_AMOUNT.equals(basis)) {
            view.setVisible(true, new String[] {"amount"});
            view.setVisible(false, new String[] {"rate"});
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        AbstractOperate op = (AbstractOperate)e.getSource();
        String key = op.getOperateKey();
        if ("save".equals(key)) {
            String basis = (String)this.getModel().getValue("basis");
            if (BASIS_RATE.equals(basis)) {
                int entryRowCount = this.getModel().getEntryRowCount("entry");
                // Walks from the last row to the first so that deleting a row does not shift rows
                // not yet visited. With 3 rows and row 1 at zero, deleting it moves row 2 to index
                // 1, which has already been checked.
                for (int i = entryRowCount - 1; i > -1; i--) {
                    BigDecimal rate = (BigDecimal)this.getModel().getValue("rate", i);
                    if (rate.compareTo(BigDecimal.ZERO) == 0) {
                        this.getModel().deleteEntryRow("entry", i);
                    }
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        for (int i = 0; i < valueSet.length; i++) {
            Object newValue = valueSet[i].getNewValue();
            Object oldValue = valueSet[i].getOldValue();
            // Each of these returns ends the whole handler, not just this change entry.
            if (newValue != null && newValue.equals(oldValue)) {
                return;
            }
            if (oldValue != null && newValue != null && oldValue instanceof DynamicObject
                && newValue instanceof DynamicObject
                && ((DynamicObject)oldValue).getPkValue().equals(((DynamicObject)newValue).getPkValue())) {
                return;
            }
            // BigDecimal values are compared through doubleValue, so 1.0 and 1.00, which differ in
            // scale, count as unchanged.
            if (oldValue != null && newValue != null && oldValue instanceof BigDecimal
                && newValue instanceof BigDecimal
                && ((BigDecimal)oldValue).doubleValue() == ((BigDecimal)newValue).doubleValue()) {
                return;
            }
            switch (propName) {
                case "basis":
                    changeBasis(newValue);
                    break;
                case "confirmtype":
                    // No break follows, so a confirm type change also falls through into the
                    // empty-value check below.
                    changeConfirmType(newValue);
                case "confirmtypename": // 特别处理确认类型
                    if (newValue == null || "".equals(newValue)) {
                        // Init mode keeps these resets from raising further property-change
                        // handling while the fields of the changed row are cleared and refreshed.
                        getModel().beginInit();
                        getModel().setValue("confirmtype", null, valueSet[i].getRowIndex());
                        getModel().setValue("confirmtypedesc", null, valueSet[i].getRowIndex());
                        getModel().setValue("confirmtypedata", null, valueSet[i].getRowIndex());
                        getView().updateView("confirmtype", valueSet[i].getRowIndex());
                        getView().updateView("confirmtypedesc", valueSet[i].getRowIndex());
                        getView().updateView("confirmtypedata", valueSet[i].getRowIndex());
                        getModel().endInit();
                    }
                    break;
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctlSource = (Control)evt.getSource();
        switch (ctlSource.getKey()) {
            case "confirmtypename":
                showDueDateDetailForm();
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        Object returnData = e.getReturnData();
        if (ObjectUtils.isEmpty(returnData)) {
            return;
        }
        String key = e.getActionId();
        switch (key) {
            // The returned map carries the type under CONFIRMTYPE and a DETAIL map that holds
            // DESC.
            case CB_CONFIRMTYPE:
                Map<String, Object> data = (HashMap)returnData;
                // 确认类型值
                Object confirmtype = data.get(KEY_CONFIRMTYPE);

                // Results go to the current entry row, which is the row whose confirmtypename was
                // clicked.
                int rowIndex = getModel().getEntryCurrentRowIndex("entry");
                //获取提前/顺延日期详情数据
                String dataStr = (String)getModel().getValue("confirmtypedata", rowIndex);

                // When no JSON is stored but a type is, the type is reset to null in init mode.
                // The following setValue is then a change from null even when the same type comes
                // back, so propertyChanged does not return early and refreshes confirmtypename.
                if (StringUtils.isEmpty(dataStr) && getModel().getValue("confirmtype", rowIndex) != null) {
                    getModel().beginInit();
                    getModel().setValue("confirmtype", null, rowIndex);
                    getModel().endInit();
                }

                getModel().setValue("confirmtype", confirmtype, rowIndex);

                // 确认日期详情返回值
                Map<String, Object> detail = (Map)data.get(KEY_DETAIL);
                // 描述信息
                String desc = (String)detail.get(KEY_DESC);
                //转换数据为字符串后赋值
                String dataJson = SerializationUtils.toJsonString(data);
                getModel().setValue("confirmtypedata", dataJson, rowIndex);

                getModel().setValue("confirmtypedesc", desc, rowIndex);
                break;
        }
    }

    private void initEntryRowData() {
        int rowCount = this.getModel().getEntryRowCount("entry");
        for (int i = 0; i < rowCount; i++) {
            this.setConfirmTypeData(i);
        }
    }

    private void setConfirmTypeData(int i) {
        String confirmtype = (String)getModel().getValue("confirmtype", i);
        // Builds JSON holding only the row's confirm type and sets the display name from
        // ConfirmTypeEnum for that value.
        Map<String, String> map = new HashMap<String, String>() {
            {
                put("confirmtype", confirmtype);
            }
        };
        getModel().setValue("confirmtypedata", SerializationUtils.toJsonString(map), i);
        getModel().setValue("confirmtypename", ConfirmTypeEnum.getConfirmTypeEnumByValue(confirmtype).getName(), i);
    }

    private void showDueDateDetailForm() {
        IDataModel model = getModel();
        int rowIndex = model.getEntryCurrentRowIndex("entry");

        // May be null for a new row; showForm then opens the form without the custom parameter.
        String confirmTypeData = (String)model.getValue("confirmtypedata", rowIndex);
        CloseCallBack closeCallBack = new CloseCallBack(this, CB_CONFIRMTYPE);
        this.showForm("bd_conditionduedatedetail", CUST_CONFIRMTYPEDETAIL, confirmTypeData, closeCallBack,
            ShowType.Modal);
    }

    private void changeConfirmType(Object newValue) {
        MainEntityType dataEntityType = getModel().getDataEntityType();
        int rowIndex = getModel().getEntryCurrentRowIndex("entry");
        // Finds the combo item whose value equals the new type and copies its localized name into
        // the current row's confirmtypename.
        ComboProp property = (ComboProp)dataEntityType.findProperty("confirmtype");
        List<ValueMapItem> comboItems = property.getComboItems();
        for (ValueMapItem item : comboItems) {
            String value = item.getValue();
            if (value != null && newValue != null && value.equals(newValue)) {
                getModel().setValue("confirmtypename", item.getName().getLocaleValue(), rowIndex);
            }
        }
    }

    private void changeBasis(Object newValue) {
        // Non-string values, including null, are ignored. Any string clears all rows and adds one
        // empty row, because rows entered under one basis do not match the other.
        if (newValue instanceof String) {
            String basis = (String)newValue;
            IFormView view = getView();
            IDataModel model = getModel();
            model.deleteEntryData("entry");
            model.createNewEntryRow("entry");
            if (BASIS_RATE.equals(basis)) {
                view.setVisible(true, new String[] {"rate"});
                view.setVisible(false, new String[] {"amount"});
            } else if (BASIS_AMOUNT.equals(basis)) {
                view.setVisible(true, new String[] {"amount"});
                view.setVisible(false, new String[] {"rate"});
            }
        }
    }

    /**
     * 
     * @param formId 表单id
     * @param paramName 参数名称
     * @param param 参数
     * @param closeCallBack 关闭回调
     * @param showType 展示类型
     */
    private void showForm(String formId, String paramName, Object param, CloseCallBack closeCallBack,
        ShowType showType) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(showType);
        showParameter.setFormId(formId);
        // Parameter and callback are attached only when given.
        if (param != null) {
            showParameter.setCustomParam(paramName, param);
        }
        if (closeCallBack != null) {
            showParameter.setCloseCallBack(closeCallBack);
        }
        getView().showForm(showParameter);
    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // Marks the copied record as unchanged, so it does not count as having unsaved edits right
        // after copying.
        this.getModel().setDataChanged(false);
    }

}
