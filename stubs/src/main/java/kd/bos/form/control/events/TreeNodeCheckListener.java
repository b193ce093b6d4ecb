// Stand-in for the host platform's class of the same name: told when a person checks or unchecks
// a tree node.
package kd.bos.form.control.events;

public interface TreeNodeCheckListener {
    void treeNodeCheck(TreeNodeCheckEvent e);
}
