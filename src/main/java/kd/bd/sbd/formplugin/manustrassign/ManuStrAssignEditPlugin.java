/*
 * Backs an edit form that pairs a filter grid with an "assignentry" entry grid of material plans.
 * Whenever data loads or "demandsoure" changes, the filter grid's columns are rebuilt from the
 * entity type named by that value's number, and the grid is disabled when the field is empty.
 * Before a save, submit or audit, the grid's condition is written as JSON into "filter_tag".
 * afterLoadData reads it back with the same serializer, so the two must stay in step. The
 * "newassignentry" operation opens a multi-select material plan list, and its close callback
 * appends rows only for newly chosen plans.
 */
package kd.bd.sbd.formplugin.manustrassign;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.sbd.utils.SbdEntityTypeUtils;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.Audit;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.Submit;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

/**
 * 基础数据-生产战略分配 编辑页面
 */
public class ManuStrAssignEditPlugin extends AbstractBasePlugIn {

    /**
     * The constant CLOSECALLBACK_SELECTMATEIRALPLAN.
     */
    public static final String CLOSECALLBACK_SELECTMATEIRALPLAN = "selectMateiralPlan";

    /**
     * The constant new assignentry
     */
    public static final String NEWASSIGNENTRY = "newassignentry";

    /**
     * The constant mpdm_materialplan
     */
    public static final String MPDM_MATERIALPLAN = "mpdm_materialplan";

    /**
     * 过滤表格id
     */
    protected static final String FILTERGRIDAP = "filtergridap";

    /** The Constant log. */
    private static final Log log = LogFactory.getLog(ManuStrAssignEditPlugin.class);

    /**
     * The constant FILTER.
     */
    protected static final String FILTER = "filter_tag";

    /**
     * After do operation.
     *
     * @param e the e
     */
    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        // The picker's result does not come back here; it arrives later in closedCallBack under
        // the CLOSECALLBACK_SELECTMATEIRALPLAN action id.
        if (NEWASSIGNENTRY.equals(e.getOperateKey())) {
            showMaterialPlans();
        }
    }

    /**
     * After load data.
     *
     * @param e the e
     */
    @Override
    public void afterLoadData(final EventObject e) {
        super.afterLoadData(e);
        // 获取 过滤条件字段值
        String billfilterstr = (String) this.getModel().getDataEntity().get(FILTER);

        // The grid's entity and columns are configured here, before the stored condition is
        // applied below, so the restored condition lands on a grid set up for the current source.
        DynamicObject demandsoure = (DynamicObject) getModel().getValue("demandsoure");
        if (null != demandsoure) {
            this.getView().setEnable(Boolean.TRUE, FILTERGRIDAP);
            String number = demandsoure.getString("number");
            this.setFilterByDestBillType(number);
        } else {
            // With no source there is no entity to filter on, so the grid stays disabled.
            this.getView().setEnable(Boolean.FALSE, FILTERGRIDAP);
        }

        // A blank stored value means no condition was saved, and the grid keeps its freshly
        // configured, empty state.
        if (StringUtils.isNotBlank(billfilterstr)) {
            FilterCondition filterCondition = SerializationUtils.fromJsonString(billfilterstr, FilterCondition.class);
            FilterGrid filterGrid = this.getView().getControl(FILTERGRIDAP);
            filterGrid.SetValue(filterCondition);
        }
    }

    /**
     * Closed call back.
     *
     * @param e the e
     */
    @Override
    public void closedCallBack(final ClosedCallBackEvent e) {
        super.closedCallBack(e);
        final String actionId = e.getActionId();
        if (CLOSECALLBACK_SELECTMATEIRALPLAN.equals(actionId)) {
            // try-with-resources closes the trace span even if filling the rows throws.
            try (TraceSpan span = Tracer.create("ManuStrAssignEditPlugin", "showMaterialPlanInfos")) {
                this.showMaterialPlanInfos(e);

            }
        }
    }

    /**
     * Before do operation.
     *
     * @param e the e
     */
    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        // All three operations persist the record, so each copies the grid's current condition
        // into filter_tag first; otherwise edits made only in the grid would not be stored.
        if (e.getSource() instanceof Audit || e.getSource() instanceof Submit || e.getSource() instanceof Save) {
            this.beforeSave(e);
        }
    }

    /**
     * Before save.
     *
     * @param e the e
     */
    protected void beforeSave(final BeforeDoOperationEventArgs e) {
        // The number is used only in the log lines and stays empty when the model has none.
        String number = "";

        if (this.getModel().getValue("number") != null) {
            number = (String) this.getModel().getValue("number");
        }
        log.info("数据源配置" + number + "开始进行过滤条件的值保存");

        FilterGrid filterGrid = this.getView().getControl(FILTERGRIDAP);
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();

        // The whole FilterCondition is serialized; afterLoadData turns it back with
        // fromJsonString(…, FilterCondition.class).
        final String filterString =
            SerializationUtils.toJsonString(filterGridState.getFilterCondition());

        log.info("数据源配置" + number + "需要保存的过滤条件的JSON字符串的值为:" + filterString);
        this.getModel().setValue(FILTER, filterString);
    }

    /**
     * 属性改变事件.
     *
     * @param e 属性改变参数
     */
    @Override
    public void propertyChanged(final PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();

        if ("demandsoure".equals(key)) {

            FilterGrid filterGrid = this.getView().getControl(FILTERGRIDAP);

            // 此处用来重置选中的过滤对象
            filterGrid.SetValue(new FilterCondition());
            // This repeats afterLoadData's enable-and-configure branch but restores no saved
            // condition, because the previous condition was just cleared for the new source.
            final DynamicObject demandsoure = (DynamicObject) this.getModel().getValue("demandsoure");
            if (null != demandsoure) {
                this.getView().setEnable(Boolean.TRUE, FILTERGRIDAP);
                String number = demandsoure.getString("number");
                this.setFilterByDestBillType(number);
            } else {
                this.getView().setEnable(Boolean.FALSE, FILTERGRIDAP);
            }

            this.getView().updateView(FILTERGRIDAP);
        }
    }

    /**
     * Sets filter by dest bill type.
     *
     * @param number the number
     */
    protected void setFilterByDestBillType(final String number) {

        // A null number leaves the grid as it was; otherwise the columns come from the metadata of
        // the entity with that number.
        if (number != null) {
            SbdEntityTypeUtils helper = new SbdEntityTypeUtils();
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(number);
            List<Map<String, Object>> cols = helper.getFilterColumns(mainEntityType);
            FilterGrid filterGrid = this.getView().getControl(FILTERGRIDAP);
            // The grid's entity number comes from the loaded type's name, so its columns and
            // conditions resolve against that entity.
            filterGrid.setEntityNumber(mainEntityType.getName());
            filterGrid.setFilterColumns(cols);
            this.getView().updateView(FILTERGRIDAP);
        }
    }

    /**
     * show 物料计划信息.
     *
     * @param e the e
     */
    private void showMaterialPlanInfos(final ClosedCallBackEvent e) {
        // The return data is the rows picked in the list form; a cancel or an empty pick returns
        // here without changes.
        final ListSelectedRowCollection col = (ListSelectedRowCollection)e.getReturnData();
        if (col == null || col.size() == 0) {
            return;
        }
        // Ids already in the entry are gathered so that picking an existing plan again adds no
        // duplicate. Example: rows hold ids 1 and 2, the user picks 2 and 3, so only 3 is added,
        // at row index 2.
        final int rowCount = this.getModel().getEntryRowCount("assignentry");
        final Set<Long> materialPlanIds = new HashSet<>(rowCount);
        for (int i = 0; i < rowCount; ++i) {
            final Long materialPlanId = (Long)this.getModel().getValue("mateiralplanid", i);
            materialPlanIds.add(materialPlanId);
        }
        final List<Long> materialPlanIdsToAdd = new ArrayList<>();
        for (final ListSelectedRow row : col) {
            final Long newMaterialPlanId = (Long)row.getPrimaryKeyValue();
            if (!materialPlanIds.contains(newMaterialPlanId)) {
                materialPlanIdsToAdd.add(newMaterialPlanId);
            }
        }
        if (materialPlanIdsToAdd.size() > 0) {
            // New rows are appended after the existing ones, which is why the j-th new id is
            // written at row j + rowCount; the plans are loaded by id with their master id, number
            // and name.
            this.getModel().batchCreateNewEntryRow("assignentry", materialPlanIdsToAdd.size());
            final Map<Object, DynamicObject> materialPlans = BusinessDataServiceHelper.loadFromCache(MPDM_MATERIALPLAN, "id,masterid.id,masterid.number,masterid.name",
                new QFilter[] {new QFilter("id", "in", materialPlanIdsToAdd)});
            // All cells are written between beginInit and endInit, and the entry grid is then
            // refreshed once with updateView.
            this.getModel().beginInit();
            for (int j = 0; j < materialPlanIdsToAdd.size(); ++j) {
                final Long materialPlanId = materialPlanIdsToAdd.get(j);
                final DynamicObject materialPlan = materialPlans.get(materialPlanId);
                final String number = materialPlan.getString("masterid.number");
                final String name = materialPlan.getString("masterid.name");
                this.getModel().setValue("mateiralplanid", materialPlanId, j + rowCount);
                this.getModel().setValue("materialplannumber", number, j + rowCount);
                this.getModel().setValue("mateiralplanname", name, j + rowCount);
                // "material" receives the master's id, while the other three columns get the plan
                // id and the master's number and name.
                this.getModel().setValue("material", materialPlan.getLong("masterid.id"), j + rowCount);
            }
            this.getModel().endInit();
            this.getView().updateView("assignentry");
        }
    }

    /**
     * Show material plans.
     */
    private void showMaterialPlans() {
        // The list is built for the material plan entity but shown through the form id
        // "mpdm_materialtreelistf7" set below.
        final ListShowParameter lsp =
            ShowFormHelper.createShowListForm(MPDM_MATERIALPLAN, true, 2);
        final int rowCount = this.getModel().getEntryRowCount("assignentry");
        // The current entry ids are passed as selected rows, so plans already in the entry open
        // preselected.
        final Object[] muids = new Long[rowCount];
        for (int i = 0; i < rowCount; ++i) {
            muids[i] = this.getModel().getValue("mateiralplanid", i);
        }
        lsp.setSelectedRows(muids);
        lsp.setFormId("mpdm_materialtreelistf7");
        // The callback id links the form's closing to closedCallBack, which dispatches on
        // CLOSECALLBACK_SELECTMATEIRALPLAN.
        lsp.setCloseCallBack(new CloseCallBack(this, CLOSECALLBACK_SELECTMATEIRALPLAN));
        this.getView().showForm(lsp);
    }
}
