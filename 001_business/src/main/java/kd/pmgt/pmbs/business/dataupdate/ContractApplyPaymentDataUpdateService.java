/*
 * For approved outgoing contracts whose total applied amount is still zero, recomputes the applied
 * total of each approved payment-application bill as the sum of its detail rows' current payment
 * amounts minus its loan total, and adds those totals onto the contract. Contracts are loaded once
 * and then handled one by one. Each contract's bills are queried, recomputed and saved before the
 * next contract is handled. Contracts that gained at least one bill are collected and saved
 * together in a single update at the end.
 */
package kd.pmgt.pmbs.business.dataupdate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.StatusEnum;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.PayDirectionEnum;

/**
 * @Description: 申请付款单上合同的申请付款等于本次付款-扣款
 */
public class ContractApplyPaymentDataUpdateService {

    private static final Log logger = LogFactory.getLog(ContractApplyPaymentDataUpdateService.class);

    public void doRepairContApplyPayment() {
        logger.info("ContractApplyPaymentDataUpdateService#doRepairContApplyPayment start");
        QFilter payDirectionFilter = new QFilter("paydirection", "=", PayDirectionEnum.OUT.getValue());
        QFilter billStatusFilter = new QFilter("billstatus", "=", StatusEnum.Checked.toString());
        DynamicObject[] contracts = BusinessDataServiceHelper.load("pmct_contracttpl",
                String.join(",", "id", "totalapplyamount"),
                new QFilter[]{payDirectionFilter, billStatusFilter});
        List<DynamicObject> contractNeedUpdateList = new ArrayList<>();
        // Only contracts whose total is exactly zero are repaired, so a contract already given a
        // nonzero total by an earlier run is not summed a second time.
        Arrays.stream(contracts).filter(contract -> contract.getBigDecimal("totalapplyamount").compareTo(BigDecimal.ZERO) == 0)
                .forEach(outContract -> {
                    QFilter contractPkFilter = new QFilter("contract", "=", outContract.getPkValue());
                    QFilter statusFilter = new QFilter("billstatus", "=", StatusEnum.Checked.toString());
                    DynamicObject[] applyPaymentBills = BusinessDataServiceHelper.load("pmct_applymentpay",
                            String.join(",", "id", "billno", "applypaytotal", "loantotal", "paydetailentry.curpayamt"),
                            new QFilter[]{contractPkFilter, statusFilter});
                    // A contract with no approved bills never reaches the update list, so its zero
                    // total is not saved.
                    if (applyPaymentBills != null && applyPaymentBills.length > 0) {
                        for (DynamicObject applyPaymentBill : applyPaymentBills) {
                            // The result is the sum of curpayamt over paydetailentry minus
                            // loantotal; for example, rows of 100 and 50 with a loantotal of 30
                            // give 120, and a bill with no detail rows gives the negative of its
                            // loantotal.
                            final BigDecimal applyPayTotal = applyPaymentBill.getDynamicObjectCollection("paydetailentry").stream()
                                    .map(it -> it.getBigDecimal("curpayamt"))
                                    .reduce(BigDecimal::add)
                                    .orElse(BigDecimal.ZERO)
                                    .subtract(applyPaymentBill.getBigDecimal("loantotal"));
                            applyPaymentBill.set("applypaytotal", applyPayTotal);
                            // The total is read again on every pass, so bills of 120 and 80 on a
                            // contract starting at 0 leave it at 200.
                            BigDecimal totalApplyAmount = outContract.getBigDecimal("totalapplyamount");
                            outContract.set("totalapplyamount", totalApplyAmount.add(applyPayTotal));
                        }
                        logger.info("ContractApplyPaymentDataUpdateService#doRepairContApplyPayment update data id: {}", outContract.getPkValue());
                        // Bills are saved per contract inside the loop, while their contract is
                        // only saved by the batch update after every contract has been handled.
                        SaveServiceHelper.update(applyPaymentBills);
                        contractNeedUpdateList.add(outContract);
                    }
                });
        SaveServiceHelper.update(contractNeedUpdateList.toArray(new DynamicObject[0]));
        logger.info("ContractApplyPaymentDataUpdateService#doRepairContApplyPayment end");
    }
}
