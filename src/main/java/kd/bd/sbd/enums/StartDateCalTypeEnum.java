/*
 * Gives both ways of deriving a start date from the end date their stored codes, "1" and "2",
 * which getValue returns.
 */
package kd.bd.sbd.enums;

/**
 * 起始日期计算方式：物料库存信息的 startdatecaltype 下拉项。
 */
public enum StartDateCalTypeEnum {
    /** 到期日-保质期 */
    ENDDATEMINUSSHELFLIFE("1"),
    /** 到期日-保质期+1天 */
    ENDDATEMINUSSHELFLIFEADDONE("2");

    private final String value;

    StartDateCalTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
