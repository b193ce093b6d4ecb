// Stand-in for the host platform's class of the same name: the editor of a quantity field.
package kd.bos.form.field;

public class QtyEdit extends FieldEdit {
}
