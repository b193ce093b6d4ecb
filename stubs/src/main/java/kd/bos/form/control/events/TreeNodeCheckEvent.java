// Stand-in for the host platform's class of the same name: a tree node was checked or unchecked;
// the tree's state holds the checked ids.
package kd.bos.form.control.events;

import java.util.EventObject;

public class TreeNodeCheckEvent extends EventObject {
    public TreeNodeCheckEvent(Object source) {
        super(source);
    }
}
