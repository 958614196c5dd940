/*
 * Pairs each source document type of a payment or collection plan with a stored code and a short
 * Chinese label.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 付款/收款计划来源单据类型（payplansource / sourcebilltype）
 */
public enum PayPlanSourceEnum {
    /**
     * 合同
     */
    CONTRACT("contract", "合同"),
    /**
     * 合同修订
     */
    REVISE("revise", "修订"),
    /**
     * 合同变更
     */
    MODIFY("modify", "变更"),
    /**
     * 补充协议
     */
    ADDITION("addition", "补充协议"),
    /**
     * 索赔
     */
    CLAIM("claim", "索赔"),
    /**
     * 履约记录
     */
    PERFORM("perform", "履约");

    private final String value;

    /**
     * Short label returned by getName, kept separate from the stored code that getValue returns.
     */
    private final String name;

    PayPlanSourceEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
