/*
 * Holds two preset major type codes, for feasibility study and construction; each value equals its
 * constant name and ends in "_S".
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 系统专业类型（pmpt_majortype 编码为 项目分类编码_值）
 */
public enum MajorTypeEnum {
    /**
     * 可行性研究
     */
    FEASIBILITYSTUDY_S("FEASIBILITYSTUDY_S"),
    /**
     * 建设实施
     */
    CONSTRUCTIONAPPLICATION_S("CONSTRUCTIONAPPLICATION_S");

    private final String value;

    MajorTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
