package kd.bd.sbd.enums;

/**
 * 批号规则行的使用方式：attusingmode 的下拉项。
 */
public enum UseModeEnum {
    /** 截取：按长度截取，不足时按追加字符补齐 */
    CUT("A"),
    /** 完整：使用完整的值 */
    TOTAL("B");

    private final String value;

    UseModeEnum(String value) {
        this.value = value;
    }

    /** The use mode of a stored value, or null. */
    public static UseModeEnum getUseModeEnumEnumByValue(String value) {
        for (UseModeEnum mode : values()) {
            if (mode.value.equals(value)) {
                return mode;
            }
        }
        return null;
    }
}
