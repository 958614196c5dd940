/*
 * Maps income and expense directions to the stored codes "in" and "out", read through getValue.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 收支方向（paydirection）
 */
public enum PayDirectionEnum {
    /**
     * 收入
     */
    IN("in"),
    /**
     * 支出
     */
    OUT("out");

    private final String value;

    PayDirectionEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
