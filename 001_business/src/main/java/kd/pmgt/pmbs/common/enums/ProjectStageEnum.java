/*
 * Ties each preset project stage to both its code and its internal id, so a stage record can be
 * matched by either one.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 项目阶段（预置 pmbs_projectstage 的编码和内码）
 */
public enum ProjectStageEnum {
    /**
     * 项目建议书阶段
     */
    PROPOSALSTAGE_S("PROPOSALSTAGE_S", "841049277089613824"),
    /**
     * 可行性研究阶段
     */
    FEASIBILITYSTUDYSTAGE_S("FEASIBILITYSTUDYSTAGE_S", "841049277089613825"),
    /**
     * 实施阶段
     */
    IMPLEMENTATIONSTAGE_S("IMPLEMENTATIONSTAGE_S", "841049277089613826");

    private final String value;

    /**
     * Internal id held as a decimal string rather than as a number.
     */
    private final String id;

    ProjectStageEnum(String value, String id) {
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
