/*
 * Holds the resolved control dimensions for one amount row; BudgetParam creates one per row chain
 * and fills every field through its setters in one pass. A field is null when its dimension is
 * unregistered or cannot be resolved.
 */
package kd.pmgt.pmbs.common.budget;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;

/**
 * 单据一行的预算控制维度取值
 */
public class BudgetRegValue {
    /**
     * 项目；为空时该行不参与预算控制
     */
    private DynamicObject projectValue;

    /**
     * 预算类型
     */
    private BudgetSourceTypeEnum budgetTypeValue;

    /**
     * 项目预算项（pmas_projectbudget）；为空时按项目控制
     */
    private DynamicObject budgetValue;

    /**
     * 业务日期（期间）
     */
    private Date bizDateValue;

    /**
     * 币别
     */
    private DynamicObject currencyValue;

    /**
     * 金额
     */
    private BigDecimal amountValue;

    public DynamicObject getProjectValue() {
        return projectValue;
    }

    public void setProjectValue(DynamicObject projectValue) {
        this.projectValue = projectValue;
    }

    public BudgetSourceTypeEnum getBudgetTypeValue() {
        return budgetTypeValue;
    }

    public void setBudgetTypeValue(BudgetSourceTypeEnum budgetTypeValue) {
        this.budgetTypeValue = budgetTypeValue;
    }

    public DynamicObject getBudgetValue() {
        return budgetValue;
    }

    /**
     * BudgetParam sets this after the budget type, and when no type resolves it takes the type
     * from this item's sourcetype.
     */
    public void setBudgetValue(DynamicObject budgetValue) {
        this.budgetValue = budgetValue;
    }

    public Date getBizDateValue() {
        return bizDateValue;
    }

    /**
     * BudgetParam passes a Date through as it is, or sets a period's begindate.
     */
    public void setBizDateValue(Date bizDateValue) {
        this.bizDateValue = bizDateValue;
    }

    public DynamicObject getCurrencyValue() {
        return currencyValue;
    }

    public void setCurrencyValue(DynamicObject currencyValue) {
        this.currencyValue = currencyValue;
    }

    public BigDecimal getAmountValue() {
        return amountValue;
    }

    public void setAmountValue(BigDecimal amountValue) {
        this.amountValue = amountValue;
    }
}
