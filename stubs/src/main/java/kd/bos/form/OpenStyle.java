// Stand-in for the host platform's class of the same name: how a form is shown.
package kd.bos.form;

public class OpenStyle {
    public void setShowType(ShowType showType) {
    }
}
