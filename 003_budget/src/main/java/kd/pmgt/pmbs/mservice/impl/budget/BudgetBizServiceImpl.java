/*
 * Entry point for budget checks and write-backs. Each call builds a fresh BudgetSupportServiceImpl
 * around the given parameters and delegates to it. Validation results are then folded into one
 * BudgetValidateResult, whose flags and message reflect the strongest control level any rule
 * reported.
 */
package kd.pmgt.pmbs.mservice.impl.budget;

import java.util.ArrayList;
import java.util.List;

import kd.pmgt.pmbs.common.budget.BudgetParam;
import kd.pmgt.pmbs.common.utils.budget.BudgetValidateBean;
import kd.pmgt.pmbs.common.utils.budget.BudgetValidateResult;

public class BudgetBizServiceImpl {

    public void updateBudget(BudgetParam budgetUpdateParam) {
        new BudgetSupportServiceImpl(budgetUpdateParam).updateBudget();
    }

    public BudgetValidateResult validateBudget(BudgetParam budgetParam) {
        List<BudgetValidateBean> validateBeanList = new BudgetSupportServiceImpl(budgetParam).validateBudget();
        return analysisValidateInfo(validateBeanList);
    }

    protected BudgetValidateResult analysisValidateInfo(List<BudgetValidateBean> validateBeanList) {
        BudgetValidateResult budgetValidateResult = new BudgetValidateResult();
        StringBuilder sb = new StringBuilder();

        // Only beans with isBudgetCtrl true count, and each flag latches true once any such bean
        // sets it, so the order of the beans does not change the flags.
        boolean strongControl = false;
        boolean weakControl = false;
        for (BudgetValidateBean validate : validateBeanList) {
            if (validate.isBudgetCtrl()) {
                if (!strongControl) {
                    strongControl = validate.isStrongControl();
                }

                if (!weakControl) {
                    weakControl = validate.isWeakControl();
                }
            }
        }
        budgetValidateResult.setOutOfRemind(weakControl);
        budgetValidateResult.setOutOfControl(strongControl);

        List<String> tipList = new ArrayList<>();

        // Strong control wins: when any bean is strongly controlled, only strong messages go into
        // the text, though outOfRemind can still be true. Example: A(strong,"x"), B(weak,"y"),
        // C(strong,"x") give msg "x\r\n" with both flags true.
        if (strongControl) {
            for (BudgetValidateBean validate : validateBeanList) {
                if (validate.isBudgetCtrl() && validate.isStrongControl()) {
                    // tipList drops repeated message texts, so each text appears once, in
                    // first-seen order.
                    if (!tipList.contains(validate.getResultMsg())) {
                        tipList.add(validate.getResultMsg());
                        sb.append(validate.getResultMsg());
                        sb.append("\r\n");
                    }
                }
            }
        } else if (weakControl) {
            for (BudgetValidateBean validate : validateBeanList) {
                if (validate.isBudgetCtrl() && validate.isWeakControl()) {
                    if (!tipList.contains(validate.getResultMsg())) {
                        tipList.add(validate.getResultMsg());
                        sb.append(validate.getResultMsg());
                        sb.append("\r\n");
                    }
                }
            }
        }

        // With an empty list or no controlled beans, msg is the empty string and both flags stay
        // false.
        budgetValidateResult.setMsg(sb.toString());

        return budgetValidateResult;
    }
}
