/*
 * Pairs the constant with its stored text; getValue returns it, so NEW gives "new".
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 资金来源类型（funsource.type）
 */
public enum BillTypeEnum {
    /**
     * 新增
     */
    NEW("new");

    private final String value;

    BillTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
