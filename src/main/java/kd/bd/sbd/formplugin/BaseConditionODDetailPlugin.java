/*
 * Edits a conditional account-period setting in a dialog. afterCreateNewData loads the confirm
 * type and its field values from a JSON custom parameter. propertyChanged clears the previous
 * type's fields when confirmtype changes. On OK, click validates and returns a map to the parent
 * with the same CONFIRMTYPE and DETAIL (DATA, DESC) shape that initFormData reads.
 * confirmTypeValueAndFieldMap, which lists the model fields of each confirm type, drives loading,
 * clearing and the returned data.
 */
package kd.bd.sbd.formplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.sbd.enums.ConfirmTypeEnum;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;

/**
 * <p>条件账期详情标准插件</p><br>
 *
 */
public class BaseConditionODDetailPlugin extends AbstractBasePlugIn implements ClickListener {

    private static final String BTN_OK = "btnok";

    /**
     * 传入的自定义参数的key
     */
    private static final String CUST_CONFIRMTYPEDETAIL = "CONFIRMTYPEDETAIL";

    /**
     * 对账方式
     */
    private static final String KEY_CONFIRMTYPE = "CONFIRMTYPE";

    /**
     * 对账方式详细信息
     */
    private static final String KEY_DETAIL = "DETAIL";

    /**
     * 描述
     */
    private static final String KEY_DESC = "DESC";

    /**
     * 对账方式详细信息数据
     */
    private static final String KEY_DATA = "DATA";

    /**
     * Maps each confirm type value to the model fields that belong to it; the transaction-day type
     * has none, so it returns empty DATA and an empty DESC and clears nothing.
     */
    protected Map<String, ArrayList<String>> confirmTypeValueAndFieldMap = new HashMap() {
        {
            List<String> transactionday = new ArrayList<>();
            List<String> somedayslater = new ArrayList<>(Arrays.asList("odmonth", "odday"));
            List<String> monthlystatement = new ArrayList<>(Arrays.asList("monsettlementday", "monodmonth", "monodday"));
            put(ConfirmTypeEnum.TRANSACTIONDAY.getValue(), transactionday);
            put(ConfirmTypeEnum.SOMEDAYSLATER.getValue(), somedayslater);
            put(ConfirmTypeEnum.MONTHLYSTATEMENT.getValue(), monthlystatement);
        }
    };

    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK);
    }

    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String customParam = this.getView().getFormShowParameter().getCustomParam(CUST_CONFIRMTYPEDETAIL);
        this.initFormData(customParam);
    }

    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();

        // Returns from the whole method at the first change row whose value did not really change,
        // so later rows are not looked at.
        for(int i = 0; i < valueSet.length; ++i) {
            Object newValue = valueSet[i].getNewValue();
            Object oldValue = valueSet[i].getOldValue();
            if (newValue != null && newValue.equals(oldValue)) {
                return;
            } else if (oldValue != null && newValue != null && oldValue instanceof DynamicObject && newValue instanceof DynamicObject && ((DynamicObject)oldValue).getPkValue().equals(((DynamicObject)newValue).getPkValue())) {
                return;
            } else if (oldValue != null && newValue != null && oldValue instanceof BigDecimal && newValue instanceof BigDecimal && ((BigDecimal)oldValue).compareTo((BigDecimal)newValue) == 0) {
                return;
            } else {
                switch(propName) {
                case "confirmtype":
                    // The old value is passed so that the fields of the type being left are
                    // cleared.
                    this.changeConfirmtype(oldValue);
                    break;
                default:
                    break;
                }
            }
        }

    }

    public void click(EventObject e) {
        super.click(e);
        Control source = (Button)e.getSource();
        boolean checkData;
        // When checkData fails, the method returns before close, so the dialog stays open for
        // correction; any other source skips the return data and only closes.
        if (BTN_OK.equals(source.getKey())) {
            IDataModel model = this.getModel();
            checkData = this.checkData();
            if (!checkData) {
                return;
            }

            Map<String, Object> returnMap = new HashMap();
            // Built as CONFIRMTYPE plus DETAIL, where DETAIL holds DATA (field to value) and DESC,
            // for example for the days-later type DATA {odmonth=1, odday=15}.
            String confirmtype = model.getValue("confirmtype").toString();
            returnMap.put(KEY_CONFIRMTYPE, confirmtype);
            Map<String, Object> map = this.getConfirmTypeDetail(confirmtype);
            returnMap.put(KEY_DETAIL, map);
            this.getView().returnDataToParent(returnMap);
        }
        this.getView().close();
    }

    private void initFormData(String customParam) {
        // A null or blank parameter leaves the newly created data untouched.
        if (customParam != null && customParam.trim().length() >= 1) {
            Map<String, Map<String, Object>> param = (Map)SerializationUtils.fromJsonString(customParam, HashMap.class);
            Object confirmType = param.get(KEY_CONFIRMTYPE);
            // confirmtype is written before the detail fields, so any clearing triggered by that
            // change runs before, not after, the incoming values are set.
            this.getModel().setValue("confirmtype", confirmType);
            Map<String, Object> map = (Map)param.get(KEY_DETAIL);
            Map<String, String> dataMap = (Map)map.get(KEY_DATA);

            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                this.getModel().setValue(entry.getKey(), entry.getValue());
            }

        }
    }

    private Map<String, Object> getConfirmTypeDetail(String confirmtype) {
        // Copies the mapped list so the shared map entry is not exposed to later changes.
        ArrayList<String> fieldList = new ArrayList(this.confirmTypeValueAndFieldMap.get(confirmtype));
        Map<String, Object> map = new HashMap();
        Map<String, Object> codeMap = new HashMap();
        this.getConfirmTypeValue(fieldList, codeMap);
        // Built from the same field list as DATA, so DESC and DATA always describe the same fields
        // in the same order.
        String desc = this.getConfirmTypeValueDesc(fieldList);
        map.put(KEY_DATA, codeMap);
        map.put(KEY_DESC, desc);
        return map;
    }

    private String getConfirmTypeValueDesc(ArrayList<String> fieldList) {
        IDataModel model = this.getModel();
        MainEntityType dataEntityType = model.getDataEntityType();
        StringBuilder sb = new StringBuilder();

        for (String field : fieldList) {
            IDataEntityProperty property = dataEntityType.findProperty(field);
            LocaleString displayName = property.getDisplayName();
            String localeValue = displayName.getLocaleValue();
            Object value = model.getValue(field);
            // Each field adds "display name = value;", so two fields valued 1 and 15 give "name1 =
            // 1;name2 = 15;".
            sb.append(localeValue).append(" = ").append(value).append(';');
        }

        return sb.toString();
    }

    private void getConfirmTypeValue(ArrayList<String> fieldList, Map<String, Object> dataMap) {
        IDataModel model = this.getModel();

        for (String field : fieldList) {
            Object value = model.getValue(field);
            dataMap.put(field, value);
        }

    }

    private void changeConfirmtype(Object oldValue) {
        IDataModel model = this.getModel();
        ArrayList<String> fieldList = this.confirmTypeValueAndFieldMap.get(oldValue);

        for (String field : fieldList) {
            // monsettlementday is the only field that keeps its value when the type changes; all
            // other fields of the old type are set to null.
            if (!"monsettlementday".equals(field)) {
                model.setValue(field, null);
            }
        }

    }

    private boolean checkData() {
        String confirmtype = this.getModel().getValue("confirmtype").toString();
        // Only the monthly-statement type is validated; the settlement day must lie in 1..31, so 0
        // or 32 shows a tip and returns false, while 31 passes.
        if (ConfirmTypeEnum.MONTHLYSTATEMENT.getValue().equals(confirmtype)) {
            Integer monsettlementday = (Integer)this.getModel().getValue("monsettlementday");
            if (monsettlementday < 1 || monsettlementday > 31) {
                this.getView().showTipNotification(ResManager.loadKDString("请输入正确的账单结算日。", "BaseConditionODDetailPlugin_0", "bd-sbd-formplugin", new Object[0]));
                return false;
            }
        }

        return true;
    }


}
