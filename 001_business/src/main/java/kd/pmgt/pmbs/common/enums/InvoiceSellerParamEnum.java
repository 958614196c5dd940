/*
 * Gives the three stored levels of invoice seller checking: strict, reminder only, and none, each
 * read through getValue.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 发票销方校验参数
 */
public enum InvoiceSellerParamEnum {
    /**
     * 严格控制
     */
    STRICTCTRL("strictctrl"),
    /**
     * 提醒控制
     */
    REMINDCTRL("remindctrl"),
    /**
     * 不控制
     */
    UNCTRL("unctrl");

    private final String value;

    InvoiceSellerParamEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
