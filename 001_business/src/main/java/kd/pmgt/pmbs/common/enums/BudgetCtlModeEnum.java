/*
 * Pairs each control mode with its stored code: NOTCONTROL gives "0" and CONTROLANDADJUST gives
 * "2" from getValue.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 投资预算控制模式（budgetcontrolmode / pmas_pro_approval.splittype）
 */
public enum BudgetCtlModeEnum {
    /**
     * 不控制
     */
    NOTCONTROL("0"),
    /**
     * 控制并调整
     */
    CONTROLANDADJUST("2");

    private final String value;

    BudgetCtlModeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
