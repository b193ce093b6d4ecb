/*
 * Holds the one kit shipping and return mode option, stored as code "1", which getValue returns.
 */
package kd.bd.sbd.enums;

/**
 * 套件出入库方式：物料销售信息 kittransfermodel（出库）、kitreturnmodel（退货）的下拉项。
 */
public enum KitTransferModelEnum {
    /** 按套件 */
    KIT("1");

    private final String value;

    KitTransferModelEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
