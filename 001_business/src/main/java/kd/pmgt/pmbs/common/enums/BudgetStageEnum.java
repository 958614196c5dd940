/*
 * Each constant's value equals its own name, so getValue and name() return the same text, such as
 * "PREINSTALL_4".
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 预算编制阶段（预置 pmbs_budgetstage 的编码）
 */
public enum BudgetStageEnum {
    /**
     * 估算
     */
    PREINSTALL_2("PREINSTALL_2"),
    /**
     * 预算
     */
    PREINSTALL_4("PREINSTALL_4");

    private final String value;

    BudgetStageEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
