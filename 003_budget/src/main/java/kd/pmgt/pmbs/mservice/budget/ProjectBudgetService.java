package kd.pmgt.pmbs.mservice.budget;

import kd.bos.dataentity.entity.DynamicObject;
import kd.pmgt.pmbs.common.budget.BudgetParam;

/**
 * 项目云预算服务接口
 */
public interface ProjectBudgetService {
    /**
     * 校验预算
     *
     * @param bill         当前单据数据
     * @param operationKey 调用的操作
     * @return 校验结果（BudgetValidateResult）
     */
    Object validateBudget(DynamicObject bill, String operationKey);

    /**
     * 回写预算
     *
     * @param bill         当前单据数据
     * @param operationKey 调用的操作
     * @return 回写结果，可为 null
     */
    Object updateBudget(DynamicObject bill, String operationKey);

    /**
     * 初始化预算参数
     *
     * @param bill         当前单据数据
     * @param operationKey 调用的操作
     * @return 预算参数；单据没有预算注册配置时为 null
     */
    BudgetParam initBudgetParam(DynamicObject bill, String operationKey);
}
