/*
 * Creates payment items for approved outgoing contracts that have none yet, through
 * ContractPayItemHelper.save. Each contract is reloaded in full and checked for existing items.
 * When an approved revision exists, the contract's payment-plan rows are replaced in memory by
 * those of the revision with the highest versionnumber, and the source is marked REVISE. Otherwise
 * the contract's own rows are used with the source CONTRACT. This method issues no save of the
 * contract itself.
 */
package kd.pmgt.pmbs.business.dataupdate;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.StatusEnum;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.business.helper.ContractPayItemHelper;
import kd.pmgt.pmbs.common.enums.PayPlanSourceEnum;

/**
 * 生成合同付款条目
 */
public class ContractPayItemDataUpdateService {

    private static final Log logger = LogFactory.getLog(ContractPayItemDataUpdateService.class);

    public void doRepairContractPayItem() {

        logger.info("生成合同付款条目-开始");

        // 查询支出合同
        QFilter payDirectionFilter = new QFilter("paydirection", "=", "out");
        QFilter statusFilter = new QFilter("billstatus", "=", StatusEnum.Checked.toString());
        DynamicObject[] outContracts = BusinessDataServiceHelper.load("pmct_outcontract",
                String.join(",", "id", "partb", "outcontpayplanentry"),
                new QFilter[]{payDirectionFilter, statusFilter});
        if (outContracts.length == 0) {
            return;
        }

        // 遍历（合同付款条目为空->执行升级，有变更时按最新变更生成）
        Arrays.stream(outContracts)
                .forEach(contract -> {
                    // The batch query returned only a few fields, so the full contract is loaded
                    // before its plan rows are read or replaced.
                    contract = BusinessDataServiceHelper.loadSingle(contract.getPkValue(), "pmct_outcontract");

                    QFilter contractFilter = new QFilter("contract", "=", contract.getPkValue());
                    QFilter billStatusFilter = new QFilter("billstatus", "=", StatusEnum.Checked.toString());

                    // 过滤合同付款条目为空的
                    DynamicObject[] contractPayItems = BusinessDataServiceHelper.load("pmbs_contractpayitem", "id",
                            new QFilter[]{contractFilter});
                    if (contractPayItems.length > 0) {
                        return;
                    }
                    // 获取最新的合同变更
                    DynamicObject[] contractRevisions = BusinessDataServiceHelper.load("pmct_contractrevision",
                            "id",
                            new QFilter[]{contractFilter, billStatusFilter},
                            "versionnumber desc");
                    // CONTRACT stays the source unless an approved revision is found below.
                    PayPlanSourceEnum payPlanSource = PayPlanSourceEnum.CONTRACT;
                    if (contractRevisions.length > 0) {
                        DynamicObject contractRevision = BusinessDataServiceHelper.loadSingle(contractRevisions[0].getPkValue(), "pmct_contractrevision");
                        DynamicObjectCollection outContractPayPlanEntries = contractRevision.getDynamicObjectCollection("outcontpayplanentry");
                        // The contract's own rows are overwritten only on the in-memory object, so
                        // the helper sees the latest revision's plan.
                        contract.set("outcontpayplanentry", outContractPayPlanEntries);
                        payPlanSource = PayPlanSourceEnum.REVISE;
                    }
                    ContractPayItemHelper.save(contract, payPlanSource);
                });

        logger.info("生成合同付款条目-完成");
    }

}
