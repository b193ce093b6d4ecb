// Stand-in for the host platform's class of the same name: the kinds of a message box.
package kd.bos.form;

public enum MessageTypes {
}
