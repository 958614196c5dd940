package kd.pmgt.pmbs.business.service.bizrule;

/**
 * Description: 项目预算业务事件
 */
public class BudgetRegConstant {
    /**
     * 预算申请业务事件
     */
    public static final String OP_RULE_REQUEST = "requestProjectBudget";
    /**
     * 预算执行业务事件
     */
    public static final String OP_RULE_EXEC = "execProjectBudget";

    /**
     * 预算归还业务事件
     */
    public static final String OP_RULE_RETURN = "returnProjectBudget";
    /**
     * 预算核销业务事件
     */
    public static final String OP_RULE_CLEAR = "clearProjectBudget";
    /**
     * 预算归还并核销业务事件
     */
    public static final String OP_RULE_RETURN_AND_CLEAR = "returnAndClearProjectBudget";

    /**
     * 预算申请并执行业务事件
     */
    public static final String OP_RULE_REQUEST_AND_EXEC = "requestAndExecProjectBudget";

    /**
     * 查询项目预算业务事件
     */
    public static final String OP_RULE_QUERY_PROJECT_BUDGET = "queryProjectBudget";
}
