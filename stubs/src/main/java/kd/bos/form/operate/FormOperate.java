// Stand-in for the host platform's class of the same name: an operation invoked on a form.
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {
    private String entityId;

    public FormOperate(String operateKey) {
        super(operateKey);
    }

    /** The entity of the form the operation runs on. */
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
}
