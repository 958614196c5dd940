/*
 * Holds only the enabled state, stored as the string "1" in the enable field.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 使用状态（enable）
 */
public enum EnableEnum {
    /**
     * 可用
     */
    ENABLE("1");

    private final String value;

    EnableEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
