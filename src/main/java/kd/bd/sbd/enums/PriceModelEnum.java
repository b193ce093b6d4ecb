/*
 * Holds the one pricing mode, parent-item pricing, with its stored code "1".
 */
package kd.bd.sbd.enums;

/**
 * 定价模式：物料销售信息 pricemodel 的下拉项。
 */
public enum PriceModelEnum {
    /** 母件定价 */
    PARENT("1");

    private final String value;

    PriceModelEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
