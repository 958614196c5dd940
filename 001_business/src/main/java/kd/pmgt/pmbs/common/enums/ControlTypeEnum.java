/*
 * Holds the two stored codes for whether a budget control point is set per project or per
 * organization.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 预算管控点控制方式（pmco_budgetcontrol.controltype）
 */
public enum ControlTypeEnum {
    /**
     * 项目
     */
    PROJECT("project"),
    /**
     * 组织
     */
    ORG("org");

    private final String value;

    ControlTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
