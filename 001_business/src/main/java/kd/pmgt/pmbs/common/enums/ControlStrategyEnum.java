/*
 * Holds the two stored codes for budget control scope, self only or self plus subordinates, read
 * through getValue.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 预算管控点控制明细（pmco_budgetcontrol.controlstrategy）
 */
public enum ControlStrategyEnum {
    /**
     * 本级
     */
    SELF("self"),
    /**
     * 本级及下级
     */
    SELFANDSUB("selfandsub");

    private final String value;

    ControlStrategyEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
