/*
 * Checks, when a bill is shown, whether it is over its project budget and warns about it. The
 * check runs only for a saved bill that is in a workflow. It builds the budget query parameter
 * through ProjectBudgetServiceImpl and passes it to BudgetBizServiceImpl.validateBudget. Any
 * message that comes back is shown as an error notification.
 */
package kd.pmgt.pmbs.formplugin.budget;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.pmgt.pmbs.common.budget.BudgetParam;
import kd.pmgt.pmbs.common.utils.budget.BudgetValidateResult;
import kd.pmgt.pmbs.formplugin.AbstractPmbsBillPlugin;
import kd.pmgt.pmbs.mservice.budget.ProjectBudgetService;
import kd.pmgt.pmbs.mservice.impl.budget.BudgetBizServiceImpl;
import kd.pmgt.pmbs.mservice.impl.budget.ProjectBudgetServiceImpl;

/**
 * 预算超支预警表单插件
 */
public class BudgetWarningEditPlugin extends AbstractPmbsBillPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Object pk = dataEntity.getPkValue();
        // A new, unsaved bill has no primary key, so there is nothing to look up in the workflow.
        if (pk == null) {
            return;
        }
        //非审批中状态不执行检测
        boolean isInProcess = WorkflowServiceHelper.inProcess(pk.toString());
        if (!isInProcess) {
            return;
        }
        ProjectBudgetService projectBudgetService = new ProjectBudgetServiceImpl();
        //组装预算查询入参
        BudgetParam budgetParam = projectBudgetService.initBudgetParam(dataEntity, "queryProjectBudget");
        // A null parameter means no budget query could be built from this bill, so the check is
        // skipped.
        if (budgetParam == null) {
            return;
        }
        BudgetBizServiceImpl budgetBizServiceImpl = new BudgetBizServiceImpl();
        BudgetValidateResult result = budgetBizServiceImpl.validateBudget(budgetParam);
        // An empty or null message means the check passed, and nothing is shown.
        if (StringUtils.isNotEmpty(result.getMsg())) {
            this.getView().showErrorNotification(result.getMsg());
        }
    }

}
