/*
 * Holds one node setting source constant, whose getValue gives the stored task entity identifier.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 节点设置来源（nodesettingsource），值为来源实体的标识
 */
public enum NodeSettingSourceEnum {
    /**
     * 任务
     */
    PMBS_TASK("pmpt_task");

    private final String value;

    NodeSettingSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
