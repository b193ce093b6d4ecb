// Stand-in for the host platform's class of the same name: reads the rows a list shows from the
// stand-in store: the records, or flat rows of the list's columns (one per entry row when a
// column is an entry field, named by their paths).
package kd.bos.mvc.list;

import java.util.List;

import host.Meta;
import host.Store;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ListDataProvider {
    private String entity;
    private List<String> columns;
    private QFilter[] filters;
    private String orderBy;

    /** Set by the list before it reads. */
    public void setQuery(String entity, List<String> columns, QFilter[] filters, String orderBy) {
        this.entity = entity;
        this.columns = columns;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows;
        if (columns.isEmpty()) {
            rows = new DynamicObjectCollection(Meta.form(entity).getType(), null);
            rows.addAll(Store.get().query(entity, filters, orderBy));
        } else {
            rows = QueryServiceHelper.query(entity, "id," + String.join(",", columns), filters, orderBy);
        }
        DynamicObjectCollection page = new DynamicObjectCollection(rows.getDynamicObjectType(), null);
        page.addAll(rows.subList(Math.min(start, rows.size()), (int) Math.min((long) start + limit, rows.size())));
        return page;
    }
}
