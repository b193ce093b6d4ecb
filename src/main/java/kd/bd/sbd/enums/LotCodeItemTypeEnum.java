package kd.bd.sbd.enums;

/**
 * 批号编码项的属性类型：批号编码项 type 与批号规则分录中 lotprop.type 的下拉项。
 */
public enum LotCodeItemTypeEnum {
    /** 文本：单据上的文本字段 */
    TXT("A"),
    /** 日期：单据上的日期字段，按格式输出 */
    DATE("B"),
    /** 序号：单据分录的行号 */
    SEQ("C"),
    /** 常量：规则行的设定值 */
    CONST("D"),
    /** 流水号：从设定值起按步长递增 */
    SERIALNUM("E");

    private final String value;

    LotCodeItemTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The type of a stored value, or null. */
    public static LotCodeItemTypeEnum getLotCodeItemTypeEnumByValue(String value) {
        for (LotCodeItemTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
