/*
 * Pairs the adjustment type with its stored text; getValue returns it, so CLOSE gives "close".
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 预算调剂类型（作为 restoreData 传给预算调剂接口）
 */
public enum BudgetCtrlEnum {
    /**
     * 关闭
     */
    CLOSE("close");

    private final String value;

    BudgetCtrlEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
