// Stand-in for the host platform's class of the same name: the editor of a field.
package kd.bos.form.field;

import host.Out;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    public void setMustInput(boolean mustInput) {
        Out.line("mustinput", getKey() + " " + mustInput);
    }
}
