// Stand-in for the host platform's class of the same name: the editor of an org field.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
