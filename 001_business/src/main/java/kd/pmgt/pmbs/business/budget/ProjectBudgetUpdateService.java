package kd.pmgt.pmbs.business.budget;

import kd.pmgt.pmbs.common.budget.BudgetParam;

/**
 * 项目预算控制 增加/扣减占用、使用接口
 */
public interface ProjectBudgetUpdateService {
    /**
     * 预占用操作
     * @param budgetParam
     */
    void occupyOccupy(BudgetParam budgetParam);
    /**
     * 占用生效操作
     * @param budgetParam
     */
    void occupyEffect(BudgetParam budgetParam);

    /**
     * 占用回写操作
     * @param budgetParam
     */
    void occupyReturn(BudgetParam budgetParam);

    /**
     * 占用反审核、删除单据、无合同变更操作
     * @param budgetParam
     */
    void occupyRelease(BudgetParam budgetParam);

    /**
     * 预使用操作
     * @param budgetParam
     */
    void executeOccupy(BudgetParam budgetParam);

    /**
     * 使用生效操作
     * @param budgetParam
     */
    void executeEffect(BudgetParam budgetParam);

    /**
     * 使用回写操作
     * @param budgetParam
     */
    void executeReturn(BudgetParam budgetParam);

    /**
     * 使用反审核、删除单据、无合同变更操作
     * @param budgetParam
     */
    void executeRelease(BudgetParam budgetParam);

}
