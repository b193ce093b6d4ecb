// Stand-in for the host platform's class of the same name: the editor of a measure unit field.
package kd.bos.form.field;

public class UnitEdit extends BasedataEdit {
}
