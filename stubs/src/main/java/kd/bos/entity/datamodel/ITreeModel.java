// Stand-in for the host platform's class of the same name: the tree of a tree list.
package kd.bos.entity.datamodel;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {
    TreeNode getRoot();

    TreeNode createRootNode();

    void setRoot(TreeNode root);

    void setCurrentNodeId(String nodeId);

    TreeNode refreshNode(String nodeId);
}
