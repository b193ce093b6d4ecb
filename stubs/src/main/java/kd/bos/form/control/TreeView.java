// Stand-in for the host platform's class of the same name: a tree of nodes on a form. It prints
// the nodes it is given (one line each, indented by depth), the children it loads, the node it
// focuses and the nodes it is told to check, and tells its listeners when a person clicks, checks
// or expands a node or searches the tree, and when it needs the children of a node.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import host.Out;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeViewListener;

public class TreeView extends Control {
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final List<TreeNodeCheckListener> checkListeners = new ArrayList<>();
    private final List<TreeViewListener> treeListeners = new ArrayList<>();
    private final List<TreeNode> nodes = new ArrayList<>();
    private final TreeState treeState = new TreeState();

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickListeners.add(listener);
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        checkListeners.add(listener);
    }

    public void addTreeViewListener(TreeViewListener listener) {
        treeListeners.add(listener);
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
        print(node, 0);
    }

    public void deleteAllNodes() {
        nodes.clear();
    }

    /** Whether the tree shows no node. */
    public boolean isEmpty() {
        return nodes.isEmpty();
    }

    /** The children of a node from the listeners (a tree list's plug-ins), or null when none gives them. */
    public List<TreeNode> childrenOf(String nodeId) {
        RefreshNodeEvent e = new RefreshNodeEvent(this, nodeId);
        new ArrayList<>(treeListeners).forEach(listener -> listener.refreshNode(e));
        return e.getChildNodes();
    }

    /** Loads the children of a node (under the given parent, when one is given) and prints them. */
    public void queryTreeNodeChildren(String parentId, String nodeId) {
        TreeNode node = parentId == null || parentId.isEmpty() ? find(nodeId) : find(parentId).getTreeNode(nodeId, 1);
        if (node == null) {
            throw new IllegalArgumentException("no node " + nodeId + " under " + parentId + " in tree " + getKey());
        }
        int depth = depth(node);
        List<TreeNode> children = childrenOf(nodeId);
        if (children != null) {
            showChildren(node, children, depth);
        }
    }

    private void showChildren(TreeNode node, List<TreeNode> children, int depth) {
        node.setChildren(children);
        children.forEach(child -> print(child, depth + 1));
    }

    /** How deep a node lies in the tree (0: a top node). */
    private int depth(TreeNode node) {
        for (TreeNode top : nodes) {
            int depth = depth(top, node.getId(), 0);
            if (depth >= 0) {
                return depth;
            }
        }
        return 0;
    }

    private static int depth(TreeNode from, String nodeId, int depth) {
        if (nodeId.equals(from.getId())) {
            return depth;
        }
        for (TreeNode child : from.getChildren() == null ? List.<TreeNode>of() : from.getChildren()) {
            int found = depth(child, nodeId, depth + 1);
            if (found >= 0) {
                return found;
            }
        }
        return -1;
    }

    /** Played by the script host: a person expands a node; the listeners may load its children. */
    public void expandNode(String nodeId) {
        TreeNode node = find(nodeId);
        int depth = depth(node);
        TreeNodeEvent e = new TreeNodeEvent(this, node.getParentid(), nodeId);
        new ArrayList<>(treeListeners).forEach(listener -> listener.expendTreeNode(e));
        if (e.getExpandedNode() != null && e.getExpandedNode().getChildren() != null) {
            showChildren(node, e.getExpandedNode().getChildren(), depth);
        }
        node.setIsOpened(true);
    }

    /** Opens a node: one whose children are not loaded yet (an empty list) is expanded as a person would. */
    public void expand(String nodeId) {
        TreeNode node = find(nodeId);
        if (node.getChildren() != null && node.getChildren().isEmpty()) {
            expandNode(nodeId);
        }
        node.setIsOpened(true);
    }

    /** Shows a node's new text, and its children where it has them. */
    public void updateNode(TreeNode node) {
        TreeNode shown = find(node.getId());
        shown.setText(node.getText());
        if (node.getChildren() != null && !node.getChildren().isEmpty()) {
            shown.setChildren(node.getChildren());
        }
    }

    /** Scrolls to a node. */
    public void showNode(String nodeId) {
        find(nodeId);
    }

    /** Selects a node: "focus: <id> <text>". */
    public void focusNode(TreeNode node) {
        treeState.focusNodeId = node.getId();
        Out.line("focus", node.getId() + " " + node.getText());
    }

    /** Clicks a node as a person would: it gets the focus and the click listeners are told. */
    public void treeNodeClick(String parentId, String nodeId) {
        treeState.focusNodeId = nodeId;
        TreeNodeEvent e = new TreeNodeEvent(this, parentId, nodeId);
        for (TreeNodeClickListener listener : new ArrayList<>(clickListeners)) {
            listener.treeNodeClick(e);
        }
    }

    /** Played by the script host: a person searches the tree for a text (Enter in its search box). */
    public void search(String text) {
        SearchEnterEvent e = new SearchEnterEvent(this, text);
        new ArrayList<>(treeListeners).forEach(listener -> listener.search(e));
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
        TreeNode node = find(nodeId);
        if (!twice) {
            treeNodeClick(node.getParentid(), nodeId);
            return;
        }
        TreeNodeEvent e = new TreeNodeEvent(this, node.getParentid(), nodeId);
        for (TreeNodeClickListener listener : new ArrayList<>(clickListeners)) {
            listener.treeNodeDoubleClick(e);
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
        TreeNodeCheckEvent e = new TreeNodeCheckEvent(this);
        for (TreeNodeCheckListener listener : new ArrayList<>(checkListeners)) {
            listener.treeNodeCheck(e);
        }
    }

    public static class TreeState {
        private final List<String> checkedNodeIds = new ArrayList<>();
        private boolean multi;
        private String focusNodeId;

        public String getFocusNodeId() {
            return focusNodeId;
        }

        public List<String> getCheckedNodeIds() {
            return checkedNodeIds;
        }
    }
}
