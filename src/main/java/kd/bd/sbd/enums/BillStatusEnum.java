/*
 * Maps the draft status to the code stored in status; getValue gives "A".
 */
package kd.bd.sbd.enums;

/**
 * 单据状态：单据的 status 下拉项。
 */
public enum BillStatusEnum {
    /** 暂存 */
    SAVE("A");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
