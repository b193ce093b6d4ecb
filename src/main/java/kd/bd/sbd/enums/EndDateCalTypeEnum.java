/*
 * Gives each way of computing an end date the code the field stores, and getValue returns that
 * code, e.g. "3".
 */
package kd.bd.sbd.enums;

/**
 * 到期日计算方案：物料库存信息的 calculationforenddate 下拉项。
 */
public enum EndDateCalTypeEnum {
    /** 起始日期+保质期 */
    STARTDATEADDSHELFLIFE("1"),
    /** 起始日期+保质期-1天 */
    STARTDATEADDSHELFLIFEMINUSONE("2"),
    /** 起始日期+最长存放天数 */
    STARTDATEADDLASTDAY("3");

    private final String value;

    EndDateCalTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
