/*
 * Keeps a filter-grid card in step with the chosen source bill on a business-type configuration
 * form, and stores the grid's conditions as JSON in filterstring_tag. On binding, the grid is
 * pointed at the source bill's number and trimmed to header fields plus the name and number of
 * referenced fields. The saved JSON is then restored into the grid, and without a source bill the
 * grid is disabled. Changing or clearing srcbill asks for confirmation and stores the old bill id
 * and the new bill number in the page cache, so confirmCallBack can rebuild the grid or restore
 * the old value. Save and submit serialize the grid and reject an "N days before" condition whose
 * value is 0.
 */
package kd.bd.sbd.formplugin.basedata.biztypeconf;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;

public class BizTypeConfigPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Resource project name passed to every ResManager lookup in this class.
     */
    private static final String SYSTEM_TYPE = "bd-sbd-formplugin";
    /**
     * These two ids link each showConfirm call in srcBillChange to its branch in confirmCallBack.
     */
    private static final String CONVERTSRCBILL = "convertSrcBill";
    private static final String CLEARSRCBILL = "clearSrcBill";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IDataModel model = this.getModel();
        Object srcBill = model.getValue("srcbill");
        // 来源单据为空时，条件卡片不能编辑，反之默认来源单据设置
        if (Objects.isNull(srcBill)) {
            getView().setEnable(false, "filtergridap");
        } else {
            // Setting the grid's entity here, before afterBindData, lets resetFilterColumns read
            // the columns for this bill.
            String srcBillName = ((DynamicObject) srcBill).getString("number");
            // 设置默认自定义过滤
            setDefaultCustomFilter(srcBillName);
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = this.getModel();
        Object srcBill = model.getValue("srcbill");
        // 来源单据不为空时，重置过滤列并显示已保存的过滤条件
        if (!Objects.isNull(srcBill)) {
            String srcBillName = ((DynamicObject) srcBill).getString("number");
            FilterGrid filterGrid = this.getControl("filtergridap");
            // 条件型控件值显示
            resetFilterColumns(filterGrid, srcBillName);
            setFilter();
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 设置F7事件
        BasedataEdit bizType = this.getControl("biztype");
        // The null check skips registration when the form has no biztype control.
        if (!Objects.isNull(bizType)) {
            // 事务
            bizType.addBeforeF7SelectListener(this);
        }

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String fieldName = event.getProperty().getName();
        switch (fieldName) {
            case "biztype": {
                //事务引入
                bizTypeFilter(event);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String proName = e.getProperty().getName();
        ChangeData[] changeDatas = e.getChangeSet();
        // proName is the same for every change row, so each row of a srcbill change goes through
        // srcBillChange.
        for (ChangeData data : changeDatas) {
            Object newObject = data.getNewValue();
            Object oldObject = data.getOldValue();
            switch (proName) {
                case "srcbill": {
                    srcBillChange(newObject, oldObject);
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object obj = args.getSource();
        // The cast assumes every operation source here is an AbstractOperate.
        String opKey = ((AbstractOperate) obj).getOperateKey();
        switch (opKey) {
            case "save": {
                // Save and submit both serialize the grid; if setCustomFilter cancels args, the
                // operation does not go ahead.
                setCustomFilter(args);
                break;
            }
            case "submit": {
                setCustomFilter(args);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String backId = event.getCallBackId();
        MessageBoxResult result = event.getResult();
        switch (backId) {
            case CONVERTSRCBILL: {
                //切换单据回调处理
                dealConvertBill(result);
                break;
            }
            case CLEARSRCBILL: {
                //清空单据回调处理
                dealClearBill(result);
                break;
            }
            default:
                break;
        }
    }

    private void dealClearBill(MessageBoxResult result) {
        // 点击确认，清空过滤条件并且过滤卡片不能编辑。
        if (result.equals(MessageBoxResult.Yes)) {
            FilterGrid filterGrid = this.getView().getControl("filtergridap");
            clearFilterGrid(filterGrid);
            this.getView().setEnable(false, "filtergridap");
        }
        // 点击取消，恢复原来的数据。
        if (result.equals(MessageBoxResult.Cancel)) {
            setOldSrcBill();
        }
    }

    private void dealConvertBill(MessageBoxResult result) {
        FilterGrid filterGrid = this.getView().getControl("filtergridap");
        // 点击确认，清空过滤条件并按新来源单据重置过滤卡片。
        if (result.equals(MessageBoxResult.Yes)) {
            // srcBillName was put in the page cache by srcBillChange when the confirmation was
            // shown.
            String srcBillName = this.getPageCache().get("srcBillName");
            // The order is clear the rows, switch the grid's entity, refresh it, then trim its
            // columns to the new bill.
            clearFilterGrid(filterGrid);
            setDefaultCustomFilter(srcBillName);
            this.getView().updateView("filtergridap");
            resetFilterColumns(filterGrid, srcBillName);
        }
        // 点击取消后，恢复对应的原来数值。
        if (result.equals(MessageBoxResult.Cancel)) {
            setOldSrcBill();

        }
    }


    private void setOldSrcBill() {
        String oldBillId = this.getPageCache().get("oldSrcBillId");
        // Setting the value inside beginInit/endInit keeps propertyChanged from firing again, so
        // restoring the old bill does not open another confirmation.
        this.getModel().beginInit();
        // The id string saved from the old value is written back; updateView then refreshes the
        // field on screen.
        this.getModel().setValue("srcbill", oldBillId);
        this.getModel().endInit();
        this.getView().updateView("srcbill");
    }


    private void bizTypeFilter(BeforeF7SelectEvent event) {
        ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
        //同业务事务等级(业务事务类型)
        QFilter filter = new QFilter("domain", "=", "8");
        listShowParameter.getListFilterParameter().setFilter(filter);
    }

    private void setCustomFilter(BeforeDoOperationEventArgs args) {
        FilterGrid filterGrid = this.getView().getControl("filtergridap");
        // 自定义条件过滤
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        FilterCondition filterCondition = filterGridState.getFilterCondition();
        List<SimpleFilterRow> filterRows = filterCondition.getFilterRow();
        // An empty grid clears the stored tag, so the record is saved with no custom filter.
        if (filterRows.isEmpty()) {
            this.getModel().getDataEntity().set("filterstring_tag", null);
        } else {
            // 适用于日期类型字段"之前N天"解析后值必须大于0
            for (SimpleFilterRow filterRow : filterRows) {
                String compareType = filterRow.getCompareType();
                if (CompareTypeEnum.NDAYSBEFORE.getId().equals(compareType)) {
                    List<FilterValue> value = filterRow.getValue();
                    String valueStr = "";
                    if (!value.isEmpty()) {
                        valueStr = value.get(0).getValue().toString();
                    }
                    if ("0".equals(valueStr)) {
                        this.getView().showErrorNotification(ResManager
                                .loadKDString("数据范围中条件字段值为“N天前”,对应值不能为0。",
                                        "BizTypeConfigPlugin_3",
                                        SYSTEM_TYPE,
                                        new Object[0]));
                        args.setCancel(true);
                        return;
                    }
                }
            }
            // The whole condition is serialized only after every row has passed the check.
            String filterString = SerializationUtils.toJsonString(filterCondition);
            this.getModel().getDataEntity().set("filterstring_tag", filterString);
        }
    }

    private void srcBillChange(Object newObject, Object oldObject) {
        FilterGrid filterGrid = this.getView().getControl("filtergridap");
        // The cases are: empty to set means first fill with no prompt; set to another bill asks
        // first; set to empty asks first; empty to empty does nothing.
        if (!Objects.isNull(newObject)) {
            String srcBillName = ((DynamicObject) newObject).getString("number");
            if (Objects.isNull(oldObject)) {
                //初次填写来源单据
                setDefaultCustomFilter(srcBillName);
                // The grid is refreshed after its entity changes and before resetFilterColumns
                // reads its columns, the same order dealConvertBill uses.
                this.getView().updateView("filtergridap");
                resetFilterColumns(filterGrid, srcBillName);
                getView().setEnable(true, "filtergridap");
            } else {
                //来源单据变更。
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(CONVERTSRCBILL,
                        this);
                this.getView().showConfirm(ResManager
                                .loadKDString("切换来源单据会导致过滤条件清空，确认要切换吗？",
                                        "BizTypeConfigPlugin_1", SYSTEM_TYPE, new Object[0]),
                        MessageBoxOptions.OKCancel,
                        confirmCallBackListener);
                // The cache values are read only in confirmCallBack, which runs when the user
                // answers the confirmation.
                this.getPageCache().put("oldSrcBillId", ((DynamicObject) oldObject).getString("id"));
                this.getPageCache().put("srcBillName", srcBillName);
            }
        }
        if (Objects.isNull(newObject) && !Objects.isNull(oldObject)) {
            //清空来源单据
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(CLEARSRCBILL,
                    this);
            this.getView().showConfirm(ResManager
                            .loadKDString("清空来源单据会导致过滤条件清空，确认要清空吗？",
                                    "BizTypeConfigPlugin_2", SYSTEM_TYPE, new Object[0]),
                    MessageBoxOptions.OKCancel,
                    confirmCallBackListener);
            // Only the old id is cached here, because clearing needs no new bill number.
            this.getPageCache().put("oldSrcBillId", ((DynamicObject) oldObject).getString("id"));
        }
    }

    private void clearFilterGrid(FilterGrid filterGrid) {
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        FilterCondition condition = filterGridState.getFilterCondition();
        List<SimpleFilterRow> listFilter = condition.getFilterRow();
        // The row list is emptied in place, set back on the condition, and pushed into the grid
        // with SetValue.
        listFilter.clear();
        condition.setFilterRow(listFilter);
        filterGrid.SetValue(condition);
    }


    private void setDefaultCustomFilter(String type) {
        FilterGrid filterGrid = this.getView().getControl("filtergridap");
        if (null != filterGrid) {
            // If the form has no filtergridap control, the call does nothing.
            filterGrid.setEntityNumber(type);
        }
    }

    private void resetFilterColumns(FilterGrid filterGrid, String srcBillName) {
        List<Map<String, Object>> filterColumns = filterGrid.getFilterColumns();
        List<Map<String, Object>> resetFilterColumns = new ArrayList<>(filterColumns.size());
        Iterator<Map<String, Object>> iterator = filterColumns.iterator();

        while (iterator.hasNext()) {
            Map<String, Object> filterColumn = iterator.next();
            // Only columns whose entryEntity equals the bill number are kept, which drops
            // entry-level fields. Examples: "billno" is kept; "org.name" and "org.number" are
            // kept; "org.id" is dropped by the name/number test; "org.parent.name" is dropped by
            // the dot count.
            if (srcBillName.equals(filterColumn.get("entryEntity"))) {
                String fieldName = (String) filterColumn.get("fieldName");
                //仅保留表头字段及关联字段的名称、编码，排除两级以上的字段
                if (!fieldName.contains(".") || fieldName.contains(".name") || fieldName.contains(".number")) {
                    if (hasFewerThanTwoDots(fieldName)) {
                        resetFilterColumns.add(filterColumn);
                    }
                }
            }
        }
        //重新赋值
        filterGrid.setFilterColumns(resetFilterColumns);
        this.getView().updateView("filtergridap");
        // The grid still receives the empty column list, and the tip tells the user the bill has
        // no header fields.
        if (resetFilterColumns.size() == 0) {
            this.getView().showTipNotification(ResManager
                    .loadKDString("此来源单据不存在表头字段。", "BizTypeConfigPlugin_0",
                            SYSTEM_TYPE, new Object[0]));
        }
    }

    private void setFilter() {
        String billfilterstr = (String) this.getModel().getDataEntity().get("filterstring_tag");
        // A null or empty tag leaves the grid as it is, so no JSON is parsed.
        if (StringUtils.isNotEmpty(billfilterstr)) {
            FilterCondition filterCondition = SerializationUtils.fromJsonString(
                    billfilterstr,
                    FilterCondition.class);
            FilterGrid filterGrid = this.getView().getControl("filtergridap");
            filterGrid.SetValue(filterCondition);
        }
    }


    /**
     * Counts the '.' characters and returns true only for zero or one: "org.name" gives true and
     * "org.parent.name" gives false.
     */
    private boolean hasFewerThanTwoDots(String tempStr) {
        char[] chars = tempStr.toCharArray();
        int count = 0;
        for (char ch : chars) {
            if ('.' == ch) {
                count++;
            }
        }
        if (count >= 2) {
            return false;
        }
        return true;
    }
}
