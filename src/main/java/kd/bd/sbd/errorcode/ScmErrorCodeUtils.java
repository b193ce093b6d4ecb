/*
 * Shows an ErrorCode's message text, not its code, as a tip notification on a form view.
 */
package kd.bd.sbd.errorcode;

import kd.bos.exception.ErrorCode;
import kd.bos.form.IFormView;

/**
 * 在界面上提示错误码的文字。
 */
public class ScmErrorCodeUtils {

    public void showMessge(IFormView view, ErrorCode errorCode) {
        view.showTipNotification(errorCode.getMessage());
    }
}
