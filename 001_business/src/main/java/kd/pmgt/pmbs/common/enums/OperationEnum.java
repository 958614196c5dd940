/*
 * Holds the operation keys for save, submit, unsubmit and audit; getValue gives the lower-case key
 * string for each.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 操作标识
 */
public enum OperationEnum {
    /**
     * 保存
     */
    SAVE("save"),
    /**
     * 提交
     */
    SUBMIT("submit"),
    /**
     * 撤销
     */
    UNSUBMIT("unsubmit"),
    /**
     * 审核
     */
    AUDIT("audit");

    private final String value;

    OperationEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
