package kd.pmgt.pmbs.business.service;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.enums.PayDirectionEnum;
import kd.pmgt.pmbs.common.enums.PayPlanSourceEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;

/**
 * 收款条目服务
 *
 */
public class ContractCollectItemService {

    private static final Log logger = LogFactory.getLog(ContractCollectItemService.class);

    /**
     * Runs doSave inside a TX.required() handle and returns the result of SaveServiceHelper.save
     * for the built items. On any exception it logs the contract id and bill type, marks the
     * handle for rollback so that a delete already done in doSave is undone with the failed save,
     * and rethrows.
     */
    public Object[] save(DynamicObject contract, PayPlanSourceEnum billType) {
        Object[] os;
        try (TXHandle h = TX.required()) {
            try {
                os = doSave(contract, billType);
            } catch (Exception e) {
                logger.info("收款条目新增失败,contractId: {}, billType: {}",
                        contract.getPkValue(), billType);
                // The rollback must be marked before the rethrow, because the try-with-resources
                // block closes the handle as the exception leaves it.
                h.markRollback();
                throw e;
            }
        }
        return os;
    }

    /**
     * Same transactional wrapper as save, around doUpdate. The failure log also records the
     * revision bill id, so contractRevisionBill must not be null even on the error path.
     */
    public void update(DynamicObject contract, DynamicObject contractRevisionBill, PayPlanSourceEnum billType) {
        try (TXHandle h = TX.required()) {
            try {
                doUpdate(contract, contractRevisionBill, billType);
            } catch (Exception e) {
                logger.info("收款条目更新失败,contractId: {}, contractRevisionId: {}, billType: {}"
                        , contract.getPkValue(), contractRevisionBill.getPkValue(), billType);
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 收款金额计划 收款条目名称与付款金额计划付款条目名称一致
     */
    public static void setBillNameInPayPlanEntry(IDataModel model) {
        // The entry collection and source label are picked by form entity name. Any other form
        // leaves planEntry null, and the method then changes nothing.
        DynamicObjectCollection planEntry = null;
        String sourceName = null;
        String formBillId = model.getDataEntityType().getName();
        String billno = (String) model.getValue("billno");
        switch (formBillId) {
            case "pmct_incontract":
                planEntry = model.getEntryEntity("incontpayplanentry");
                sourceName = PayPlanSourceEnum.CONTRACT.getValue();
                break;
            case "pmct_contractrevision":
                planEntry = model.getEntryEntity("incontpayplanentry");
                sourceName = PayPlanSourceEnum.REVISE.getValue();
                break;
            case "pmct_incontractrevision":
                planEntry = model.getEntryEntity("incomeplanentry");
                sourceName = PayPlanSourceEnum.MODIFY.getValue();
                break;
            case "pmct_inclaimbill":
                planEntry = model.getEntryEntity("claimincomeplanentry");
                sourceName = PayPlanSourceEnum.CLAIM.getValue();
                break;
            case "pmct_inaddagreement":
                planEntry = model.getEntryEntity("incomeplanentry");
                sourceName = PayPlanSourceEnum.ADDITION.getValue();
                break;
            default:
                // do nothing
        }
        if (planEntry != null) {
            String billStatus = (String) model.getValue("billstatus");
            int index = 0;
            for (; index < planEntry.size(); index++) {
                // Unchecked bills get a composed name per row. For example, income type T, source
                // label S, bill number B1 and row index 2 give "T_S_B1_2".
                if (StatusEnum.UNCHECKED.getValue().equals(billStatus)) {
                    String incomeType = planEntry.get(index).getString("incometype");
                    model.setValue("incomeitemname", setBillName(incomeType, sourceName, billno, String.valueOf(index)), index);
                } else if (StatusEnum.CHECKED.getValue().equals(billStatus)) {
                    String conPayItemId = (String) model.getValue("conpayitemid", index);
                    QFilter idFilter = new QFilter("id", "=", Long.parseLong(conPayItemId));
                    DynamicObject payItem = BusinessDataServiceHelper.loadSingle("pmbs_contractpayitem", "name", new QFilter[]{idFilter});
                    // If no pmbs_contractpayitem matches, the row keeps its current name.
                    if (payItem != null) {
                        // The localized name is used first, and the plain name only when the
                        // localized value is blank.
                        String payItemName = payItem.getLocaleString("name").getLocaleValue();
                        if (StringUtils.isBlank(payItemName)) {
                            payItemName = payItem.getString("name");
                        }
                        model.setValue("incomeitemname", payItemName, index);
                    }
                }
            }
        }
    }

    /**
     * Joins the parts with underscores and appends seq only when it is not blank.
     * ("T","S","B1","3") gives "T_S_B1_3", and ("T","S","B1","") gives "T_S_B1".
     */
    public static String setBillName(String incomeType, String sourceName, String billNo, String seq) {
        if (StringUtils.isNotBlank(seq)) {
            return String.format("%s_%s_%s_%s", incomeType, sourceName
                    , billNo, seq);
        } else {
            return String.format("%s_%s_%s", incomeType, sourceName
                    , billNo);
        }
    }

    /**
     * With no plan entries, every existing item of the contract is deleted and replaced by one
     * default item. With entries, existing items are left untouched and one new item is saved per
     * entry.
     */
    private Object[] doSave(DynamicObject contract, PayPlanSourceEnum billType) {
        Object contractPk = contract.getPkValue();
        logger.info("ContractCollectItemService#save#contract#id:{}", contractPk);
        DynamicObjectCollection inContractPayPlanEntries = contract.getDynamicObjectCollection("incontpayplanentry");
        if (inContractPayPlanEntries.isEmpty()) {
            QFilter contractPkFilter = new QFilter("contract", "=", contractPk);
            DeleteServiceHelper.delete("pmbs_contractcollectitem", new QFilter[]{contractPkFilter});

            DynamicObject contractPayItem = defaultContractPayItem(contract, billType);
            contractPayItem.set("billno", "IN_" + billType.getValue() + "#" + contract.getString("billno") + "" + "#" + 0);
            return SaveServiceHelper.save(new DynamicObject[]{contractPayItem});
        }
        // Each mapped entry also receives the new item id through contractPayItemByPayPlan.
        return SaveServiceHelper.save(inContractPayPlanEntries
                .stream()
                .map(outContractPayPlanEntry -> contractPayItemByPayPlan(billType, contract, outContractPayPlanEntry))
                .toArray(DynamicObject[]::new));
    }

    private void doUpdate(DynamicObject contract, DynamicObject contractRevisionBill, PayPlanSourceEnum billType) {
        DynamicObjectCollection incomePlanEntries = contractRevisionBill.getDynamicObjectCollection("incontpayplanentry");
        Object contractPk = contract.getPkValue();
        QFilter contractIdFilter = new QFilter("contract", "=", contractPk);
        DynamicObject[] contractPayItems = BusinessDataServiceHelper.load("pmbs_contractcollectitem", String.join(",", "id", "autogenerated"), new QFilter[]{contractIdFilter});

        // dbItemIds starts as every stored item id. Ids are removed as they are matched or kept,
        // and whatever remains at the end is deleted at the end of the method.
        List<Long> dbItemIds = Arrays.stream(contractPayItems).map(it -> Long.parseLong(it.getPkValue().toString())).collect(Collectors.toList());
        DynamicObject autoGeneratedItem = null;
        for (DynamicObject contractPayItem : contractPayItems) {
            if (contractPayItem.getBoolean("autogenerated")) {
                // The full record is needed to read sourcebilltype and sourcebill, which the first
                // load did not select.
                DynamicObject collectItem = BusinessDataServiceHelper.loadSingle(
                        Long.parseLong(contractPayItem.getPkValue().toString())
                        , "pmbs_contractcollectitem");
                String sourceBillType = collectItem.getString("sourcebilltype");
                long sourceBill = collectItem.getLong("sourcebill");
                if (PayPlanSourceEnum.CLAIM.getValue().equals(sourceBillType)) {
                    DynamicObject claimBill = BusinessDataServiceHelper.loadSingle(sourceBill, "pmct_claimbilltpl");
                    if (!claimBill.getBoolean("isneedsettle")) {
                        // The argument is a boxed Long, so List.remove(Object) removes by value,
                        // not by index.
                        dbItemIds.remove(Long.parseLong(contractPayItem.getPkValue().toString()));
                        continue;
                    }
                }
                autoGeneratedItem = contractPayItem;
            }
        }
        // 如果收款金额计划不为空，需要把自动生成的条目删除掉
        if (!incomePlanEntries.isEmpty() && autoGeneratedItem != null) {
            DeleteServiceHelper.delete("pmbs_contractcollectitem", new QFilter[]{new QFilter("id", "=", autoGeneratedItem.getPkValue())});
        }
        DynamicObject[] newContractPayItems;
        // An empty revision plan wipes every item of the contract, including claim items kept
        // above. It then saves one default item whose bill number uses the revision bill's number
        // with sequence 0.
        if (incomePlanEntries.isEmpty()) {
            QFilter contractPkFilter = new QFilter("contract", "=", contractPk);
            DeleteServiceHelper.delete("pmbs_contractcollectitem", new QFilter[]{contractPkFilter});
            DynamicObject contractPayItem = defaultContractPayItem(contract, billType);
            contractPayItem.set("billno", "IN_" + billType.getValue() + "#" + contractRevisionBill.getString("billno") + "#" + 0);
            newContractPayItems = new DynamicObject[]{contractPayItem};
        } else {
            newContractPayItems = incomePlanEntries.stream()
                    .map(incomePlanEntry -> {
                        // A zero conincomeitemid marks an entry that has no item yet.
                        long contractItemId = incomePlanEntry.getLong("conincomeitemid");
                        // A primitive long cannot widen to the int index overload, so it is boxed
                        // and removed by value. For a zero id this removes nothing.
                        dbItemIds.remove(contractItemId);
                        DynamicObject contractIncomeItem;
                        // A linked item is updated in place from the entry's income fields.
                        if (contractItemId != 0) {
                            contractIncomeItem = BusinessDataServiceHelper.loadSingle(contractItemId, "pmbs_contractcollectitem");
                            contractIncomeItem.set("customer", incomePlanEntry.get("customer"));
                            contractIncomeItem.set("collecttype", incomePlanEntry.get("incometype"));
                            contractIncomeItem.set("collectfeq", incomePlanEntry.get("incomemethod"));
                            contractIncomeItem.set("collectway", incomePlanEntry.get("incomeway"));
                            contractIncomeItem.set("collectpercent", incomePlanEntry.get("incomepercent"));
                            contractIncomeItem.set("collectamount", incomePlanEntry.getBigDecimal("incomeamount"));
                            contractIncomeItem.set("plancollecttime", incomePlanEntry.get("planincometime"));
                            // The uncollected amount is recalculated against what has already been
                            // collected. A new income amount of 1000 with collectedcomamt 300
                            // gives 700.
                            BigDecimal unCollectedAmt = incomePlanEntry.getBigDecimal("incomeamount")
                                    .subtract(contractIncomeItem.getBigDecimal("collectedcomamt"));
                            contractIncomeItem.set("uncollectedamt", unCollectedAmt);
                            contractIncomeItem.set("remarks", incomePlanEntry.get("incomedescription"));
                            contractIncomeItem.set("sourcebill", incomePlanEntry.getPkValue());
                            contractIncomeItem.set("sourcebilltype", billType.getValue());
                            // The bill number now follows the revision bill and the entry's seq.
                            contractIncomeItem.set("billno", "IN_" + billType.getValue() + "#" + contractRevisionBill.getString("billno") + "#" + incomePlanEntry.getString("seq"));
                            contractIncomeItem.set("currency", contract.get("currency"));
                            Date now = new Date();
                            contractIncomeItem.set("modifytime", now);
                            contractIncomeItem.set("modifier", RequestContext.get().getUserId());
                        } else {
                            // 新增
                            contractIncomeItem = contractPayItemByPayPlan(billType, contract, incomePlanEntry);
                        }

                        return contractIncomeItem;
                    }).toArray(DynamicObject[]::new);

            // 更新修订单，使金额计划分录记录对应的收款条目
            SaveServiceHelper.update(contractRevisionBill);
        }
        // Saving comes before the delete, so matched items are persisted before the unmatched ids
        // are removed.
        SaveServiceHelper.save(newContractPayItems);
        QFilter pksFilter = new QFilter("id", "in", dbItemIds);
        DeleteServiceHelper.delete("pmbs_contractcollectitem", new QFilter[]{pksFilter});
    }


    private DynamicObject contractPayItemByPayPlan(PayPlanSourceEnum billType, DynamicObject contract, DynamicObject inContractPayPlanEntry) {
        DynamicObjectType dt = EntityMetadataCache.getDataEntityType("pmbs_contractcollectitem");
        DynamicObject contractPayItem = new DynamicObject(dt);
        long pk = ORM.create().genLongId("pmbs_contractcollectitem");
        contractPayItem.set("id", pk);
        contractPayItem.set("masterid", pk);
        contractPayItem.set("sourcebill", inContractPayPlanEntry.getPkValue());
        contractPayItem.set("sourcebilltype", billType.getValue());
        contractPayItem.set("billno", "IN_" + billType.getValue() + "#" + contract.getString("billno") + "#" + inContractPayPlanEntry.getString("seq"));
        contractPayItem.set("autogenerated", false);
        contractPayItem.set("currency", contract.get("currency"));
        contractPayItem.set("contract", contract.getPkValue());
        contractPayItem.set("enable", EnableEnum.ENABLE.getValue());
        contractPayItem.set("status", kd.bos.org.model.StatusEnum.Checked.toString());
        // Revision entries carry income* field names, while other sources carry pay* names. The
        // two branches map these onto the same item fields.
        if (billType == PayPlanSourceEnum.REVISE) {
            // 合同修订
            DynamicObject contractRevision = (DynamicObject) inContractPayPlanEntry.getParent();
            Long contractRevisionId = Long.parseLong(contractRevision.getPkValue().toString());
            contractRevision = BusinessDataServiceHelper.loadSingle(contractRevisionId, "pmct_contractrevision");
            contractPayItem.set("billno", "IN_" + billType.getValue() + "#" + contractRevision.getString("billno")
                    + "#" + inContractPayPlanEntry.getString("seq"));
            contractPayItem.set("customer", inContractPayPlanEntry.get("customer"));
            contractPayItem.set("collecttype", inContractPayPlanEntry.get("incometype"));
            contractPayItem.set("collectfeq", inContractPayPlanEntry.get("incomemethod"));
            contractPayItem.set("collectway", inContractPayPlanEntry.get("incomeway"));
            contractPayItem.set("collectpercent", inContractPayPlanEntry.get("incomepercent"));
            contractPayItem.set("collectamount", inContractPayPlanEntry.get("incomeamount"));
            // A new item starts with nothing collected, so the uncollected amount equals the
            // collect amount.
            contractPayItem.set("uncollectedamt", contractPayItem.get("collectamount"));
            contractPayItem.set("plancollecttime", inContractPayPlanEntry.get("planincometime"));
            contractPayItem.set("remarks", inContractPayPlanEntry.get("incomedescription"));
            contractPayItem.set("nodesetting", inContractPayPlanEntry.get("incomenodesetting"));
            contractPayItem.set("nodesettingsource", inContractPayPlanEntry.get("incomesource"));
            contractPayItem.set("ctrlstrategy", inContractPayPlanEntry.get("incomectrlstrategy"));
            // 反写修订单的金额计划
            inContractPayPlanEntry.set("conincomeitemid", pk);
        } else {
            // 非修订来源
            contractPayItem.set("customer", inContractPayPlanEntry.get("customer"));
            contractPayItem.set("collecttype", inContractPayPlanEntry.get("paytype"));
            contractPayItem.set("collectfeq", inContractPayPlanEntry.get("paymethod"));
            contractPayItem.set("collectway", inContractPayPlanEntry.get("payway"));
            contractPayItem.set("collectpercent", inContractPayPlanEntry.get("paypercent"));
            contractPayItem.set("collectamount", inContractPayPlanEntry.get("payamount"));
            contractPayItem.set("uncollectedamt", contractPayItem.get("collectamount"));
            contractPayItem.set("plancollecttime", inContractPayPlanEntry.get("planpaytime"));
            contractPayItem.set("remarks", inContractPayPlanEntry.get("remarks"));
            contractPayItem.set("nodesetting", inContractPayPlanEntry.get("nodesetting"));
            contractPayItem.set("nodesettingsource", inContractPayPlanEntry.get("nodesettingsource"));
            contractPayItem.set("ctrlstrategy", inContractPayPlanEntry.get("ctrlstrategy"));
            // 反写金额计划
            inContractPayPlanEntry.set("conplanitemid", pk);
        }
        // Creation and modification times share one timestamp, and the creator and modifier are
        // both the current request user.
        Date now = new Date();
        contractPayItem.set("createtime", now);
        contractPayItem.set("modifytime", now);
        contractPayItem.set("creator", RequestContext.get().getUserId());
        contractPayItem.set("modifier", RequestContext.get().getUserId());
        contractPayItem.set("paydirection", PayDirectionEnum.IN.getValue());
        return contractPayItem;
    }

    private DynamicObject defaultContractPayItem(DynamicObject contract, PayPlanSourceEnum billType) {
        DynamicObjectType dt = EntityMetadataCache.getDataEntityType("pmbs_contractcollectitem");
        DynamicObject contractPayItem = new DynamicObject(dt);
        long pk = ORM.create().genLongId("pmbs_contractcollectitem");
        contractPayItem.set("id", pk);
        contractPayItem.set("masterid", pk);
        contractPayItem.set("sourcebill", contract.getPkValue());
        contractPayItem.set("sourcebilltype", billType.getValue());
        contractPayItem.set("billno", "IN_" + billType.getValue() + "#" + contract.getString("billno") + "#" + 0);
        contractPayItem.set("autogenerated", true);
        // The uncollected amount starts equal to this full contract amount.
        contractPayItem.set("collectamount", contract.get("originaloftaxamount"));
        contractPayItem.set("uncollectedamt", contractPayItem.get("collectamount"));
        contractPayItem.set("currency", contract.get("currency"));
        contractPayItem.set("contract", contract.getPkValue());
        contractPayItem.set("enable", EnableEnum.ENABLE.getValue());
        contractPayItem.set("status", kd.bos.org.model.StatusEnum.Checked.toString());
        contractPayItem.set("customer", contract.getDynamicObject("parta"));
        contractPayItem.set("collectpercent", 100);
        Date now = new Date();
        contractPayItem.set("createtime", now);
        contractPayItem.set("modifytime", now);
        contractPayItem.set("creator", RequestContext.get().getUserId());
        contractPayItem.set("modifier", RequestContext.get().getUserId());
        contractPayItem.set("paydirection", PayDirectionEnum.IN.getValue());
        return contractPayItem;
    }

    /**
     * Deletes every item linked to the contract inside a TX.required() handle and returns the
     * count reported by DeleteServiceHelper. Failures are logged, rolled back and rethrown, as in
     * save.
     */
    public int delete(DynamicObject contract) {
        Object contractPk = contract.getPkValue();
        logger.info("ContractCollectItemService#delete#contract#id:{}", contractPk);
        int count;
        try (TXHandle h = TX.required()) {
            try {
                count = DeleteServiceHelper.delete(
                        "pmbs_contractcollectitem",
                        new QFilter[]{
                                new QFilter("contract", "=", contractPk)
                        }
                );
            } catch (Exception e) {
                logger.info("删除合同收款条目失败, contract#id:{}", contractPk);
                h.markRollback();
                throw e;
            }
        }
        return count;
    }

}
