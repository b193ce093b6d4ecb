// Stand-in for the host platform's class of the same name: the ways a form can be shown.
package kd.bos.form;

public enum ShowType {
    Modal
}
