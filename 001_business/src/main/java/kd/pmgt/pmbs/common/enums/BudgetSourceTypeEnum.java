package kd.pmgt.pmbs.common.enums;

/**
 * 预算类型（sourcetype / budgettype / tbudgettype / ybudgettype）
 */
public enum BudgetSourceTypeEnum {
    /**
     * 收入预算
     */
    IN("IN"),
    /**
     * 支出预算
     */
    OUT("OUT"),
    /**
     * 总预算
     */
    TOTAL("TOTAL");

    private final String value;

    BudgetSourceTypeEnum(String value) {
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
