// Stand-in for the host platform's class of the same name: the grid of a list (key billlistap),
// with the rows a person selected.
package kd.bos.list;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public MainEntityType getEntityType() {
        return EntityMetadataCache.getDataEntityType(getView().getEntityId());
    }

    /** Played by the script host: a person selects rows of the list, by their index among the rows shown. */
    public void selectRows(int[] rows) {
        selectedRows.clear();
        for (int row : rows) {
            selectedRows.add(new ListSelectedRow(((ListView) getView()).getRows().get(row).getPkValue()));
        }
    }
}
