package kd.pmgt.pmbs.common.enums;

/**
 * 管控策略（ctrlstrategy）
 */
public enum CtrlStrategyEnum {
    /**
     * 弱控制
     */
    WEAK("weak", "弱控制"),
    /**
     * 强控制
     */
    STRONG("strong", "强控制");

    private final String value;

    private final String name;

    CtrlStrategyEnum(String value, String name) {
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
    public static CtrlStrategyEnum getEnumByValue(String value) {
        for (CtrlStrategyEnum item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }
}
