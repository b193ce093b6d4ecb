// Stand-in for the host platform's class of the same name: the kinds of confirm box.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save
}
