/*
 * Pairs each confirm type's stored code with a localized caption. getName loads the caption from
 * the bd-sbd-formplugin resources by its resource id. getConfirmTypeEnumByValue maps a stored code
 * back to its constant.
 */
package kd.bd.sbd.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 对账方式（确认类型）：条件分录和条件账期详情的 confirmtype 下拉项。
 */
public enum ConfirmTypeEnum {
    /** 交易日 */
    TRANSACTIONDAY("A", "交易日", "ConfirmTypeEnum_0"),
    /** 交易日后顺延：odmonth、odday */
    SOMEDAYSLATER("B", "交易日后顺延", "ConfirmTypeEnum_1"),
    /** 月结：monsettlementday、monodmonth、monodday */
    MONTHLYSTATEMENT("C", "月结", "ConfirmTypeEnum_2");

    private final String value;
    private final String name;
    private final String resourceId;

    ConfirmTypeEnum(String value, String name, String resourceId) {
        this.value = value;
        this.name = name;
        this.resourceId = resourceId;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return ResManager.loadKDString(name, resourceId, "bd-sbd-formplugin");
    }

    /** 按下拉值取枚举，没有时为 null。 */
    public static ConfirmTypeEnum getConfirmTypeEnumByValue(String value) {
        // The three constants are scanned in order and equals is called on the constant's value,
        // so a null code matches none and gives null.
        for (ConfirmTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
