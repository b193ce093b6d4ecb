package kd.bd.sbd.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bd.sbd.servicehelper.BDServiceHelper;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 物料采购信息、销售信息的批量修改：选中的记录的一个字段改为同一个值。
 */
public class BatchUpdFieldHelper {

    /** 批量修改界面 */
    private static final String FORM_BATCHUPDFIELD = "bd_batchupdfield";
    /** 界面参数：要修改的实体 */
    private static final String PARAM_ENTITY = "entitynumber";
    /** 列表页面缓存：选中记录的主键 */
    private static final String CACHE_PKS = "batchupdfield_pks";
    private static final String ENTITY_PURINFO = "bd_materialpurchaseinfo";
    private static final String PURINFO_FIELD = "mtpurinfocombofield";
    private static final String SALEINFO_FIELD = "mtsaleinfocombofield";
    /** 修改值控件：基础资料、下拉（也用于是否）、数值 */
    private static final String VALUE_F7 = "updatevaluef7";
    private static final String VALUE_COMBO = "updatevaluecombo";
    private static final String VALUE_NUM = "updatevaluenum";
    private static final String[] VALUE_KEYS = {VALUE_F7, VALUE_COMBO, VALUE_NUM};

    /**
     * Opens the batch update form for the rows selected in a list: the entity goes with the form,
     * the selected pks into the list's page cache. Without a selected row only a tip is shown.
     */
    public static void showBatchUpdForm(IFormView view, IPageCache pageCache, String entityNumber,
            ListSelectedRowCollection rows) {
        if (rows == null || rows.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("请选择要批量修改的数据。",
                    "BatchUpdFieldHelper_0", "bd-sbd-business"));
            return;
        }
        List<Object> pks = new ArrayList<>();
        for (ListSelectedRow row : rows) {
            pks.add(row.getPrimaryKeyValue());
        }
        pageCache.put(CACHE_PKS, SerializationUtils.toJsonString(pks));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_BATCHUPDFIELD);
        parameter.setCustomParam(PARAM_ENTITY, entityNumber);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
    }

    /** Shows the field combo of the entity being updated (purchase or sales info). */
    public static void setUpdFieldVisibility(IFormView view) {
        boolean purInfo = ENTITY_PURINFO.equals(getEntityNumber(view));
        view.setVisible(purInfo, PURINFO_FIELD);
        view.setVisible(!purInfo, SALEINFO_FIELD);
    }

    /** Shows the value control that suits the chosen field, and hides the others. */
    public static void setUpdValVisibility(IFormView view) {
        String valueKey = getValueKey(view);
        for (String key : VALUE_KEYS) {
            view.setVisible(key.equals(valueKey), key);
        }
    }

    /** Clears the value of a field chosen before, and makes the value of the chosen field must-input. */
    public static void setUpdValProp(IFormView view, IDataModel model) {
        model.beginInit();
        for (String key : VALUE_KEYS) {
            model.setValue(key, null);
        }
        model.endInit();
        String valueKey = getValueKey(view);
        if (valueKey != null) {
            FieldEdit edit = view.getControl(valueKey);
            edit.setMustInput(true);
        }
    }

    /** Offers the items of a chosen combo field, or yes and no for a chosen check box. */
    public static void setUpdValOptions(IFormView view, IDataModel model) {
        if (!VALUE_COMBO.equals(getValueKey(view))) {
            return;
        }
        List<ComboItem> items = new ArrayList<>();
        IDataEntityProperty property = getUpdProperty(view);
        if (property instanceof ComboProp) {
            for (ValueMapItem item : ((ComboProp) property).getComboItems()) {
                items.add(comboItem(item.getName(), item.getValue()));
            }
        } else {
            items.add(comboItem(new LocaleString(ResManager.loadKDString("是", "BatchUpdFieldHelper_1", "bd-sbd-business")), "true"));
            items.add(comboItem(new LocaleString(ResManager.loadKDString("否", "BatchUpdFieldHelper_2", "bd-sbd-business")), "false"));
        }
        ComboEdit edit = view.getControl(VALUE_COMBO);
        edit.setComboItems(items);
    }

    /**
     * Writes the value into the chosen field of the selected records and saves them; then tells
     * the list how many were updated and closes. Nothing is written without a field or a value.
     */
    public static void batchUpdate(IFormView view, IDataModel model) {
        String valueKey = getValueKey(view);
        if (valueKey == null) {
            view.showTipNotification(ResManager.loadKDString("请选择要修改的字段。", "BatchUpdFieldHelper_3", "bd-sbd-business"));
            return;
        }
        Object value = model.getValue(valueKey);
        if (StringUtils.isBlank(value)) {
            view.showTipNotification(ResManager.loadKDString("请录入修改值。", "BatchUpdFieldHelper_4", "bd-sbd-business"));
            return;
        }
        String field = getUpdField(view);
        DynamicObject[] records = loadSelected(view);
        for (DynamicObject record : records) {
            record.set(field, value);
        }
        OperationResult result = SaveServiceHelper.saveOperate(getEntityNumber(view), records, OperateOption.create());
        IFormView listView = view.getParentView();
        listView.showSuccessNotification(String.format(ResManager.loadKDString("批量修改成功，共%s条。",
                "BatchUpdFieldHelper_5", "bd-sbd-business"), result.getSuccessPkIds().size()));
        view.close();
    }

    /**
     * Limits the units offered for a unit field to those that every selected record's material may
     * be priced in: its base unit and the units that convert to it.
     */
    public static void updValF7Filter(BeforeF7SelectEvent event, IFormView view) {
        IDataEntityProperty property = getUpdProperty(view);
        if (!(property instanceof BasedataProp) || !"bd_measureunits".equals(((BasedataProp) property).getBaseEntityId())) {
            return;
        }
        List<Long> units = null;
        for (DynamicObject record : loadSelected(view)) {
            DynamicObject material = record.getDynamicObject("masterid");
            DynamicObject baseUnit = material == null ? null : material.getDynamicObject("baseunit");
            if (baseUnit != null) {
                List<Long> materialUnits = BDServiceHelper.getAssistMUListResult((Long) material.getPkValue(),
                        (Long) baseUnit.getPkValue(), "");
                if (units == null) {
                    units = materialUnits;
                } else {
                    units.retainAll(materialUnits);
                }
            }
        }
        if (units != null) {
            ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", QCP.in, units));
        }
    }

    private static ComboItem comboItem(LocaleString caption, String value) {
        ComboItem item = new ComboItem();
        item.setCaption(caption);
        item.setValue(value);
        return item;
    }

    private static String getEntityNumber(IFormView view) {
        return view.getFormShowParameter().getCustomParam(PARAM_ENTITY);
    }

    /** The key of the chosen field of the entity, or null. */
    private static String getUpdField(IFormView view) {
        String comboKey = ENTITY_PURINFO.equals(getEntityNumber(view)) ? PURINFO_FIELD : SALEINFO_FIELD;
        String field = (String) view.getModel().getValue(comboKey);
        return StringUtils.isBlank(field) ? null : field;
    }

    private static IDataEntityProperty getUpdProperty(IFormView view) {
        String field = getUpdField(view);
        return field == null ? null : EntityMetadataCache.getDataEntityType(getEntityNumber(view)).findProperty(field);
    }

    /** The value control for the chosen field's type, or null when no field is chosen. */
    private static String getValueKey(IFormView view) {
        IDataEntityProperty property = getUpdProperty(view);
        if (property == null) {
            return null;
        }
        if (property instanceof BasedataProp) {
            return VALUE_F7;
        }
        return property instanceof ComboProp || property.getPropertyType() == Boolean.class ? VALUE_COMBO : VALUE_NUM;
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject[] loadSelected(IFormView view) {
        String pks = view.getParentView().getPageCache().get(CACHE_PKS);
        List<Object> pkList = SerializationUtils.fromJsonString(pks, ArrayList.class);
        return BusinessDataServiceHelper.load(pkList.toArray(), EntityMetadataCache.getDataEntityType(getEntityNumber(view)));
    }
}
