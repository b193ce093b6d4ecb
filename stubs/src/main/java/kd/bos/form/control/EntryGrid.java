// Stand-in for the host platform's class of the same name: the grid that shows an entry, with the
// rows a person selected, and the listeners told when a person clicks a cell or a row.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class EntryGrid extends AbstractGrid {
    private int[] selectRows = new int[0];
    private final List<CellClickListener> cellClickListeners = new ArrayList<>();
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<EntryGridBindDataListener> bindListeners = new ArrayList<>();

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int[] rows) {
        selectRows = rows;
    }

    public void selectRows(int row) {
        selectRows(new int[] {row});
    }

    /** Selects the one row (the callers pass false as the flag). */
    public void selectRows(int row, boolean flag) {
        selectRows(row);
    }

    public void addCellClickListener(CellClickListener listener) {
        cellClickListeners.add(listener);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    /** Played by the script host: a person clicks (or double-clicks) the cell of a field in a row. */
    public void clickCell(int row, String fieldKey, boolean twice) {
        getEntryState().setFocusRow(row);
        selectRows(row);
        getView().getModel().setEntryCurrentRowIndex(getKey(), row);
        RowClickEvent rowClick = new RowClickEvent(this, row);
        for (RowClickEventListener listener : new ArrayList<>(rowClickListeners)) {
            if (twice) {
                listener.entryRowDoubleClick(rowClick);
            } else {
                listener.entryRowClick(rowClick);
            }
        }
        CellClickEvent cellClick = new CellClickEvent(this, fieldKey, row);
        for (CellClickListener listener : new ArrayList<>(cellClickListeners)) {
            if (twice) {
                listener.cellDoubleClick(cellClick);
            } else {
                listener.cellClick(cellClick);
            }
        }
    }

    public void addDataBindListener(EntryGridBindDataListener listener) {
        bindListeners.add(listener);
    }

    /** Played by the view when it shows the entry's rows (all, or the ones redrawn). */
    public void bindData(List<RowDataEntity> rows) {
        EntryGridBindDataEvent e = new EntryGridBindDataEvent(this, rows);
        for (EntryGridBindDataListener listener : new ArrayList<>(bindListeners)) {
            listener.entryGridBindData(e);
        }
    }
}
