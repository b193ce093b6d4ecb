package kd.bd.sbd.enums;

/**
 * 提示信息的类别，由 SbdBaseErrorCode 转为错误码和提示文字。
 */
public enum ErrorType {
    /** 新增库位前未选择仓库 */
    MSG_NewLoc_NotChooseWH,
    /** 未选择物料 */
    MSG_NoMaterial
}
