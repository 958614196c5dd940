/*
 * Holds the single stored code for the special-declaration document type of an investment plan.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 投资计划单据类型（docuimenttype）
 */
public enum DocuimentTypeEnum {
    /**
     * 专项申报
     */
    SPEDECLARE("spedeclare");

    private final String value;

    DocuimentTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
