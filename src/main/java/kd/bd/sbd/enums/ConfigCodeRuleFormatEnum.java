package kd.bd.sbd.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 配置码规则格式：大写、正常、小写。value is kept in the rule row's formatvalue; "A" upper-cases
 * and "C" lower-cases the row's set value, "B" keeps it as entered.
 */
public enum ConfigCodeRuleFormatEnum {
    UPPER("A", "大写", "ConfigCodeRuleFormatEnum_0"),
    NORMAL("B", "正常", "ConfigCodeRuleFormatEnum_1"),
    LOWER("C", "小写", "ConfigCodeRuleFormatEnum_2");

    private final String value;
    private final String name;
    private final String resourceId;

    ConfigCodeRuleFormatEnum(String value, String name, String resourceId) {
        this.value = value;
        this.name = name;
        this.resourceId = resourceId;
    }

    public String getName() {
        return ResManager.loadKDString(name, resourceId, "bd-sbd-common");
    }

    public String getValue() {
        return value;
    }
}
