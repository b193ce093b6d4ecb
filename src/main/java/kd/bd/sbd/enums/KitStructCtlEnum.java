/*
 * Holds the one kit-structure control option, stored as code "1", which getValue returns.
 */
package kd.bd.sbd.enums;

/**
 * 套件结构控制：物料销售信息 kitstructctl 的下拉项。
 */
public enum KitStructCtlEnum {
    /** 不可调整 */
    NONADJ("1");

    private final String value;

    KitStructCtlEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
