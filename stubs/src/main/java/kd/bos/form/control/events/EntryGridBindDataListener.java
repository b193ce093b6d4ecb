// Stand-in for the host platform's class of the same name: told when an entry grid binds its rows
// (a plug-in may declare it and leave the event as it is).
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {
    default void entryGridBindData(EntryGridBindDataEvent e) {
    }
}
