/*
 * Keeps receivable collect items (pmbs_contractcollectitem) in step with the income plan rows of
 * an income contract and of the revision, change, supplementary agreement, claim and
 * performance-record bills tied to it. Save paths build items from a bill's plan rows, or a single
 * default item for the whole amount when there are none. Update paths match rows to existing items
 * through a link id stored on each row: matches are updated, the rest are created, and unmatched
 * items are deleted. New item ids are written back onto the rows, so the bill is saved after its
 * items. Other helpers build names and numbers, label plan rows, write back income-register
 * amounts and report task completion.
 */
package kd.pmgt.pmbs.business.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.CompletionStatusEnum;
import kd.pmgt.pmbs.common.enums.ContractPayTypeEnum;
import kd.pmgt.pmbs.common.enums.DefaultEnum;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.enums.NodeSettingSourceEnum;
import kd.pmgt.pmbs.common.enums.PayDirectionEnum;
import kd.pmgt.pmbs.common.enums.PayPlanSourceEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.enums.TaskCompleteStateEnum;
import kd.pmgt.pmbs.common.utils.ComboItemHelper;

/**
 * 收款条目辅助类
 */
public class ContractCollectItemHelper {
    /**
     * Receives the bill id and form id before each create or update, and the failure message in
     * doCreateCollectItems before it rethrows.
     */
    private static final Log logger = LogFactory.getLog(ContractCollectItemHelper.class);
    /**
     * Used two ways: as the default collect percent of a default item, and as the task percent at
     * which getSrcObjCompleteMap counts a task as complete.
     */
    public static final int PERCENT_OK = 100;

    /**
     * Update path for a saved bill. It works out which contract owns the items and then hands off
     * to doUpdateCollectItems. The return value is every non-performance item under that contract
     * after the sync.
     */
    public Object[] doSave(DynamicObject currentBill, PayPlanSourceEnum source) {
        // Falls through unchanged for pmct_incontract and for any unlisted form, so the bill's own
        // pk is treated as the contract pk.
        Object contractPk = currentBill.getPkValue();
        String currentFormId = currentBill.getDataEntityType().getName();
        // Each listed form is a child bill, so the contract pk is read from its "contract"
        // reference rather than from the bill itself.
        switch (currentFormId) {
            case "pmct_contractrevision":
                //合同变更
                contractPk = currentBill.getDynamicObject("contract").getPkValue();
                break;
            case "pmct_incontractrevision":
                //变更单
                contractPk = currentBill.getDynamicObject("contract").getPkValue();
                break;
            case "pmct_inaddagreement":
                //合同补充协议
                contractPk = currentBill.getDynamicObject("contract").getPkValue();
                break;
            case "pmct_inclaimbill":
                //索赔
                contractPk = currentBill.getDynamicObject("contract").getPkValue();
                break;
            case "pmct_inperformrecords":
                //履约记录
                contractPk = currentBill.getDynamicObject("contract").getPkValue();
                break;
            default:
                break;
        }

        // The contract pk is resolved before the update runs, because updateCollectItem filters
        // and deletes items by contract.
        return doUpdateCollectItems(currentBill, contractPk, source);
    }

    /**
     * Create path for callers that already know the contract pk. It goes straight to
     * doCreateCollectItems and returns what the item save returns. That result is null when a
     * performance record has no rows.
     */
    public Object[] doSave(DynamicObject currentBill, PayPlanSourceEnum source, Object contractPk) {
        return doCreateCollectItems(currentBill, source, contractPk);
    }

    //通过单据收款计划创建收款条目
    private static Object[] doCreateCollectItems(DynamicObject currentBill, PayPlanSourceEnum source,
                                                 Object contractPk) {
        // Any failure is logged with the bill id and form id and then rethrown unchanged, so the
        // caller's transaction handling still sees the original exception.
        try {
            String currentFormId = currentBill.getDataEntityType().getName();
            logger.info("当前单据id、单据标识:{},{}", currentBill.getPkValue(), currentFormId);
            //付款计划Entry
            DynamicObjectCollection collectPlanEntries = null;
            // Picks the plan-row collection, whose entity name differs per form. An unlisted form
            // leaves it null, which sends the flow to the default-item branch below.
            switch (currentFormId) {
                case "pmct_incontract":
                    //合同
                    collectPlanEntries = currentBill.getDynamicObjectCollection("incontpayplanentry");
                    break;
                case "pmct_contractrevision":
                    //合同变更
                    collectPlanEntries = currentBill.getDynamicObjectCollection("incontpayplanentry");
                    break;
                case "pmct_incontractrevision":
                    //变更单
                    collectPlanEntries = currentBill.getDynamicObjectCollection("incomeplanentry");
                    break;
                case "pmct_inaddagreement":
                    //合同补充协议
                    collectPlanEntries = currentBill.getDynamicObjectCollection("incomeplanentry");
                    break;
                case "pmct_inclaimbill":
                    //索赔
                    collectPlanEntries = currentBill.getDynamicObjectCollection("claimincomeplanentry");
                    break;
                case "pmct_inperformrecords":
                    //履约记录
                    collectPlanEntries = currentBill.getDynamicObjectCollection("entryentity");
                    break;
                default:
                    break;
            }

            //单据关联的合同
            DynamicObject contract = BusinessDataServiceHelper.loadSingle(contractPk, "pmct_incontract");
            // Stays null when a performance record has no rows, since no item is created in that
            // case.
            Object[] contractPayItems = null;

            //通过获取计划创建付款条目
            if (collectPlanEntries != null && !collectPlanEntries.isEmpty()) {
                //创建付款条目
                contractPayItems = SaveServiceHelper.save(collectPlanEntries.stream()
                        .map(collectPlanEntry -> createCollectItemByCollectPlan(contract, currentBill, collectPlanEntry, source))
                        .toArray(DynamicObject[]::new));
                //回写计划关联的收款条目id
                SaveServiceHelper.update(currentBill);
            }
            //当不存在付款、收款条目
            else {
                // A performance record with no rows creates nothing. Every other form gets one
                // default item that carries the whole bill amount.
                if (!StringUtils.equals(currentFormId, "pmct_inperformrecords")) {
                    //创建一个默认的付款条目
                    DynamicObject contractCollectItem = createDefaultCollectItem(currentBill, contract, source);
                    // Saved on its own. The bill is not updated here because a default item has no
                    // plan row to link back to.
                    contractPayItems = SaveServiceHelper.save(new DynamicObject[]{contractCollectItem});
                }
            }
            // When rows exist this holds the save result for the items built from them, in row
            // order.
            return contractPayItems;
        } catch (Exception e) {
            // Logs and rethrows, so no partial-save handling happens here.
            logger.info("收款条目新增失败,当前单据id: {}, : 单据formId：{}", currentBill.getPkValue(),
                    currentBill.getDataEntityType().getName());
            throw e;
        }
    }

    //根据单据收款计划更新合同下的收款条目
    private static DynamicObject[] doUpdateCollectItems(DynamicObject currentBill,
                                                        Object contractPk, PayPlanSourceEnum source) {
        // Reloads the bill from storage for every form except performance records. The plan rows,
        // amounts and link ids then reflect what was saved, not the in-memory form state.
        String currentFormId = currentBill.getDataEntityType().getName();
        logger.info("当前单据id、单据标识:{},{}", currentBill.getPkValue(), currentFormId);
        //合同或合同变更含税金额
        BigDecimal latestAmountOfTax = BigDecimal.ZERO;
        //付款或收款计划Entry
        DynamicObjectCollection collectPlanEntries = null;
        //付款或收款条目定位key
        String collectEntryRelateItemIdKey = null;
        // Each case chooses three things: the plan collection, the tax-inclusive total used when
        // there are no rows, and the row field that stores the linked item id. Contract revisions
        // store that id in conincomeitemid, the others in conplanitemid.
        switch (currentFormId) {
            case "pmct_incontract":
                // The reloaded object replaces the parameter. Link ids written later by
                // updateCollectItem land on this instance, and the later
                // SaveServiceHelper.update(currentBill) persists that same instance.
                currentBill = BusinessDataServiceHelper.loadSingle(currentBill.getPkValue(), "pmct_incontract");
                collectPlanEntries = currentBill.getDynamicObjectCollection("incontpayplanentry");
                latestAmountOfTax = currentBill.getBigDecimal("originaloftaxamount");
                collectEntryRelateItemIdKey = "conplanitemid";
                break;
            case "pmct_contractrevision":
                currentBill = BusinessDataServiceHelper.loadSingle(currentBill.getPkValue(), "pmct_contractrevision");
                collectPlanEntries = currentBill.getDynamicObjectCollection("incontpayplanentry");
                latestAmountOfTax = currentBill.getBigDecimal("originaloftaxamount");
                collectEntryRelateItemIdKey = "conincomeitemid";
                break;
            case "pmct_incontractrevision":
                //变更单
                currentBill = BusinessDataServiceHelper.loadSingle(currentBill.getPkValue(), "pmct_incontractrevision");
                collectPlanEntries = currentBill.getDynamicObjectCollection("incomeplanentry");
                latestAmountOfTax = currentBill.getBigDecimal("latestamountoftax");
                collectEntryRelateItemIdKey = "conplanitemid";
                break;
            case "pmct_inaddagreement":
                //合同补充协议
                currentBill = BusinessDataServiceHelper.loadSingle(currentBill.getPkValue(), "pmct_inaddagreement");
                collectPlanEntries = currentBill.getDynamicObjectCollection("incomeplanentry");
                latestAmountOfTax = currentBill.getBigDecimal("latestamountoftax");
                collectEntryRelateItemIdKey = "conplanitemid";
                break;
            case "pmct_inclaimbill":
                //索赔单
                currentBill = BusinessDataServiceHelper.loadSingle(currentBill.getPkValue(), "pmct_inclaimbill");
                collectPlanEntries = currentBill.getDynamicObjectCollection("claimincomeplanentry");
                latestAmountOfTax = currentBill.getBigDecimal("afteroftaxamount");
                collectEntryRelateItemIdKey = "conplanitemid";
                break;
            // A performance record keeps its in-memory bill, and the total and link key stay at
            // their defaults of zero and null.
            case "pmct_inperformrecords":
                collectPlanEntries = currentBill.getDynamicObjectCollection("entryentity");
                break;
            default:
                break;
        }

        //更新付款、收款条目
        updateCollectItem(contractPk, currentBill, collectPlanEntries, latestAmountOfTax, collectEntryRelateItemIdKey, source);
        //返回合同下非履约来源的收款条目
        QFilter contractFilter = new QFilter("contract", "=", contractPk);
        // Performance-sourced items are left out of the returned set, matching the filter
        // updateCollectItem applies.
        QFilter sourceFilter = new QFilter("sourcebilltype", "!=", PayPlanSourceEnum.PERFORM.getValue());
        // Reads the items after updateCollectItem has saved and deleted, so the result shows the
        // synced state.
        return BusinessDataServiceHelper.load("pmbs_contractcollectitem",
                "", new QFilter[]{contractFilter, sourceFilter});
    }

    private static void updateCollectItem(Object contractPk, DynamicObject currentBill, DynamicObjectCollection collectPlanEntries,
                                          BigDecimal latestAmountOfTax, String collectEntryRelateItemIdKey, PayPlanSourceEnum source) {
        //获取合同下所有付款条目
        QFilter contractIdFilter = new QFilter("contract", "=", contractPk);
        // 履约单据创建的付款条目不能在提交或者重新编辑时操作，提交和重新编辑只有手动新增的付款条目或者是单据创建的付款条目移动
        QFilter perFormFilter = new QFilter("sourcebilltype", "!=", PayPlanSourceEnum.PERFORM.getValue());
        // A lightweight query with just the fields needed to decide what to keep. Full items are
        // loaded later only for the ones being updated.
        DynamicObjectCollection contractCollectItems = QueryServiceHelper.query("pmbs_contractcollectitem",
                String.join(",", "id", "billno", "name", "collectamount", "autogenerated", "sourcebilltype", "sourcebill"),
                new QFilter[]{contractIdFilter, perFormFilter});

        Iterator<DynamicObject> iterator = contractCollectItems.iterator();
        while (iterator.hasNext()) {
            DynamicObject item = iterator.next();
            boolean autoCreate = item.getBoolean("autogenerated");
            String sourceBillType = item.getString("sourcebilltype");
            if (autoCreate && StringUtils.equals(sourceBillType, PayPlanSourceEnum.CLAIM.getValue())) {
                long sourceBillId = item.getLong("sourcebill");
                DynamicObject inClaim = BusinessDataServiceHelper.loadSingle(sourceBillId, "pmct_inclaimbill");
                // Claims that need settlement keep their item in the list, so their items can be
                // updated or deleted like the rest.
                if (!inClaim.getBoolean("isneedsettle")) {
                    iterator.remove();
                }
            }
        }

        // The baseline for deletion. An old item survives only if some plan row links to it and
        // that link is processed as an update.
        List<Object> oldItemIds = contractCollectItems.stream().map(item -> item.get("id")).collect(Collectors.toList());
        //用于批量删除的付款或收款条目id列表
        List<Object> deleteItemIds = new ArrayList<>(10);
        //单据关联的合同
        DynamicObject contract = BusinessDataServiceHelper.loadSingle(contractPk, "pmct_incontract");

        // Rows present: reconcile row by row. A bill with no rows, or a null collection, goes to
        // the else branch instead.
        if (collectPlanEntries != null && !collectPlanEntries.isEmpty()) {
            //更新的条目id
            List<Object> updateItemIds = new ArrayList<>(10);
            List<DynamicObject> newItem = new ArrayList<>(10);
            //更新的条目
            List<DynamicObject> updateItem = new ArrayList<>(10);
            //通过获取计划、获取的条目判断是否已存在该条目，不存在就新增，存在就更新
            for (DynamicObject collectPlanEntry : collectPlanEntries) {
                //收款或收款计划对应付款、收款条目id
                Long relateItemId = null;
                // The link id may be stored as a String (conplanitemid) or as a Long
                // (conincomeitemid), so both types are parsed. Any other type leaves relateItemId
                // null.
                if ((collectPlanEntry.get(collectEntryRelateItemIdKey) instanceof String) &&
                        !StringUtils.isEmpty(collectPlanEntry.getString(collectEntryRelateItemIdKey))) {
                    relateItemId = Long.parseLong(collectPlanEntry.getString(collectEntryRelateItemIdKey));
                } else if (collectPlanEntry.get(collectEntryRelateItemIdKey) instanceof Long) {
                    relateItemId = collectPlanEntry.getLong(collectEntryRelateItemIdKey);
                }

                // A row with no link, a zero link, or a link to a deleted item gets a new item.
                // createCollectItemByCollectPlan also writes the new id back onto the row.
                if (relateItemId == null || relateItemId.equals(0L) ||
                        !QueryServiceHelper.exists("pmbs_contractcollectitem", relateItemId)) {
                    //新建
                    newItem.add(createCollectItemByCollectPlan(contract, currentBill, collectPlanEntry, source));
                    continue;
                }

                //更新
                if (QueryServiceHelper.exists("pmbs_contractcollectitem", relateItemId)) {
                    DynamicObject contractCollectItem = BusinessDataServiceHelper.loadSingle(relateItemId,
                            "pmbs_contractcollectitem");
                    //变更单、补充协议，以及合同变更，创建出的付款条目，更新回去
                    updateItem.add(updateContractCollectItem(contractCollectItem, collectPlanEntry, currentBill,
                            source));
                    updateItemIds.add(relateItemId);
                }
            }
            // Set difference: old ids minus updated ids. For example, old {A,B,C} with rows linked
            // to A and C gives deletion of {B}.
            deleteItemIds.addAll(oldItemIds);
            deleteItemIds.removeAll(updateItemIds);
            //新增的付款、收款条目
            if (!newItem.isEmpty()) {
                // New items are saved before the bill. The ids they carry were already written
                // onto the rows in memory, and the update that follows persists those links.
                SaveServiceHelper.save(newItem.toArray(new DynamicObject[0]));
                //考虑在付款计划中插入一行，如何新增付款条目与该行关联
                SaveServiceHelper.update(currentBill);
            }
            //更新付款、收款条目
            if (!updateItem.isEmpty()) {
                // Updated items are saved as a batch after any new ones.
                SaveServiceHelper.update(updateItem.toArray(new DynamicObject[0]));
            }
        } else {
            //当付款、收款计划没数据时,判断是否手动创建过付款条目或者是单据创建的付款条目移动
            if (contractCollectItems.size() == 1
                    && contractCollectItems.get(0).getBoolean("autogenerated")) {
                //更新付款条目
                DynamicObject contractPayItem = contractCollectItems.get(0);
                // The collected and applied totals are loaded so the balances can be recomputed
                // against the new total.
                String selectProperties = String.join(",", "billno", "name", "collectamount", "collectedcomamt",
                        "appliedcomamt", "uncollectedamt", "appliableamt");
                // Only the number, name and amount fields are loaded, so the update below writes
                // just those fields.
                contractPayItem = BusinessDataServiceHelper.loadSingle(contractPayItem.getLong("id"),
                        "pmbs_contractcollectitem", selectProperties);
                // Rebuilds name and number as a plain contract-collect item under this bill. The
                // seq part is omitted because no plan row exists.
                String collectTypeName = ComboItemHelper.getName("pmbs_contractcollectitem", null, null, "collecttype",
                        ContractPayTypeEnum.CONTRACT_COLLECT.getValue());
                // Numbers take the form org_type_source_billno. For example, org "01", type "T",
                // source "S" and bill "B1" give "01_T_S_B1".
                String itemNumber = setBillNumber(contract.getDynamicObject("org").getString("number"), ContractPayTypeEnum.CONTRACT_COLLECT.getValue(), source.getValue(), currentBill.getString("billno"), null);
                String itemName = setBillName(collectTypeName, source.getName(), currentBill.getString("billno"), null);
                currentBill.getDataEntityType().getName();
                // Name and number are overwritten even when the item was created by another bill,
                // so the item now shows the bill that refreshed it.
                contractPayItem.set("billno", itemNumber);
                contractPayItem.set("name", itemName);
                // The whole bill total moves onto this single item. For example, a total of 1000
                // with 300 already collected leaves 700 uncollected.
                contractPayItem.set("collectamount", latestAmountOfTax);
                // uncollectedamt = total − collectedcomamt, and appliableamt = total −
                // appliedcomamt.
                contractPayItem.set("uncollectedamt",
                        latestAmountOfTax.subtract(contractPayItem.getBigDecimal("collectedcomamt")));
                contractPayItem.set("appliableamt",
                        latestAmountOfTax.subtract(contractPayItem.getBigDecimal("appliedcomamt")));
                // Only the loaded subset of fields is written back.
                SaveServiceHelper.update(contractPayItem);
            } else {
                // More than one remaining item, or a single manual one, with no plan rows: every
                // remaining item is queued for deletion. An empty list means nothing is deleted.
                deleteItemIds.addAll(oldItemIds);
            }
        }

        // One bulk delete by id covers both branches. Claim items that are excluded from the list,
        // and all performance items, are untouched.
        if (!deleteItemIds.isEmpty()) {
            //批量删除不存在的付款或收款条目
            QFilter deleteItemIdsFilter = new QFilter("id", "in", deleteItemIds);
            // Deletes by filter; the bill's rows are not edited here. Rows that still point at
            // deleted ids are handled later, by handleCollectEntryRelateItemId or by the
            // not-exists check on the next sync.
            DeleteServiceHelper.delete("pmbs_contractcollectitem", new QFilter[]{deleteItemIdsFilter});
        }
    }

    /**
     * Copies one plan row onto an existing item and returns it unsaved. The row's field names
     * differ per form, and it also writes the item id back onto the row. A row that has no source
     * plan id gets its name and number regenerated. Balances are recomputed from the stored
     * collected and applied totals.
     */
    private static DynamicObject updateContractCollectItem(DynamicObject contractCollectItem,
                                                          DynamicObject collectEntry, DynamicObject currentBill,
                                                           PayPlanSourceEnum source) {
        // Reads the contract from the item, not from the bill, so the number prefix uses the
        // contract already linked to the item.
        String currentFormId = currentBill.getDataEntityType().getName();
        DynamicObject contract = contractCollectItem.getDynamicObject("contract");
        String incomePlanSource = null;
        // Maps each form's row fields onto the item fields. The contract form uses pay* names, and
        // contract revisions use incomemethod and incomedescription in place of incomefeq and
        // remarks.
        switch (currentFormId) {
            case "pmct_incontract":
                //合同
                contractCollectItem.set("customer", collectEntry.get("customer"));
                contractCollectItem.set("collecttype", collectEntry.get("paytype"));
                contractCollectItem.set("collectfeq", collectEntry.get("paymethod"));
                contractCollectItem.set("collectway", collectEntry.get("payway"));
                contractCollectItem.set("collectpercent", collectEntry.get("paypercent"));
                //百分比不修改付款金额
                contractCollectItem.set("collectamount", collectEntry.getBigDecimal("payamount"));
                contractCollectItem.set("plancollecttime", collectEntry.get("planpaytime"));
                contractCollectItem.set("remarks", collectEntry.get("remarks"));
                //计划回写关联付款条目id
                collectEntry.set("conplanitemid", contractCollectItem.getPkValue().toString());
                break;
            case "pmct_contractrevision":
                // Setting incomePlanSource enables the check below. A row carrying a source plan
                // id came from another bill's plan, and its name and number are left as they are.
                incomePlanSource = "incomeplansourceid";
                //合同变更
                contractCollectItem.set("customer", collectEntry.get("customer"));
                contractCollectItem.set("collecttype", collectEntry.get("incometype"));
                contractCollectItem.set("collectfeq", collectEntry.get("incomemethod"));
                contractCollectItem.set("collectway", collectEntry.get("incomeway"));
                contractCollectItem.set("collectpercent", collectEntry.get("incomepercent"));
                contractCollectItem.set("collectamount", collectEntry.getBigDecimal("incomeamount"));
                contractCollectItem.set("plancollecttime", collectEntry.get("planincometime"));
                contractCollectItem.set("remarks", collectEntry.get("incomedescription"));
                contractCollectItem.set("ctrlstrategy", collectEntry.get("incomectrlstrategy"));
                contractCollectItem.set("nodesettingsource", collectEntry.get("incomesource"));
                contractCollectItem.set("nodesetting", collectEntry.get("incomenodesetting"));
                //计划回写关联付款条目id
                collectEntry.set("conincomeitemid", Long.parseLong(contractCollectItem.getPkValue().toString()));
                // Contract revisions store the link as a Long; the other forms store it as a
                // String, which matches the two-type parse in updateCollectItem.
                break;
            case "pmct_incontractrevision":
                //变更单
                incomePlanSource = "incomeplansourceid";
                contractCollectItem.set("customer", collectEntry.get("customer"));
                contractCollectItem.set("collecttype", collectEntry.get("incometype"));
                contractCollectItem.set("collectfeq", collectEntry.get("incomefeq"));
                contractCollectItem.set("collectway", collectEntry.get("incomeway"));
                contractCollectItem.set("collectpercent", collectEntry.get("incomepercent"));
                //百分比不修改付款金额
                contractCollectItem.set("collectamount", collectEntry.getBigDecimal("incomeamountoftax"));
                contractCollectItem.set("plancollecttime", collectEntry.get("planincometime"));
                contractCollectItem.set("remarks", collectEntry.get("remarks"));
                //计划回写关联付款条目id
                collectEntry.set("conplanitemid", contractCollectItem.getPkValue().toString());
                break;
            case "pmct_inaddagreement":
                //合同补充协议
                incomePlanSource = "incomeplansourceid";
                contractCollectItem.set("customer", collectEntry.get("customer"));
                contractCollectItem.set("collecttype", collectEntry.get("incometype"));
                contractCollectItem.set("collectfeq", collectEntry.get("incomefeq"));
                contractCollectItem.set("collectway", collectEntry.get("incomeway"));
                contractCollectItem.set("collectpercent", collectEntry.get("incomepercent"));
                //百分比不修改付款金额
                contractCollectItem.set("collectamount", collectEntry.getBigDecimal("incomeamountoftax"));
                contractCollectItem.set("plancollecttime", collectEntry.get("planincometime"));
                contractCollectItem.set("remarks", collectEntry.get("remarks"));
                //计划回写关联付款条目id
                collectEntry.set("conplanitemid", contractCollectItem.getPkValue().toString());
                break;
            case "pmct_inclaimbill":
                //索赔单
                incomePlanSource = "incomeplansourceid";
                contractCollectItem.set("customer", collectEntry.get("customer"));
                contractCollectItem.set("collecttype", collectEntry.get("incometype"));
                contractCollectItem.set("collectfeq", collectEntry.get("incomefeq"));
                contractCollectItem.set("collectway", collectEntry.get("incomeway"));
                contractCollectItem.set("collectpercent", collectEntry.get("incomepercent"));
                //百分比不修改付款金额
                contractCollectItem.set("collectamount", collectEntry.getBigDecimal("incomeamountoftax"));
                contractCollectItem.set("plancollecttime", collectEntry.get("planincometime"));
                contractCollectItem.set("remarks", collectEntry.get("remarks"));
                //计划回写关联付款条目id
                collectEntry.set("conplanitemid", contractCollectItem.getPkValue().toString());
                break;
            default:
                break;
        }
        // Read back from the item after the copy, so the name and number use the type just set.
        String collectType = contractCollectItem.getString("collecttype");
        String incomePlanSourceId = null;
        // Stays null for pmct_incontract, so contract rows always get a regenerated name and
        // number.
        if (incomePlanSource != null) {
            incomePlanSourceId = collectEntry.getString(incomePlanSource);
        }
        // Names come out as type_source_billno_seq. For example, "T", "S", "B1" and seq "2" give
        // "T_S_B1_2".
        if ((incomePlanSourceId == null || incomePlanSourceId.isEmpty())) {
            //付款条目通过协议来，以及合同变更修订协议创建，编码名称不用变更
            contractCollectItem.set("name", setBillName(ComboItemHelper.getName("pmbs_contractcollectitem",
                    null, null, "collecttype", collectType), source.getName(),
                    currentBill.getString("billno"), collectEntry.getString("seq")));
            contractCollectItem.set("billno", setBillNumber(contract.getDynamicObject("org").getString("number"),
                    collectType, source.getValue(), currentBill.getString("billno"),
                    collectEntry.getString("seq")));
        }
        contractCollectItem.set("autogenerated", Boolean.FALSE);
        // Currency is taken from the bill being processed, not from the contract.
        contractCollectItem.set("currency", currentBill.get("currency"));
        //计算付款、收款金额
        BigDecimal collectAmount = contractCollectItem.getBigDecimal("collectamount");
        // Balances derive from the new amount. For example, amount 500 with 200 collected gives
        // uncollected 300; with 100 applied, appliable is 400.
        contractCollectItem.set("uncollectedamt",
                collectAmount.subtract(contractCollectItem.getBigDecimal("collectedcomamt")));
        //尚可支付金额
        contractCollectItem.set("appliableamt", contractCollectItem.getBigDecimal("collectamount").subtract(contractCollectItem.getBigDecimal("appliedcomamt")));
        // Reset to the item's own contract, not changed.
        contractCollectItem.set("contract", contract);
        // Contract revisions already copied their node fields from income-prefixed names in the
        // switch; the other forms copy them here.
        if (!StringUtils.equals(currentFormId, "pmct_contractrevision")) {
            //合同变更没有节点设置
            contractCollectItem.set("ctrlstrategy", collectEntry.get("ctrlstrategy"));
            contractCollectItem.set("nodesettingsource", collectEntry.get("nodesettingsource"));
            contractCollectItem.set("nodesetting", collectEntry.getDynamicObject("nodesetting"));
        }
        // The item's source type becomes the caller's source, so an item last updated by a
        // revision is tagged as a revision.
        contractCollectItem.set("sourcebilltype", source.getValue());
        contractCollectItem.set("paydirection", PayDirectionEnum.IN.getValue());

        // One timestamp is used for both create and modify time, and both user fields are set to
        // the current user. This happens on updates too.
        Date now = new Date();
        contractCollectItem.set("createtime", now);
        contractCollectItem.set("modifytime", now);
        // Takes the user from the current request context, so this must run inside a request.
        contractCollectItem.set("creator", RequestContext.get().getUserId());
        contractCollectItem.set("modifier", RequestContext.get().getUserId());
        contractCollectItem.set("enable", EnableEnum.ENABLE.getValue());
        contractCollectItem.set("status", StatusEnum.CHECKED.getValue());

        return contractCollectItem;
    }

    //当前单据没有收款计划时，创建一个默认的收款条目
    private static DynamicObject createDefaultCollectItem(DynamicObject currentBill, DynamicObject contract, PayPlanSourceEnum source) {
        // Builds an item in memory with a fresh id. Id and masterid share the same value.
        DynamicObjectType dt = EntityMetadataCache.getDataEntityType("pmbs_contractcollectitem");
        DynamicObject contractCollectItem = new DynamicObject(dt);
        // The id is generated up front, so the item has its key before it is saved.
        long pk = ORM.create().genLongId("pmbs_contractcollectitem");
        contractCollectItem.set("id", pk);
        contractCollectItem.set("masterid", pk);

        contractCollectItem.set("autogenerated", Boolean.TRUE);
        contractCollectItem.set("currency", contract.get("currency"));

        //默认收款类型为合同收款
        ContractPayTypeEnum collectType = ContractPayTypeEnum.CONTRACT_COLLECT;
        // Stays zero for a form not listed below, for example a performance record.
        BigDecimal latestAmountOfTax = BigDecimal.ZERO;
        String currentFormId = currentBill.getDynamicObjectType().getName();
        // Chooses which total field becomes the item amount.
        switch (currentFormId) {
            case "pmct_incontract":
                //合同
                latestAmountOfTax = currentBill.getBigDecimal("originaloftaxamount");
                break;
            case "pmct_contractrevision":
                //合同变更
                latestAmountOfTax = currentBill.getBigDecimal("originaloftaxamount");
                break;
            case "pmct_incontractrevision":
                //变更单
                latestAmountOfTax = currentBill.getBigDecimal("latestamountoftax");
                break;
            case "pmct_inaddagreement":
                //合同补充协议
                latestAmountOfTax = currentBill.getBigDecimal("latestamountoftax");
                break;
            case "pmct_inclaimbill":
                //索赔单
                latestAmountOfTax = currentBill.getBigDecimal("afteroftaxamount");
                // A claim that does not need settlement uses its claim amount instead of the
                // after-claim amount.
                if (!currentBill.getBoolean("isneedsettle")) {
                    latestAmountOfTax = currentBill.getBigDecimal("claimoftaxamount");
                }
                //索赔项
                collectType = ContractPayTypeEnum.CLAIM_PAYMENT;
                break;
            default:
                break;
        }
        // Type is contract collect, except for claims, which switch to claim payment above.
        contractCollectItem.set("collecttype", collectType.getValue());
        // Nothing is collected or applied yet, so both balances equal the full amount.
        contractCollectItem.set("collectamount", latestAmountOfTax);
        //计算付款、收款金额
        contractCollectItem.set("uncollectedamt", latestAmountOfTax);
        contractCollectItem.set("appliableamt", latestAmountOfTax);

        // The customer is the contract's party A, because no plan row names one.
        contractCollectItem.set("contract", contract);
        //默认收款比例为100%
        DynamicObject customer = contract.getDynamicObject("parta");
        // The source bill is the bill itself. Row-backed items point at the row's pk instead.
        contractCollectItem.set("customer", customer);
        // Fixed at 100 because this item carries the whole bill amount.
        contractCollectItem.set("collectpercent", PERCENT_OK);
        contractCollectItem.set("sourcebill", currentBill.getPkValue());
        contractCollectItem.set("sourcebilltype", source.getValue());
        contractCollectItem.set("paydirection", PayDirectionEnum.IN.getValue());

        // No seq part: there is one default item per bill.
        String itemName = setBillName(ComboItemHelper.getName("pmbs_contractcollectitem",
                null, null, "collecttype", collectType.getValue()),
                source.getName(), currentBill.getString("billno"), null);
        String itemNumber = setBillNumber(contract.getDynamicObject("org").getString("number"),
                collectType.getValue(), source.getValue(), currentBill.getString("billno"), null);
        contractCollectItem.set("name", itemName);
        contractCollectItem.set("billno", itemNumber);

        Date now = new Date();
        contractCollectItem.set("createtime", now);
        contractCollectItem.set("modifytime", now);
        contractCollectItem.set("creator", RequestContext.get().getUserId());
        contractCollectItem.set("modifier", RequestContext.get().getUserId());
        contractCollectItem.set("enable", EnableEnum.ENABLE.getValue());
        contractCollectItem.set("status", StatusEnum.CHECKED.getValue());

        return contractCollectItem;
    }

    //通过收款计划或履约记录分录创建收款条目
    private static DynamicObject createCollectItemByCollectPlan(DynamicObject contract, DynamicObject currentBill,
                                                               DynamicObject collectPlanEntry,
                                                                PayPlanSourceEnum source) {
        // Builds a new item from one plan row, or from one performance-record row, and returns it
        // unsaved. As a side effect it writes the new id onto the row's link field; the caller
        // must then save both the items and the bill.
        DynamicObjectType dt = EntityMetadataCache.getDataEntityType("pmbs_contractcollectitem");
        DynamicObject contractCollectItem = new DynamicObject(dt);
        // The id exists before saving, so it can be written onto the plan row in the same pass.
        long pk = ORM.create().genLongId("pmbs_contractcollectitem");
        contractCollectItem.set("id", pk);
        contractCollectItem.set("masterid", pk);
        // Each case reads that form's row fields and looks up the type's display name in that
        // form's own combo field.
        String currentFormId = currentBill.getDataEntityType().getName();
        String collectTypeName = null;
        String collectTypeValue = null;
        switch (currentFormId) {
            case "pmct_incontract":
                //合同
                collectTypeValue = collectPlanEntry.getString("paytype");
                collectTypeName = ComboItemHelper.getName("pmct_incontract",
                        "incontpayplanentry", null, "paytype", collectTypeValue);
                contractCollectItem.set("customer", collectPlanEntry.get("customer"));
                contractCollectItem.set("collectfeq", collectPlanEntry.get("paymethod"));
                contractCollectItem.set("collectway", collectPlanEntry.get("payway"));
                contractCollectItem.set("collectpercent", collectPlanEntry.get("paypercent"));
                //百分比不修改收款金额
                contractCollectItem.set("collectamount", collectPlanEntry.getBigDecimal("payamount"));
                contractCollectItem.set("plancollecttime", collectPlanEntry.get("planpaytime"));
                contractCollectItem.set("remarks", collectPlanEntry.get("remarks"));
                //计划回写关联付款条目id
                collectPlanEntry.set("conplanitemid", pk);
                // Contract rows store the link under conplanitemid. Here it is written as a Long,
                // which the two-type parse in updateCollectItem also accepts.
                break;
            case "pmct_contractrevision":
                //合同变更
                collectTypeValue = collectPlanEntry.getString("incometype");
                collectTypeName = ComboItemHelper.getName("pmct_contractrevision",
                        "incontpayplanentry", null, "incometype", collectTypeValue);
                contractCollectItem.set("customer", collectPlanEntry.get("customer"));
                contractCollectItem.set("collectfeq", collectPlanEntry.get("incomemethod"));
                contractCollectItem.set("collectway", collectPlanEntry.get("incomeway"));
                contractCollectItem.set("collectpercent", collectPlanEntry.get("incomepercent"));
                //百分比不修改付款金额
                contractCollectItem.set("collectamount", collectPlanEntry.getBigDecimal("incomeamount"));
                contractCollectItem.set("plancollecttime", collectPlanEntry.get("planincometime"));
                contractCollectItem.set("remarks", collectPlanEntry.get("incomedescription"));
                contractCollectItem.set("ctrlstrategy", collectPlanEntry.get("incomectrlstrategy"));
                contractCollectItem.set("nodesetting", collectPlanEntry.get("incomenodesetting"));
                contractCollectItem.set("nodesettingsource", collectPlanEntry.get("incomesource"));
                //计划回写关联付款条目id
                collectPlanEntry.set("conincomeitemid", pk);
                break;
            case "pmct_incontractrevision":
                //变更单
                collectTypeValue = collectPlanEntry.getString("incometype");
                collectTypeName = ComboItemHelper.getName("pmct_incontractrevision",
                        "incomeplanentry", null, "incometype", collectTypeValue);
                contractCollectItem.set("customer", collectPlanEntry.get("customer"));
                contractCollectItem.set("collectfeq", collectPlanEntry.get("incomefeq"));
                contractCollectItem.set("collectway", collectPlanEntry.get("incomeway"));
                contractCollectItem.set("collectpercent", collectPlanEntry.get("incomepercent"));
                //百分比不修改付款金额
                contractCollectItem.set("collectamount", collectPlanEntry.getBigDecimal("incomeamountoftax"));
                contractCollectItem.set("plancollecttime", collectPlanEntry.get("planincometime"));
                contractCollectItem.set("remarks", collectPlanEntry.get("remarks"));
                //计划回写关联付款条目id
                collectPlanEntry.set("conplanitemid", pk);
                break;
            case "pmct_inaddagreement":
                //合同补充协议
                collectTypeValue = collectPlanEntry.getString("incometype");
                collectTypeName = ComboItemHelper.getName("pmct_inaddagreement",
                        "incomeplanentry", null, "incometype", collectTypeValue);
                contractCollectItem.set("customer", collectPlanEntry.get("customer"));
                contractCollectItem.set("collectfeq", collectPlanEntry.get("incomefeq"));
                contractCollectItem.set("collectway", collectPlanEntry.get("incomeway"));
                contractCollectItem.set("collectpercent", collectPlanEntry.get("incomepercent"));
                //百分比不修改付款金额
                contractCollectItem.set("collectamount", collectPlanEntry.getBigDecimal("incomeamountoftax"));
                contractCollectItem.set("plancollecttime", collectPlanEntry.get("planincometime"));
                contractCollectItem.set("remarks", collectPlanEntry.get("remarks"));
                //计划回写关联付款条目id
                collectPlanEntry.set("conplanitemid", pk);
                break;
            case "pmct_inclaimbill":
                //索赔单
                collectTypeValue = collectPlanEntry.getString("incometype");
                collectTypeName = ComboItemHelper.getName("pmct_inclaimbill",
                        "claimincomeplanentry", null, "incometype", collectTypeValue);
                contractCollectItem.set("customer", collectPlanEntry.get("customer"));
                contractCollectItem.set("collectfeq", collectPlanEntry.get("incomefeq"));
                contractCollectItem.set("collectway", collectPlanEntry.get("incomeway"));
                contractCollectItem.set("collectpercent", collectPlanEntry.get("incomepercent"));
                //百分比不修改付款金额
                contractCollectItem.set("collectamount", collectPlanEntry.getBigDecimal("incomeamountoftax"));
                contractCollectItem.set("plancollecttime", collectPlanEntry.get("planincometime"));
                contractCollectItem.set("remarks", collectPlanEntry.get("remarks"));
                //计划回写关联付款条目id
                collectPlanEntry.set("conplanitemid", pk);
                break;
            // Performance rows have no type field. The type is fixed to performance payment and
            // its name comes from the item's own combo.
            case "pmct_inperformrecords":
                //履约记录
                contractCollectItem.set("sourcebilltype", PayPlanSourceEnum.PERFORM.getValue());
                collectTypeValue = ContractPayTypeEnum.PERFORM_PAYMENT.getValue();
                collectTypeName = ComboItemHelper.getName("pmbs_contractcollectitem",
                        null, null, "collecttype", collectTypeValue);
                // The amount comes from the row, and its sign depends on the linked payment item's
                // direction.
                BigDecimal amount = collectPlanEntry.getBigDecimal("amount");
                //付款项中的付款金额
                if (collectPlanEntry.getDynamicObject("contpayitem") != null &&
                        collectPlanEntry.getDynamicObject("contpayitem").getString("direction") != null &&
                        "01".equals(collectPlanEntry.getDynamicObject("contpayitem").getString("direction"))) {
                    //款项方向为01时金额取反
                    contractCollectItem.set("uncollectedamt", amount.negate());
                    contractCollectItem.set("collectamount", amount.negate());
                    // Leaves the switch early, skipping the positive assignment below.
                    break;
                }
                contractCollectItem.set("uncollectedamt", amount);
                contractCollectItem.set("collectamount", amount);
                break;
            default:
                break;
        }
        // The seq comes from the row, so items from the same bill differ by row. For example,
        // "T_S_B1_3".
        String itemName = setBillName(collectTypeName, source.getName(), currentBill.getString("billno"), collectPlanEntry.getString("seq"));
        String itemNumber = setBillNumber(contract.getDynamicObject("org").getString("number"),
                collectTypeValue, source.getValue(), currentBill.getString("billno"), collectPlanEntry.getString("seq"));
        contractCollectItem.set("name", itemName);
        contractCollectItem.set("billno", itemNumber);
        // Set after the switch, so every form case ends with the type value it chose.
        contractCollectItem.set("collecttype", collectTypeValue);
        contractCollectItem.set("autogenerated", Boolean.FALSE);
        // Currency comes from the contract, unlike updateContractCollectItem, which uses the bill.
        contractCollectItem.set("currency", contract.get("currency"));
        //计算付款、收款金额
        contractCollectItem.set("uncollectedamt", contractCollectItem.getBigDecimal("collectamount"));
        //尚可支付金额
        contractCollectItem.set("appliableamt", contractCollectItem.getBigDecimal("collectamount"));
        // Performance records and contract revisions skip the generic node fields. Revisions
        // already set theirs from income-prefixed names.
        contractCollectItem.set("contract", contract);
        if (!StringUtils.equals(currentFormId, "pmct_inperformrecords") &&
                !StringUtils.equals(currentFormId, "pmct_contractrevision")) {
            //合同变更没有节点设置
            contractCollectItem.set("ctrlstrategy", collectPlanEntry.getString("ctrlstrategy"));
            contractCollectItem.set("nodesettingsource", collectPlanEntry.getString("nodesettingsource"));
            contractCollectItem.set("nodesetting", collectPlanEntry.getDynamicObject("nodesetting"));
        }
        // The source bill is the plan row's pk, not the bill's pk.
        contractCollectItem.set("sourcebill", collectPlanEntry.getPkValue());
        contractCollectItem.set("sourcebilltype", source.getValue());
        contractCollectItem.set("paydirection", PayDirectionEnum.IN.getValue());

        Date now = new Date();
        contractCollectItem.set("createtime", now);
        contractCollectItem.set("modifytime", now);
        contractCollectItem.set("creator", RequestContext.get().getUserId());
        contractCollectItem.set("modifier", RequestContext.get().getUserId());
        contractCollectItem.set("enable", EnableEnum.ENABLE.getValue());
        contractCollectItem.set("status", StatusEnum.CHECKED.getValue());

        return contractCollectItem;
    }

    //设置名称
    public static String setBillName(String collectType, String sourceBillType, String billNo, String seq) {
        // A blank seq gives three parts, otherwise four. String.format writes a null argument as
        // "null".
        if (StringUtils.isNotBlank(seq)) {
            return String.format("%s_%s_%s_%s",
                    collectType, sourceBillType, billNo, seq);
        } else {
            return String.format("%s_%s_%s",
                    collectType, sourceBillType, billNo);
        }
    }

    //设置编号
    public static String setBillNumber(String orgNumber, String collectType, String sourceBillType, String billNo, String seq) {
        // The same rule with the org number in front: four parts without seq, five with it.
        if (StringUtils.isNotBlank(seq)) {
            return String.format("%s_%s_%s_%s_%s",
                    orgNumber, collectType, sourceBillType, billNo, seq);
        } else {
            return String.format("%s_%s_%s_%s",
                    orgNumber, collectType, sourceBillType, billNo);
        }
    }

    /*
     * 描述: 设置收款计划分录上的收款条目名称
     * @param model 得到的表单模型
     */
    public static void setBillNameInContractCollectEntry(IDataModel model) {
        // Fills the incomeitemname column of each plan row in a form model with its linked item's
        // name. For an unsaved bill it does nothing. A performance record or an unlisted form
        // leaves planEntry null, so nothing is set. Temp-saved bills show only existing names.
        // Other bills show a computed name for an unlinked row, and a "deleted"-suffixed name for
        // a row whose linked item is gone.
        DynamicObjectCollection planEntry = null;
        //得到表单标识
        String formBillId = model.getDataEntityType().getName();
        String sourceName = null;
        String incomeType = "incometype";
        String incomeIdKey = null;
        String incomePlanSourceIdKey = null;
        String incomePlanEntryId = null;
        // Returns before touching any row when the bill has not been saved yet.
        if (!QueryServiceHelper.exists(formBillId, model.getDataEntity().getPkValue())) {
            return;
        }
        //获取当前单据模型
        DynamicObject curBill = model.getDataEntity();
        String billNo = curBill.getString("billno");
        // Each case sets the row collection, the source label, the link key, the row type field,
        // the entry id used for combo lookups and, for non-contract forms, the source-plan-id
        // field.
        switch (formBillId) {
            case "pmct_incontract":
                //合同
                planEntry = curBill.getDynamicObjectCollection("incontpayplanentry");
                sourceName = PayPlanSourceEnum.CONTRACT.getName();
                incomeIdKey = "conplanitemid";
                incomeType = "paytype";
                incomePlanEntryId = "incontpayplanentry";
                break;
            case "pmct_contractrevision":
                planEntry = curBill.getDynamicObjectCollection("incontpayplanentry");
                sourceName = PayPlanSourceEnum.REVISE.getName();
                incomeIdKey = "conincomeitemid";
                incomeType = "incometype";
                incomePlanSourceIdKey = "incomeplansourceid";
                incomePlanEntryId = "incontpayplanentry";
                break;
            case "pmct_incontractrevision":
                planEntry = curBill.getDynamicObjectCollection("incomeplanentry");
                sourceName = PayPlanSourceEnum.MODIFY.getName();
                incomeIdKey = "conplanitemid";
                incomeType = "incometype";
                incomePlanSourceIdKey = "incomeplansourceid";
                incomePlanEntryId = "incomeplanentry";
                break;
            case "pmct_inclaimbill":
                planEntry = curBill.getDynamicObjectCollection("claimincomeplanentry");
                sourceName = PayPlanSourceEnum.CLAIM.getName();
                incomeIdKey = "conplanitemid";
                incomeType = "incometype";
                incomePlanSourceIdKey = "incomeplansourceid";
                incomePlanEntryId = "claimincomeplanentry";
                break;
            case "pmct_inaddagreement":
                planEntry = curBill.getDynamicObjectCollection("incomeplanentry");
                sourceName = PayPlanSourceEnum.ADDITION.getName();
                incomeIdKey = "conplanitemid";
                incomeType = "incometype";
                incomePlanSourceIdKey = "incomeplansourceid";
                incomePlanEntryId = "incomeplanentry";
                break;
            default:
                break;
        }
        // The bill status is read once and decides between the temp-save rule and the full rule
        // for every row.
        if (planEntry != null) {
            String billStatus = curBill.getString("billstatus");
            for (int index = 0; index < planEntry.size(); index++) {
                // The link may be a String or a Long. Anything else, or an empty string, leaves
                // the id at 0.
                Object planItem = planEntry.get(index).get(incomeIdKey);
                long incomeItemId = 0;
                if (planItem instanceof String && StringUtils.isNotEmpty(String.valueOf(planItem))) {
                    incomeItemId = Long.parseLong(String.valueOf(planItem));
                }
                if (planItem instanceof Long) {
                    incomeItemId = (Long) planItem;
                }
                String incomeItemName;
                // With id 0 the lookup is expected to find nothing, which leads to the fallback
                // branches.
                QFilter idFilter = new QFilter("id", "=", incomeItemId);
                DynamicObject incomeItem = BusinessDataServiceHelper.loadSingle("pmbs_contractcollectitem",
                        "name", new QFilter[]{idFilter});
                // While temp-saved, a row without a live item shows an empty name rather than a
                // computed one.
                if (StatusEnum.TEMPSAVE.getValue().equals(billStatus)) {
                    if (incomeItem != null) {
                        // Prefers the name in the current locale and falls back to the plain value
                        // when that is blank.
                        incomeItemName = incomeItem.getLocaleString("name").getLocaleValue();
                        if (StringUtils.isBlank(incomeItemName)) {
                            incomeItemName = incomeItem.getString("name");
                        }
                        model.setValue("incomeitemname", incomeItemName, index);
                    } else {
                        model.setValue("incomeitemname", null, index);
                    }
                } else {
                    if (incomeItem != null) {
                        incomeItemName = incomeItem.getLocaleString("name").getLocaleValue();
                        if (StringUtils.isBlank(incomeItemName)) {
                            incomeItemName = incomeItem.getString("name");
                        }
                        model.setValue("incomeitemname", incomeItemName, index);
                    } else {
                        // No live item: builds the name the item would have. Its seq is the row
                        // position plus one, not the row's stored seq field.
                        String type = planEntry.get(index).getString(incomeType);
                        String billName = setBillName(ComboItemHelper.getName(formBillId,
                                incomePlanEntryId, null, incomeType, type), sourceName, billNo, String.valueOf(index + 1));
                        // A nonzero id means the row was linked but the item no longer exists. An
                        // id of 0 keeps the plain computed name without a suffix.
                        if (incomeItemId != 0) {
                            // Contract rows have no source-plan field. Other forms with a source
                            // id take the type, label and bill number from that source plan.
                            if (incomePlanSourceIdKey != null) {
                                String incomePlanSourceId = planEntry.get(index).getString(incomePlanSourceIdKey);
                                if (StringUtils.isNotBlank(incomePlanSourceId)) {
                                    //获取源头计划的付款类型，和对应源头单据名称
                                    Map<String, String> sourcePayPlanData = gainSourcePayPlan(incomePlanSourceId);
                                    // An empty map (no matching source bill) keeps the name
                                    // computed from the current bill.
                                    if (!sourcePayPlanData.isEmpty()) {
                                        String sourceIncomeType = sourcePayPlanData.get("incometype");
                                        String sourceIncomeName = sourcePayPlanData.get("sourcename");
                                        String sourceBillNo = sourcePayPlanData.get("billno");
                                        billName = setBillName(ComboItemHelper.getName(formBillId,
                                                incomePlanEntryId, null, incomeType, sourceIncomeType),
                                                sourceIncomeName, sourceBillNo, String.valueOf(index + 1));
                                    }
                                }
                            }

                            // Appends the localized "deleted" suffix to whichever name was chosen,
                            // for example "T_S_B1_2_已删除".
                            billName = String.format(ResManager.loadKDString("%s_已删除", "ContractCollectItemHelper_1",
                                    "pmgt-pmbs-business", new Object[0]), billName);
                        }
                        // Written per row index, so row order in the model must match the
                        // collection order.
                        model.setValue("incomeitemname", billName, index);
                    }
                }
            }
        }
    }

    /*
     * 描述: 获取源头计划的付款类型，和对应源头单据名称
     */
    private static Map<String, String> gainSourcePayPlan(String incomePlanSourceId) {
        // Finds the bill that owns a plan row with the given id, trying forms in a fixed order. It
        // returns the source label, bill number and row type under "sourcename", "billno" and
        // "incometype". The map is empty for a blank id or when no bill matches.
        Map<String, String> sourcePayPlanData = new HashMap<>(16);
        // A blank id skips the lookups and returns the empty map.
        if (StringUtils.isNotBlank(incomePlanSourceId)) {
            // The contract and the contract revision both keep their plan rows in
            // incontpayplanentry, so this filter is reused for the first two lookups.
            QFilter qFilter = new QFilter("incontpayplanentry.id", "=", Long.parseLong(incomePlanSourceId));
            DynamicObject sourcePayPlanObj;
            //获取合同
            sourcePayPlanObj = BusinessDataServiceHelper.loadSingle("pmct_incontract",
                    String.join(",", "billno", "paytype"), new QFilter[] {qFilter});
            //获取合同变更
            if (sourcePayPlanObj == null) {
                // Each lookup runs only when the one before found nothing. The first match wins.
                sourcePayPlanObj = BusinessDataServiceHelper.loadSingle("pmct_contractrevision",
                        String.join(",", "billno", "incometype"), new QFilter[] {qFilter});
            }
            // Contract changes and supplementary agreements share the incomeplanentry name, so the
            // filter is rebuilt for them.
            if (sourcePayPlanObj == null) {
                qFilter = new QFilter("incomeplanentry.id", "=", Long.parseLong(incomePlanSourceId));
                sourcePayPlanObj = BusinessDataServiceHelper.loadSingle("pmct_incontractrevision",
                        String.join(",", "billno", "incometype"), new QFilter[] {qFilter});
            }
            if (sourcePayPlanObj == null) {
                qFilter = new QFilter("claimincomeplanentry.id", "=", Long.parseLong(incomePlanSourceId));
                sourcePayPlanObj = BusinessDataServiceHelper.loadSingle("pmct_inclaimbill",
                        String.join(",", "billno", "incometype"), new QFilter[] {qFilter});
            }
            if (sourcePayPlanObj == null) {
                qFilter = new QFilter("incomeplanentry.id", "=", Long.parseLong(incomePlanSourceId));
                sourcePayPlanObj = BusinessDataServiceHelper.loadSingle("pmct_inaddagreement",
                        String.join(",", "billno", "incometype"), new QFilter[] {qFilter});
            }
            //得到源头计划付款类型
            if (sourcePayPlanObj != null) {
                // The matched form decides which enum label and which type field to read.
                String formBillId = sourcePayPlanObj.getDataEntityType().getName();
                String sourceName = null;
                String billNo = null;
                String incomeType = null;
                switch (formBillId) {
                    case "pmct_incontract":
                        sourceName = PayPlanSourceEnum.CONTRACT.getName();
                        billNo = sourcePayPlanObj.getString("billno");
                        DynamicObjectCollection incomePlanEntry;
                        incomePlanEntry = sourcePayPlanObj.getDynamicObjectCollection("incontpayplanentry");
                        // An empty collection leaves the type null. If no row pk matches, the type
                        // is read from an empty object instead.
                        if (incomePlanEntry.size() > 0) {
                            // Rows are matched by comparing the pk string with the id string.
                            Optional<DynamicObject> first = incomePlanEntry.stream()
                                    .filter(entry -> StringUtils.equals(entry.getPkValue().toString(),
                                            incomePlanSourceId)).findFirst();
                            DynamicObject entry = new DynamicObject();
                            if (first.isPresent()) {
                                entry = first.get();
                            }
                            incomeType = entry.getString("paytype");
                        }
                        break;
                    case "pmct_contractrevision":
                        sourceName = PayPlanSourceEnum.REVISE.getName();
                        billNo = sourcePayPlanObj.getString("billno");
                        incomePlanEntry = sourcePayPlanObj.getDynamicObjectCollection("incontpayplanentry");
                        if (incomePlanEntry.size() > 0) {
                            Optional<DynamicObject> first = incomePlanEntry.stream()
                                    .filter(entry -> StringUtils.equals(entry.getPkValue().toString(),
                                            incomePlanSourceId)).findFirst();
                            DynamicObject entry = new DynamicObject();
                            if (first.isPresent()) {
                                entry = first.get();
                            }
                            incomeType = entry.getString("incometype");
                        }
                        break;
                    case "pmct_incontractrevision":
                        sourceName = PayPlanSourceEnum.MODIFY.getName();
                        billNo = sourcePayPlanObj.getString("billno");
                        incomePlanEntry = sourcePayPlanObj.getDynamicObjectCollection("incomeplanentry");
                        if (incomePlanEntry.size() > 0) {
                            Optional<DynamicObject> first = incomePlanEntry.stream()
                                    .filter(entry -> StringUtils.equals(entry.getPkValue().toString(),
                                            incomePlanSourceId)).findFirst();
                            DynamicObject entry = new DynamicObject();
                            if (first.isPresent()) {
                                entry = first.get();
                            }
                            incomeType = entry.getString("incometype");
                        }
                        break;
                    case "pmct_inclaimbill":
                        sourceName = PayPlanSourceEnum.CLAIM.getName();
                        billNo = sourcePayPlanObj.getString("billno");
                        incomePlanEntry = sourcePayPlanObj.getDynamicObjectCollection("claimincomeplanentry");
                        if (incomePlanEntry.size() > 0) {
                            Optional<DynamicObject> first = incomePlanEntry.stream()
                                    .filter(entry -> StringUtils.equals(entry.getPkValue().toString(),
                                            incomePlanSourceId)).findFirst();
                            DynamicObject entry = new DynamicObject();
                            if (first.isPresent()) {
                                entry = first.get();
                            }
                            incomeType = entry.getString("incometype");
                        }
                        break;
                    case "pmct_inaddagreement":
                        sourceName = PayPlanSourceEnum.ADDITION.getName();
                        billNo = sourcePayPlanObj.getString("billno");
                        incomePlanEntry = sourcePayPlanObj.getDynamicObjectCollection("incomeplanentry");
                        if (incomePlanEntry.size() > 0) {
                            Optional<DynamicObject> first = incomePlanEntry.stream()
                                    .filter(entry -> StringUtils.equals(entry.getPkValue().toString(),
                                            incomePlanSourceId)).findFirst();
                            DynamicObject entry = new DynamicObject();
                            if (first.isPresent()) {
                                entry = first.get();
                            }
                            incomeType = entry.getString("incometype");
                        }
                        break;
                    default:
                        break;
                }
                // All three keys are written whenever a bill was found, even if some values are
                // null.
                sourcePayPlanData.put("sourcename", sourceName);
                sourcePayPlanData.put("billno", billNo);
                sourcePayPlanData.put("incometype", incomeType);
            }
        }
        return sourcePayPlanData;
    }

    /*
     * 描述: 根据单据时间索赔、索赔变更、补充协议、变更单、合同，时间最新的生成付款条目
     */
    public static void updateLastIncomePlan(DynamicObject bill, DynamicObjectCollection curCollectPlanEntry,
                                            DynamicObject[] claims, DynamicObject[] contractRevisions,
                                            DynamicObject[] contractChanges, DynamicObject[] contAddAgreements) {
        // Re-syncs the contract's items from whichever related bill counts as latest, using only
        // the first element of each array. The contract's own plan is used when none is picked. It
        // then clears stale links on the current bill's rows and saves that bill.
        DynamicObject contract = bill.getDynamicObject("contract");
        // Reloads the full contract, since updateCollectItem needs its org and currency.
        contract = BusinessDataServiceHelper.loadSingle(Long.parseLong((contract.getPkValue().toString())),
                "pmct_incontract");
        // The current bill's audit date is the baseline. A candidate is compared against maxDate
        // only after some earlier candidate has moved maxDate off this baseline.
        Date auditDate = bill.getDate("auditdate");
        //索赔变更、变更单、补充协议、合同
        DynamicObject lastObject = null;
        String formId = null;
        //最大引用时间
        Date maxDate = auditDate;
        // The first claim is taken without any date check, so its date becomes maxDate even if it
        // is older than the bill.
        if (claims.length > 0) {
            DynamicObject inClaim = claims[0];
            maxDate = inClaim.getDate("auditdate");
            lastObject = inClaim;
            formId = "pmct_inclaimbill";
        }
        // If maxDate still equals the baseline, the revision wins outright. Otherwise it wins only
        // if it is later. For example, with baseline 1 Mar and claim 5 Mar, a revision on 3 Mar
        // loses; a change on 7 Mar then wins.
        if (contractRevisions.length > 0) {
            DynamicObject contractRevision = contractRevisions[0];
            Date revisionDate = contractRevision.getDate("auditdate");
            // Equality with the baseline also holds when a claim's date equals the bill's audit
            // date, and then the revision replaces the claim.
            if (maxDate.compareTo(auditDate) != 0) {
                //判断最大引用时间与付款变更日期时间
                if (maxDate.compareTo(revisionDate) < 0) {
                    maxDate = revisionDate;
                    lastObject = contractRevision;
                    formId = "pmct_contractrevision";
                }
            } else {
                maxDate = revisionDate;
                lastObject = contractRevision;
                formId = "pmct_contractrevision";
            }
        }
        // The contract change follows the same rule as the revision.
        if (contractChanges.length > 0) {
            DynamicObject contractChange = contractChanges[0];
            Date inContractChangeDate = contractChange.getDate("auditdate");
            if (maxDate.compareTo(auditDate) != 0) {
                if (maxDate.compareTo(inContractChangeDate) < 0) {
                    maxDate = inContractChangeDate;
                    lastObject = contractChange;
                    formId = "pmct_incontractrevision";
                }
            } else {
                maxDate = inContractChangeDate;
                lastObject = contractChange;
                formId = "pmct_incontractrevision";
            }
        }
        // The agreement follows the same rule but does not update maxDate, because no later
        // candidate remains.
        if (contAddAgreements.length > 0) {
            DynamicObject contAddAgreement = contAddAgreements[0];
            Date contAddAgreementDate = contAddAgreement.getDate("auditdate");
            // With baseline 1 Mar and maxDate 7 Mar, an agreement on 9 Mar wins and one on 6 Mar
            // loses.
            if (maxDate.compareTo(auditDate) != 0) {
                if (maxDate.compareTo(contAddAgreementDate) < 0) {
                    lastObject = contAddAgreement;
                    formId = "pmct_inaddagreement";
                }
            } else {
                lastObject = contAddAgreement;
                formId = "pmct_inaddagreement";
            }
        }
        //收款计划
        DynamicObjectCollection collectPlanEntry = new DynamicObjectCollection();
        // Defaults to the contract source. It is only used when some candidate was chosen.
        PayPlanSourceEnum sourceBill = PayPlanSourceEnum.CONTRACT;
        // A chosen candidate is reloaded in full by its form, and its rows, link key and total
        // feed the sync.
        if (formId != null) {
            lastObject = BusinessDataServiceHelper.loadSingle(Long.parseLong(lastObject.getPkValue().toString()),
                    formId);
            String collectEntryRelateItemIdKey = null;
            BigDecimal latestAmountOfTax = BigDecimal.ZERO;
            if ("pmct_inclaimbill".equals(formId)) {
                collectPlanEntry = lastObject.getDynamicObjectCollection("claimincomeplanentry");
                sourceBill = PayPlanSourceEnum.CLAIM;
                collectEntryRelateItemIdKey = "conplanitemid";
                latestAmountOfTax = lastObject.getBigDecimal("afteroftaxamount");
            } else if ("pmct_contractrevision".equals(formId)) {
                collectPlanEntry = lastObject.getDynamicObjectCollection("incontpayplanentry");
                sourceBill = PayPlanSourceEnum.REVISE;
                collectEntryRelateItemIdKey = "conincomeitemid";
                latestAmountOfTax = lastObject.getBigDecimal("originaloftaxamount");
            } else if ("pmct_incontractrevision".equals(formId)) {
                collectPlanEntry = lastObject.getDynamicObjectCollection("incomeplanentry");
                sourceBill = PayPlanSourceEnum.MODIFY;
                collectEntryRelateItemIdKey = "conplanitemid";
                latestAmountOfTax = lastObject.getBigDecimal("latestamountoftax");
            } else if ("pmct_inaddagreement".equals(formId)) {
                collectPlanEntry = lastObject.getDynamicObjectCollection("incomeplanentry");
                sourceBill = PayPlanSourceEnum.ADDITION;
                collectEntryRelateItemIdKey = "conplanitemid";
                latestAmountOfTax = lastObject.getBigDecimal("latestamountoftax");
            }
            // Syncs the contract's items to the chosen bill's plan. Unmatched items are deleted
            // and new ones linked to that bill's rows.
            updateCollectItem(contract.getPkValue(), lastObject, collectPlanEntry, latestAmountOfTax, collectEntryRelateItemIdKey, sourceBill);
            // Runs after the sync, so rows on the current bill that point at items deleted by the
            // sync are cleared.
            handleCollectEntryRelateItemId(contract.getPkValue(), bill, curCollectPlanEntry);
        } else {
            // With no candidates, the contract's own plan becomes the source, using conplanitemid
            // links and the contract tax-inclusive total.
            lastObject = BusinessDataServiceHelper.loadSingle(Long.parseLong(contract.getPkValue().toString()),
                    "pmct_incontract");
            collectPlanEntry = lastObject.getDynamicObjectCollection("incontpayplanentry");
            //合同含税金额
            BigDecimal latestAmountOfTax = lastObject.getBigDecimal("originaloftaxamount");
            updateCollectItem(contract.getPkValue(), lastObject, collectPlanEntry, latestAmountOfTax,
                    "conplanitemid", PayPlanSourceEnum.CONTRACT);
            handleCollectEntryRelateItemId(contract.getPkValue(), bill, curCollectPlanEntry);
        }
    }

    /*
     * 描述: 清空当前单据计划中已不存在的关联条目id
     */
    public static void handleCollectEntryRelateItemId(Object contractPk, DynamicObject currentbill,
                                                      DynamicObjectCollection currentPlanEntry) {
        //当前付款和收款计划Entry
        String currentCollectEntryRelateItemIdKey = "conplanitemid";
        // Clears links on the given plan rows whose item no longer exists, then saves the bill.
        // Contract revisions keep the link in conincomeitemid, every other form in conplanitemid.
        String currentBillFormId = currentbill.getDataEntityType().getName();
        if ("pmct_contractrevision".equals(currentBillFormId)) {
            //合同变更
            currentCollectEntryRelateItemIdKey = "conincomeitemid";
        }
        // The rows passed in must belong to currentbill, because the bill is saved after the loop
        // to persist the cleared links.
        for (DynamicObject collectPlanEntry : currentPlanEntry) {
            Long relateItemId = null;
            if ((collectPlanEntry.get(currentCollectEntryRelateItemIdKey) instanceof String) &&
                    !StringUtils.isEmpty(collectPlanEntry.getString(currentCollectEntryRelateItemIdKey))) {
                relateItemId = Long.parseLong(collectPlanEntry.getString(currentCollectEntryRelateItemIdKey));
            } else if (collectPlanEntry.get(currentCollectEntryRelateItemIdKey) instanceof Long) {
                relateItemId = collectPlanEntry.getLong(currentCollectEntryRelateItemIdKey);
            }

            // Any row whose parsed id has no stored item is cleared. The bill is updated after the
            // loop even when nothing changed.
            if (!QueryServiceHelper.exists("pmbs_contractcollectitem", relateItemId)) {
                //当前关联的付款或收款条目id不存在，就将当前的条目id清空
                collectPlanEntry.set(currentCollectEntryRelateItemIdKey, null);
            }
        }
        //更新清空存在的收付款条目id
        SaveServiceHelper.update(currentbill);
    }

    /*
     * formId：当前单据标识
     * 描述: 合同修订，生成收款条目
     */
    public static void createContractCollectItem(DynamicObjectCollection collectPlanEntry, String formId,
                                                 DynamicObject lastObject, PayPlanSourceEnum source) {
        //付款条目实体
        DynamicObjectType dt = EntityMetadataCache.getDataEntityType("pmbs_contractcollectitem");
        // Rebuilds items for plan rows that already hold a link id, reusing that id. Items that
        // were deleted are recreated under the same key. Rows without a link id are skipped, and
        // all built items are saved in one batch.
        DynamicObject contract = lastObject;
        // For child bills the contract comes from the "contract" reference; for a contract the
        // bill is itself.
        if (!"pmct_incontract".equals(formId)) {
            contract = lastObject.getDynamicObject("contract");
        }
        if (contract != null) {
            // Reloaded in full because names, numbers and the item's contract use its org.
            contract = BusinessDataServiceHelper.loadSingle(contract.getPkValue(), "pmct_incontract");
        }
        //收款条目的字段
        String collectFeq = "incomefeq";
        // Defaults fit contract changes, supplementary agreements and claims. The branches below
        // swap in the field names used by contract revisions and contracts.
        String remarks = "remarks";
        //金额标识
        String amountIdentity = "incomeamountoftax";
        //付款类型
        String incomeType = "incometype";
        //支付方式
        String incomeWay = "incomeway";
        //付款比例
        String incomePercent = "incomepercent";
        //计划时间
        String planIncomeTime = "planincometime";
        //收款计划来源id
        String incomePlanSource = "incomeplansourceid";
        //计划分录标识
        String collectPlanEntryId = null;
        //判断是否是合同变更
        if ("pmct_contractrevision".equals(formId)) {
            // Contract revisions use incomeamount, incomemethod and incomedescription, and a Long
            // link key chosen below.
            amountIdentity = "incomeamount";
            collectFeq = "incomemethod";
            remarks = "incomedescription";
            incomeType = "incometype";
            collectPlanEntryId = "incontpayplanentry";
        } else if ("pmct_incontract".equals(formId)) {
            incomeWay = "payway";
            incomePercent = "paypercent";
            planIncomeTime = "planpaytime";
            incomeType = "paytype";
            collectFeq = "paymethod";
            //合同使用付款金额
            amountIdentity = "payamount";
            collectPlanEntryId = "incontpayplanentry";
        } else if ("pmct_inclaimbill".equals(formId)) {
            collectPlanEntryId = "claimincomeplanentry";
            incomeType = "incometype";
        } else if ("pmct_incontractrevision".equals(formId)) {
            collectPlanEntryId = "incomeplanentry";
            incomeType = "incometype";
        } else if ("pmct_inaddagreement".equals(formId)) {
            collectPlanEntryId = "incomeplanentry";
            incomeType = "incometype";
        }

        // Collects all built items so they are saved in a single call.
        List<DynamicObject> contractCollectItemList = new ArrayList<>(16);
        // The link field follows the same per-form rule as in handleCollectEntryRelateItemId.
        String conPlanItemId = "pmct_contractrevision".equals(formId)
                ? "conincomeitemid" : "conplanitemid";
        for (DynamicObject planObject : collectPlanEntry) {
            //关联付款或收款条目有值
            if (!planObject.getString(conPlanItemId).isEmpty() && !"0".equals(planObject.getString(conPlanItemId))) {
                // Checks by id whether the linked item still exists.
                DynamicObject[] contractCollectItems = BusinessDataServiceHelper.load("pmbs_contractcollectitem",
                        "id", new QFilter[]{new QFilter("id", "=",
                                Long.parseLong(planObject.getString(conPlanItemId)))});
                //当前付款条目不存在，则创建
                DynamicObject contractCollectItem;
                // The item is missing, so a new one is created with the row's stored id as id and
                // masterid, which keeps the row link valid without rewriting the row.
                if (contractCollectItems.length == 0) {
                    contractCollectItem = new DynamicObject(dt);
                    contractCollectItem.set("id", Long.parseLong(planObject.getString(conPlanItemId)));
                    contractCollectItem.set("masterid", Long.parseLong(planObject.getString(conPlanItemId)));
                } else {
                    // The item exists, so it is reloaded in full to keep its collected and applied
                    // totals for the balance sums.
                    contractCollectItem = contractCollectItems[0];
                    contractCollectItem = BusinessDataServiceHelper.loadSingle(contractCollectItem.getPkValue(),
                            "pmbs_contractcollectitem");
                }
                // Plan fields are copied through the per-form names chosen above.
                contractCollectItem.set("collecttype",
                        planObject.get(incomeType));
                contractCollectItem.set("collectfeq", planObject.get(collectFeq));
                contractCollectItem.set("collectway", planObject.get(incomeWay));
                contractCollectItem.set("collectpercent", planObject.get(incomePercent));
                contractCollectItem.set("plancollecttime", planObject.get(planIncomeTime));
                contractCollectItem.set("remarks", planObject.get(remarks));
                // Contract rows always get a generated name and number and point at their own row.
                if ("pmct_incontract".equals(formId)) {
                    String collectTypeName = ComboItemHelper.getName(formId,
                            collectPlanEntryId, null, incomeType,
                            planObject.getString(incomeType));
                    String itemName = setBillName(collectTypeName, source.getName(),
                            lastObject.getString("billno"), planObject.getString("seq"));
                    String itemNumber = setBillNumber(contract.getDynamicObject("org").getString("number"),
                            planObject.getString(incomeType), source.getValue(), lastObject.getString("billno"), planObject.getString("seq"));
                    contractCollectItem.set("name", itemName);
                    contractCollectItem.set("billno", itemNumber);
                    contractCollectItem.set("sourcebill", planObject.getPkValue());
                } else {
                    //变更单、补充协议、合同变更、索赔的情况
                    String incomePlanSourceId = planObject.getString(incomePlanSource);
                    // A child-bill row with no source plan id gets a name from this bill.
                    // Otherwise the item keeps the name and number of the row it came from.
                    if (incomePlanSourceId.isEmpty() || "0".equals(incomePlanSourceId)) {
                        String collectTypeName = ComboItemHelper.getName(formId,
                                collectPlanEntryId, null, incomeType,
                                planObject.getString(incomeType));
                        String itemName = setBillName(collectTypeName, source.getName(),
                                lastObject.getString("billno"), planObject.getString("seq"));
                        String itemNumber = setBillNumber(contract.getDynamicObject("org").getString("number"),
                                planObject.getString(incomeType), source.getValue(), lastObject.getString("billno"), planObject.getString("seq"));
                        contractCollectItem.set("name", itemName);
                        contractCollectItem.set("billno", itemNumber);
                        contractCollectItem.set("sourcebill", planObject.getPkValue());
                    } else {
                        //获取当前付款条目来源的计划对象
                        Map<String, String> numberNameMap = getSourceObject(incomePlanSourceId);
                        // getSourceObject returns an empty map when no source bill matches, which
                        // leaves name and number null.
                        contractCollectItem.set("name", numberNameMap.get("billname"));
                        //给编号赋值
                        contractCollectItem.set("billno", numberNameMap.get("billnumber"));
                        contractCollectItem.set("sourcebill", Long.parseLong(incomePlanSourceId));
                    }
                }
                //合同变更没有节点设置
                if (!StringUtils.equals(formId, "pmct_inperformrecords") && !StringUtils.equals(formId,
                        "pmct_contractrevision")) {
                    contractCollectItem.set("ctrlstrategy", planObject.getString("ctrlstrategy"));
                    contractCollectItem.set("nodesettingsource", planObject.getString("nodesettingsource"));
                    contractCollectItem.set("nodesetting", planObject.getDynamicObject("nodesetting"));
                }
                // Balances subtract the stored totals from the row amount. For example, amount 800
                // with 250 collected gives uncollected 550.
                BigDecimal incomeAmOfTax = (BigDecimal) planObject.get(amountIdentity);
                //收款金额
                contractCollectItem.set("collectamount", incomeAmOfTax);
                //已收款金额
                BigDecimal collectedComAmt = (BigDecimal) contractCollectItem.get("collectedcomamt");
                //未收款金额 = 收款金额-已收款金额
                contractCollectItem.set("uncollectedamt", incomeAmOfTax.subtract(collectedComAmt));
                // appliableamt = row amount − appliedcomamt.
                BigDecimal applicableAmt = incomeAmOfTax.subtract(contractCollectItem.getBigDecimal("appliedcomamt"));
                //尚可支付金额
                contractCollectItem.set("appliableamt", applicableAmt);
                contractCollectItem.set("currency", lastObject.getDynamicObject("currency"));
                contractCollectItem.set("autogenerated", Boolean.FALSE);
                // The item is re-pointed to the contract resolved at the top.
                contractCollectItem.set("contract", contract);
                contractCollectItem.set("customer", planObject.get("customer"));
                contractCollectItem.set("sourcebilltype", source.getValue());
                contractCollectItem.set("paydirection", PayDirectionEnum.IN.getValue());

                Date now = new Date();
                contractCollectItem.set("createtime", now);
                contractCollectItem.set("modifytime", now);
                contractCollectItem.set("creator", RequestContext.get().getUserId());
                contractCollectItem.set("modifier", RequestContext.get().getUserId());
                contractCollectItem.set("enable", EnableEnum.ENABLE.getValue());
                contractCollectItem.set("status", StatusEnum.CHECKED.getValue());
                contractCollectItemList.add(contractCollectItem);
            }
        }

        // An empty list skips the save.
        if (contractCollectItemList.size() > 0) {
            SaveServiceHelper.save(contractCollectItemList.toArray(new DynamicObject[contractCollectItemList.size()]));
        }
    }

    /*
     * 描述: 反查当前付款条目对应来源单据的名称和编号
     */
    private static Map<String, String> getSourceObject(String incomePlanSourceId) {
        // Looks up the bill that owns a plan row id in the order contract, contract revision,
        // contract change, supplementary agreement, claim. It returns the number and name that
        // bill would give the row's item, or an empty map. The order differs from
        // gainSourcePayPlan.
        HashMap<String, String> numberNameMap = new HashMap<>();
        //查找当前付款条目来自的单据对象
        QFilter filter = new QFilter("incontpayplanentry.id", "=",
                Long.parseLong(incomePlanSourceId));
        // A first query loads only the id to test for a match; the full bill is loaded only on a
        // hit.
        DynamicObject incomePlanSourceObject = BusinessDataServiceHelper.loadSingle("pmct_incontract", "id",
                new QFilter[]{filter});
        // A bill can match by header but still lack the row in memory. The code then moves on to
        // the next form instead of returning.
        if (incomePlanSourceObject != null) {
            //获取当前单据的对象
            incomePlanSourceObject = BusinessDataServiceHelper.loadSingle(incomePlanSourceObject.getPkValue(),
                    "pmct_incontract");
            DynamicObjectCollection incomePlanEntry = incomePlanSourceObject.getDynamicObjectCollection("incontpayplanentry");
            // Rows are matched by pk string, and the row's own seq becomes the last name and
            // number part.
            DynamicObject sourceIncomePlan = incomePlanEntry.stream().filter(entry ->
                    incomePlanSourceId.equals(entry.getPkValue().toString())).findFirst().orElse(null);
            if (sourceIncomePlan != null) {
                String payType = sourceIncomePlan.getString("paytype");
                numberNameMap.put("billnumber", setBillNumber(incomePlanSourceObject.getDynamicObject("org").getString("number"),
                        payType, PayPlanSourceEnum.CONTRACT.getValue(), incomePlanSourceObject.getString("billno"),
                        sourceIncomePlan.getString("seq")));
                numberNameMap.put("billname", setBillName(ComboItemHelper.getName("pmct_incontract", "incontpayplanentry", null,
                                "paytype", payType), PayPlanSourceEnum.CONTRACT.getName(),
                        incomePlanSourceObject.getString("billno"), sourceIncomePlan.getString("seq")));
                return numberNameMap;
            }
        }
        // Contract revisions share incontpayplanentry with contracts, so the same row id is looked
        // up again.
        filter = new QFilter("incontpayplanentry.id", "=",
                Long.parseLong(incomePlanSourceId));
        incomePlanSourceObject = BusinessDataServiceHelper.loadSingle("pmct_contractrevision", "id",
                new QFilter[]{filter});
        if (incomePlanSourceObject != null) {
            incomePlanSourceObject = BusinessDataServiceHelper.loadSingle(incomePlanSourceObject.getPkValue(),
                    "pmct_contractrevision");
            DynamicObjectCollection incomePlanEntry = incomePlanSourceObject.getDynamicObjectCollection("incontpayplanentry");
            DynamicObject sourceIncomePlan = incomePlanEntry.stream().filter(entry ->
                    incomePlanSourceId.equals(entry.getPkValue().toString())).findFirst().orElse(null);
            if (sourceIncomePlan != null) {
                // A contract revision's number uses the org of its contract, loaded through the
                // pmct_contracttpl entity.
                DynamicObject contract = incomePlanSourceObject.getDynamicObject("contract");
                // Reloads the contract reference so its org is available for the number prefix.
                contract = BusinessDataServiceHelper.loadSingle(contract.getPkValue(), "pmct_contracttpl");
                String incomeType = sourceIncomePlan.getString("incometype");
                numberNameMap.put("billnumber", setBillNumber(contract.getDynamicObject("org").getString("number"),
                        incomeType, PayPlanSourceEnum.REVISE.getValue(),
                        incomePlanSourceObject.getString("billno"), sourceIncomePlan.getString("seq")));
                numberNameMap.put("billname", setBillName(ComboItemHelper.getName("pmct_contractrevision", "incontpayplanentry", null,
                                "incometype", incomeType), PayPlanSourceEnum.REVISE.getName(),
                        incomePlanSourceObject.getString("billno"), sourceIncomePlan.getString("seq")));
                return numberNameMap;
            }
        }
        // Contract changes and agreements both use incomeplanentry for their rows.
        filter = new QFilter("incomeplanentry.id", "=", Long.parseLong(incomePlanSourceId));
        incomePlanSourceObject = BusinessDataServiceHelper.loadSingle("pmct_incontractrevision", "id",
                new QFilter[]{filter});
        if (incomePlanSourceObject != null) {
            incomePlanSourceObject = BusinessDataServiceHelper.loadSingle(incomePlanSourceObject.getPkValue(),
                    "pmct_incontractrevision");
            DynamicObjectCollection incomePlanEntry = incomePlanSourceObject.getDynamicObjectCollection("incomeplanentry");
            DynamicObject sourceIncomePlan = incomePlanEntry.stream().filter(entry ->
                    incomePlanSourceId.equals(entry.getPkValue().toString())).findFirst().orElse(null);
            if (sourceIncomePlan != null) {
                String incomeType = sourceIncomePlan.getString("incometype");
                numberNameMap.put("billnumber", setBillNumber(incomePlanSourceObject.getDynamicObject("org").getString("number"),
                        incomeType, PayPlanSourceEnum.MODIFY.getValue(),
                        incomePlanSourceObject.getString("billno"), sourceIncomePlan.getString("seq")));
                numberNameMap.put("billname", setBillName(ComboItemHelper.getName("pmct_incontractrevision", "incomeplanentry", null,
                                "incometype", incomeType), PayPlanSourceEnum.MODIFY.getName(),
                        incomePlanSourceObject.getString("billno"), sourceIncomePlan.getString("seq")));
                return numberNameMap;
            }
        }
        // Tried after the contract change with the same row filter.
        filter = new QFilter("incomeplanentry.id", "=", Long.parseLong(incomePlanSourceId));
        incomePlanSourceObject = BusinessDataServiceHelper.loadSingle("pmct_inaddagreement", "id",
                new QFilter[]{filter});
        if (incomePlanSourceObject != null) {
            incomePlanSourceObject = BusinessDataServiceHelper.loadSingle(incomePlanSourceObject.getPkValue(),
                    "pmct_inaddagreement");
            DynamicObjectCollection incomePlanEntry = incomePlanSourceObject.getDynamicObjectCollection("incomeplanentry");
            DynamicObject sourceIncomePlan = incomePlanEntry.stream().filter(entry ->
                    incomePlanSourceId.equals(entry.getPkValue().toString())).findFirst().orElse(null);
            if (sourceIncomePlan != null) {
                String incomeType = sourceIncomePlan.getString("incometype");
                numberNameMap.put("billnumber", setBillNumber(incomePlanSourceObject.getDynamicObject("org").getString("number"),
                        incomeType, PayPlanSourceEnum.ADDITION.getValue(),
                        incomePlanSourceObject.getString("billno"), sourceIncomePlan.getString("seq")));
                numberNameMap.put("billname", setBillName(ComboItemHelper.getName("pmct_inaddagreement", "incomeplanentry", null,
                                "incometype", incomeType), PayPlanSourceEnum.ADDITION.getName(),
                        incomePlanSourceObject.getString("billno"), sourceIncomePlan.getString("seq")));
                return numberNameMap;
            }
        }
        // Claims are tried last, through claimincomeplanentry.
        filter = new QFilter("claimincomeplanentry.id", "=", Long.parseLong(incomePlanSourceId));
        incomePlanSourceObject = BusinessDataServiceHelper.loadSingle("pmct_inclaimbill", "id",
                new QFilter[]{filter});
        if (incomePlanSourceObject != null) {
            incomePlanSourceObject = BusinessDataServiceHelper.loadSingle(incomePlanSourceObject.getPkValue(),
                    "pmct_inclaimbill");
            DynamicObjectCollection incomePlanEntry = incomePlanSourceObject.getDynamicObjectCollection("claimincomeplanentry");
            DynamicObject sourceIncomePlan = incomePlanEntry.stream().filter(entry ->
                    incomePlanSourceId.equals(entry.getPkValue().toString())).findFirst().orElse(null);
            if (sourceIncomePlan != null) {
                String incomeType = sourceIncomePlan.getString("incometype");
                numberNameMap.put("billnumber", setBillNumber(incomePlanSourceObject.getDynamicObject("org").getString("number"),
                        incomeType, PayPlanSourceEnum.CLAIM.getValue(),
                        incomePlanSourceObject.getString("billno"), sourceIncomePlan.getString("seq")));
                numberNameMap.put("billname", setBillName(ComboItemHelper.getName("pmct_inclaimbill", "claimincomeplanentry",
                                null, "incometype", incomeType), PayPlanSourceEnum.CLAIM.getName(),
                        incomePlanSourceObject.getString("billno"), sourceIncomePlan.getString("seq")));
                return numberNameMap;
            }
        }
        // Reached when no form holds the row. The caller then writes null name and number.
        return numberNameMap;
    }

    /*
     * 描述: 删除收款计划关联的收款条目；无计划时删除合同下自动生成的收款条目
     */
    public static void deleteCollectPlanItem(DynamicObject bill, DynamicObjectCollection planEntry,
                                             String currentFormId, DynamicObject contract) {
        //需移除的付款、收款条目id
        List<Long> contractPlanItemIdList = new ArrayList<>(16);
        if (planEntry.size() > 0) {
            //通过计划来进行查询
            for (DynamicObject payPlan : planEntry) {
                // A contract revision stores a Long link and clears it to 0. Other forms store a
                // String and clear it to null.
                if ("pmct_contractrevision".equals(currentFormId)) {
                    // getLong reads the revision link; a value of 0 means unlinked.
                    Long contractPlanItemId = payPlan.getLong("conincomeitemid");
                    if (contractPlanItemId != 0L) {
                        contractPlanItemIdList.add(contractPlanItemId);
                        //清除关联条目id
                        payPlan.set("conincomeitemid", 0);
                    }
                } else {
                    // An empty string means unlinked. Any other value is parsed as a long id.
                    String contractPlanItemId = payPlan.getString("conplanitemid");
                    if (!contractPlanItemId.isEmpty()) {
                        contractPlanItemIdList.add(Long.parseLong(contractPlanItemId));
                        //清除关联条目id
                        payPlan.set("conplanitemid", null);
                    }
                }
            }
        } else {
            QFilter autoFilter = new QFilter("autogenerated", "=", Boolean.TRUE);
            QFilter contractFilter = new QFilter("contract", "=", contract.getPkValue());
            DynamicObject[] payItems = BusinessDataServiceHelper.load("pmbs_contractcollectitem",
                    "id", new QFilter[]{autoFilter, contractFilter});
            if (payItems != null && payItems.length > 0) {
                // Loads each candidate in full to read its source type and source bill.
                for (DynamicObject payItem : payItems) {
                    //自动创建的付款条目需要进行移除（除开关联索赔非结算的条目）
                    long contractPlanItemId = Long.parseLong(payItem.getPkValue().toString());
                    // One load per candidate.
                    DynamicObject collectItem = BusinessDataServiceHelper.loadSingle(contractPlanItemId,
                            "pmbs_contractcollectitem");
                    String sourceBillType = collectItem.getString("sourcebilltype");
                    String sourceBillId = collectItem.getString("sourcebill");
                    DynamicObject inClaim;
                    // Deleted when the item is not claim-sourced, has no source claim ("0"), its
                    // claim needs settlement, or the claim is this bill. Short-circuiting means
                    // the claim is loaded only when the first two tests fail.
                    if (!PayPlanSourceEnum.CLAIM.getValue().equals(sourceBillType) ||
                            StringUtils.equals("0", sourceBillId) ||
                            (inClaim = BusinessDataServiceHelper.loadSingle(sourceBillId, "pmct_claimbilltpl")).getBoolean(
                                    "isneedsettle")
                            || StringUtils.equals(sourceBillId, bill.getPkValue().toString())) {
                        // An item that survives the test is a claim item whose claim needs no
                        // settlement and is some other bill.
                        contractPlanItemIdList.add(Long.parseLong(payItem.getPkValue().toString()));
                    }
                }
            }
        }
        // Deletes by pk array in one call; an empty list skips it.
        if (contractPlanItemIdList.size() > 0) {
            // Deletes through the entity type and the id array, not through a filter.
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("pmbs_contractcollectitem"),
                    contractPlanItemIdList.toArray());
        }
    }

    /*
     * 描述: 收款登记的提交、撤销提交、审核、反审核，对其关联收款条目已收款、已钩稽金额回写
     */
    public static void writeBackToCollectItemForIncomeRegister(String operationKey,
                                                               Map<Object, BigDecimal> entryAmtSumMap) {
        // Adjusts collect-item totals for income-register operations using per-item sums keyed by
        // item id. The map keys must equal the items' pk objects, or the lookup below finds no
        // sum.
        DynamicObject[] payItems = BusinessDataServiceHelper.load("pmbs_contractcollectitem",
                "collectedamt,collectedcomamt,uncollectedamt",
                new QFilter[]{new QFilter("id", "in", entryAmtSumMap.keySet())});
        for (DynamicObject payItem : payItems) {
            BigDecimal collectedAmt = payItem.getBigDecimal("collectedamt");
            BigDecimal collectedComAmt = payItem.getBigDecimal("collectedcomamt");
            BigDecimal uncollectedAmt = payItem.getBigDecimal("uncollectedamt");
            // Looked up with the item's pk object, so key type matters; a Long key matches a Long
            // pk.
            BigDecimal entrySumAmt = entryAmtSumMap.get(payItem.getPkValue());
            // Submit reserves the amount and audit confirms it. Start 0/0/1000
            // (collected/com/uncollected); submit 300 gives com 300, uncollected 700; audit gives
            // collected 300.
            switch (operationKey) {
                // Submit moves the sum into the committed total and out of the uncollected
                // balance.
                case "submit":
                    //已钩稽加上分录求和，未收款金额减去分录求和
                    collectedComAmt = collectedComAmt.add(entrySumAmt);
                    uncollectedAmt = uncollectedAmt.subtract(entrySumAmt);
                    break;
                case "unsubmit":
                    //已钩稽减去分录求和，未收款金额加回分录求和
                    collectedComAmt = collectedComAmt.subtract(entrySumAmt);
                    uncollectedAmt = uncollectedAmt.add(entrySumAmt);
                    break;
                // Audit only raises the collected amount. The committed total and the balance were
                // already moved at submit.
                case "audit":
                    //分录求和关联条目的已收款金额
                    collectedAmt = collectedAmt.add(entrySumAmt);
                    break;
                // Unaudit reverses both submit and audit. From the example, collected goes 300→0,
                // com 300→0 and uncollected 700→1000.
                case "unaudit":
                    //分录求和关联条目的已收款金额
                    collectedAmt = collectedAmt.subtract(entrySumAmt);
                    collectedComAmt = collectedComAmt.subtract(entrySumAmt);
                    uncollectedAmt = uncollectedAmt.add(entrySumAmt);
                    break;
                // An unknown operation key leaves the values as loaded, and they are written back
                // unchanged.
                default:
                    break;
            }
            // All three fields are set every time, including those the operation did not change.
            payItem.set("collectedamt", collectedAmt);
            payItem.set("collectedcomamt", collectedComAmt);
            payItem.set("uncollectedamt", uncollectedAmt);
        }
        // One batch update for all loaded items.
        SaveServiceHelper.update(payItems);
    }

    /**
     * 根据收款条目关联的节点设置，获得源对象的完工结果：
     * 取源头任务对应的最新任务，按时完工、逾期完工或进度为100时为完成，否则为未完成
     */
    public static Map<String, Map<Object, String>> getSrcObjCompleteMap(DynamicObject[] collectItems) {
        //按节点设置来源归集节点设置id
        Map<String, Set<Object>> sourceToObjIdsMap = new HashMap<>(3);
        // Groups node-setting ids by their source value. Items without a node setting are skipped.
        for (DynamicObject collectItem : collectItems) {
            DynamicObject nodeSetting = collectItem.getDynamicObject("nodesetting");
            // A missing node setting means the item's collection is not tied to a task.
            if (nodeSetting != null) {
                String nodeSettingSource = collectItem.getString("nodesettingsource");
                Set<Object> nodeObjSet = sourceToObjIdsMap.get(nodeSettingSource);
                if (nodeObjSet != null) {
                    nodeObjSet.add(nodeSetting.getPkValue());
                } else {
                    nodeObjSet = new HashSet<>();
                    nodeObjSet.add(nodeSetting.getPkValue());
                    sourceToObjIdsMap.put(nodeSettingSource, nodeObjSet);
                }
            }
        }

        // Only the task source is resolved. Other sources are grouped but get no entry in the
        // result.
        Map<String, Map<Object, String>> srcObjCompleteMap = new HashMap<>(3);
        //根据参数获取任务id和完工结果
        Set<Object> taskSet = sourceToObjIdsMap.get(NodeSettingSourceEnum.PMBS_TASK.getValue());
        // With no task-sourced node settings, the method returns an empty map.
        if (taskSet != null && !taskSet.isEmpty()) {
            // Loads the chosen tasks only to learn their source task.
            DynamicObject[] tasks = BusinessDataServiceHelper.load(NodeSettingSourceEnum.PMBS_TASK.getValue(),
                    "percent,completionstatus,islatest,sourcetask",
                    new QFilter[]{new QFilter("id", "in", taskSet)});
            //源头任务和当前勾选任务映射
            Map<Long, Object> srcToCurTaskMap = new HashMap<>(tasks.length);
            // Maps source task to chosen task. If two chosen tasks share one source task, the
            // later one in the array wins.
            for (DynamicObject task : tasks) {
                // Keyed by the source task id, so the latest-task results below can be mapped back
                // to the chosen task.
                srcToCurTaskMap.put(task.getLong("sourcetask.id"), task.getPkValue());
            }
            //获得对应的源头任务，然后找到源头任务对应的最新任务的完工结果
            taskSet = Arrays.stream(tasks).map(o -> o.getLong("sourcetask.id")).collect(Collectors.toSet());
            // Fetches the latest version of each source task; completion is judged on it, not on
            // the chosen version.
            tasks = BusinessDataServiceHelper.load(NodeSettingSourceEnum.PMBS_TASK.getValue(),
                    "percent,completionstatus,islatest,sourcetask",
                    new QFilter[]{new QFilter("sourcetask", "in", taskSet),
                            new QFilter("islatest", "=", DefaultEnum.YES.getValue())});
            //任务完工状态设置
            Map<Object, String> nodeObjCompMap = new HashMap<>();
            // One verdict per latest task, stored under the chosen task's pk.
            for (DynamicObject task : tasks) {
                String completionStatus = task.getString("completionstatus");
                int percent = task.getInt("percent");
                // On-time or overdue completion, or percent exactly 100, counts as complete. For
                // example, a task at 99 percent with status ongoing is incomplete.
                if (StringUtils.equals(completionStatus, CompletionStatusEnum.ONTIMECOMPLETE.getValue())
                        || StringUtils.equals(completionStatus, CompletionStatusEnum.OVERDUECOMPLETE.getValue())
                        || percent == PERCENT_OK) {
                    nodeObjCompMap.put(srcToCurTaskMap.get(task.getLong("sourcetask.id")), TaskCompleteStateEnum.COMPLETE.getValue());
                } else {
                    nodeObjCompMap.put(srcToCurTaskMap.get(task.getLong("sourcetask.id")), TaskCompleteStateEnum.INCOMPLETE.getValue());
                }
            }
            // Stored under the task source value, so callers look up by source first and then by
            // chosen task pk.
            srcObjCompleteMap.put(NodeSettingSourceEnum.PMBS_TASK.getValue(), nodeObjCompMap);
        }
        // Keys are node-setting source values; inner maps go from the chosen task pk to a
        // completion state.
        return srcObjCompleteMap;
    }

    /**
     * 获取最新任务
     */
    public static DynamicObject getLatestTask(DynamicObject task) {
        // Returns the task itself when it is already the latest version. Otherwise it returns the
        // latest task that shares its source task, and null when the input is null or no latest
        // task exists.
        if (task != null) {
            // A task already marked latest is returned as passed in, with every field it already
            // had.
            boolean islatest = task.getBoolean("islatest");
            if (islatest) {
                return task;
            }

            // The replacement carries only islatest and sourcetask, so callers needing other
            // fields must reload it.
            task = BusinessDataServiceHelper.loadSingle(NodeSettingSourceEnum.PMBS_TASK.getValue(),
                    "islatest,sourcetask",
                    new QFilter[]{new QFilter("sourcetask", "in", task.get("sourcetask.id")),
                            new QFilter("islatest", "=", DefaultEnum.YES.getValue())});
            if (task != null) {
                return task;
            }
        }
        // Returns null for a null input and when no latest version is found.
        return null;
    }
}
