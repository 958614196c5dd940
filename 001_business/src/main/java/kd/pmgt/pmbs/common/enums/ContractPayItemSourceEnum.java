/*
 * Maps each payment-list source to its stored code string, which is fixed at construction and
 * returned by getValue.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 付款清单来源（pmbs_contractpayitem.source）
 */
public enum ContractPayItemSourceEnum {
    /**
     * 付款计划
     */
    PAYPLAN("payplan"),
    /**
     * 履约事项
     */
    PERFORMANCEISSUE("performanceissue"),
    /**
     * 索赔
     */
    CLAIM("claim");

    private final String value;

    ContractPayItemSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
