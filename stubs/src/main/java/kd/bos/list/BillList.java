// Stand-in for the host platform's class of the same name: the grid of a list (key billlistap),
// with the rows a person selected and the row in focus. A form may hold one too (a control of type
// BillList whose metadata names the "entity" it lists): it shows its rows when the form binds its
// data, with the filters and the data provider that its listeners hand in.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import host.Meta;
import host.Out;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private Object focusRowPkId;
    private final ListFilterParameter filterParameter = new ListFilterParameter();
    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();
    private final List<CreateListDataProviderListener> providerListeners = new ArrayList<>();

    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The entity whose records the list shows. */
    public String getEntityId() {
        return ((IListView) getView()).getListModel().getEntityId();
    }

    public MainEntityType getEntityType() {
        return EntityMetadataCache.getDataEntityType(((IListView) getView()).getListModel().getEntityId());
    }

    /** Shows the rows again, with the filters as they are now. */
    public void refresh() {
        ((ListView) getView()).refresh();
    }

    /** Played by the script host: a person selects rows of the list, by their index among the rows shown; the first gets the focus. */
    public void selectRows(int[] rows) {
        selectedRows.clear();
        for (int row : rows) {
            DynamicObject record = ((ListView) getView()).getRows().get(row);
            ListSelectedRow selected = new ListSelectedRow(record.getPkValue());
            selected.setBillStatus(record.containsProperty("status") ? record.getString("status") : null);
            selectedRows.add(selected);
        }
        focusRowPkId = selectedRows.isEmpty() ? null : selectedRows.get(0).getPrimaryKeyValue();
    }

    public ListFilterParameter getFilterParameter() {
        return filterParameter;
    }

    public void addSetFilterListener(SetFilterListener listener) {
        setFilterListeners.add(listener);
    }

    public void addCreateListDataProviderListener(CreateListDataProviderListener listener) {
        providerListeners.add(listener);
    }

    /** The list's columns: the list columns of the entity it lists. */
    public List<ListField> getListFields() {
        return Meta.form(listedEntity()).getListColumns().stream().map(ListField::new).collect(Collectors.toList());
    }

    /** Empties the grid; the stand-in keeps no rows between reads, so there is nothing to drop. */
    public void clearData() {
    }

    private String listedEntity() {
        return getView() instanceof ListView ? getEntityId() : ((FormView) getView()).getMeta().control(getKey()).getString("entity");
    }

    /** Played by the form that holds the list: reads the rows and prints them (row: <key> <pk> <columns>). */
    public void bindData() {
        SetFilterEvent e = new SetFilterEvent();
        setFilterListeners.forEach(listener -> listener.setFilter(e));
        if (!e.getQFilters().isEmpty()) {
            Out.line("filter", getKey() + " " + e.getQFilters().stream().map(String::valueOf).collect(Collectors.joining(" and ")));
        }
        BeforeCreateListDataProviderArgs provide = new BeforeCreateListDataProviderArgs(this);
        providerListeners.forEach(listener -> listener.createListDataProvider(provide));
        ListDataProvider provider = provide.getListDataProvider() == null ? new ListDataProvider() : provide.getListDataProvider();
        List<String> columns = Meta.form(listedEntity()).getListColumns();
        provider.setQuery(listedEntity(), columns, e.getQFilters().toArray(new QFilter[0]), e.getOrderBy());
        for (DynamicObject row : provider.getData(0, Integer.MAX_VALUE)) {
            Out.line("row", getKey() + " " + row.getPkValue() + columns.stream().map(c -> " " + Out.text(row.get(c))).collect(Collectors.joining()));
        }
    }
}
