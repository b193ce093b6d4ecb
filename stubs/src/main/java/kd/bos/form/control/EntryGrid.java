// Stand-in for the host platform's class of the same name: the grid that shows an entry, with the
// rows a person selected.
package kd.bos.form.control;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int[] rows) {
        selectRows = rows;
    }
}
