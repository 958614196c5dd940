/*
 * Pairs the control mode with its stored text; getValue returns it, so NOTCONTROL gives
 * "notcontrol".
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 合同金额控制方式（ammountcontrolapply / ammountcontrolsettle）
 */
public enum ContractControlEnum {
    /**
     * 不控制
     */
    NOTCONTROL("notcontrol");

    private final String value;

    ContractControlEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
