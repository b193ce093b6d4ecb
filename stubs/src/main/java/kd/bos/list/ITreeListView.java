// Stand-in for the host platform's class of the same name: an open tree list: a list with the tree
// of its groups beside it.
package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.TreeView;

public interface ITreeListView extends IListView {
    ITreeModel getTreeModel();

    TreeView getTreeView();

    void refreshTreeView();
}
