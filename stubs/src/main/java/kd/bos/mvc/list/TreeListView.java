// Stand-in for the host platform's class of the same name: an open tree list. It builds the tree,
// raises initializeTree on the tree list plug-ins, loads the root's children from them and prints
// the nodes (tree view "treeview"), then shows the rows as a list (with its toolbar and filter
// panel). A click on a node (once the rows are shown) shows the rows again, filtered by the focused
// group and its subgroups unless a plug-in cancels that filter.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import host.Meta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class TreeListView extends ListView implements ITreeListView {
    private final TreeView treeView = new TreeView();
    private final TreeListModel treeModel;
    /** Whether the list showed its rows: a click while the tree is built only moves the focus. */
    private boolean bound;

    public TreeListView(ListShowParameter parameter, Meta meta) {
        super(parameter, meta);
        treeView.setKey("treeview");
        treeView.setView(this);
        treeModel = new TreeListModel(meta, treeView);
    }

    /** Binds the plug-ins; the tree list plug-ins hear the tree view, then the list shows the rows of a clicked node. */
    @Override
    public void bind(List<String> pluginClasses, FormView parent) {
        super.bind(pluginClasses, parent);
        fire(AbstractTreeListPlugin.class, p -> {
            treeView.addTreeNodeClickListener(p);
            treeView.addTreeViewListener(p);
        });
        treeView.addTreeNodeClickListener(new TreeNodeClickListener() {
            @Override
            public void treeNodeClick(TreeNodeEvent e) {
                if (bound) {
                    refresh();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return "treeview".equals(key) ? (T) treeView : super.getControl(key);
    }

    @Override
    public ITreeModel getTreeModel() {
        return treeModel;
    }

    @Override
    public TreeView getTreeView() {
        return treeView;
    }

    @Override
    protected void initializeTree() {
        fire(AbstractTreeListPlugin.class, p -> p.initializeTree(new EventObject(this)));
        showRoot();
    }

    /** Loads the root's children from the plug-ins (where they give them) and shows the root, unless a plug-in showed a tree. */
    private void showRoot() {
        TreeNode root = treeModel.getRoot();
        List<TreeNode> children = treeView.childrenOf(root.getId());
        if (children != null) {
            root.setChildren(children);
        }
        if (treeView.isEmpty()) {
            treeView.addNode(root);
        }
    }

    @Override
    public void refreshTreeView() {
        treeView.deleteAllNodes();
        showRoot();
    }

    /** Shows the rows; under a focused group (not the root) only those of the group and its subgroups. */
    @Override
    public List<DynamicObject> refresh() {
        bound = true;
        BuildTreeListFilterEvent e = new BuildTreeListFilterEvent(this);
        fire(AbstractTreeListPlugin.class, p -> p.buildTreeListFilter(e));
        String focus = treeView.getTreeState().getFocusNodeId();
        TreeNode node = focus == null ? null : treeModel.getRoot().getTreeNode(focus, Integer.MAX_VALUE);
        if (e.isCancel() || node == null || node == treeModel.getRoot() || meta.getTreeField() == null) {
            return super.refresh();
        }
        List<Object> groups = new ArrayList<>();
        collect(node, groups);
        return refresh(List.of(new QFilter(meta.getTreeField(), "in", groups)));
    }

    private static void collect(TreeNode node, List<Object> ids) {
        ids.add(node.getId());
        if (node.getChildren() != null) {
            node.getChildren().forEach(child -> collect(child, ids));
        }
    }
}
