/*
 * Maps each shelf-life calculation direction to the code stored in caldirection, "0" to "3";
 * getValue returns it, e.g. CALBOTH gives "3".
 */
package kd.bd.sbd.enums;

/**
 * 保质期计算方向：物料库存信息的 caldirection 下拉项。
 */
public enum CalDirectionEnum {
    /** 不计算 */
    CALNONE("0"),
    /** 计算到期日 */
    CALENDDATE("1"),
    /** 计算起始日期 */
    CALSTARTDATE("2"),
    /** 双向计算 */
    CALBOTH("3");

    private final String value;

    CalDirectionEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
