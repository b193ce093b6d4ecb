// Stand-in for the host platform's class of the same name: the base of a tree list's plug-ins. The
// tree list tells them when its tree is built, when its tree view is clicked, needs the children of
// a node, is expanded or searched, and before it filters its rows by the focused group.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeViewListener;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin implements TreeNodeClickListener, TreeViewListener {
    /** Raised once the tree list built its tree, before the rows are shown. */
    public void initializeTree(EventObject e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    public ITreeModel getTreeModel() {
        return ((ITreeListView) getView()).getTreeModel();
    }
}
