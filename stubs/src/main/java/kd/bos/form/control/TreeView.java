// Stand-in for the host platform's class of the same name: a tree of nodes on a form. It prints
// the nodes it is given (one line each, indented by depth) and the nodes it is told to check, and
// tells its listeners when a person clicks or checks a node.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import host.Out;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final List<TreeNodeCheckListener> checkListeners = new ArrayList<>();
    private final List<TreeNode> nodes = new ArrayList<>();
    private final TreeState treeState = new TreeState();

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickListeners.add(listener);
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        checkListeners.add(listener);
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
        print(node, 0);
    }

    private static void print(TreeNode node, int depth) {
        Out.line("node", "  ".repeat(depth) + node.getId() + " " + node.getText());
        if (node.getChildren() != null) {
            node.getChildren().forEach(child -> print(child, depth + 1));
        }
    }

    public void setMulti(boolean multi) {
        treeState.multi = multi;
    }

    public void checkNodes(List<TreeNode> checked) {
        checked.forEach(node -> treeState.checkedNodeIds.add(node.getId()));
        Out.line("checked", checked.stream().map(TreeNode::getId).collect(Collectors.joining(",")));
    }

    public TreeState getTreeState() {
        return treeState;
    }

    private TreeNode find(String nodeId) {
        for (TreeNode node : nodes) {
            TreeNode found = node.getTreeNode(nodeId, Integer.MAX_VALUE);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("no node " + nodeId + " in tree " + getKey());
    }

    /** Played by the script host: a person clicks (or double-clicks) a node. */
    public void clickNode(String nodeId, boolean twice) {
        find(nodeId);
        TreeNodeEvent e = new TreeNodeEvent(this, nodeId);
        for (TreeNodeClickListener listener : new ArrayList<>(clickListeners)) {
            if (twice) {
                listener.treeNodeDoubleClick(e);
            } else {
                listener.treeNodeClick(e);
            }
        }
    }

    /** Played by the script host: a person checks a node of a multi-select tree, or unchecks it. */
    public void checkNode(String nodeId) {
        find(nodeId);
        if (!treeState.multi) {
            throw new IllegalStateException("tree " + getKey() + " has no check boxes");
        }
        if (!treeState.checkedNodeIds.remove(nodeId)) {
            treeState.checkedNodeIds.add(nodeId);
        }
        TreeNodeCheckEvent e = new TreeNodeCheckEvent(this, nodeId);
        for (TreeNodeCheckListener listener : new ArrayList<>(checkListeners)) {
            listener.treeNodeCheck(e);
        }
    }

    public static class TreeState {
        private final List<String> checkedNodeIds = new ArrayList<>();
        private boolean multi;

        public List<String> getCheckedNodeIds() {
            return checkedNodeIds;
        }
    }
}
