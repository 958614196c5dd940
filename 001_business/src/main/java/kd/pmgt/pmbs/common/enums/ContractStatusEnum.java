/*
 * Lists the preset contract status codes; each constant's value equals its own name, so getValue()
 * and name() agree for every constant.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 合同状态（预置 pmct_contractstatus 的编码）
 */
public enum ContractStatusEnum {
    /**
     * 草稿
     */
    INDRAFT("INDRAFT"),
    /**
     * 审核中
     */
    INAUDIT("INAUDIT"),
    /**
     * 已审批
     */
    APPROVED("APPROVED"),
    /**
     * 已关闭
     */
    CLOSED("CLOSED");

    private final String value;

    ContractStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
