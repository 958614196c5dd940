/*
 * Sits between the service layer and the control handler. It keeps the BudgetParam and, on each
 * validate or update call, builds a new ProjectBudgetSupportServiceImpl from the param's common
 * part and register values, then delegates to it. The handler field is overwritten on every call,
 * so no handler state carries over between calls.
 */
package kd.pmgt.pmbs.mservice.impl.budget;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.pmgt.pmbs.common.budget.BudgetParam;
import kd.pmgt.pmbs.common.utils.budget.BudgetValidateBean;

public class BudgetSupportServiceImpl {
    private static final Log logger = LogFactory.getLog(BudgetSupportServiceImpl.class);
    private BudgetParam budgetParam;
    //统一调控的入口
    private AbstractBudgetControlHandler budgetControlHandler;

    public BudgetSupportServiceImpl(BudgetParam budgetParam) {
        this.budgetParam = budgetParam;
    }

    /**
     * 统一校验预算
     */
    public List<BudgetValidateBean> validateBudget() {
        budgetControlHandler = new ProjectBudgetSupportServiceImpl(budgetParam.getCommonBudgetUpdateParam(), budgetParam.getBudgetRegValues());
        return budgetControlHandler.validateBudget();
    }

    /**
     * 统一回写预算
     */
    public void updateBudget() {
        budgetControlHandler = new ProjectBudgetSupportServiceImpl(budgetParam.getCommonBudgetUpdateParam(), budgetParam.getBudgetRegValues());
        budgetControlHandler.updateBudget();
    }

}
