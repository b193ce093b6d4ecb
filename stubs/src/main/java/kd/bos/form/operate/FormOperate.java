// Stand-in for the host platform's class of the same name: an operation invoked on a form.
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey) {
        super(operateKey);
    }
}
