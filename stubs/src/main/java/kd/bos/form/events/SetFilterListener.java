// Stand-in for the host platform's class of the same name: told before a list embedded in a form
// reads its rows; it may add filters.
package kd.bos.form.events;

public interface SetFilterListener {
    void setFilter(SetFilterEvent e);
}
