/*
 * Holds the audited data status with its stored code "C", which getValue returns.
 */
package kd.bd.sbd.enums;

/**
 * 数据状态：基础资料的 status 下拉项。
 */
public enum StatusEnum {
    /** 已审核 */
    AUDIT("C");

    private final String value;

    StatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
