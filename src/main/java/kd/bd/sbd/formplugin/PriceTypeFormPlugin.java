/*
 * Stops the form from closing while its data model has unsaved changes. The close is cancelled,
 * and a confirm box asks whether to leave without saving. Its reply comes back in confirmCallBack
 * under the id "close", and only a Yes answer closes the form.
 */
package kd.bd.sbd.formplugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.DirtyManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.permission.formplugin.util.PermFormCommonUtil;

public class PriceTypeFormPlugin extends AbstractFormPlugin {

    @Override
    public void beforeClosed(BeforeClosedEvent e){
        DirtyManager manager = new DirtyManager((AbstractFormDataModel)getModel());
        boolean dirty = manager.isDirty();
        if(dirty){
            // The close is cancelled first so the form stays open while the user decides.
            e.setCancel(true);
            // The id "close" must match the case handled in confirmCallBack.
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("close", this);
            Map<Integer, String> btnNameMaps = new HashMap<>();
            // The Cancel button is relabelled to return and save, and the Yes button to exit
            // directly.
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回保存", "PriceTypeFormPlugin_0", "bd-sbd-formplugin",new Object[] {}));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "PriceTypeFormPlugin_1", "bd-sbd-formplugin",new Object[] {}));

            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            this.getView().showConfirm(ResManager.loadKDString("检测到您有更改内容，" +
                    "是否不保存直接退出？ 若不保存，将丢失这些更改", "PriceTypeFormPlugin_2", "bd-sbd-formplugin",new Object[] {}),
                    "", options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent mbce){
        String callBackId = mbce.getCallBackId();
        switch(callBackId){
            case "close":
                // Any other answer leaves the form open with its changes kept.
                if(mbce.getResult() == MessageBoxResult.Yes){
                    // 关闭页面
                    PermFormCommonUtil.closeClientForm(this.getView());
                }
                break;
            default:
                break;
        }
    }
}
