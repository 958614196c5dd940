package kd.pmgt.pmbs.common.enums;

/**
 * 付款/收款频次（payfeq / collectfeq）
 */
public enum ContractPayFeqEnum {
    /**
     * 一次性
     */
    ONCE("once", "一次性"),
    /**
     * 按月
     */
    MONTH("month", "按月"),
    /**
     * 按季
     */
    QUARTER("quarter", "按季"),
    /**
     * 按年
     */
    YEAR("year", "按年");

    private final String value;

    private final String name;

    ContractPayFeqEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the constant whose value equals the given value, or null when none does (null included).
     */
    public static ContractPayFeqEnum getEnumByValue(String value) {
        for (ContractPayFeqEnum item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }
}
