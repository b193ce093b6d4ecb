// Stand-in for the host platform's class of the same name: the buttons of a confirm box.
package kd.bos.form;

public enum MessageBoxOptions {
    OKCancel, YesNo
}
