package kd.pmgt.pmbs.common.enums;

/**
 * 项目预算控制方式（probudgetctrl）
 */
public enum ProBudgetCtrlEnums {
    /**
     * 按总预算控制
     */
    CTRL_OVERALLBUDGET("overallbudget"),
    /**
     * 按年度预算控制
     */
    CTRL_YEARBUDGET("yearbudget"),
    /**
     * 按累计年度预算控制（默认）
     */
    CTRL_SUMYEARBUDGET("sumyearbudget");

    private final String value;

    ProBudgetCtrlEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the constant whose value equals the given value, ignoring case. A blank or unknown
     * value gives the default CTRL_SUMYEARBUDGET, because callers use the result without a null
     * check.
     */
    public static ProBudgetCtrlEnums getEnumByValue(String value) {
        for (ProBudgetCtrlEnums item : values()) {
            if (item.value.equalsIgnoreCase(value)) {
                return item;
            }
        }
        return CTRL_SUMYEARBUDGET;
    }
}
