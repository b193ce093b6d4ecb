// Stand-in for the host platform's class of the same name: an open list of an entity's records.
// It raises the list plug-ins' events, takes their filters and prints the rows it shows. A person
// may pick values in its filter panel (the create org picked is kept in the page cache as
// "createOrg"), and shows the rows it was opened with as selected.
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
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListModel;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class ListView extends AbstractListView {
    private final BillList billList = new BillList();
    private List<DynamicObject> rows = new ArrayList<>();
    private final Map<String, Object> filterValues = new LinkedHashMap<>();

    public ListView(ListShowParameter parameter, Meta meta) {
        super(parameter, meta);
        billList.setKey("billlistap");
        billList.setView(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return "billlistap".equals(key) ? (T) billList : super.getControl(key);
    }

    @Override
    public IListModel getListModel() {
        return this::getEntityId;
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
        if ("createorg".equals(field)) {
            getPageCache().put("createOrg", value == null ? null : value.toString());
        }
        refresh();
    }

    /** Runs an operation on each selected record. */
    @Override
    protected void execute(String operateKey, OperationResult result) {
        for (ListSelectedRow row : billList.getSelectedRows()) {
            DynamicObject record = Store.get().load(getEntityId(), row.getPrimaryKeyValue());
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
        fire(p -> p.registerListener(new EventObject(this)));
        model.createNewData();
        fire(p -> p.afterCreateNewData(new EventObject(model)));
        fire(p -> p.beforeBindData(new EventObject(this)));
        refresh();
        Object[] selected = ((ListShowParameter) parameter).getSelectedRows();
        if (selected.length > 0) {
            Out.line("checked", Arrays.stream(selected).map(String::valueOf).collect(Collectors.joining(",")));
        }
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    /** Shows the rows that pass the list's and the plug-ins' filters. */
    public List<DynamicObject> refresh() {
        ListShowParameter parameter = (ListShowParameter) this.parameter;
        SetFilterEvent e = new SetFilterEvent();
        e.getQFilters().addAll(parameter.getListFilterParameter().getQFilters());
        if (parameter.getListFilterParameter().getFilter() != null) {
            e.getQFilters().add(parameter.getListFilterParameter().getFilter());
        }
        filterValues.forEach((field, value) -> e.getQFilters().add(new QFilter(field, "=", value)));
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).setFilter(e);
            }
        });
        List<QFilter> filters = new ArrayList<>(e.getQFilters());
        filters.removeIf(f -> f == null);
        if (!filters.isEmpty()) {
            Out.line("filter", filters.stream().map(QFilter::toString).collect(Collectors.joining(" and ")));
        }
        BeforeCreateListDataProviderArgs provide = new BeforeCreateListDataProviderArgs(this);
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).beforeCreateListDataProvider(provide);
            }
        });
        ListDataProvider provider = provide.getListDataProvider() == null ? new ListDataProvider() : provide.getListDataProvider();
        List<String> columns = meta.getListColumns();
        provider.setQuery(getEntityId(), columns, filters.toArray(new QFilter[0]), e.getOrderBy());
        rows = provider.getData(0, Integer.MAX_VALUE);
        for (DynamicObject row : rows) {
            Out.line("row", row.getPkValue() + (!columns.isEmpty()
                    ? columns.stream().map(c -> " " + Out.text(row.get(c))).collect(Collectors.joining())
                    : (row.containsProperty("number") ? " " + row.getString("number") : "")
                    + (row.containsProperty("name") ? " " + Out.text(row.get("name")) : "")));
        }
        return rows;
    }
}
