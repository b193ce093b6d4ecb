/*
 * Pairs each letter-case format with its stored code and a localized display name. getValue gives
 * the stored letter, and getName loads the caption from the bd-sbd-formplugin resources.
 */
package kd.bd.sbd.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 批号规则行的格式（大小写）：批号格式选择窗口逐行列出，选中的 value 存入 formatvalue。
 */
public enum LotCodeFormatEnum {
    /** 大写 */
    UPPER("A"),
    /** 原样 */
    NORMAL("B"),
    /** 小写 */
    LOWER("C");

    private final String value;

    LotCodeFormatEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        switch (this) {
            case UPPER:
                return ResManager.loadKDString("大写", "LotCodeFormatEnum_0", "bd-sbd-formplugin");
            case LOWER:
                return ResManager.loadKDString("小写", "LotCodeFormatEnum_2", "bd-sbd-formplugin");
            // NORMAL reaches this default branch, so any constant without its own case shows the
            // as-is caption.
            default:
                return ResManager.loadKDString("原样", "LotCodeFormatEnum_1", "bd-sbd-formplugin");
        }
    }
}
