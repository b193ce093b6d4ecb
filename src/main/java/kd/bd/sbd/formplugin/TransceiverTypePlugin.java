/*
 * Makes forwardtype required exactly when bizdirection holds the reverse value of
 * BizDirectionEnum. The check runs again after data binding and on each bizdirection change. A
 * copied record is also marked unchanged.
 */
package kd.bd.sbd.formplugin;

import java.util.EventObject;

import kd.bd.sbd.enums.BizDirectionEnum;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;

/**
 * 业务方向为反向时，正向类型必录。
 */
public class TransceiverTypePlugin extends AbstractBasePlugIn {
    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        this.setMustInput();
    }

    @Override
    public void propertyChanged (PropertyChangedArgs e) {
        super.propertyChanged(e);
        if(e.getProperty().getName().equalsIgnoreCase("bizdirection")){
            this.setMustInput();
        }
    }

    protected void setMustInput(){
        // An empty bizdirection does not equal the reverse value, so forwardtype is then optional.
        boolean isReverse = BizDirectionEnum.REVERSE.getValue().equals(this.getModel().getValue("bizdirection"));
        BasedataEdit forwardtype = this.getView().getControl("forwardtype");
        forwardtype.setMustInput(isReverse);
    }

    //复制后将数据标记为未修改
    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // The copy then reports no pending changes until the user edits it.
        this.getModel().setDataChanged(false);
    }
}
