/*
 * Maps the three ways a dimension value is taken, source field, formula or constant, to the stored
 * codes "1" to "3".
 */
package kd.pmgt.pmbs.common.enums.budgetreg;

/**
 * 维度取值标识（pmbs_bgcontrolbizreg.identify）
 */
public enum IdentifyValueEnum {
    /**
     * 来源单据字段
     */
    SOURCEBILLFIELD("1"),
    /**
     * 公式
     */
    FORMULA("2"),
    /**
     * 常量
     */
    CONSTANT("3");

    private final String value;

    IdentifyValueEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
