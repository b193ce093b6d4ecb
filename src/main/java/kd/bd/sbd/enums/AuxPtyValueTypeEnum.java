/*
 * Maps each auxiliary property value type to the code stored in valuetype; getValue returns it,
 * e.g. BASEDATA gives "1".
 */
package kd.bd.sbd.enums;

/**
 * 辅助属性的值类型：辅助属性 valuetype 下拉项，决定辅助属性值从哪里取。
 */
public enum AuxPtyValueTypeEnum {
    /** 基础资料 */
    BASEDATA("1"),
    /** 辅助资料 */
    ASSISTDATA("2"),
    /** 手工录入 */
    BYHANDINPUT("3");

    private final String value;

    AuxPtyValueTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
