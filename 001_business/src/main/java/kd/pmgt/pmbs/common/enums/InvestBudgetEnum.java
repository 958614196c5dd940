/*
 * Holds the reminder-control code shared by the three investment amount control fields; it is the
 * only constant defined.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 投资金额控制方式（proposalctrlapplyamt / applyctrlapprovalamt / budgetauditctrldrawupamt）
 */
public enum InvestBudgetEnum {
    /**
     * 提醒控制
     */
    REMINDER_CONTROL("remindercontrol");

    private final String value;

    InvestBudgetEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
