package kd.bd.sbd.enums;

/**
 * 业务组类型：业务组的 operatorgrouptype 下拉项，与列表参数 biztype 的编码一一对应。
 */
public enum OperatorGrpTypeEnum {
    /** 采购组 */
    PURCHASEGRP("CGZ"),
    /** 销售组 */
    SALEGRP("XSZ"),
    /** 计划组 */
    PLANGRP("JHZ"),
    /** 质检组 */
    QUALITYGRP("ZJZ");

    private final String value;

    OperatorGrpTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
