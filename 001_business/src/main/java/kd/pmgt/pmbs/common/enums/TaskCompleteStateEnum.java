package kd.pmgt.pmbs.common.enums;

/**
 * 任务完成状态（taskcompletestatus）
 */
public enum TaskCompleteStateEnum {
    /**
     * 已完成
     */
    COMPLETE("complete", "已完成"),
    /**
     * 未完成
     */
    INCOMPLETE("incomplete", "未完成");

    private final String value;

    private final String name;

    TaskCompleteStateEnum(String value, String name) {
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
    public static TaskCompleteStateEnum getEnumByValue(String value) {
        for (TaskCompleteStateEnum item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }
}
