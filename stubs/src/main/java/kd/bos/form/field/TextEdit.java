// Stand-in for the host platform's class of the same name: the editor of a text field.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
