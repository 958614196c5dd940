package kd.pmgt.pmbs.common.enums.budgetreg;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制单据注册的维度和操作类型（pmbs_bgcontrolbizreg.type / pmas_budgetexerecord.opaction）
 */
public enum BillFieldTypeEnum {
    /**
     * 项目
     */
    PROJECT("project", "项目", BillFieldTypeEnum.TYPE_FIELD, true),
    /**
     * 预算类型
     */
    BUDGETTYPE("budgettype", "预算类型", BillFieldTypeEnum.TYPE_FIELD, true),
    /**
     * 预算项
     */
    BUDGET("budget", "预算项", BillFieldTypeEnum.TYPE_FIELD, false),
    /**
     * 期间
     */
    PERIOD("period", "期间", BillFieldTypeEnum.TYPE_FIELD, false),
    /**
     * 币别
     */
    CURRENCY("currency", "币别", BillFieldTypeEnum.TYPE_FIELD, false),
    /**
     * 金额
     */
    AMOUNT("amount", "金额", BillFieldTypeEnum.TYPE_FIELD, true),
    /**
     * 单据编号
     */
    BILL_NO("billno", "单据编号", BillFieldTypeEnum.TYPE_FIELD, false),
    /**
     * 单据名称
     */
    BILL_NAME("billname", "单据名称", BillFieldTypeEnum.TYPE_FIELD, false),
    /**
     * 创建人
     */
    CREATOR("creator", "创建人", BillFieldTypeEnum.TYPE_FIELD, false),
    /**
     * 创建时间
     */
    CREATE_TIME("createtime", "创建时间", BillFieldTypeEnum.TYPE_FIELD, false),
    /**
     * 审核人
     */
    AUDITOR("auditor", "审核人", BillFieldTypeEnum.TYPE_FIELD, false),
    /**
     * 审核时间
     */
    AUDIT_TIME("audittime", "审核时间", BillFieldTypeEnum.TYPE_FIELD, false),
    /**
     * 合同
     */
    CONTRACT("contract", "合同", BillFieldTypeEnum.TYPE_FIELD, false),
    /**
     * 预占
     */
    TAKE_OPERATION("take", "预占", BillFieldTypeEnum.TYPE_OPERATION, false),
    /**
     * 执行
     */
    EXEC_OPERATION("exec", "执行", BillFieldTypeEnum.TYPE_OPERATION, false),
    /**
     * 撤回
     */
    RETURN_OPERATION("return", "撤回", BillFieldTypeEnum.TYPE_OPERATION, false),
    /**
     * 清零
     */
    CLEAR_OPERATION("clear", "清零", BillFieldTypeEnum.TYPE_OPERATION, false),
    /**
     * 预占并执行
     */
    TAKEANDEXEC_OPERATION("takeandexec", "预占并执行", BillFieldTypeEnum.TYPE_OPERATION, false),
    /**
     * 撤回并清零
     */
    RETURNANDCLEAR_OPERATION("returnandclear", "撤回并清零", BillFieldTypeEnum.TYPE_OPERATION, false);

    /**
     * 字段维度
     */
    private static final String TYPE_FIELD = "field";

    /**
     * 操作
     */
    private static final String TYPE_OPERATION = "operation";

    private final String number;

    private final String name;

    /**
     * "field" or "operation".
     */
    private final String type;

    /**
     * A necessary dimension must be set on the registration; its grid row is marked with "*".
     */
    private final boolean necessary;

    BillFieldTypeEnum(String number, String name, String type, boolean necessary) {
        this.number = number;
        this.name = name;
        this.type = type;
        this.necessary = necessary;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public boolean isNecessary() {
        return necessary;
    }

    /**
     * Returns the constant with the given number, or null when none has it.
     */
    public static BillFieldTypeEnum getEnumByNumber(String number) {
        for (BillFieldTypeEnum item : values()) {
            if (item.number.equals(number)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the constants of the given type ("field" or "operation") in declaration order, which
     * is the row order of the registration grids.
     */
    public static List<BillFieldTypeEnum> getEnumsByType(String type) {
        List<BillFieldTypeEnum> result = new ArrayList<>(16);
        for (BillFieldTypeEnum item : values()) {
            if (item.type.equals(type)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Numbers of the constants of the given type, in declaration order.
     */
    public static List<String> getFieldNumByType(String type) {
        List<String> result = new ArrayList<>(16);
        for (BillFieldTypeEnum item : getEnumsByType(type)) {
            result.add(item.number);
        }
        return result;
    }

    /**
     * Names of the constants of the given type, in declaration order.
     */
    public static List<String> getFieldNameByType(String type) {
        List<String> result = new ArrayList<>(16);
        for (BillFieldTypeEnum item : getEnumsByType(type)) {
            result.add(item.name);
        }
        return result;
    }
}
