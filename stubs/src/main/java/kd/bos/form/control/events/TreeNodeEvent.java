// Stand-in for the host platform's class of the same name: a click on a tree node, or its
// expansion (whose listener hands back the node with its children loaded).
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.entity.tree.TreeNode;

public class TreeNodeEvent extends EventObject {
    private final Object nodeId;
    private Object parentNodeId;
    private TreeNode expandedNode;

    public TreeNodeEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public TreeNodeEvent(Object source, Object parentNodeId, Object nodeId) {
        this(source, nodeId);
        this.parentNodeId = parentNodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public Object getParentNodeId() {
        return parentNodeId;
    }

    public TreeNode getExpandedNode() {
        return expandedNode;
    }

    public void setExpandedNode(TreeNode expandedNode) {
        this.expandedNode = expandedNode;
    }
}
