/*
 * Maps enabled and disabled to the codes stored in enable: ENABLE gives "1", DISABLE gives "0".
 */
package kd.bd.sbd.enums;

/**
 * 使用状态：基础资料的 enable 下拉项。
 */
public enum EnableStatusEnum {
    /** 可用 */
    ENABLE("1"),
    /** 禁用 */
    DISABLE("0");

    private final String value;

    EnableStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
