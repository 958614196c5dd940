/*
 * Maps yes and no to the strings "1" and "0", as stored in yes/no fields.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 是否（1 / 0）
 */
public enum DefaultEnum {
    /**
     * 是
     */
    YES("1"),
    /**
     * 否
     */
    NO("0");

    private final String value;

    DefaultEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
