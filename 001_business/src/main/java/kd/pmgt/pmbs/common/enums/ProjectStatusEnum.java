/*
 * Ties the approved and rejected project statuses to their preset codes and internal ids, each
 * held as a string.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 项目状态（预置项目状态的编码和内码）
 */
public enum ProjectStatusEnum {
    /**
     * 项目审批通过
     */
    APPROVAL_SUCC("APPROVAL_SUCC", "696208189016036351"),
    /**
     * 项目审批不通过
     */
    APPROVAL_FAIL("APPROVAL_FAIL", "696208189016036352");

    private final String value;

    /**
     * Internal id kept as a string; getId returns it unchanged.
     */
    private final String id;

    ProjectStatusEnum(String value, String id) {
        this.value = value;
        this.id = id;
    }

    /**
     * 编码
     */
    public String getValue() {
        return value;
    }

    /**
     * 内码，callers parse it with Long.valueOf.
     */
    public String getId() {
        return id;
    }
}
