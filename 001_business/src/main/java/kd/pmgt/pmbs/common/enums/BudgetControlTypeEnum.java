package kd.pmgt.pmbs.common.enums;

/**
 * 预算控制类型（pmas_budgetexerecord.controltype）
 */
public enum BudgetControlTypeEnum {
    /**
     * 预占
     */
    TAKEOPERATION("takeoperation"),
    /**
     * 执行
     */
    EXECOPERATION("execoperation");

    private final String value;

    BudgetControlTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the stored value, because callers put the constant itself into a DynamicObject
     * field (set(key, enum)) and read it back with getString.
     */
    @Override
    public String toString() {
        return value;
    }
}
