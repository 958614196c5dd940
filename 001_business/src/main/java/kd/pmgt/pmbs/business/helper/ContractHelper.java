/*
 * Static helpers for contract-related bills. They resolve which project governs a bill entry row
 * for cost-control checks, load outgoing contracts with multi-party settlement, load the suppliers
 * of a business partner, and read the invoice-seller rule parameter of the contract app. They also
 * recalculate a row's end payment rate when its applied tax-inclusive amount changes. The methods
 * share no state: each one either queries through the platform service helpers or writes straight
 * into the passed model and view.
 */
package kd.pmgt.pmbs.business.helper;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.pmgt.pmbs.common.utils.SystemParamHelper;

/**
 * 合同相关的辅助方法
 */
public class ContractHelper {

    /**
     * 合同应用中“供应商与发票销售方校验规则”参数的标识
     */
    private static final String INVOICE_SELLER_PARAM = "invoicesellerparam";

    /**
     * 单据分录行对应的项目是否按项目成本控制。项目依次取：拆分分录中第一个项目预算项的项目、分录合同的项目、单据头的项目。
     *
     * @param bill          单据，如付款申请
     * @param entryRow      分录行
     * @param contractKey   分录行上的合同字段
     * @param splitEntryKey 分录行下的预算拆分子分录
     * @param budgetItemKey 拆分子分录上的项目预算项字段
     */
    public static boolean isProjectCostControl(DynamicObject bill, DynamicObject entryRow, String contractKey, String splitEntryKey,
                                               String budgetItemKey) {
        // Lookup order matters: the first split row whose budget item carries a project wins, then
        // the row's contract project, then the bill header project. Later sources are read only
        // while project is still null, so a split-row project overrides a different contract or
        // header project.
        DynamicObject project = null;
        DynamicObjectCollection splitEntries = entryRow.getDynamicObjectCollection(splitEntryKey);
        if (splitEntries != null) {
            for (DynamicObject splitEntry : splitEntries) {
                DynamicObject budgetItem = splitEntry.getDynamicObject(budgetItemKey);
                if (budgetItem != null && budgetItem.getDynamicObject("project") != null) {
                    project = budgetItem.getDynamicObject("project");
                    break;
                }
            }
        }
        if (project == null) {
            DynamicObject contract = entryRow.getDynamicObject(contractKey);
            if (contract != null) {
                project = contract.getDynamicObject("project");
            }
        }
        if (project == null) {
            project = bill.getDynamicObject("project");
        }
        // project can still be null when none of the three sources has one; that null is passed on
        // to checkIsProCostControl as is.
        return ProBudgetControlHelper.checkIsProCostControl(project);
    }

    /**
     * 这些项目下启用了多方结算的支出合同
     */
    public static DynamicObject[] getMultiPartSettleContracts(List<Long> projectIds) {
        // An empty or null id list returns an empty array without querying, which also avoids
        // building an "in" filter with no values.
        if (projectIds == null || projectIds.isEmpty()) {
            return new DynamicObject[0];
        }
        QFilter filter = new QFilter("project", "in", projectIds);
        filter.and("multipartsettlement", "=", Boolean.TRUE);
        // Only the listed fields are loaded on each contract object, so callers must not read
        // other properties from the result.
        return BusinessDataServiceHelper.load("pmct_outcontract", "id,billno,billname,project,multipartsettlement",
                new QFilter[]{filter});
    }

    /**
     * 供应商与发票销售方校验规则（合同应用参数），未配置时为空
     */
    public static String getInvoiceSellerParam() {
        Object param = SystemParamHelper.getAppParameter(INVOICE_SELLER_PARAM, "pmct");
        // toString is applied to whatever object the parameter holds, so a non-string value comes
        // back as its text form; only a missing parameter yields null.
        return param == null ? null : param.toString();
    }

    /**
     * 商务伙伴对应、组织可用的供应商
     */
    public static DynamicObject[] getSuppliers(Object bizPartnerPk, long orgId) {
        QFilter filter = new QFilter("bizpartner", "=", bizPartnerPk);
        // The base-data filter limits suppliers to those usable by orgId under the platform's
        // control rules; when no filter is returned, only the business-partner condition applies.
        QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("bd_supplier", orgId);
        QFilter[] filters = orgFilter == null ? new QFilter[]{filter} : new QFilter[]{filter, orgFilter};
        return BusinessDataServiceHelper.load("bd_supplier", "id,number,name,bizpartner,tx_register_no", filters);
    }

    /**
     * 分录行的申请含税金额变化后，重算该行的拨付至本期完成百分比：
     * （累计已付款 + 本次申请金额）/ 累计结算金额 × 100；累计结算金额为零时不变
     */
    public static void applyOfTaxAmountChanged(IDataModel model, IFormView view, BigDecimal newTotal, int row) {
        DynamicObject entryRow = model.getEntryRowEntity("entryentity", row);
        BigDecimal totalSettleOfTaxAmount = entryRow.getBigDecimal("totalsettleoftaxamount");
        // Avoids dividing by zero: with no settled amount the row's existing endpaymentrate is
        // left untouched and the view is not refreshed.
        if (totalSettleOfTaxAmount.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        BigDecimal totalRealOfTaxAmount = entryRow.getBigDecimal("totalrealoftaxamount");
        BigDecimal applyOfTaxAmount = newTotal == null ? BigDecimal.ZERO : newTotal;
        // Example: paid 300, newly applied 200, settled 1000 gives 500 / 1000 = 0.50000 at scale
        // 5, times 100 = 50.00000. The ratio is rounded to five places before multiplying, so the
        // percentage carries three significant decimals.
        BigDecimal endPaymentRate = totalRealOfTaxAmount.add(applyOfTaxAmount)
                .divide(totalSettleOfTaxAmount, 5, BigDecimal.ROUND_HALF_EVEN).multiply(BigDecimal.valueOf(100));
        model.setValue("endpaymentrate", endPaymentRate, row);
        // Refreshes only this row's rate cell on the client after the model change.
        view.updateView("endpaymentrate", row);
    }
}
