package kd.pmgt.pmbs.business.budget;

import java.util.List;

import kd.pmgt.pmbs.common.budget.BudgetParam;
import kd.pmgt.pmbs.common.utils.budget.BudgetValidateBean;

/**
 * 项目预算控制  校验接口
 */
public interface ProjectBudgetValidateService {
    /**
     * 校验项目预占可用余额
     * @param budgetParam
     * @return
     */
    List<BudgetValidateBean> checkOccupyBalance(BudgetParam budgetParam);

    /**
     * 校验项目可用余额
     * @param budgetParam
     * @return
     */
    List<BudgetValidateBean> checkAvailableBalance(BudgetParam budgetParam);

}
