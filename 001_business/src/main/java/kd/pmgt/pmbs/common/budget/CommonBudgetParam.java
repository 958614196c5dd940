package kd.pmgt.pmbs.common.budget;

/**
 * 通用的预算参数，BudgetParam 的基类。Handlers hold it by this type and cast it back to
 * BudgetParam.
 */
public class CommonBudgetParam {
}
