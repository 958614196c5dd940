/*
 * Copies party B from outgoing contracts that are not marked as multi-contract, in any bill
 * status, into their payment-plan rows that have no supplier. Contracts without plan rows are
 * dropped before the costly full reload. Only the rows that actually changed are gathered, their
 * ids are logged, and they are saved together in one update.
 */
package kd.pmgt.pmbs.business.dataupdate;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.PayDirectionEnum;

/**
 * 同步合同供应商字段（只同步 ismulticontract 为否的支出合同）
 */
public class ContractSupplierDataUpdateService {

    private static final Log logger = LogFactory.getLog(ContractSupplierDataUpdateService.class);

    public void doRepairContractSupplier() {
        logger.info("同步合同供应商字段-开始");

        // 查询支出合同
        QFilter isMultiContractFilter = new QFilter("ismulticontract", "=", false);
        QFilter payDirectionFilter = new QFilter("paydirection", "=", PayDirectionEnum.OUT.getValue());
        DynamicObject[] outContracts = BusinessDataServiceHelper.load("pmct_outcontract",
                String.join(",", "id", "partb", "outcontpayplanentry"),
                new QFilter[]{isMultiContractFilter, payDirectionFilter});
        if (outContracts.length == 0) {
            return;
        }

        DynamicObject[] newPlanEntries = Arrays.stream(outContracts)
                .filter(contract -> {
                    DynamicObjectCollection outContPayPlanEntries = contract.getDynamicObjectCollection("outcontpayplanentry");
                    return outContPayPlanEntries != null && !outContPayPlanEntries.isEmpty();
                })
                .map(contract -> BusinessDataServiceHelper.loadSingle(contract.getPkValue(), "pmct_outcontract"))
                .map(contract -> {
                    DynamicObjectCollection outContPayPlanEntries = contract.getDynamicObjectCollection("outcontpayplanentry");
                    return outContPayPlanEntries.stream()
                            .filter(plan -> plan.getDynamicObject("supplier") == null)
                            .peek(plan -> plan.set("supplier", contract.get("partb")))
                            .collect(Collectors.toList());
                }).flatMap(Collection::stream)
                .toArray(DynamicObject[]::new);
        List<Object> pks = Arrays.stream(newPlanEntries).map(DataEntityBase::getPkValue)
                .collect(Collectors.toList());
        logger.info("进行升级的合同计划id:{}", pks);
        // The plan rows themselves, not their contracts, are passed to the update.
        SaveServiceHelper.update(newPlanEntries);

        logger.info("同步合同供应商字段-完成");
    }

}
