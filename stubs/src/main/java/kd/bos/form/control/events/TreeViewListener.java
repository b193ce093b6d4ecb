// Part of the stand-in for the host platform: told when a tree view needs the children of a node,
// when a person expands a node, and when a person searches the tree (a tree list's plug-ins).
package kd.bos.form.control.events;

public interface TreeViewListener {
    default void refreshNode(RefreshNodeEvent e) {
    }

    default void expendTreeNode(TreeNodeEvent e) {
    }

    default void search(SearchEnterEvent e) {
    }
}
