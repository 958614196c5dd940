/*
 * Holds the single strict-control code for how the overall budget limits the annual budget.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 总预算控制年度预算方式（overallctrlyear）
 */
public enum OverallCtrlYearEnums {
    /**
     * 严格控制（默认）
     */
    STRICT_CTRL("strictctrl");

    private final String value;

    OverallCtrlYearEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
