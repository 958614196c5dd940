/*
 * Pairs each payment or collection type with a stored code and a Chinese display label; getValue
 * gives the code and getName gives the label.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 付款/收款类型（paytype / collecttype）
 */
public enum ContractPayTypeEnum {
    /**
     * 合同付款
     */
    CONTRACT_PAY("contractpay", "合同付款"),
    /**
     * 合同收款
     */
    CONTRACT_COLLECT("contractcollect", "合同收款"),
    /**
     * 索赔款
     */
    CLAIM_PAYMENT("claimpayment", "索赔款"),
    /**
     * 履约款
     */
    PERFORM_PAYMENT("performpayment", "履约款"),
    /**
     * 预付款
     */
    PREPAYMENT("prepayment", "预付款"),
    /**
     * 预收款
     */
    PRECOLLECTMENT("precollectment", "预收款");

    private final String value;

    /**
     * Display label; unlike value, it is not the code stored in paytype or collecttype.
     */
    private final String name;

    ContractPayTypeEnum(String value, String name) {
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
