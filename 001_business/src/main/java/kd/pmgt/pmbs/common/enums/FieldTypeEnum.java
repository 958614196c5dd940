/*
 * Holds the single stored field type code, the one for assistant-data fields.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 字段类型（fieldtype）
 */
public enum FieldTypeEnum {
    /**
     * 辅助资料
     */
    ASSISTDATATYPE("assistdatatype");

    private final String value;

    FieldTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
