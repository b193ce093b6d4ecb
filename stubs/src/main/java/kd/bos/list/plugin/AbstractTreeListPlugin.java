// Stand-in for the host platform's class of the same name: the base of a tree list's plug-ins.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.list.ITreeListView;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {
    /** Raised once the tree list built its tree, before the rows are shown. */
    public void initializeTree(EventObject e) {
    }

    public ITreeModel getTreeModel() {
        return ((ITreeListView) getView()).getTreeModel();
    }
}
