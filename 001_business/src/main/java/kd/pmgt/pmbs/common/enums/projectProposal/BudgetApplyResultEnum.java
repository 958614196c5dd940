/*
 * Holds only the passed result of a budget application, stored as the code "pass".
 */
package kd.pmgt.pmbs.common.enums.projectProposal;

/**
 * 预算申请结果（budgetapplyresult）
 */
public enum BudgetApplyResultEnum {
    /**
     * 通过
     */
    PASS("pass");

    private final String value;

    BudgetApplyResultEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
