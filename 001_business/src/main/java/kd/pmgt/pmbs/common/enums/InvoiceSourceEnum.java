/*
 * Holds the interface source code "04"; it is the only invoice source constant defined here.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 发票来源（pmct_ininvoice.source）
 */
public enum InvoiceSourceEnum {
    /**
     * 接口
     */
    SOURCE_04("04");

    private final String value;

    InvoiceSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
