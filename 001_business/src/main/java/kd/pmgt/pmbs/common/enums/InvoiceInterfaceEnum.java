/*
 * Holds one invoice interface parameter code, read through getValue like the other enums here.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 发票接口（pmct 系统参数）
 */
public enum InvoiceInterfaceEnum {
    /**
     * AWS；其他值为发票云
     */
    AWS("aws");

    private final String value;

    InvoiceInterfaceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
