// Stand-in for the host platform's class of the same name: an open tree list. It builds the tree,
// raises initializeTree on the tree list plug-ins, prints the nodes, then shows the rows as a list
// (with its toolbar and filter panel).
package kd.bos.mvc.list;

import java.util.EventObject;

import host.Meta;
import host.Out;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractTreeListPlugin;

public class TreeListView extends ListView implements ITreeListView {
    private final TreeListModel treeModel;

    public TreeListView(ListShowParameter parameter, Meta meta) {
        super(parameter, meta);
        treeModel = new TreeListModel(meta);
    }

    @Override
    public ITreeModel getTreeModel() {
        return treeModel;
    }

    @Override
    public void open(DynamicObject stored, boolean copy) {
        fire(AbstractFormPlugin::initialize);
        listenToToolbar();
        fire(p -> p.registerListener(new EventObject(this)));
        fire(p -> {
            if (p instanceof AbstractTreeListPlugin) {
                ((AbstractTreeListPlugin) p).initializeTree(new EventObject(this));
            }
        });
        print(treeModel.getRoot(), "");
        fire(p -> p.beforeBindData(new EventObject(this)));
        initFilterContainer();
        refresh();
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    /** Prints a node and, indented, its children: "node: <id> <text>". */
    private void print(TreeNode node, String indent) {
        Out.line("node", indent + node.getId() + " " + node.getText());
        if (node.getChildren() != null) {
            node.getChildren().forEach(child -> print(child, indent + "  "));
        }
    }
}
