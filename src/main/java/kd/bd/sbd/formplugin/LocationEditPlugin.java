package kd.bd.sbd.formplugin;

import java.util.EventObject;

import kd.bd.sbd.enums.ErrorType;
import kd.bd.sbd.errorcode.SbdBaseErrorCode;
import kd.bd.sbd.errorcode.ScmErrorCodeUtils;
import kd.bd.sbd.utils.StringUtils;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;

/**
 * 库位信息编辑页面插件
 *
 */
public class LocationEditPlugin extends AbstractBasePlugIn {

    /**
     * Page cache key of the warehouse id, so it is kept per form: a new location of the same form
     * opened without a warehouseid parameter reuses the last passed or saved one.
     */
    private static final String WAREHOUSEID = "warehouseid";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String whidStr = getView().getFormShowParameter().getCustomParam("warehouseid");
        if(!StringUtils.isEmpty(whidStr)) {
            getPageCache().put(WAREHOUSEID, whidStr);
        }
        Long warehouseid = StringUtils.stringToLong(getPageCache().get(WAREHOUSEID));

        // With no usable id the message is shown and the warehouse field stays empty.
        if(warehouseid == null || warehouseid <= 0){
            ScmErrorCodeUtils errorCodeUtils = new ScmErrorCodeUtils();
            errorCodeUtils.showMessge(this.getView(), new SbdBaseErrorCode().getErrorInfo(ErrorType.MSG_NewLoc_NotChooseWH));
            return;
        }
        getModel().setValue("warehouse", warehouseid); // 更新仓库字段
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        if ("save".equals(e.getOperateKey()) && e.getOperationResult().isSuccess()) {
            //保存成功，保存最新的仓库信息
            DynamicObject whDO = (DynamicObject) getModel().getValue("warehouse");
            if (whDO != null) {
                // Remembering the saved warehouse lets the next new location default to it.
                getPageCache().put(WAREHOUSEID, String.valueOf(whDO.get("id")));
            }
        }
    }
}
