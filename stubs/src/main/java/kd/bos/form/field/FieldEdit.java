// Stand-in for the host platform's class of the same name: the editor of a field.
package kd.bos.form.field;

import host.Out;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class FieldEdit extends Control {
    public void setMustInput(boolean mustInput) {
        ((FormView) getView()).setMustInput(getKey(), mustInput);
        Out.line("mustinput", getKey() + " " + mustInput);
    }

    /** Shows or hides the field (the first argument names no more than the field itself here). */
    public void setVisible(String key, boolean visible) {
        getView().setVisible(visible, getKey());
    }
}
