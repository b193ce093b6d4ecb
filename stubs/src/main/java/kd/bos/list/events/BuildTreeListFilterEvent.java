// Stand-in for the host platform's class of the same name: a tree list is about to filter its rows
// by the focused group; a plug-in may cancel that filter.
package kd.bos.list.events;

import java.util.EventObject;

public class BuildTreeListFilterEvent extends EventObject {
    private boolean cancel;

    public BuildTreeListFilterEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
