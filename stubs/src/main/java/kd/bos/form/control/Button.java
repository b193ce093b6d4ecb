// Stand-in for the host platform's class of the same name: a button.
package kd.bos.form.control;

public class Button extends Control {
}
