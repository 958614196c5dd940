/*
 * Holds only the cancelled invoice status, whose stored code is the string "2".
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 发票状态（invoicestatus），与接口返回的发票状态同值
 */
public enum InvoiceStatusEnum {
    /**
     * 已作废
     */
    CANCEL_2("2");

    private final String value;

    InvoiceStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
