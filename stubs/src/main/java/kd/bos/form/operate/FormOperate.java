// Stand-in for the host platform's class of the same name: an operation invoked on a form.
package kd.bos.form.operate;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class FormOperate extends AbstractOperate {
    private String entityId;
    private final ListSelectedRowCollection listSelectedData = new ListSelectedRowCollection();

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

    /** The rows selected in the list the operation runs on (empty on a form). */
    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }
}
