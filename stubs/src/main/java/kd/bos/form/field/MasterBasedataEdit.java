// Stand-in for the host platform's class of the same name: the editor of a basedata field that
// refers to a master record (e.g. the material of a material's business info).
package kd.bos.form.field;

public class MasterBasedataEdit extends BasedataEdit {
}
