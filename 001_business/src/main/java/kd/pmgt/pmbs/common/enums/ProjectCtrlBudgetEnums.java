/*
 * Holds the single stored code for strict project budget control, read through getValue.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 项目控制预算方式（projectctrlbudget）
 */
public enum ProjectCtrlBudgetEnums {
    /**
     * 严格控制（默认）
     */
    STRICT_CTRL("strictctrl");

    private final String value;

    ProjectCtrlBudgetEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
