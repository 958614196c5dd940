/*
 * Gives the four completion warning states, from not finished through overdue and still
 * unfinished, each mapped to the lower-case code that getValue returns.
 */
package kd.pmgt.pmbs.common.enums.supervision;

/**
 * 完成状态预警灯
 */
public enum FinishStatusWarningEnum {
    /**
     * 未完成（灰灯）
     */
    NOTFINISH("notfinish"),
    /**
     * 按时完成（绿灯）
     */
    ONTIMEFINISH("ontimefinish"),
    /**
     * 逾期完成（黄灯）
     */
    OVERDUEFINISH("overduefinish"),
    /**
     * 逾期未完成（红灯）
     */
    OVERDUENOTFINISH("overduenotfinish");

    private final String value;

    FinishStatusWarningEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
