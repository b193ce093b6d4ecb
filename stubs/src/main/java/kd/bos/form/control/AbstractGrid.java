// Stand-in for the host platform's class of the same name: a grid, with the row that has the
// focus (-1 while no row has it).
package kd.bos.form.control;

public class AbstractGrid extends Control {
    private final EntryState entryState = new EntryState();

    public EntryState getEntryState() {
        return entryState;
    }

    public static class EntryState {
        private int focusRow = -1;

        public int getFocusRow() {
            return focusRow;
        }

        public void setFocusRow(int focusRow) {
            this.focusRow = focusRow;
        }
    }
}
