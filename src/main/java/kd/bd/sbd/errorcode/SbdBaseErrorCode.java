/*
 * Turns a message category into an ErrorCode whose code is the constant's name and whose text is a
 * localized message.
 */
package kd.bd.sbd.errorcode;

import kd.bd.sbd.enums.ErrorType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

/**
 * 供应链基础资料的错误码：提示类别对应的错误码和提示文字。
 */
public class SbdBaseErrorCode {

    public ErrorCode getErrorInfo(ErrorType errorType) {
        // The switch expression must cover every ErrorType constant, so a new constant without a
        // case stops compilation.
        String message = switch (errorType) {
            case MSG_NewLoc_NotChooseWH ->
                ResManager.loadKDString("请先选择仓库，再新增库位。", "SbdBaseErrorCode_0", "bd-sbd-formplugin");
            case MSG_NoMaterial -> ResManager.loadKDString("未选择物料。", "SbdBaseErrorCode_1", "bd-sbd-formplugin");
        };
        return new ErrorCode(errorType.name(), message);
    }
}
