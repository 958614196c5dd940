/*
 * When a contract pay item is converted into a payment request, this fills in each resulting bill
 * that has a contract. It reloads the contract as pmct_outcontract and sets the current period. It
 * takes the supplier's default bank row, rebuilds the split entries from the contract budget rows,
 * and reads the period plan amount from the matched fund plan entry. It then writes the contract's
 * settlement, payment, application and invoice totals and copies the contract tax rate onto the
 * pay detail rows. Everything after the reload reads the reloaded contract, so the reload has to
 * come first. Bills with no contract are left exactly as the conversion produced them.
 */
package kd.pmgt.pmbs.formplugin.convert;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.business.manage.MonthlyFundPlanEditService;
import kd.pmgt.pmbs.business.manage.MultiSettleAmtService;
import kd.pmgt.pmbs.common.utils.EcPeriodUtils;
import kd.pmgt.pmbs.formplugin.AbstractPmbsConvertPlugin;

public class ContractPayItemToPayReqSingleContractConvertPlugin extends AbstractPmbsConvertPlugin {

    @Override
    public void afterConvert(AfterConvertEventArgs args) {
        // The base conversion logic runs before this method touches any target field.
        super.afterConvert(args);
        ExtendedDataEntitySet extendedDataEntitySet = args.getTargetExtDataEntitySet();
        String tgtTypeName = getTgtMainType().getName();
        getSrcMainType().getName();
        // Only the converted entities of the target main type are processed, looked up by that
        // type's name.
        ExtendedDataEntity[] extendedDataEntities = extendedDataEntitySet.FindByEntityKey(tgtTypeName);
        for(ExtendedDataEntity extendedDataEntity : extendedDataEntities){
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            DynamicObject contract = dataEntity.getDynamicObject("contract");
            if (contract != null) {
                // The contract is reloaded by its primary key as pmct_outcontract, and from here
                // on every read uses this reloaded object. Those reads include ismultirate,
                // taxrate, the totals, the multi-part settlement settings and partb.
                contract = BusinessDataServiceHelper.loadSingle(contract.getPkValue(), "pmct_outcontract");
                DynamicObject org = dataEntity.getDynamicObject("org");
                DynamicObject project = dataEntity.getDynamicObject("project");
                // 取当前期间
                DynamicObject period = EcPeriodUtils.getCurrentPeriod();
                // The period field is set only when a current period is found.
                if (period != null) {
                    dataEntity.set("period", period);
                }
                // 根据供应商取默认银行信息
                DynamicObject supplier = dataEntity.getDynamicObject("supplier");
                if (supplier != null) {
                    // Only the row flagged isdefault_bank is used. If the supplier has no such
                    // row, account and bank keep whatever values the conversion gave them.
                    DynamicObject bankInfo = this.getBankInfo(supplier.getPkValue());
                    if (bankInfo != null) {
                        dataEntity.set("account", bankInfo.getString("bankaccount"));
                        // The bank is stored as the bank's name text, not as a reference.
                        dataEntity.set("bank", bankInfo.getDynamicObject("bank").getString("name"));
                    }
                }
                // 拆分明细
                setSplitEntry(dataEntity, contract);
                // 本期确定的资金计划款
                MonthlyFundPlanEditService monthlyFundPlanEditService = new MonthlyFundPlanEditService();
                // The amount starts at zero, so periodplanamt is always written, even when there
                // is no fund plan or no entry in it for this contract.
                BigDecimal amount = BigDecimal.ZERO;
                DynamicObject fundPlanBill = monthlyFundPlanEditService.getPeriodFundPlanAmount(period, contract, org, project);
                if (fundPlanBill != null) {
                    DynamicObjectCollection entryEntity = fundPlanBill.getDynamicObjectCollection("outcontractplanentity");
                    DynamicObject targetEntry = null;
                    for (DynamicObject entry : entryEntity) {
                        // Both primary keys are compared as strings, so a key of 100 matches "100"
                        // whatever its numeric type. The loop stops at the first matching entry.
                        if (StringUtils.equals(String.valueOf(contract.getPkValue()), String.valueOf(entry.getDynamicObject("outcontract").getPkValue()))) {
                            targetEntry = entry;
                            break;
                        }
                    }
                    if (targetEntry != null) {
                        amount = targetEntry.getBigDecimal("outperiodplanamt");
                        // fundplan is set to the primary key of the matched plan entry, not of the
                        // plan bill.
                        dataEntity.set("fundplan", targetEntry.getPkValue());
                    }
                }
                dataEntity.set("periodplanamt", amount);
                // 合同结算、累计付款、 累计已申请、累计开票、累计未付款结算
                setProjectContractInfo(dataEntity, contract, org, project);
                // 税率
                boolean isMultiRate = contract.getBoolean("ismultirate");
                DynamicObject taxRate = contract.getDynamicObject("taxrate");
                if (taxRate != null) {
                    DynamicObject taxRateObj = BusinessDataServiceHelper.loadSingle(taxRate.getPkValue(), "bd_taxrate");
                    DynamicObjectCollection payDetailEntries = dataEntity.getDynamicObjectCollection("paydetailentry");
                    for (DynamicObject payDetailEntry : payDetailEntries) {
                        // On a multi-rate contract, only rateval is set, from avgtaxrate, and the
                        // rate reference is left alone. Otherwise the row gets both the taxrate
                        // reference and the numeric taxrate loaded from bd_taxrate.
                        if (isMultiRate) {
                            payDetailEntry.set("rateval", contract.get("avgtaxrate"));
                        }
                        else {
                            payDetailEntry.set("rate", taxRate);
                            payDetailEntry.set("rateval", (taxRateObj.get("taxrate")));
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces all split rows with one row per pmbs_contractbudget record of this contract that
     * has a non-zero audited contract, settle or pay-apply amount (the "ex" fields). For example,
     * a budget row with (0, 0, 0) is skipped, while one with (500, 0, 0) is kept.
     */
    protected void setSplitEntry(DynamicObject dataEntity, DynamicObject contract) {
        DynamicObjectCollection splitEntries = dataEntity.getDynamicObjectCollection("splitentry");
        splitEntries.clear();
            QFilter filter = new QFilter("contract", "=", contract.getPkValue());
            DynamicObject[] contBudgetInfo = BusinessDataServiceHelper.load("pmbs_contractbudget",
                    "contract, projectcurrency, contractcurrency, budgetitem, occupyamt, performamt," +
                            " contractsubmitamt, contractauditamt, settlesubmitamt, settleauditamt, payapplysubmitamt, payapplyauditamt, actualsubmitamt, actualauditamt," +
                            " occupyamtex, performamtex, contractsubmitamtex, contractauditamtex, settlesubmitamtex, settleauditamtex, payapplysubmitamtex, payapplyauditamtex, actualsubmitamtex, actualauditamtex",
                    new QFilter[]{filter});
            if (contBudgetInfo.length > 0) {
                // Ids are generated in one call for every loaded budget row and picked by the same
                // index i. Ids for skipped rows are simply not used.
                long[] splitEntryIds = ORM.create().genLongIds(splitEntries.getDynamicObjectType(), contBudgetInfo.length);
                for (int i = 0; i < contBudgetInfo.length; i++) {
                    DynamicObject budgetInfo = contBudgetInfo[i];
                    BigDecimal contractAuditAmtEx = budgetInfo.getBigDecimal("contractauditamtex");
                    BigDecimal settleAuditAmtEx = budgetInfo.getBigDecimal("settleauditamtex");
                    BigDecimal payApplyAuditAmtEx = budgetInfo.getBigDecimal("payapplyauditamtex");
                    budgetInfo.getBigDecimal("payapplysubmitamtex");
                    // compareTo is used so that zeros with a different scale, such as 0.00, still
                    // count as zero.
                    if (contractAuditAmtEx.compareTo(BigDecimal.ZERO) != 0 || settleAuditAmtEx.compareTo(BigDecimal.ZERO) != 0 || payApplyAuditAmtEx.compareTo(BigDecimal.ZERO) != 0) {
                        DynamicObject splitEntry = splitEntries.addNew();
                        splitEntry.set("seq", i);
                        splitEntry.set("id", splitEntryIds[i]);
                        splitEntry.set("pid", 0);
                        splitEntry.set("bugdetitem", budgetInfo.getDynamicObject("budgetitem"));
                        // The audited amounts go into contractmoney, settledamount and
                        // payedamount, and cursplitamt starts at zero.
                        splitEntry.set("contractmoney", contractAuditAmtEx);
                        splitEntry.set("settledamount", settleAuditAmtEx);
                        splitEntry.set("payedamount", payApplyAuditAmtEx);
                        splitEntry.set("cursplitamt", BigDecimal.ZERO);
                    }
                }
            }

    }

    /**
     * Chooses where the totals come from. For a multi-part settlement with multipaytype
     * separatepay, MultiSettleAmtService computes them for this org, project and contract.
     * Otherwise the contract's stored tax-inclusive totals are used.
     */
    protected void setProjectContractInfo(DynamicObject dataEntity, DynamicObject contract, DynamicObject org, DynamicObject project) {
        boolean multiPartSettlement = contract.getBoolean("multipartsettlement");
        String multiPayType = contract.getString("multipaytype");

        BigDecimal totalSettleOfTaxAmount;
        BigDecimal totalPayAmount;
        BigDecimal totalApplyAmount;
        if (multiPartSettlement && StringUtils.equals(multiPayType, "separatepay")) {
            MultiSettleAmtService multiSettleAmtService = new MultiSettleAmtService();
            totalSettleOfTaxAmount = multiSettleAmtService.getMultiTotalSettleOfTaxAmt(org, project, contract);
            totalPayAmount = multiSettleAmtService.getMultiTotalPayOfTaxAmt(org, project, contract);
            totalApplyAmount = multiSettleAmtService.getMultiTotalApplyOfTaxAmount(org, project, contract);
        }
        else {
            totalSettleOfTaxAmount = contract.getBigDecimal("totalsettleoftaxamount");
            totalPayAmount = contract.getBigDecimal("totalrealoftaxamount");
            totalApplyAmount = contract.getBigDecimal("totalapplyoftaxamount");
        }

        // The settled-but-unpaid amount is settlement minus payment. For example, 1000 settled and
        // 600 paid gives 400.
        BigDecimal totalSettleAndUnRealPayAmount = totalSettleOfTaxAmount.subtract(totalPayAmount);
        dataEntity.set("contractamount", contract.get("totaloftaxamount"));
        dataEntity.set("totalsettleamt", totalSettleOfTaxAmount);
        dataEntity.set("totalpayamount", totalPayAmount);
        dataEntity.set("settleunpayamt", totalSettleAndUnRealPayAmount);
        dataEntity.set("totalapplyoftaxamount", totalApplyAmount);
        // When ismulticontract is false, the invoice total is the contract's stored
        // totalinvoiceoftaxamount. When it is true, totaloftaxamount is summed over the
        // pmct_ininvoice bills of this contract that have billstatus C, isclaimed true and
        // contpartb equal to the contract's partb.
        if (!contract.getBoolean("ismulticontract")) {
            dataEntity.set("invoiceunpayamt", contract.getBigDecimal("totalinvoiceoftaxamount").subtract(totalPayAmount));
            dataEntity.set("totalinvoiceamt", contract.getBigDecimal("totalinvoiceoftaxamount"));
        }
        else {
            QFilter filter = new QFilter("contract", "=", contract.getPkValue());
            filter.and(new QFilter("billstatus", "=", "C"));
            filter.and(new QFilter("isclaimed", "=", Boolean.TRUE));
            filter.and(new QFilter("contpartb", "=", contract.getDynamicObject("partb").getPkValue()));
            DynamicObject[] invoices = BusinessDataServiceHelper.load("pmct_ininvoice",
                    "contract,contpartb,totaloftaxamount", new QFilter[]{filter});
            BigDecimal invoiceOfTaxAmount = BigDecimal.ZERO;
            if (invoices.length > 0) {
                for (DynamicObject invo : invoices) {
                    invoiceOfTaxAmount = invoiceOfTaxAmount.add(invo.getBigDecimal("totaloftaxamount"));
                }
            }
            // The invoiced-but-unpaid amount can go negative. For example, invoices of 300 and 200
            // against 600 paid give a total of 500 and an unpaid amount of -100.
            dataEntity.set("invoiceunpayamt", invoiceOfTaxAmount.subtract(totalPayAmount));
            dataEntity.set("totalinvoiceamt", invoiceOfTaxAmount);
        }
    }

    /**
     * @description: 根据供应商取默认银行信息
     */
    public DynamicObject getBankInfo(Object pk) {
        // Only the bank entry fields of bd_supplier are loaded. The method returns the first row
        // flagged isdefault_bank, and returns null when no supplier is loaded or no row is
        // flagged.
        DynamicObject result = null;
        DynamicObject customerOrSupplier = BusinessDataServiceHelper.loadSingle("bd_supplier",
                "entry_bank.bankaccount, entry_bank.accountname, entry_bank.bank, entry_bank.isdefault_bank",
                new QFilter[]{new QFilter("id", "=", pk)});
        if (customerOrSupplier != null) {
            DynamicObjectCollection entryBanks = customerOrSupplier.getDynamicObjectCollection("entry_bank");
            for (DynamicObject row : entryBanks) {
                if (row.getBoolean("isdefault_bank")) {
                    return row;
                }
            }
        }
        return result;
    }
}
