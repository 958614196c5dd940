/*
 * Totals, per budget item, how much of a contract's payment applications went to prepayment and
 * how much later payments deducted from it. getPrePaySplitBudgetData loads unchecked and checked
 * pmct_paymentapply bills that reference the contract, narrowed by project and org when the
 * contract is paid separately, then walks each matching entry's split rows. Checked prepayment
 * entries add a prorated share of the paid amount to prepayamount. Non-prepayment entries add the
 * split amount of rows flagged prepaysplit to prepaydeduction. The result maps a budget item id to
 * a map of name, budgetitem, project and those two totals.
 */
package kd.pmgt.pmbs.business.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.business.helper.ContractHelper;
import kd.pmgt.pmbs.common.enums.ContractPayTypeEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.enums.pmct.ContractMultiTypeEnum;

/**
 * 预算预付业务服务类
 */
public class BudgetPrePayService
{
    /**
     * 获取预付拆分付款申请单数据
     */
    public Map<Object, Map<String, Object>> getPrePaySplitBudgetData(DynamicObject contract, Object projectId, Object orgId) {
        //查询合同相关的待审核和已审核的付款申请单的拆分数据
        List<QFilter> filterList = new ArrayList<>(4);
        filterList.add(new QFilter("billstatus", "in", new String[]{StatusEnum.UNCHECKED.getValue(), StatusEnum.CHECKED.getValue()}));
        filterList.add(new QFilter("entryentity.entrycontract", "=", contract.getPkValue()));
        boolean multiPartSettlement = contract.getBoolean("multipartsettlement");
        // Separate pay needs both multipart settlement and a multipaytype of SEPARATEPAY; only
        // then do project and org narrow the query.
        boolean separatePay = multiPartSettlement && StringUtils.equals(contract.getString("multipaytype"), ContractMultiTypeEnum.SEPARATEPAY.getValue());
        if(separatePay){
            if(projectId!=null){
                filterList.add(new QFilter("entryentity.contpro", "=", projectId));
            }
            // The org filter applies under separate pay even when projectId is null.
            filterList.add(new QFilter("org", "=", orgId));
        }
        DynamicObject[] paymentApplies = BusinessDataServiceHelper.load("pmct_paymentapply", "project,billstatus,entryentity.contpro,entryentity.entrycontract"
                        + ",entryentity.paymenttype,entryentity.entrypaidamount,entryentity.thispayableamount"
                        + ",entryentity.payapplysplitentry,payapplysplitentry.bugdetitem,payapplysplitentry.prepaysplit,payapplysplitentry.cursplitamt",
                filterList.toArray(new QFilter[0]));
        Map<Object, Map<String, Object>> prePaySplitBudgetDataMap = new HashMap<>(16);
        DynamicObject currency = contract.getDynamicObject("currency");
        // Without a currency, prorated amounts keep 10 decimal places; otherwise they use the
        // currency's amount precision.
        int amtPrecision = currency == null ? 10 : currency.getInt("amtprecision");
        for (DynamicObject paymentApply : paymentApplies) {
            String billStatus = paymentApply.getString("billstatus");
            DynamicObjectCollection entries = paymentApply.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entries) {
                // Evaluated per entry; it decides whether the last split row takes the remainder
                // instead of a prorated share.
                boolean isProjectCostControl = ContractHelper.isProjectCostControl(paymentApply, entry, "entrycontract", "payapplysplitentry", "bugdetitem");
                DynamicObject entryContract = entry.getDynamicObject("entrycontract");
                DynamicObject contPro = entry.getDynamicObject("contpro");
                String paymentType = entry.getString("paymenttype");
                BigDecimal entryPaidAmount = entry.getBigDecimal("entrypaidamount");
                BigDecimal thisPayAbleAmount = entry.getBigDecimal("thispayableamount");
                // The query selects whole bills, so entries for other contracts, or under separate
                // pay for another project, are skipped here; a null projectId accepts every
                // project.
                if(entryContract.getPkValue().equals(contract.getPkValue()) && (!separatePay || projectId == null ||
                        (contPro != null && contPro.getPkValue().equals(projectId)))){
                    DynamicObjectCollection payApplySplitEntry = entry.getDynamicObjectCollection("payapplysplitentry");
                    // Reset for each entry; it holds the prorated amounts of earlier split rows so
                    // that the remainder row can close the gap.
                    BigDecimal sumPrePayAmount = BigDecimal.ZERO;
                    for (int i=0;i<payApplySplitEntry.size();i++) {
                        //按预算项汇总：已审核的预付款计入预付金额，非预付款中的预付拆分计入预付扣减
                        DynamicObject budgetItem = payApplySplitEntry.get(i).getDynamicObject("bugdetitem");
                        // Rows without a budget item are pooled under the key 0L and get no name,
                        // budgetitem or project.
                        Object budgetItemId = budgetItem == null ? 0L : budgetItem.getPkValue();
                        BigDecimal curSplitAmt = payApplySplitEntry.get(i).getBigDecimal("cursplitamt");
                        boolean prePaySplit = payApplySplitEntry.get(i).getBoolean("prepaysplit");
                        // Unchecked prepayment bills contribute nothing; only checked ones count
                        // as paid prepayment.
                        if(StringUtils.equals(paymentType, ContractPayTypeEnum.PREPAYMENT.getValue()) && StringUtils.equals(billStatus, StatusEnum.CHECKED.getValue())){
                            Map<String, Object> prePaySplitBudgetData = prePaySplitBudgetDataMap.get(budgetItemId);
                            if(prePaySplitBudgetData==null){
                                prePaySplitBudgetData = new HashMap<>(16);
                                if(budgetItem!=null){
                                    prePaySplitBudgetData.put("name", budgetItem.getString("name"));
                                    prePaySplitBudgetData.put("budgetitem", budgetItem.getDynamicObject("budgetitem"));
                                    prePaySplitBudgetData.put("project", budgetItem.getDynamicObject("project"));
                                }
                            }
                            BigDecimal oldPrePayAmount = prePaySplitBudgetData.get("prepayamount") == null ? BigDecimal.ZERO : (BigDecimal) prePaySplitBudgetData.get("prepayamount");
                            BigDecimal prePayAmount;
                            // With precision 2, payable 1000, paid 100 and splits 333.33, 333.33
                            // and 333.34, the first two rows get 33.33 each. Under project cost
                            // control the last row gets 100 - 66.66 = 33.34, so the rows add up
                            // exactly to the paid amount. A last row whose own split is zero gets
                            // zero.
                            if(isProjectCostControl && i==payApplySplitEntry.size()-1) {
                                prePayAmount = curSplitAmt.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : entryPaidAmount.subtract(sumPrePayAmount);
                            } else{
                                // Otherwise each row gets split × paid ÷ payable rounded HALF_UP,
                                // e.g. 300 × 500 ÷ 1000 = 150.00. A zero payable amount yields
                                // zero instead of a division by zero.
                                prePayAmount = thisPayAbleAmount.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : curSplitAmt.multiply(entryPaidAmount).divide(thisPayAbleAmount, amtPrecision, RoundingMode.HALF_UP);
                                sumPrePayAmount = sumPrePayAmount.add(prePayAmount);
                            }
                            // Amounts accumulate across all entries and bills that share the same
                            // budget item key.
                            prePaySplitBudgetData.put("prepayamount", oldPrePayAmount.add(prePayAmount));
                            prePaySplitBudgetDataMap.put(budgetItemId, prePaySplitBudgetData);
                        } else if(!StringUtils.equals(paymentType, ContractPayTypeEnum.PREPAYMENT.getValue()) && prePaySplit) {
                            Map<String, Object> prePaySplitBudgetData = prePaySplitBudgetDataMap.get(budgetItemId);
                            if(prePaySplitBudgetData==null){
                                prePaySplitBudgetData = new HashMap<>(16);
                                if(budgetItem!=null){
                                    prePaySplitBudgetData.put("name", budgetItem.getString("name"));
                                    prePaySplitBudgetData.put("budgetitem", budgetItem.getDynamicObject("budgetitem"));
                                    prePaySplitBudgetData.put("project", budgetItem.getDynamicObject("project"));
                                }
                            }
                            BigDecimal oldPrePayDeduction = prePaySplitBudgetData.get("prepaydeduction") == null ? BigDecimal.ZERO : (BigDecimal) prePaySplitBudgetData.get("prepaydeduction");
                            prePaySplitBudgetData.put("prepaydeduction", oldPrePayDeduction.add(curSplitAmt));
                            prePaySplitBudgetDataMap.put(budgetItemId, prePaySplitBudgetData);
                        }
                    }
                }
            }
        }
        return prePaySplitBudgetDataMap;
    }
}
