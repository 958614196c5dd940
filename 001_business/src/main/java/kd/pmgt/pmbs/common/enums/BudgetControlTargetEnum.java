package kd.pmgt.pmbs.common.enums;

/**
 * 预算控制目标（pmbs_structofbill.controltarget / pmas_budgetexerecord.optype）
 */
public enum BudgetControlTargetEnum {
    /**
     * 预算占用
     */
    BUDGETOCCUPY("budgetoccupy"),
    /**
     * 预算使用
     */
    BUDGETUSE("budgetuse"),
    /**
     * 预算占用并使用
     */
    BUDGETOCCUPYANDUSE("budgetoccupyanduse");

    private final String value;

    BudgetControlTargetEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the constant whose value equals the given value, ignoring case, or null when none
     * does (null included).
     */
    public static BudgetControlTargetEnum getEnumByValue(String value) {
        for (BudgetControlTargetEnum item : values()) {
            if (item.value.equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }
}
