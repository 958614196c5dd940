/*
 * Holds only the not-yet-verified identification type code for supervision completion, read
 * through getValue.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 督办完成认定类型（identificationtype）
 */
public enum SupervisionIdentTypeEnum {
    /**
     * 未核定
     */
    UNAUDIT("unaudit");

    private final String value;

    SupervisionIdentTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
