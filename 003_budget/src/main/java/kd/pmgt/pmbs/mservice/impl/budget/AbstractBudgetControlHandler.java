/*
 * Declares the shared state and the two abstract steps, validation and write-back, that a budget
 * control handler implements. A subclass fills commonBudgetParam and budgetRegValues before either
 * step runs, and both steps read only that state.
 */
package kd.pmgt.pmbs.mservice.impl.budget;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.pmgt.pmbs.common.budget.BudgetRegValue;
import kd.pmgt.pmbs.common.budget.CommonBudgetParam;
import kd.pmgt.pmbs.common.utils.budget.BudgetValidateBean;

public abstract class AbstractBudgetControlHandler {
    //通用的预算参数信息
    protected CommonBudgetParam commonBudgetParam;

    //单据行-预算全数据
    protected List<BudgetRegValue> budgetRegValues;

    //当前行数据
    protected BudgetRegValue budgetRegValue;

    //当前项目
    protected DynamicObject project;
    //当前合同
    protected DynamicObject contract;

    /**
     * 校验预算
     *
     * @return 返回详细结构
     */
    abstract List<BudgetValidateBean> validateBudget();

    /**
     * 回写预算
     */
    abstract void updateBudget();

}
