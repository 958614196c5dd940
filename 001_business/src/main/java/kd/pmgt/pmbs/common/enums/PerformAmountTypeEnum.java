/*
 * Lists the seven stored codes for the amount a performance record refers to: contract,
 * settlement, payment or collection requests and actuals, and other.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 履约金额类型（performamttype）
 */
public enum PerformAmountTypeEnum {
    /**
     * 合同
     */
    CONTRACT("contract"),
    /**
     * 结算
     */
    SETTLE("settle"),
    /**
     * 付款申请
     */
    PAY("pay"),
    /**
     * 实际付款
     */
    ACTUAL_PAY("actualpay"),
    /**
     * 收款申请
     */
    INCOME("income"),
    /**
     * 实际收款
     */
    ACTUAL_INCOME("actualincome"),
    /**
     * 其他
     */
    OTHER("other");

    private final String value;

    PerformAmountTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
