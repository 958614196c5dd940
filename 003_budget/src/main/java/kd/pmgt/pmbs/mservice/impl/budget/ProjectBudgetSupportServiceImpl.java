/*
 * Concrete control handler for project budgets. It reads the control target from the matched bill
 * registration and, for the configured budget action, either runs balance checks or calls the
 * write-back steps of the business services. Three targets are handled: budget occupation, budget
 * execution, and any other target, which updates both the occupation side and the execution side.
 * Every call creates new service instances, and all of its input comes from the param given to the
 * constructor.
 */
package kd.pmgt.pmbs.mservice.impl.budget;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.pmgt.pmbs.business.budget.ProjectBudgetUpdateService;
import kd.pmgt.pmbs.business.budget.ProjectBudgetUpdateServiceImpl;
import kd.pmgt.pmbs.business.budget.ProjectBudgetValidateService;
import kd.pmgt.pmbs.business.budget.ProjectBudgetValidateServiceImpl;
import kd.pmgt.pmbs.common.budget.BudgetParam;
import kd.pmgt.pmbs.common.budget.BudgetRegValue;
import kd.pmgt.pmbs.common.budget.CommonBudgetParam;
import kd.pmgt.pmbs.common.enums.BudgetControlTargetEnum;
import kd.pmgt.pmbs.common.utils.budget.BudgetValidateBean;

public class ProjectBudgetSupportServiceImpl extends AbstractBudgetControlHandler {
    private static final Log logger = LogFactory.getLog(ProjectBudgetSupportServiceImpl.class);

    /**
     * Only the shared param and the register values are set. The base class's current-row, project
     * and contract fields stay null here.
     */
    public ProjectBudgetSupportServiceImpl(CommonBudgetParam commonBudgetParam, List<BudgetRegValue> budgetRegValues) {
        this.commonBudgetParam = commonBudgetParam;
        this.budgetRegValues = budgetRegValues;
    }

    @Override
    public void updateBudget() {
        ProjectBudgetUpdateService projectBudgetUpdateService = new ProjectBudgetUpdateServiceImpl();

        // At runtime commonBudgetParam must really be a
        // BudgetParam, or a ClassCastException is thrown.
        BudgetParam budgetParam = (BudgetParam) this.commonBudgetParam;
        String controlTarget = budgetParam.regBillInfo.getString("controltarget");
        // The target decides which family of update methods runs. Any value other than
        // BUDGETOCCUPY and BUDGETUSE falls into the combined branch at the end.
        BudgetControlTargetEnum controlTargetEnum = BudgetControlTargetEnum.getEnumByValue(controlTarget);
        if (controlTargetEnum.getValue().equalsIgnoreCase(BudgetControlTargetEnum.BUDGETOCCUPY.getValue())) {
            //控制目标是预算占用
            switch (budgetParam.budgetAction) {
                // The switch compares action strings exactly and is case-sensitive, unlike the
                // case-insensitive lookups elsewhere. An action not listed falls to default and
                // changes nothing.
                case "requestProjectBudget":
                    //申请扣减占用预算
                    projectBudgetUpdateService.occupyOccupy(budgetParam);
                    break;
                case "execProjectBudget":
                    //执行预算占用
                    projectBudgetUpdateService.occupyEffect(budgetParam);
                    break;
                case "returnProjectBudget":
                    //执行释放占用预算
                    projectBudgetUpdateService.occupyReturn(budgetParam);
                    break;
                case "clearProjectBudget":
                    //冲销占用预算
                    projectBudgetUpdateService.occupyRelease(budgetParam);
                    break;
                // Combined actions run their two steps in a fixed order: occupy before effect for
                // request-and-exec, and return before release for return-and-clear.
                case "requestAndExecProjectBudget":
                    //申请和执行预算的扣减
                    projectBudgetUpdateService.occupyOccupy(budgetParam);
                    projectBudgetUpdateService.occupyEffect(budgetParam);
                    break;
                case "returnAndClearProjectBudget":
                    //释放占用和冲销执行预算
                    projectBudgetUpdateService.occupyReturn(budgetParam);
                    projectBudgetUpdateService.occupyRelease(budgetParam);
                    break;
                default:
                    break;
            }
        } else if (controlTargetEnum.getValue().equalsIgnoreCase(BudgetControlTargetEnum.BUDGETUSE.getValue())) {
            //控制目标是预算执行
            switch (budgetParam.budgetAction) {
                // Under the execution target the six actions map one to one onto the execute*
                // methods, with the same order for the combined actions.
                case "requestProjectBudget":
                    projectBudgetUpdateService.executeOccupy(budgetParam);
                    break;
                case "execProjectBudget":
                    //执行预算的使用
                    projectBudgetUpdateService.executeEffect(budgetParam);
                    break;
                case "returnProjectBudget":
                    //释放执行预算
                    projectBudgetUpdateService.executeReturn(budgetParam);
                    break;
                case "clearProjectBudget":
                    //执行预算的冲销
                    projectBudgetUpdateService.executeRelease(budgetParam);
                    break;
                case "requestAndExecProjectBudget":
                    //申请和执行均按照执行预算进行扣减
                    projectBudgetUpdateService.executeOccupy(budgetParam);
                    projectBudgetUpdateService.executeEffect(budgetParam);
                    break;
                case "returnAndClearProjectBudget":
                    //释放执行预算和冲销执行预算
                    projectBudgetUpdateService.executeReturn(budgetParam);
                    projectBudgetUpdateService.executeRelease(budgetParam);
                    break;
                default:
                    break;
            }
        } else {
            //其他控制目标：同时处理占用预算和执行预算
            switch (budgetParam.budgetAction) {
                // Here request runs occupyOccupy, occupyEffect and executeOccupy, so a later exec
                // only adds executeEffect.
                case "requestProjectBudget":
                    //申请扣减占用预算
                    projectBudgetUpdateService.occupyOccupy(budgetParam);
                    projectBudgetUpdateService.occupyEffect(budgetParam);
                    projectBudgetUpdateService.executeOccupy(budgetParam);
                    break;
                case "execProjectBudget":
                    //执行预算的使用
                    projectBudgetUpdateService.executeEffect(budgetParam);
                    break;
                case "returnProjectBudget":
                    //执行释放执行预算
                    projectBudgetUpdateService.executeReturn(budgetParam);
                    break;
                // Clear undoes the execution side first with executeRelease, then the occupation
                // side with occupyReturn and occupyRelease. Return, by contrast, touches only the
                // execution side in this branch.
                case "clearProjectBudget":
                    projectBudgetUpdateService.executeRelease(budgetParam);
                    projectBudgetUpdateService.occupyReturn(budgetParam);
                    projectBudgetUpdateService.occupyRelease(budgetParam);
                    break;
                case "requestAndExecProjectBudget":
                    //申请和执行预算的扣减
                    projectBudgetUpdateService.occupyOccupy(budgetParam);
                    projectBudgetUpdateService.occupyEffect(budgetParam);
                    projectBudgetUpdateService.executeOccupy(budgetParam);
                    projectBudgetUpdateService.executeEffect(budgetParam);
                    break;
                // Return-and-clear reverses both sides, execution steps first and then occupation,
                // the mirror of request-and-exec above.
                case "returnAndClearProjectBudget":
                    //释放占用和冲销执行预算
                    projectBudgetUpdateService.executeReturn(budgetParam);
                    projectBudgetUpdateService.executeRelease(budgetParam);
                    projectBudgetUpdateService.occupyReturn(budgetParam);
                    projectBudgetUpdateService.occupyRelease(budgetParam);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Which balance is checked depends on the target. Occupation checks the occupy balance for
     * request, exec and query. Execution checks the available balance for all three. The combined
     * target checks the occupy balance on request but the available balance on exec and query.
     */
    @Override
    protected List<BudgetValidateBean> validateBudget() {
        // Starts empty, so actions other than request, exec and query return an empty list, not null.
        // The analysis then reports no control. Query (the warning on a bill in workflow) runs the
        // same balance check as exec.
        List<BudgetValidateBean> validateBeanList = new ArrayList<>();
        ProjectBudgetValidateService projectBudgetValidateService = new ProjectBudgetValidateServiceImpl();

        // Uses the same cast and target lookup as updateBudget, so checks and write-back follow
        // the same registration.
        BudgetParam budgetParam = (BudgetParam) this.commonBudgetParam;
        String controlTarget = budgetParam.regBillInfo.getString("controltarget");
        BudgetControlTargetEnum controlTargetEnum = BudgetControlTargetEnum.getEnumByValue(controlTarget);
        if (controlTargetEnum.getValue().equalsIgnoreCase(BudgetControlTargetEnum.BUDGETOCCUPY.getValue())) {
            //控制目标是预算占用
            switch (budgetParam.budgetAction) {
                case "requestProjectBudget":
                    //申请占用
                    validateBeanList = projectBudgetValidateService.checkOccupyBalance(budgetParam);
                    break;
                case "queryProjectBudget":
                case "execProjectBudget":
                    //执行预算占用
                    validateBeanList = projectBudgetValidateService.checkOccupyBalance(budgetParam);
                    break;
                default:
                    break;
            }
        } else if (controlTargetEnum.getValue().equalsIgnoreCase(BudgetControlTargetEnum.BUDGETUSE.getValue())) {
            //控制目标是预算执行
            switch (budgetParam.budgetAction) {
                case "requestProjectBudget":
                    //申请占用
                    validateBeanList = projectBudgetValidateService.checkAvailableBalance(budgetParam);
                    break;
                case "queryProjectBudget":
                case "execProjectBudget":
                    //执行预算的使用
                    validateBeanList = projectBudgetValidateService.checkAvailableBalance(budgetParam);
                    break;
                default:
                    break;
            }
        } else {
            //其他控制目标：申请校验占用余额，执行校验可用余额
            switch (budgetParam.budgetAction) {
                case "requestProjectBudget":
                    //申请占用
                    validateBeanList = projectBudgetValidateService.checkOccupyBalance(budgetParam);
                    break;
                // Query and exec share one path because the first case label falls through to the
                // second.
                case "queryProjectBudget":
                case "execProjectBudget":
                    //执行预算的使用
                    validateBeanList = projectBudgetValidateService.checkAvailableBalance(budgetParam);
                    break;
                default:
                    break;
            }
        }
        // Returns whatever list the check produced, or the initial empty list when no case
        // matched.
        return validateBeanList;
    }
}
