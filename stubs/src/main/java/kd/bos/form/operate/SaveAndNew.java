// Stand-in for the host platform's class of the same name: the "save and new" operation: it saves
// the record, then the form shows a new one.
package kd.bos.form.operate;

public class SaveAndNew extends FormOperate {
    public SaveAndNew(String operateKey) {
        super(operateKey);
    }
}
