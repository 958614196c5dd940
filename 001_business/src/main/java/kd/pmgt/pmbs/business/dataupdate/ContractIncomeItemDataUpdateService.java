/*
 * Prepares collection items for income contracts in two passes. First it fills the customer on
 * every income payment-plan row that lacks one with the contract's party A, and saves all income
 * contracts, whatever their status. Then, working on those same reloaded objects, it takes each
 * approved contract that has no collection item yet and hands it to ContractCollectItemService.
 * That service is given the latest approved revision as the REVISE source when one exists, and
 * otherwise builds from the contract itself as the CONTRACT source.
 */
package kd.pmgt.pmbs.business.dataupdate;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.StatusEnum;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.business.service.ContractCollectItemService;
import kd.pmgt.pmbs.common.enums.PayDirectionEnum;
import kd.pmgt.pmbs.common.enums.PayPlanSourceEnum;

/**
 * 生成合同收款条目
 */
public class ContractIncomeItemDataUpdateService {

    private static final Log logger = LogFactory.getLog(ContractIncomeItemDataUpdateService.class);

    public void doRepairContractIncomeItem() {

        logger.info("生成合同收款条目-开始");

        // 查询收入合同
        QFilter payDirectionFilter = new QFilter("paydirection", "=", PayDirectionEnum.IN.getValue());
        DynamicObject[] inContracts = BusinessDataServiceHelper.load("pmct_incontract", "id"
                , new QFilter[]{payDirectionFilter});
        // With no income contracts there is nothing to fill or generate, so the method stops
        // before any save.
        if (inContracts.length == 0) {
            logger.info("无法查询到收入合同");
            return;
        }

        // 填写收入合同收款计划的客户字段
        inContracts = Arrays.stream(inContracts)
                .map(contract -> {
                    // The first query fetched only ids, so each contract is loaded in full to
                    // reach its plan rows, party A, status and bill number.
                    contract = BusinessDataServiceHelper.loadSingle(contract.getPkValue(), "pmct_incontract");
                    DynamicObjectCollection inContractIncomePlanEntries = contract.getDynamicObjectCollection("incontpayplanentry");
                    DynamicObject partA = contract.getDynamicObject("parta");
                    // Null rows are skipped, and rows that already have a customer keep it; only
                    // blank ones receive party A.
                    inContractIncomePlanEntries.stream().filter(Objects::nonNull)
                            .filter(it -> it.getDynamicObject("customer") == null)
                            .forEach(it -> it.set("customer", partA));
                    return contract;
                }).collect(Collectors.toList())
                .toArray(new DynamicObject[inContracts.length]);
        logger.info("填写收入合同收款计划的客户字段");
        // Every loaded income contract is saved here, including ones that are not approved and are
        // therefore skipped by the generation pass below.
        SaveServiceHelper.update(inContracts);

        // 遍历（合同收款条目为空->执行升级，有变更时按最新变更生成）
        Arrays.stream(inContracts)
                // 只处理审核通过的合同
                .filter(contract -> StringUtils.equals(contract.getString("billstatus"), StatusEnum.Checked.toString()))
                .forEach(contract -> {
                    // 过滤合同收款条目为空的
                    QFilter contractFilter = new QFilter("contract", "=", contract.getPkValue());
                    QFilter billStatusFilter = new QFilter("billstatus", "=", StatusEnum.Checked.toString());
                    // The existence check has no status filter, so a contract with a collection
                    // item in any status is left alone.
                    DynamicObject[] contractIncomeItems = BusinessDataServiceHelper.load("pmbs_contractcollectitem", "id",
                            new QFilter[]{contractFilter});
                    if (contractIncomeItems.length > 0) {
                        logger.info("合同id：{}，合同单号：{}，存在合同付款条目，不升级", contract.getPkValue(), contract.getString("billno"));
                        return;
                    }
                    // 获取最新的合同变更
                    DynamicObject[] contractRevisions = BusinessDataServiceHelper.load("pmct_contractrevision",
                            "id",
                            new QFilter[]{contractFilter, billStatusFilter},
                            "versionnumber desc");
                    // Revisions are sorted by versionnumber descending, so the first entry is the
                    // highest approved version; for versions 1, 2 and 3, version 3 is used.
                    if (contractRevisions.length > 0) {
                        // The revision list held only ids, so the chosen revision is loaded in
                        // full to get its income plan rows.
                        DynamicObject contractRevision = BusinessDataServiceHelper.loadSingle(contractRevisions[0].getPkValue(), "pmct_contractrevision");
                        DynamicObjectCollection contractIncomePlanEntries = contractRevision.getDynamicObjectCollection("incontpayplanentry");
                        contractRevision.set("incontpayplanentry", contractIncomePlanEntries);
                        new ContractCollectItemService().update(contract, contractRevision, PayPlanSourceEnum.REVISE);
                    } else {
                        // With no approved revision, the items are built from the contract's own
                        // plan rows.
                        new ContractCollectItemService().save(contract, PayPlanSourceEnum.CONTRACT);
                    }
                });

        logger.info("生成合同收款条目-完成");
    }

}
