/*
 * Holds the sales-unit code stored in controlunit; getValue gives "1".
 */
package kd.bd.sbd.enums;

/**
 * 控制数量单位：物料销售信息 controlunit 的下拉项。
 */
public enum ControlUnitEnum {
    /** 销售单位 */
    SALESUNIT("1");

    private final String value;

    ControlUnitEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
