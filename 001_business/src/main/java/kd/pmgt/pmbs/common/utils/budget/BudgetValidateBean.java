/*
 * Carries one bill row's budget check, meaning the caller's inputs, the strong and weak limits and
 * rates, the cumulative amount and two flags, and turns it into a localized message. getResultMsg
 * uses the project, budget item, operation, target, amounts and rates, and the flags decide which
 * text it gives: strong control wins over weak, and neither flag gives an empty string. The flags
 * are set by the caller, so they must be set before the message is read.
 */
package kd.pmgt.pmbs.common.utils.budget;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.entity.operation.Operation;
import kd.pmgt.pmbs.common.enums.BudgetControlTargetEnum;

/**
 * 单据一行预算数据的校验结果；提示信息由各字段组成
 */
public class BudgetValidateBean {
    /**
     * 触发校验的操作
     */
    private Operation operation;

    /**
     * 项目是否按新预算管控
     */
    private boolean budgetCtrl;

    /**
     * Only its localized name is used, in the message; null gives an empty name.
     */
    private DynamicObject project;

    /**
     * 项目预算项；为空时按项目整体控制
     */
    private DynamicObject budget;

    private Date bizDate;

    private DynamicObject currency;

    /**
     * 本行金额
     */
    private BigDecimal amount;

    /**
     * BUDGETOCCUPY selects the occupy wording; any other value, null included, selects the use
     * wording.
     */
    private BudgetControlTargetEnum budgetControlTargetEnum;

    /**
     * 控制比例和控制金额（强控）
     */
    private BigDecimal strongControlRate;

    /**
     * Printed as the limit when strongControl is set; null prints as 0.00.
     */
    private BigDecimal strongControlAmount;

    /**
     * 提醒比例和提醒金额（弱控）
     */
    private BigDecimal weakControlRate;

    /**
     * Printed as the limit when only weakControl is set; null prints as 0.00.
     */
    private BigDecimal weakControlAmount;

    /**
     * 含本单据在内的累计金额
     */
    private BigDecimal sumAmount;

    /**
     * 是否超出控制金额
     */
    private boolean strongControl;

    /**
     * 是否超出提醒金额
     */
    private boolean weakControl;

    /**
     * 提示信息：超出控制金额时为控制提示，超出提醒金额时为提醒提示，都没有超出时为空串。例如：
     * 项目“P1”的预算项“材料费”在“提交”后的累计预算占用金额为 1200.00，超出了控制金额 1000.00（控制比例 100%）。
     */
    public String getResultMsg() {
        // With neither flag set there is no message, whatever amounts are held.
        if (!strongControl && !weakControl) {
            return "";
        }
        String projectName = project == null ? "" : project.getLocaleString("name").getLocaleValue();
        String operationName = "";
        // Each level is checked because the operation, its name or the localized value may be
        // missing; any gap leaves the name empty, so the text shows an empty pair of quotes.
        if (operation != null && operation.getName() != null && operation.getName().getLocaleValue() != null) {
            operationName = operation.getName().getLocaleValue();
        }
        String targetName = budgetControlTargetEnum == BudgetControlTargetEnum.BUDGETOCCUPY
                ? ResManager.loadKDString("预算占用", "BudgetValidateBean_0", "pmgt-pmbs-business")
                : ResManager.loadKDString("预算使用", "BudgetValidateBean_1", "pmgt-pmbs-business");
        String subject;
        // Without a budget item the subject names the project alone; with one it names the item as
        // well.
        if (budget == null) {
            subject = String.format(ResManager.loadKDString("项目“%s”", "BudgetValidateBean_2", "pmgt-pmbs-business"), projectName);
        } else {
            subject = String.format(ResManager.loadKDString("项目“%1$s”的预算项“%2$s”", "BudgetValidateBean_3", "pmgt-pmbs-business"),
                    projectName, budget.getString("name"));
        }
        // Strong control is tested first, so when both flags are set only the control message is
        // returned.
        if (strongControl) {
            // The doubled percent sign in the pattern prints a literal % after the rate.
            return String.format(ResManager.loadKDString("%1$s在“%2$s”后的累计%3$s金额为%4$s，超出了控制金额%5$s（控制比例%6$s%%）。",
                    "BudgetValidateBean_4", "pmgt-pmbs-business"),
                    subject, operationName, targetName, formatAmount(sumAmount), formatAmount(strongControlAmount), formatRate(strongControlRate));
        }
        return String.format(ResManager.loadKDString("%1$s在“%2$s”后的累计%3$s金额为%4$s，超出了提醒金额%5$s（提醒比例%6$s%%）。",
                "BudgetValidateBean_5", "pmgt-pmbs-business"),
                subject, operationName, targetName, formatAmount(sumAmount), formatAmount(weakControlAmount), formatRate(weakControlRate));
    }

    private static String formatAmount(BigDecimal value) {
        // Rounds half up to two places, e.g. 1199.995 gives 1200.00 and 1000 gives 1000.00;
        // toPlainString avoids exponent notation.
        return value == null ? "0.00" : value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String formatRate(BigDecimal value) {
        // Trailing zeros go, so 100.00 prints as 100 and 80.50 as 80.5; toPlainString is needed
        // because 100 stripped of zeros is 1E+2.
        return value == null ? "0" : value.stripTrailingZeros().toPlainString();
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    public boolean isBudgetCtrl() {
        return budgetCtrl;
    }

    public void setBudgetCtrl(boolean budgetCtrl) {
        this.budgetCtrl = budgetCtrl;
    }

    public void setProject(DynamicObject project) {
        this.project = project;
    }

    public void setBudget(DynamicObject budget) {
        this.budget = budget;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public void setCurrency(DynamicObject currency) {
        this.currency = currency;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setBudgetControlTargetEnum(BudgetControlTargetEnum budgetControlTargetEnum) {
        this.budgetControlTargetEnum = budgetControlTargetEnum;
    }

    public void setStrongControlRate(BigDecimal strongControlRate) {
        this.strongControlRate = strongControlRate;
    }

    public void setStrongControlAmount(BigDecimal strongControlAmount) {
        this.strongControlAmount = strongControlAmount;
    }

    public void setWeakControlRate(BigDecimal weakControlRate) {
        this.weakControlRate = weakControlRate;
    }

    public void setWeakControlAmount(BigDecimal weakControlAmount) {
        this.weakControlAmount = weakControlAmount;
    }

    public void setSumAmount(BigDecimal sumAmount) {
        this.sumAmount = sumAmount;
    }

    public boolean isStrongControl() {
        return strongControl;
    }

    public void setStrongControl(boolean strongControl) {
        this.strongControl = strongControl;
    }

    public boolean isWeakControl() {
        return weakControl;
    }

    public void setWeakControl(boolean weakControl) {
        this.weakControl = weakControl;
    }
}
