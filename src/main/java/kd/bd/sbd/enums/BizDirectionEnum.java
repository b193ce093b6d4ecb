/*
 * Holds the reverse direction code stored in bizdirection; getValue gives "2".
 */
package kd.bd.sbd.enums;

/**
 * 业务方向：收发类别的 bizdirection 下拉项。
 */
public enum BizDirectionEnum {
    /** 反向 */
    REVERSE("2");

    private final String value;

    BizDirectionEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
