// Stand-in for the host platform's class of the same name: an open list of an entity's records.
// It raises the list plug-ins' events, takes their filters and prints the rows it shows. Its
// entity id is the list form's (bos_list), its list model's the records' entity; its controls are
// the entity's and the list form's (the grid billlistap, the toolbar toolbarap, whose clicks its
// plug-ins hear). Open: initialize, registerListener, afterCreateNewData, beforeBindData, the
// filter panel (filterContainerInit, its common filters printed), setFilter and the rows (with a
// selected entity: a row per row of that entry, ending with the entry row's id), afterBindData.
// A person may pick values in its filter panel (filterContainerSearchClick; the
// create org picked is kept in the page cache as "createOrg"). Operations run on the selected rows
// (new opens a bill); a hyperlink click opens the row's bill; the list's plug-ins hear
// beforeShowBill and, when a bill the list opened closes, billClosedCallBack. It shows the rows it
// was opened with as selected.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import host.Forms;
import host.Meta;
import host.Out;
import host.Store;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SearchClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListModel;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends AbstractListView {
    private final BillList billList = new BillList();
    private List<DynamicObject> rows = new ArrayList<>();
    private final Map<String, Object> filterValues = new LinkedHashMap<>();
    private final List<FormView> bills = new ArrayList<>();

    public ListView(ListShowParameter parameter, Meta meta) {
        super(parameter, meta);
        billList.setKey("billlistap");
        billList.setView(this);
    }

    /** The grid, else the entity's own controls, else the list form's (metadata bos_list). */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return "billlistap".equals(key) ? (T) billList : super.getControl(key);
    }

    @Override
    protected Control newControl(String key) {
        Control control = super.newControl(key);
        return control != null ? control : Meta.form("bos_list").createControl(key);
    }

    /** A toolbar item of the entity, else of the list form (metadata bos_list). */
    @Override
    public String[] toolbarItem(String itemKey) {
        String[] item = super.toolbarItem(itemKey);
        return item != null ? item : Meta.form("bos_list").item(itemKey);
    }

    /** The list form's id (bos_list), as the platform gives it for a list. */
    @Override
    public String getEntityId() {
        return parameter.getFormId();
    }

    @Override
    public IListModel getListModel() {
        return () -> meta.getType().getName();
    }

    /** The rows the list shows. */
    public List<DynamicObject> getRows() {
        return rows;
    }

    /** An operation on the rows a person selected. */
    @Override
    protected FormOperate operate(String operateKey) {
        FormOperate operate = super.operate(operateKey);
        operate.getListSelectedData().addAll(billList.getSelectedRows());
        return operate;
    }

    /** A person picks a value in the filter panel (null clears it); the list shows its rows again. */
    public void filter(String field, Object value) {
        if (value == null) {
            filterValues.remove(field);
        } else {
            filterValues.put(field, value);
        }
        List<Map<String, List<Object>>> customFilter = new ArrayList<>();
        filterValues.forEach((name, picked) -> {
            Map<String, List<Object>> one = new LinkedHashMap<>();
            one.put("FieldName", new ArrayList<>(List.of(name)));
            one.put("Value", new ArrayList<>(List.of(picked)));
            customFilter.add(one);
        });
        Map<String, List<Map<String, List<Object>>>> values = new LinkedHashMap<>();
        values.put("customfilter", customFilter);
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(new SearchClickEvent(values));
        fire(AbstractListPlugin.class, p -> p.filterContainerSearchClick(args));
        if ("createorg".equals(field)) {
            getPageCache().put("createOrg", value == null ? null : value.toString());
        }
        refresh();
    }

    /** A list's operation: new opens a bill, refresh shows the rows again, others run on each selected record. */
    @Override
    protected void execute(String operateKey, OperationResult result) {
        if ("new".equals(operateKey)) {
            showBill(null);
            return;
        }
        if ("refresh".equals(operateKey)) {
            refresh();
            return;
        }
        for (ListSelectedRow row : billList.getSelectedRows()) {
            DynamicObject record = Store.get().load(getListModel().getEntityId(), row.getPrimaryKeyValue());
            if (record != null) {
                Forms.execute(operateKey, record, result);
            }
        }
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) parameter).getBillFormId();
    }

    @Override
    public void open(DynamicObject stored, boolean copy) {
        fire(AbstractFormPlugin::initialize);
        listenToToolbar();
        fire(p -> p.registerListener(new EventObject(this)));
        model.createNewData();
        fire(p -> p.afterCreateNewData(new EventObject(model)));
        initializeTree();
        fire(p -> p.beforeBindData(new EventObject(this)));
        initFilterContainer();
        refresh();
        Object[] selected = ((ListShowParameter) parameter).getSelectedRows();
        if (selected.length > 0) {
            Out.line("checked", Arrays.stream(selected).map(String::valueOf).collect(Collectors.joining(",")));
        }
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    /** The list's plug-ins hear the clicks of its toolbar. */
    protected void listenToToolbar() {
        Toolbar toolbar = getControl("toolbarap");
        fire(toolbar::addItemClickListener);
    }

    /** Sets up the filter panel's common filters (metadata "filterColumns") and prints them. */
    protected void initFilterContainer() {
        List<FilterColumn> columns = new ArrayList<>();
        meta.getFilterColumns().forEach(name -> columns.add(new CommonFilterColumn(name)));
        if (columns.isEmpty()) {
            return;
        }
        FilterContainerInitArgs args = new FilterContainerInitArgs(new FilterContainerInitEvent(columns));
        fire(AbstractListPlugin.class, p -> p.filterContainerInit(args));
        for (FilterColumn column : columns) {
            CommonFilterColumn common = (CommonFilterColumn) column;
            Out.line("panel", column.getFieldName() + (common.getType() == null ? "" : " " + common.getType())
                    + common.getComboItems().stream().map(i -> i.getValue() + " " + i.getCaption())
                            .collect(Collectors.joining(", ", " [", "]"))
                    + (column.getDefaultValue() == null ? "" : " default " + column.getDefaultValue())
                    + (common.getDefaultValues().isEmpty() ? "" : " default " + Out.text(common.getDefaultValues())));
        }
    }

    /** A tree list builds and shows its tree here, before the list binds its rows. */
    protected void initializeTree() {
    }

    /** Shows the rows that pass the list's, the search's and the plug-ins' filters. */
    public List<DynamicObject> refresh() {
        return refresh(List.of());
    }

    /** Shows the rows as refresh() does, with more filters of the list's own (a tree list's group). */
    protected List<DynamicObject> refresh(List<QFilter> more) {
        ListShowParameter parameter = (ListShowParameter) this.parameter;
        SetFilterEvent e = new SetFilterEvent();
        e.getQFilters().addAll(parameter.getListFilterParameter().getQFilters());
        e.getQFilters().addAll(more);
        if (parameter.getListFilterParameter().getFilter() != null) {
            e.getQFilters().add(parameter.getListFilterParameter().getFilter());
        }
        filterValues.forEach((field, value) -> e.getQFilters().add(new QFilter(field, "=", value)));
        fire(AbstractListPlugin.class, p -> p.setFilter(e));
        List<QFilter> filters = new ArrayList<>(e.getQFilters());
        filters.removeIf(f -> f == null);
        if (!filters.isEmpty()) {
            Out.line("filter", filters.stream().map(QFilter::toString).collect(Collectors.joining(" and ")));
        }
        BeforeCreateListDataProviderArgs provide = new BeforeCreateListDataProviderArgs(this);
        fire(AbstractListPlugin.class, p -> p.beforeCreateListDataProvider(provide));
        ListDataProvider provider = provide.getListDataProvider() == null ? new ListDataProvider() : provide.getListDataProvider();
        List<String> columns = new ArrayList<>(meta.getListColumns());
        if (parameter.getSelectedEntity() != null) {
            columns.add(parameter.getSelectedEntity() + ".id");
        }
        provider.setQuery(getListModel().getEntityId(), columns, filters.toArray(new QFilter[0]), e.getOrderBy());
        rows = provider.getData(0, Integer.MAX_VALUE);
        for (DynamicObject row : rows) {
            Out.line("row", row.getPkValue() + (!columns.isEmpty()
                    ? columns.stream().map(c -> " " + Out.text(row.get(c))).collect(Collectors.joining())
                    : (row.containsProperty("number") ? " " + row.getString("number") : "")
                    + (row.containsProperty("name") ? " " + Out.text(row.get("name")) : "")));
        }
        return rows;
    }

    /** A person clicks the hyperlink of a field in a row: unless a plug-in cancels, the row's bill opens. */
    public void link(String fieldName, int row) {
        billList.selectRows(new int[] {row});
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(billList, fieldName));
        fire(AbstractListPlugin.class, p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            showBill(billList.getFocusRowPkId());
        }
    }

    /** Opens the bill of a record (null: a new one) from this list. */
    public void showBill(Object pk) {
        BaseShowParameter bill = new BaseShowParameter();
        bill.setFormId(getListModel().getEntityId());
        if (pk != null) {
            bill.setPkId(pk);
            bill.setStatus(OperationStatus.EDIT);
        }
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(this, bill);
        fire(AbstractListPlugin.class, p -> p.beforeShowBill(e));
        FormView view = Forms.open(bill, this);
        if (view != null) {
            bills.add(view);
        }
    }

    @Override
    protected void childClosed(FormView child) {
        if (bills.remove(child)) {
            BillClosedCallBackEvent e = new BillClosedCallBackEvent(this, child.getModel().getDataEntity().getPkValue());
            fire(AbstractListPlugin.class, p -> p.billClosedCallBack(e));
        }
    }
}
