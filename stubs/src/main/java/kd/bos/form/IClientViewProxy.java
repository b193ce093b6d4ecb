// Stand-in for the host platform's class of the same name: sends actions to the client (the
// browser) that shows a form.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String action, Object param);
}
