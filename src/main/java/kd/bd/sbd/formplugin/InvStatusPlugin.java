/*
 * Keeps issys false on inventory status records created on this form: a save in add-new status
 * forces it false, and a copy clears it on the copied entity.
 */
package kd.bd.sbd.formplugin;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.base.BaseModel;

/**
 * 库存状态表单插件
 */
public class InvStatusPlugin  extends AbstractBasePlugIn{
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        FormOperate op=(FormOperate)e.getSource();
        if("save".equals(op.getOperateKey())) {
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            // Only records opened in add-new status are reset; editing an existing record keeps
            // its issys value.
            if (status.getValue() == OperationStatus.ADDNEW.getValue()) {
                this.getModel().setValue("issys", false);
            }
        }
    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        BaseModel baseModel = (BaseModel) e.getSource();
        DynamicObject entity = baseModel.getDataEntity();
        entity.set("issys",  false);
        // Marks the model as unchanged so that resetting the copied flag alone does not count as
        // an unsaved edit.
        this.getModel().setDataChanged(false);
    }

}
