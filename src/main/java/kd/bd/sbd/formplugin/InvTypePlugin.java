/*
 * Clears ispreset on a copied inventory type and marks the model unchanged, so the reset alone is
 * not treated as an unsaved edit.
 */
package kd.bd.sbd.formplugin;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.base.BaseModel;

/**
 * 库存类型表单插件
 */
public class InvTypePlugin  extends AbstractBasePlugIn{
    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        BaseModel baseModel = (BaseModel) e.getSource();
        DynamicObject entity = baseModel.getDataEntity();
        entity.set("ispreset",  false);
        this.getModel().setDataChanged(false);
    }

}
