/*
 * Holds error, success and warning as Chinese labels only; getName returns the label, and there is
 * no separate code.
 */
package kd.pmgt.pmbs.common.enums.dataupgrade;

/**
 * 数据升级结果类型（升级结果 Excel 的类型列）
 */
public enum UpgradeTypeEnum {
    /**
     * 错误
     */
    ERROR("错误"),
    /**
     * 成功
     */
    SUCCESS("成功"),
    /**
     * 警告
     */
    WARNING("警告");

    private final String name;

    UpgradeTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
