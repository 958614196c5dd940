/*
 * Computes running tax-inclusive totals for one contract from audited bills, scoped to an org and
 * an optional project. Each method builds its own filters, loads bills through
 * BusinessDataServiceHelper and sums BigDecimal amounts, returning zero when nothing matches.
 * Settlement and payment-apply totals read header amounts. Payment-request, payment-register,
 * income-register and income-apply totals walk bill entries and keep only the rows whose entry
 * contract is the given contract, because a bill selected by an entry condition can also carry
 * other contracts' rows. The methods share no state and may be called in any order.
 */
package kd.pmgt.pmbs.business.manage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.enums.StatusEnum;

/**
 * 多方结算合同的金额计算
 */
public class MultiSettleAmtService {

    /**
     * 合同的累计结算含税金额
     */
    public BigDecimal getMultiTotalSettleOfTaxAmt(DynamicObject org, DynamicObject project, DynamicObject contract) {
        // org and contract must be non-null; project is optional and only narrows the query when
        // given.
        QFilter orgFilter = new QFilter("org", "=", org.getPkValue());
        QFilter contractFilter = new QFilter("contract", "=", contract.getPkValue());
        QFilter billStatusFilter = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
        orgFilter.and(billStatusFilter).and(contractFilter);
        if (project != null) {
            QFilter projectFilter = new QFilter("project", "=", project.getPkValue());
            orgFilter.and(projectFilter);
        }
        // 累加该合同所有已审核结算单的结算含税金额
        DynamicObject[] contractSettleBills =
            BusinessDataServiceHelper.load("pmct_outcontract_settle", String.join(",", "id", "settleoftaxamount"), new QFilter[] {orgFilter});
        // reduce on an empty stream gives ZERO; two settlements of 100 and 250 give 350.
        return Arrays.stream(contractSettleBills).map(bill -> bill.getBigDecimal("settleoftaxamount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
    }

    /**
     * 累计申请付款含税金额（支付申请与付款申请之和）
     */
    public BigDecimal getMultiTotalApplyOfTaxAmount(DynamicObject org, DynamicObject project, DynamicObject contract) {

        // 支付申请单的本次付款合计
        QFilter orgFilter = new QFilter("org", "=", org.getPkValue());
        QFilter contractFilter = new QFilter("contract", "=", contract.getPkValue());
        QFilter billStatusFilter = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
        orgFilter.and(billStatusFilter).and(contractFilter);
        if (project != null) {
            QFilter projectFilter = new QFilter("project", "=", project.getPkValue());
            orgFilter.and(projectFilter);
        }
        DynamicObject[] applyPaymentBills =
            BusinessDataServiceHelper.load("pmct_applymentpay", String.join(",", "id", "curpaytotal"), new QFilter[] {orgFilter});
        // curpaytotal is a header total, so each matching bill adds its whole amount.
        BigDecimal applyPayTotal = Arrays.stream(applyPaymentBills).map(bill -> bill.getBigDecimal("curpaytotal")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);

        // 付款申请单中该合同分录的申请含税金额
        orgFilter = new QFilter("org", "=", org.getPkValue());
        contractFilter = new QFilter("entryentity.entrycontract", "=", contract.getPkValue());
        billStatusFilter = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
        orgFilter.and(billStatusFilter).and(contractFilter);
        if (project != null) {
            QFilter projectFilter = new QFilter("project", "=", project.getPkValue());
            orgFilter.and(projectFilter);
        }
        DynamicObject[] paymentApplyBills = BusinessDataServiceHelper.load("pmct_paymentapply",
            String.join(",", "id", "entryentity.entrycontract", "entryentity.applyoftaxamount"), new QFilter[] {orgFilter});
        // A bill matched through one entry can also hold other contracts, so entries are compared
        // again by primary key string; entries of 30 for this contract and 70 for another add only
        // 30.
        BigDecimal applymentApplyPayTotal = Arrays.stream(paymentApplyBills).map(bill -> bill.getDynamicObjectCollection("entryentity")).flatMap(Collection::stream)
            .filter(entity -> StringUtils.equals(contract.getPkValue().toString(), entity.getDynamicObject("entrycontract").getPkValue().toString()))
            .map(entity -> entity.getBigDecimal("applyoftaxamount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        // Result is the payment-apply total plus the matching entry total, for example 500 + 30 =
        // 530.
        return applyPayTotal.add(applymentApplyPayTotal);
    }

    /**
     * 累计付款含税金额，即付款登记中登记的本次付款含税金额之和
     */
    public BigDecimal getMultiTotalPayOfTaxAmt(DynamicObject org, DynamicObject project, DynamicObject contract) {
        BigDecimal totalRealOfTaxAmount = BigDecimal.ZERO;
        List<QFilter> filterList = new ArrayList<>();
        filterList.add(new QFilter("entryentity.entrycontract.id", "=", contract.getPkValue()));
        filterList.add(new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue()));
        filterList.add(new QFilter("org", "=", org.getPkValue()));
        if (project != null) {
            filterList.add(new QFilter("project", "=", project.getPkValue()));
        }

        // The array is sized before the optional party B filter may be added; toArray returns a
        // new, correctly sized array when the list has grown.
        QFilter[] qFilters = new QFilter[filterList.size()];
        DynamicObject contPartB = contract.getDynamicObject("partb");
        // Multi contracts also require the entry party B to equal the contract's party B; a null
        // party B compares against null.
        if (contract.getBoolean("ismulticontract")) {
            filterList.add(new QFilter("entryentity.contpartb", "=", contPartB != null ? contPartB.getPkValue() : null));
        }
        DynamicObject[] outcomeRegisters = BusinessDataServiceHelper.load("pmct_paymentregister",
            "thispaymentoftaxamount,entryentity.entrycontract,entryentity.contpartb", filterList.toArray(qFilters));

        // Each entry adds its own thispaymentoftaxamount only when its contract matches and, for
        // multi contracts, both party B values are present with equal keys; other entries add
        // zero.
        for (DynamicObject outcomeRegister : outcomeRegisters) {
            DynamicObjectCollection outcomeEntries = outcomeRegister.getDynamicObjectCollection("entryentity");
            for (DynamicObject outcomeEntry : outcomeEntries) {
                DynamicObject entryContract = outcomeEntry.getDynamicObject("entrycontract");
                DynamicObject entryContPartB = outcomeEntry.getDynamicObject("contpartb");
                BigDecimal settleBigDecimal = BigDecimal.ZERO;
                if (contract.getPkValue().equals(entryContract.getPkValue())) {
                    if (!contract.getBoolean("ismulticontract")) {
                        settleBigDecimal = outcomeEntry.getBigDecimal("thispaymentoftaxamount");
                    } else {
                        if (contPartB != null && entryContPartB != null && contPartB.getPkValue().equals(entryContPartB.getPkValue())) {
                            settleBigDecimal = outcomeEntry.getBigDecimal("thispaymentoftaxamount");
                        }
                    }
                }
                totalRealOfTaxAmount = totalRealOfTaxAmount.add(settleBigDecimal);
            }
        }
        return totalRealOfTaxAmount;
    }

    /**
     * 累计实收含税金额：在收款登记那里，根据对应合同去查某个项目下的累计实收含税金额
     */
    public BigDecimal getTotalRealOfTaxAmount(DynamicObject org, DynamicObject project, DynamicObject contract) {
        // 收款登记
        List<QFilter> qFilters = new ArrayList<>();
        // 审核
        qFilters.add(new QFilter("billstatus", "=", "C"));
        // 组织
        qFilters.add(new QFilter("org", "=", org.getPkValue()));
        // 项目
        if (null != project) {
            // The status filter uses the literal code "C" rather than StatusEnum.
            qFilters.add(new QFilter("project", "=", project.getPkValue()));
        }
        // 合同
        qFilters.add(new QFilter("entryentity.entrycontract", "=", contract.getPkValue()));
        DynamicObject[] incomeRegisters = BusinessDataServiceHelper.load("pmct_incomeregister",
            "entryentity, entryentity.entrycontract, entryentity.receiptoftaxamount", qFilters.toArray(new QFilter[0]));
        BigDecimal totalRealOfTaxAmt = BigDecimal.ZERO;
        // Entries are matched by comparing long ids of the entry contract and the given contract,
        // so rows for other contracts on the same register are skipped.
        for (DynamicObject incomeRegister : incomeRegisters) {
            DynamicObjectCollection entryColl = incomeRegister.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entryColl) {
                // 合同相同
                if (entry.getDynamicObject("entrycontract").getLong("id") == contract.getLong("id")) {
                    // 累加实收含税金额
                    totalRealOfTaxAmt = totalRealOfTaxAmt.add(entry.getBigDecimal("receiptoftaxamount"));
                }
            }
        }
        return totalRealOfTaxAmt;
    }

    /**
     * 获取收款申请的收款申请含税金额累加值
     */
    public BigDecimal getIncomeApplyTaxAmtSum(DynamicObject org, DynamicObject project, DynamicObject period, DynamicObject contract) {
        // 收款申请
        List<QFilter> qFilters = new ArrayList<>(5);
        // 审核
        qFilters.add(new QFilter("billstatus", "=", "C"));
        // 期间
        qFilters.add(new QFilter("period", "=", period.getPkValue()));
        // 组织
        if (null != org) {
            // Org, project and contract conditions are each skipped when null, but period is
            // dereferenced directly and must be non-null.
            qFilters.add(new QFilter("org", "=", org.getPkValue()));
        }
        // 项目
        if (null != project) {
            qFilters.add(new QFilter("project", "=", project.getPkValue()));
        }
        // 合同
        if (null != contract) {
            qFilters.add(new QFilter("entryentity.entrycontract", "=", contract.getPkValue()));
        }
        DynamicObject[] incomeApplys = BusinessDataServiceHelper.load("pmct_incomeapply",
            "entryentity, entryentity.entrycontract, entryentity.applyoftaxamount", qFilters.toArray(new QFilter[0]));
        BigDecimal applyTaxAmtSum = BigDecimal.ZERO;
        for (DynamicObject incomeApply : incomeApplys) {
            DynamicObjectCollection incomeApplyEntryColl = incomeApply.getDynamicObjectCollection("entryentity");
            for (DynamicObject incomeApplyEntry : incomeApplyEntryColl) {
                // When contract is null no entry passes this check, so the sum stays zero even
                // though bills were loaded.
                if ((contract != null) && incomeApplyEntry.getDynamicObject("entrycontract").getLong("id") == contract.getLong("id")) {
                    // 累加收款申请含税金额
                    applyTaxAmtSum = applyTaxAmtSum.add(incomeApplyEntry.getBigDecimal("applyoftaxamount"));
                }
            }
        }
        // Sum of matching entry applyoftaxamount values; entries of 40 and 60 for the contract
        // give 100.
        return applyTaxAmtSum;
    }

}
