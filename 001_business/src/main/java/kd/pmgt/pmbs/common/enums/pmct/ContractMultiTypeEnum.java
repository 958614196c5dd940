/*
 * Holds the single separate-payment code for multi-party settlement, read through getValue.
 */
package kd.pmgt.pmbs.common.enums.pmct;

/**
 * 多方结算付款方式（multipaytype）
 */
public enum ContractMultiTypeEnum {
    /**
     * 独立付款
     */
    SEPARATEPAY("separatepay");

    private final String value;

    ContractMultiTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
