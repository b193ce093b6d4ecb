// Stand-in for the host platform's class of the same name: the grid of a list (key billlistap),
// with the rows a person selected and the row in focus.
package kd.bos.list;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private Object focusRowPkId;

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
            selectedRows.add(new ListSelectedRow(((ListView) getView()).getRows().get(row).getPkValue()));
        }
        focusRowPkId = selectedRows.isEmpty() ? null : selectedRows.get(0).getPrimaryKeyValue();
    }
}
