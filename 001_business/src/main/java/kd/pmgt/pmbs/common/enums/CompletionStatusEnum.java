/*
 * Pairs each completion status with its lowercase stored text; getValue returns it, so
 * OVERDUECOMPLETE gives "overduecomplete".
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 任务完成状态（pmpt_task.completionstatus）
 */
public enum CompletionStatusEnum {
    /**
     * 按时完成
     */
    ONTIMECOMPLETE("ontimecomplete"),
    /**
     * 逾期完成
     */
    OVERDUECOMPLETE("overduecomplete");

    private final String value;

    CompletionStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
