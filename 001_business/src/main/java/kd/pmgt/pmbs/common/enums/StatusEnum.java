package kd.pmgt.pmbs.common.enums;

/**
 * 单据状态（billstatus / status）
 */
public enum StatusEnum {
    /**
     * 暂存
     */
    TEMPSAVE("A", "暂存"),
    /**
     * 已提交
     */
    UNCHECKED("B", "已提交"),
    /**
     * 已审核
     */
    CHECKED("C", "已审核");

    private final String value;

    private final String name;

    StatusEnum(String value, String name) {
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
     * Returns the constant whose value equals value.toString(), or null when value is null or
     * matches none.
     */
    public static StatusEnum getEnumByValue(Object value) {
        if (value == null) {
            return null;
        }
        String strValue = value.toString();
        for (StatusEnum item : values()) {
            if (item.value.equals(strValue)) {
                return item;
            }
        }
        return null;
    }
}
