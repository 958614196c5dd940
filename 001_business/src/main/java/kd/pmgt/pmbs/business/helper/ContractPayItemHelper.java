package kd.pmgt.pmbs.business.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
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
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.CompletionStatusEnum;
import kd.pmgt.pmbs.common.enums.ContractPayItemSourceEnum;
import kd.pmgt.pmbs.common.enums.ContractPayTypeEnum;
import kd.pmgt.pmbs.common.enums.DefaultEnum;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.enums.NodeSettingSourceEnum;
import kd.pmgt.pmbs.common.enums.OperationEnum;
import kd.pmgt.pmbs.common.enums.PayDirectionEnum;
import kd.pmgt.pmbs.common.enums.PayPlanSourceEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.enums.TaskCompleteStateEnum;
import kd.pmgt.pmbs.common.utils.ComboItemHelper;

/**
 * 对方合同付款条目生成工具类
 */
public class ContractPayItemHelper {

    private static final Log logger = LogFactory.getLog(ContractPayItemHelper.class);

    public static final int PERCENT_OK = 100;

    /**
     * 生成付款条目
     *
     * @param contract    合同对象
     * @param currentBill 单据对象
     * @param source      付款条目来源
     * @param billType    单据标识
     * @param status      单据状态
     * @return 返回合同付款条目
     */
    @Deprecated
    public static Object[] save(DynamicObject contract, DynamicObject currentBill, ContractPayItemSourceEnum source, String billType, StatusEnum status) {
        // Deprecated overload: contract, source, billType and status are ignored. Only currentBill
        // reaches the update path, with the CONTRACT plan source.
        return save(currentBill, PayPlanSourceEnum.CONTRACT);
    }

    /**
     * Deprecated overload that treats the passed contract as the current bill. It runs the update
     * path with the CONTRACT plan source and ignores source and billType.
     */
    @Deprecated
    public static Object[] save(DynamicObject contract, ContractPayItemSourceEnum source, String billType) {
        return save(contract, PayPlanSourceEnum.CONTRACT);
    }

    /**
     * Unlike the other deprecated overloads, this one goes to doSave, the create-only path, with
     * the contract's own pk as contract id. It creates items without updating or deleting existing
     * ones.
     */
    @Deprecated
    public static Object[] save(DynamicObject contract, ContractPayItemSourceEnum source, String billType, StatusEnum status) {
        return doSave(contract, PayPlanSourceEnum.CONTRACT, contract.getPkValue());
    }

    /**
     * Public entry of the update path. For the five follow-up forms in the switch, the bill is
     * reloaded in full by its pk and contractPk is replaced by the pk of its linked contract. Any
     * other form, such as pmct_outcontract itself, keeps its own pk as the contract id.
     */
    public static Object[] save(DynamicObject currentBill, PayPlanSourceEnum source) {
        Object contractPk = currentBill.getPkValue();
        String currentFormId = currentBill.getDataEntityType().getName();
        switch (currentFormId) {
            case "pmct_contractrevision":
                currentBill = BusinessDataServiceHelper.loadSingle(contractPk, "pmct_contractrevision");
                //根据合同id的单据
                contractPk = currentBill.getDynamicObject("contract").getPkValue();
                break;
            case "pmct_outcontractrevision":
                currentBill = BusinessDataServiceHelper.loadSingle(contractPk, "pmct_outcontractrevision");
                //根据合同id的单据
                contractPk = currentBill.getDynamicObject("contract").getPkValue();
                break;
            case "pmct_outaddagreement":
                currentBill = BusinessDataServiceHelper.loadSingle(contractPk, "pmct_outaddagreement");
                //根据合同id的单据
                contractPk = currentBill.getDynamicObject("contract").getPkValue();
                break;
            case "pmct_outclaimbill":
                currentBill = BusinessDataServiceHelper.loadSingle(contractPk, "pmct_outclaimbill");
                //根据合同id的单据
                contractPk = currentBill.getDynamicObject("contract").getPkValue();
                break;
            case "pmct_outperformrecords":
                currentBill = BusinessDataServiceHelper.loadSingle(contractPk, "pmct_outperformrecords");
                //根据合同id的单据
                contractPk = currentBill.getDynamicObject("contract").getPkValue();
                break;
            default:
                //其他单据默认传原单
                break;
        }
        // The private doUpdate syncs the items and returns the contract's current items. The
        // DynamicObject[] is returned as Object[].
        return doUpdate(currentBill, contractPk,source);
    }

    /**
     * Create-only path for callers that already know the contract id. The bill is used as passed,
     * with no reload.
     */
    public static Object[] save(DynamicObject currentBill, PayPlanSourceEnum source, Object contractPk) {
        return doSave(currentBill, source, contractPk);
    }

    /**
     * 生成付款条目
     *
     * @param currentBill 视图单据对象
     * @param source      付款计划来源
     * @param contractPk  合同id
     * @return 返回保存好的合同付款条目
     */
    private static Object[] doSave(DynamicObject currentBill, PayPlanSourceEnum source, Object contractPk) {
        // The catch only logs the bill id and form id and rethrows the same exception, so callers
        // still see the failure.
        try {

            String currentFormId = currentBill.getDataEntityType().getName();
            logger.info("当前单据id、单据标识:{},{}", currentBill.getPkValue(), currentFormId);
            DynamicObjectCollection payPlanEntries = null;
            // The form id selects the entry collection that holds the pay plan. pmct_outcontract
            // and pmct_contractrevision share the outcontpayplanentry key. An unlisted form leaves
            // the collection null, and the default-item branch below is taken.
            switch (currentFormId) {
                case "pmct_outcontract":
                    payPlanEntries = currentBill.getDynamicObjectCollection("outcontpayplanentry");
                    break;
                case "pmct_contractrevision":
                    payPlanEntries = currentBill.getDynamicObjectCollection("outcontpayplanentry");
                    break;
                case "pmct_outcontractrevision":
                    payPlanEntries = currentBill.getDynamicObjectCollection("changepayplanentry");
                    break;
                case "pmct_outaddagreement":
                    payPlanEntries = currentBill.getDynamicObjectCollection("payplanentry");
                    break;
                case "pmct_outclaimbill":
                    payPlanEntries = currentBill.getDynamicObjectCollection("claimpayplanentry");
                    break;
                case "pmct_outperformrecords":
                    payPlanEntries = currentBill.getDynamicObjectCollection("entryentity");
                    break;
                default:
            }
            Object[] contractPayItems = null;
            // With plan entries, one new item is built per entry. The contract is loaded once,
            // outside the stream, and every mapping reuses it for its org number and currency.
            if (payPlanEntries != null && !payPlanEntries.isEmpty()) {
                DynamicObject contract = BusinessDataServiceHelper.loadSingle(contractPk, "pmct_outcontract");
                contractPayItems = SaveServiceHelper.save(payPlanEntries.stream()
                        .map(payPlanEntry -> ContractPayItemHelper.contractPayItemByPayPlan(contract, currentBill, payPlanEntry, source))
                        .toArray(DynamicObject[]::new));
                // contractPayItemByPayPlan writes each new item id into its plan entry. Updating
                // the bill after the items are saved stores those links, so later syncs can find
                // and update the items instead of duplicating them.
                SaveServiceHelper.update(currentBill);
            } else {
                if (!StringUtils.equals(currentFormId, "pmct_outperformrecords")) {
                    DynamicObject contractPayItem = defaultContractPayItem(currentBill, source, contractPk);
                    contractPayItems = SaveServiceHelper.save(new DynamicObject[]{contractPayItem});
                }
            }
            return contractPayItems;
        } catch (Exception e) {
            logger.info("付款条目新增失败,当前单据id、单据标识:{},{}", currentBill.getPkValue(), currentBill.getDataEntityType().getName());
            throw e;
        }
    }

    /**
     * 根据付款计划生成付款条目 转付款计划到付款条目
     *
     * @param currentBill  完成状态单据
     * @param payPlanEntry 付款计划entry
     * @param source       付款计划来源
     * @return {@link DynamicObject}
     */
    private static DynamicObject contractPayItemByPayPlan(DynamicObject contract, DynamicObject currentBill, DynamicObject payPlanEntry, PayPlanSourceEnum source) {
        // Builds one unsaved item from a plan entry. id and masterid share a freshly generated id,
        // so the link written into the entry already matches the id the item will be saved under.
        DynamicObjectType dt = EntityMetadataCache.getDataEntityType("pmbs_contractpayitem");
        DynamicObject contractPayItem = new DynamicObject(dt);
        long pk = ORM.create().genLongId("pmbs_contractpayitem");
        contractPayItem.set("id", pk);
        contractPayItem.set("masterid", pk);
        // PAYPLAN is the default source. The performance-record case below overwrites it with
        // PERFORMANCEISSUE.
        contractPayItem.set("source", ContractPayItemSourceEnum.PAYPLAN.getValue());
        contractPayItem.set("payplansource", source.getValue());
        String currentFormId = currentBill.getDataEntityType().getName();
        String payTypeName = null;
        String payTypeValue = null;
        // The pay type is fixed to PERFORM_PAYMENT for performance records. Other listed forms
        // read the entry's paytype value and resolve its display name from the paytype combo of
        // that form's own entry. For an unlisted form both stay null, and String.format writes
        // them as the text "null" in the name and number.
        if (StringUtils.equals(currentFormId, "pmct_outperformrecords")) {
            payTypeName = ContractPayTypeEnum.PERFORM_PAYMENT.getName();
            payTypeValue = ContractPayTypeEnum.PERFORM_PAYMENT.getValue();
        } else if (StringUtils.equals(currentFormId, "pmct_outcontract")) {
            String payType = payPlanEntry.getString("paytype");
            payTypeName = ComboItemHelper.getName("pmct_outcontract", "outcontpayplanentry", null, "paytype", payType);
            payTypeValue = payType;
        } else if (StringUtils.equals(currentFormId, "pmct_contractrevision")) {
            String payType = payPlanEntry.getString("paytype");
            payTypeName = ComboItemHelper.getName("pmct_contractrevision", "outcontpayplanentry", null, "paytype", payType);
            payTypeValue = payType;
        } else if (StringUtils.equals(currentFormId, "pmct_outcontractrevision")) {
            String payType = payPlanEntry.getString("paytype");
            payTypeName = ComboItemHelper.getName("pmct_outcontractrevision", "changepayplanentry", null, "paytype", payType);
            payTypeValue = payType;
        } else if (StringUtils.equals(currentFormId, "pmct_outclaimbill")) {
            String payType = payPlanEntry.getString("paytype");
            payTypeName = ComboItemHelper.getName("pmct_outclaimbill", "claimpayplanentry", null, "paytype", payType);
            payTypeValue = payType;
        } else if (StringUtils.equals(currentFormId, "pmct_outaddagreement")) {
            String payType = payPlanEntry.getString("paytype");
            payTypeName = ComboItemHelper.getName("pmct_outaddagreement", "payplanentry", null, "paytype", payType);
            payTypeValue = payType;
        }

        // Name is payTypeName_sourceName_billno_seq and number is
        // orgNumber_payTypeValue_sourceValue_billno_seq, where the org comes from the contract,
        // not from the current bill. For example, org A01, pay type value 1, source value 2, bill
        // HT-001 and seq 3 give the number A01_1_2_HT-001_3.
        contractPayItem.set("name", setBillName(payTypeName, source.getName(), currentBill.getString("billno"), payPlanEntry.getString("seq")));
        contractPayItem.set("billno", setBillNumber(contract.getDynamicObject("org").getString("number"), payTypeValue, source.getValue(), currentBill.getString("billno"), payPlanEntry.getString("seq")));
        // false marks a plan-derived item. updatePayItem rewrites in place only a lone item
        // flagged true, and deletePayPlanItem looks up flagged items.
        contractPayItem.set("autogenerated", Boolean.FALSE);
        contractPayItem.set("currency", contract.get("currency"));
        // Each form stores the same data under different keys. Remarks come from paydescription on
        // a revision, payfeq from paymethod on the contract and revision, and the amount from
        // payamount there but payamountoftax elsewhere. Only pmct_contractrevision links through
        // conpayitemid.
        switch (currentFormId) {
            case "pmct_outcontract":
                contractPayItem.set("remarks", payPlanEntry.get("remarks"));
                contractPayItem.set("payfeq", payPlanEntry.get("paymethod"));
                contractPayItem.set("payway", payPlanEntry.get("payway"));
                contractPayItem.set("payamount", payPlanEntry.get("payamount"));
                //付款计划转付款条
                payPlanEntry.set("conplanitemid", pk);
                break;
            case "pmct_contractrevision":
                contractPayItem.set("remarks", payPlanEntry.get("paydescription"));
                contractPayItem.set("payfeq", payPlanEntry.get("paymethod"));
                contractPayItem.set("payway", payPlanEntry.get("payway"));
                contractPayItem.set("payamount", payPlanEntry.get("payamount"));
                payPlanEntry.set("conpayitemid", pk);
                break;
            case "pmct_outcontractrevision":
                contractPayItem.set("remarks", payPlanEntry.get("remarks"));
                contractPayItem.set("payfeq", payPlanEntry.get("payfeq"));
                contractPayItem.set("payway", payPlanEntry.get("payway"));
                contractPayItem.set("payamount", payPlanEntry.get("payamountoftax"));
                //付款计划转付款条
                payPlanEntry.set("conplanitemid", pk);
                break;
            case "pmct_outaddagreement":
                contractPayItem.set("remarks", payPlanEntry.get("remarks"));
                contractPayItem.set("payfeq", payPlanEntry.get("payfeq"));
                contractPayItem.set("payway", payPlanEntry.get("payway"));
                contractPayItem.set("payamount", payPlanEntry.getBigDecimal("payamountoftax"));
                //付款计划转付款条
                payPlanEntry.set("conplanitemid", pk);
                break;
            case "pmct_outclaimbill":
                contractPayItem.set("remarks", payPlanEntry.get("remarks"));
                contractPayItem.set("payfeq", payPlanEntry.get("payfeq"));
                contractPayItem.set("payway", payPlanEntry.get("payway"));
                contractPayItem.set("payamount", payPlanEntry.getBigDecimal("payamountoftax"));
                //付款计划转付款条
                payPlanEntry.set("conplanitemid", pk);
                break;
            case "pmct_outperformrecords":
                contractPayItem.set("source", ContractPayItemSourceEnum.PERFORMANCEISSUE.getValue());
                // Performance items take the supplier from the contract's partb and record the
                // performance entry id in performentryid instead of payplanentryid, so
                // updatePayItem's link lookup does not cover them.
                contractPayItem.set("supplier", contract.getDynamicObject("partb"));
                //将履约明细id设置到付款条目
                contractPayItem.set("performentryid", payPlanEntry.getPkValue());
                contractPayItem.set("paytype", ContractPayTypeEnum.PERFORM_PAYMENT.getValue());
                //付款金额、未付金额、可报销金额都取履约明细金额，方向为01时取负数
                BigDecimal amount = payPlanEntry.getBigDecimal("amount");
                // Direction 01 on the linked item negates all three amounts, and appliableamt
                // picks up the sign further down. For example, an amount of 500 with direction 01
                // gives -500 for payamount, unpaidamt, reimbursableamt and appliableamt. A missing
                // item or any other direction keeps 500.
                if (payPlanEntry.getDynamicObject("contpayitem") != null && payPlanEntry.getDynamicObject("contpayitem").getString("direction") != null && "01".equals(payPlanEntry.getDynamicObject("contpayitem").getString("direction"))) {
                    contractPayItem.set("payamount", amount.negate());
                    contractPayItem.set("unpaidamt", amount.negate());
                    contractPayItem.set("reimbursableamt", amount.negate());
                } else {
                    contractPayItem.set("payamount", amount);
                    contractPayItem.set("unpaidamt", amount);
                    contractPayItem.set("reimbursableamt", amount);
                }
                break;
            default:
        }

        if (!StringUtils.equals(currentFormId, "pmct_outperformrecords")) {
            // Non-performance items link back to the entry through payplanentryid and copy its
            // control strategy and node settings. A new item has nothing paid or reimbursed yet,
            // so reimbursableamt and unpaidamt both start equal to payamount: 1000 gives 1000 and
            // 1000.
            contractPayItem.set("supplier", payPlanEntry.getDynamicObject("supplier"));
            //将付款计划id设置到付款条
            contractPayItem.set("payplanentryid", payPlanEntry.getPkValue());
            contractPayItem.set("paytype", payPlanEntry.get("paytype"));
            contractPayItem.set("paypercent", payPlanEntry.get("paypercent"));
            contractPayItem.set("reimbursableamt", contractPayItem.getBigDecimal("payamount"));
            contractPayItem.set("unpaidamt", contractPayItem.getBigDecimal("reimbursableamt"));
            contractPayItem.set("planpaytime", payPlanEntry.get("planpaytime"));
            contractPayItem.set("ctrlstrategy", payPlanEntry.get("ctrlstrategy"));
            contractPayItem.set("nodesettingsource", payPlanEntry.get("nodesettingsource"));
            contractPayItem.set("nodesetting", payPlanEntry.get("nodesetting"));
        }

        // Set after the switch so it applies to every form, and it carries the negated amount on
        // the performance path.
        contractPayItem.set("appliableamt", contractPayItem.getBigDecimal("payamount"));
        contractPayItem.set("contract", contract.getPkValue());
        contractPayItem.set("enable", EnableEnum.ENABLE.getValue());
        contractPayItem.set("status", StatusEnum.CHECKED.getValue());
        Date now = new Date();
        contractPayItem.set("createtime", now);
        contractPayItem.set("modifytime", now);
        // Creator and modifier are copied from the current bill. The default and update paths use
        // the current user id instead.
        contractPayItem.set("creator", currentBill.getDynamicObject("creator"));
        contractPayItem.set("modifier", currentBill.getDynamicObject("modifier"));
        contractPayItem.set("paydirection", PayDirectionEnum.OUT.getValue());
        return contractPayItem;
    }

    /**
     * 默认合同付款条目
     * 如果单据未录入付款计划，按单据全额生成一条付款条目：合同、修订、变更、索赔、新增
     *
     * @param currentBill 视图单据对象
     * @param source      付款计划来源
     * @return {@link DynamicObject}
     */
    private static DynamicObject defaultContractPayItem(DynamicObject currentBill, PayPlanSourceEnum source, Object contractPk) {
        // Builds the single whole-bill item used when a bill has no plan entries. With no entry to
        // point to, payplanentryid holds the bill's own pk parsed as a long.
        DynamicObjectType dt = EntityMetadataCache.getDataEntityType("pmbs_contractpayitem");
        DynamicObject contractPayItem = new DynamicObject(dt);
        long pk = ORM.create().genLongId("pmbs_contractpayitem");
        contractPayItem.set("id", pk);
        contractPayItem.set("masterid", pk);
        contractPayItem.set("payplanentryid", Long.parseLong(currentBill.getPkValue().toString()));
        // The contract is loaded only for its org number in the item number and its partb as the
        // supplier.
        DynamicObject contract = BusinessDataServiceHelper.loadSingle(contractPk, "pmct_outcontract");

        //根据source获取付款条款
        String dataSource = source.getValue();
        // payType here feeds only the number: CLAIM_PAYMENT when the source value equals CLAIM's,
        // otherwise CONTRACT_PAY. The name always uses the CONTRACT_PAY display name and has no
        // seq part.
        ContractPayTypeEnum payType = StringUtils.equals(dataSource, PayPlanSourceEnum.CLAIM.getValue()) ? ContractPayTypeEnum.CLAIM_PAYMENT : ContractPayTypeEnum.CONTRACT_PAY;
        String itemName = setBillName(ComboItemHelper.getName("pmbs_contractpayitem", null, null, "paytype", ContractPayTypeEnum.CONTRACT_PAY.getValue()), source.getName(), currentBill.getString("billno"), null);
        contractPayItem.set("name", itemName);
        contractPayItem.set("billno", setBillNumber(contract.getDynamicObject("org").getString("number"), payType.getValue(), source.getValue(), currentBill.getString("billno"), null));
        // true marks this as the whole-bill item. updatePayItem rewrites it in place when it is
        // the contract's only pay-plan item, and deletePayPlanItem finds it by this flag.
        contractPayItem.set("autogenerated", Boolean.TRUE);
        contractPayItem.set("currency", currentBill.get("currency"));
        String currentFormId = currentBill.getDataEntityType().getName();
        ContractPayItemSourceEnum itemSource = ContractPayItemSourceEnum.PAYPLAN;
        // The full amount depends on the form: originaloftaxamount for a contract or revision,
        // latestamountoftax for a change or agreement, and afteroftaxamount for a claim. For an
        // unlisted form payamount is never set, so the amounts below copy the entity default.
        switch (currentFormId) {
            case "pmct_outcontract":
                contractPayItem.set("payamount", currentBill.get("originaloftaxamount"));
                contractPayItem.set("paytype", ContractPayTypeEnum.CONTRACT_PAY.getValue());
                break;
            case "pmct_contractrevision":
                contractPayItem.set("payamount", currentBill.get("originaloftaxamount"));
                contractPayItem.set("paytype", ContractPayTypeEnum.CONTRACT_PAY.getValue());
                break;
            case "pmct_outcontractrevision":
                contractPayItem.set("payamount", currentBill.get("latestamountoftax"));
                contractPayItem.set("paytype", ContractPayTypeEnum.CONTRACT_PAY.getValue());
                break;
            case "pmct_outaddagreement":
                contractPayItem.set("payamount", currentBill.get("latestamountoftax"));
                contractPayItem.set("paytype", ContractPayTypeEnum.CONTRACT_PAY.getValue());
                break;
            case "pmct_outclaimbill":
                contractPayItem.set("payamount", currentBill.get("afteroftaxamount"));
                contractPayItem.set("paytype", ContractPayTypeEnum.CLAIM_PAYMENT.getValue());
                //如果无需结算，付款金额取索赔含税金额，来源为索赔
                if (!currentBill.getBoolean("isneedsettle")) {
                    itemSource = ContractPayItemSourceEnum.CLAIM;
                    contractPayItem.set("payamount", currentBill.get("claimoftaxamount"));
                }
                break;
            default:
        }
        contractPayItem.set("source", itemSource.getValue());
        contractPayItem.set("supplier", contract.getDynamicObject("partb"));
        //付款比例都是默认100
        contractPayItem.set("paypercent", PERCENT_OK);
        // The item covers the whole bill, so reimbursable, unpaid and appliable all start equal to
        // payamount.
        contractPayItem.set("reimbursableamt", contractPayItem.get("payamount"));
        contractPayItem.set("unpaidamt", contractPayItem.get("payamount"));
        contractPayItem.set("appliableamt", contractPayItem.get("payamount"));
        contractPayItem.set("contract", contractPk);
        contractPayItem.set("enable", EnableEnum.ENABLE.getValue());
        contractPayItem.set("status", StatusEnum.CHECKED.getValue());
        Date now = new Date();
        contractPayItem.set("createtime", now);
        contractPayItem.set("modifytime", now);
        // Creator and modifier are set from the current request's user id, not from the bill.
        contractPayItem.set("creator", RequestContext.get().getUserId());
        contractPayItem.set("modifier", RequestContext.get().getUserId());
        contractPayItem.set("paydirection", PayDirectionEnum.OUT.getValue());
        return contractPayItem;
    }

    /**
     * 收入申请单/付款申请单更新付款条目的已申请等
     *
     * @param currentBill   当前单据
     * @param payDetailEntry 付款明细条目
     * @param operation     操作名称
     */
    public static void doUpdate(DynamicObject currentBill, DynamicObject[] payDetailEntry, String operation) {
        // Reads the form id from getDynamicObjectType. Each detail entry is mapped to a freshly
        // loaded pay item with adjusted amounts, and all are written in one update call. Only the
        // three form ids in the switch produce an item; for any other form the mapped element is
        // null.
        String currentFormId = currentBill.getDynamicObjectType().getName();
        // A null or empty entry array does nothing and saves nothing.
        if (payDetailEntry != null && payDetailEntry.length > 0) {
            DynamicObject[] contractPayItems = Arrays.stream(payDetailEntry)
                    .map(item -> {
                        DynamicObject contractPayItem = null;
                        switch (currentFormId) {
                            case "pmct_applymentpay":
                            case "pmct_paymentapply":
                                contractPayItem = calculationAmount(currentFormId, item, operation);
                                break;
                            case "pmct_incomeapply":
                                contractPayItem = calculateIncomeApplyAmt(item, operation);
                                break;
                            default:
                        }
                        return contractPayItem;
                    })
                    .toArray(DynamicObject[]::new);
            SaveServiceHelper.update(contractPayItems);
        }
    }

    /**
     * Calculate 收入申请单 付款条目的 已申请累计申请 可申请
     *
     * @param item      项目
     * @param operation 操作
     * @return {@link DynamicObject}
     */
    private static DynamicObject calculateIncomeApplyAmt(DynamicObject item, String operation) {
        // The entry's incomeitem reference is reloaded as a full pmbs_contractpayitem, so the
        // adjustment starts from the stored amounts.
        DynamicObject contractPayItem = item.getDynamicObject("incomeitem");
        contractPayItem = BusinessDataServiceHelper.loadSingle(contractPayItem.getPkValue(), "pmbs_contractpayitem");
        BigDecimal applyOfTaxAmt = item.getBigDecimal("applyoftaxamount");
        BigDecimal appliedamt = contractPayItem.getBigDecimal("appliedamt");
        BigDecimal appliedcomamt = contractPayItem.getBigDecimal("appliedcomamt");
        BigDecimal appliableamt = contractPayItem.getBigDecimal("appliableamt");
        // Submit moves the amount from appliable to appliedcom, unsubmit moves it back, and audit
        // only adds it to applied. Any other operation undoes all three. For example, with
        // appliable 1000, appliedcom 0, applied 0 and an amount of 300: submit gives 700/300/0,
        // audit then 700/300/300, and the fallback from there 1000/0/0.
        if (StringUtils.equals(operation, OperationEnum.SUBMIT.getValue())) {
            appliedcomamt = appliedcomamt.add(applyOfTaxAmt);
            appliableamt = appliableamt.subtract(applyOfTaxAmt);
        } else if (StringUtils.equals(operation, OperationEnum.UNSUBMIT.getValue())) {
            appliedcomamt = appliedcomamt.subtract(applyOfTaxAmt);
            appliableamt = appliableamt.add(applyOfTaxAmt);
        } else if (StringUtils.equals(operation, OperationEnum.AUDIT.getValue())) {
            appliedamt = appliedamt.add(applyOfTaxAmt);
        } else {
            appliedamt = appliedamt.subtract(applyOfTaxAmt);
            appliedcomamt = appliedcomamt.subtract(applyOfTaxAmt);
            appliableamt = appliableamt.add(applyOfTaxAmt);
        }
        // All three fields are written every time, including the ones the chosen operation left
        // unchanged.
        contractPayItem.set("appliableamt", appliableamt);
        contractPayItem.set("appliedcomamt", appliedcomamt);
        contractPayItem.set("appliedamt", appliedamt);
        return contractPayItem;
    }

    /**
     * 付款申请单/支付申请单 操作提交/撤销提交 付款申请单/支付申请单 付款条目的 已申请累计申请 可申请
     *
     * @param currentFormId 当前表单Id
     * @param item          项目
     * @param operation     操作
     * @return {@link DynamicObject}
     */
    private static DynamicObject calculationAmount(String currentFormId, DynamicObject item, String operation) {
        // The entry's payitem reference is reloaded in full so the stored amounts are current
        // before adjusting.
        DynamicObject contractPayItem = item.getDynamicObject("payitem");
        contractPayItem = BusinessDataServiceHelper.loadSingle(contractPayItem.getPkValue(), "pmbs_contractpayitem");
        BigDecimal applyAmt = contractPayItem.getBigDecimal("appliableamt");
        BigDecimal applyingAmt = contractPayItem.getBigDecimal("appliedcomamt");
        BigDecimal appliedAmt = contractPayItem.getBigDecimal("appliedamt");
        BigDecimal amtOfTax;
        // pmct_applymentpay applies curpayamtoftax. The other form uses thispayableamount, with
        // null read as zero so the arithmetic still runs.
        if ("pmct_applymentpay".equals(currentFormId)) {
            amtOfTax = item.getBigDecimal("curpayamtoftax");
        } else {
            amtOfTax = item.getBigDecimal("thispayableamount") == null ? BigDecimal.ZERO : item.getBigDecimal("thispayableamount");
        }
        // Same bookkeeping as the income apply case. For example, with appliable 800, appliedcom
        // 200, applied 0 and an amount of 100: submit gives 700/300/0, unsubmit restores
        // 800/200/0, audit adds 100 to applied, and any other operation reverses all three.
        if (StringUtils.equals(operation, OperationEnum.SUBMIT.getValue())) {
            applyAmt = applyAmt.subtract(amtOfTax);
            applyingAmt = applyingAmt.add(amtOfTax);
        } else if (StringUtils.equals(operation, OperationEnum.UNSUBMIT.getValue())) {
            applyAmt = applyAmt.add(amtOfTax);
            applyingAmt = applyingAmt.subtract(amtOfTax);
        } else if (StringUtils.equals(operation, OperationEnum.AUDIT.getValue())) {
            appliedAmt = appliedAmt.add(amtOfTax);
        } else {
            applyAmt = applyAmt.add(amtOfTax);
            applyingAmt = applyingAmt.subtract(amtOfTax);
            appliedAmt = appliedAmt.subtract(amtOfTax);
        }
        contractPayItem.set("appliableamt", applyAmt);
        contractPayItem.set("appliedcomamt", applyingAmt);
        contractPayItem.set("appliedamt", appliedAmt);
        return contractPayItem;
    }

    /**
     * 修改付款条目
     *
     * @param currentBill 视图单据对象
     * @param contractPk  合同id
     * @return {@link DynamicObject[]}
     */
    private static DynamicObject[] doUpdate(DynamicObject currentBill, Object contractPk, PayPlanSourceEnum source) {
        String currentFormId = currentBill.getDataEntityType().getName();
        logger.info("当前单据id、单据标识:{},{}", currentBill.getPkValue(), currentFormId);
        BigDecimal latestAmountOfTax = BigDecimal.ZERO;
        DynamicObjectCollection payPlanEntries = null;
        String payEntryRelateItemIdKey = null;
        switch (currentFormId) {
            case "pmct_outcontract":
                latestAmountOfTax = currentBill.getBigDecimal("originaloftaxamount");
                payPlanEntries = currentBill.getDynamicObjectCollection("outcontpayplanentry");
                payEntryRelateItemIdKey = "conplanitemid";
                break;
            case "pmct_contractrevision":
                latestAmountOfTax = currentBill.getBigDecimal("originaloftaxamount");
                payPlanEntries = currentBill.getDynamicObjectCollection("outcontpayplanentry");
                payEntryRelateItemIdKey = "conpayitemid";
                break;
            case "pmct_outcontractrevision":
                latestAmountOfTax = currentBill.getBigDecimal("latestamountoftax");
                payPlanEntries = currentBill.getDynamicObjectCollection("changepayplanentry");
                payEntryRelateItemIdKey = "conplanitemid";
                break;
            case "pmct_outaddagreement":
                latestAmountOfTax = currentBill.getBigDecimal("latestamountoftax");
                payPlanEntries = currentBill.getDynamicObjectCollection("payplanentry");
                payEntryRelateItemIdKey = "conplanitemid";
                break;
            case "pmct_outclaimbill":
                latestAmountOfTax = currentBill.getBigDecimal("afteroftaxamount");
                payPlanEntries = currentBill.getDynamicObjectCollection("claimpayplanentry");
                payEntryRelateItemIdKey = "conplanitemid";
                break;
            default:
        }
        updatePayItem(contractPk, currentBill, payPlanEntries, latestAmountOfTax, payEntryRelateItemIdKey,source);

        QFilter contractIdFilter = new QFilter("contract", QCP.equals, contractPk);
        QFilter sourceFilter = new QFilter("source", "!=", PayPlanSourceEnum.PERFORM.getValue());
        return BusinessDataServiceHelper.load("pmbs_contractpayitem", String.join(",", "id", "autogenerated"), new QFilter[]{contractIdFilter, sourceFilter});
    }

    /**
     * 更新付款条目
     * @param contractPk 合同pk
     * @param currentBill 当前单据
     * @param payPlanEntries 付款计划条目
     * @param latestAmountOfTax 最新含税金额
     * @param payEntryRelateItemIdKey 付款计划关联付款条目id的字段标识
     * @param source 付款计划来源
     */
    private static void updatePayItem(Object contractPk, DynamicObject currentBill, DynamicObjectCollection payPlanEntries, BigDecimal latestAmountOfTax, String payEntryRelateItemIdKey,PayPlanSourceEnum source) {
        //查询合同下来源为付款计划的付款条目
        QFilter contractIdFilter = new QFilter("contract", QCP.equals, contractPk);
        // Only PAYPLAN-sourced items are fetched, so the update and delete sets below are drawn
        // only from them. Performance-issued and CLAIM-sourced items on the contract are left out.
        QFilter sourceFilter = new QFilter("source", QCP.equals, ContractPayItemSourceEnum.PAYPLAN.getValue());
        DynamicObjectCollection contractPayItems = QueryServiceHelper.query("pmbs_contractpayitem", String.join(",", "id", "billno", "name", "payamount", "autogenerated"), new QFilter[]{contractIdFilter, sourceFilter});
        List<Object> oldItemIds = contractPayItems.stream()
                .map(item -> item.get("id"))
                .collect(Collectors.toList());
        List<Object> deleteItemIds = new ArrayList<>(10);
        //单据上是否有条目，新增还是修改
        DynamicObject contract = BusinessDataServiceHelper.loadSingle(contractPk, "pmct_outcontract");
        if (payPlanEntries != null && !payPlanEntries.isEmpty()) {
            List<Object> updateItemIds = new ArrayList<>(10);
            List<DynamicObject> newPayItem = new ArrayList<>(10);
            List<DynamicObject> updatePayItem = new ArrayList<>(10);
            for (DynamicObject payPlanEntry : payPlanEntries) {
                // The link field may come back as a String or a Long depending on the form's
                // field. An empty string or any other type leaves no link, and zero also counts as
                // no link.
                Long relateItemId = null;
                if (payPlanEntry.get(payEntryRelateItemIdKey) instanceof String && !StringUtils.isEmpty(payPlanEntry.getString(payEntryRelateItemIdKey))) {
                    relateItemId = Long.parseLong(payPlanEntry.getString(payEntryRelateItemIdKey));
                } else if (payPlanEntry.get(payEntryRelateItemIdKey) instanceof Long) {
                    relateItemId = payPlanEntry.getLong(payEntryRelateItemIdKey);
                }
                //entry关联的条目存在就修改，不存在就新增
                if (relateItemId != null && !relateItemId.equals(0L) && QueryServiceHelper.exists("pmbs_contractpayitem", relateItemId)) {
                    //查询条目是否存在：是->查询条目、修改条目
                    if (QueryServiceHelper.exists("pmbs_contractpayitem", relateItemId)) {
                        // A linked item that still exists is reloaded in full and overwritten from
                        // the entry, and its id is kept so the difference step spares it. An
                        // unlinked entry, or one whose item is gone, gets a new item, and the new
                        // id is written into the entry.
                        DynamicObject contractPayItem = BusinessDataServiceHelper.loadSingle(relateItemId, "pmbs_contractpayitem");
                        updatePayItem.add(updateContractPayItem(contractPayItem, payPlanEntry, currentBill,source));
                        updateItemIds.add(relateItemId);
                    }
                } else {
                    //不存在->新增条目
                    newPayItem.add(contractPayItemByPayPlan(contract, currentBill, payPlanEntry,source));
                }
            }
            //求差集，单据上已关联之外的条目需要删除
            deleteItemIds.addAll(oldItemIds);
            // Difference of old and kept ids. For example, old items A, B, C with entries linked
            // to A and C deletes only B. Newly created items were never in the old list, so they
            // survive.
            deleteItemIds.removeAll(updateItemIds);
            //批量保存、编辑
            if (!newPayItem.isEmpty()) {
                SaveServiceHelper.save(newPayItem.toArray(new DynamicObject[0]));
                // The bill is updated only when new items were made, because only
                // contractPayItemByPayPlan writes new ids into the entries. Updating an item
                // leaves the entry unchanged.
                SaveServiceHelper.update(currentBill);
            }
            if (!updatePayItem.isEmpty()) {
                SaveServiceHelper.update(updatePayItem.toArray(new DynamicObject[0]));
            }
        } else if (contractPayItems.size() == 1 && contractPayItems.get(0).getBoolean("autogenerated")) {
            //如果单据内容为空，但合同下有一条自动生成的付款条目，修改自动生成的付款条目
            DynamicObject contractPayItem = contractPayItems.get(0);
            //重新加载付款条目
            String selectProperties = String.join(",", "billno", "name", "payamount", "reimbursedcomamt", "paidcomamt",
                    "appliedcomamt", "reimbursableamt", "unpaidamt", "appliableamt");
            // Reloaded with only the number, name and amount fields, so the update below writes
            // just these. Applied, paid and reimbursed amounts on the item are left as stored.
            contractPayItem = BusinessDataServiceHelper.loadSingle(contractPayItem.getLong("id"), "pmbs_contractpayitem", selectProperties);
            // Number and name are rebuilt from the current bill with no seq part, and the
            // remaining amounts are recomputed from the latest total. For example, a total of 1200
            // with reimbursedcom 200, paidcom 500 and appliedcom 300 gives reimbursable 1000,
            // unpaid 700 and appliable 900.
            String payTypeName = ComboItemHelper.getName("pmbs_contractpayitem", null, null, "paytype", ContractPayTypeEnum.CONTRACT_PAY.getValue());
            String itemNumber = setBillNumber(contract.getDynamicObject("org").getString("number"), (StringUtils.equals(source.getValue(), PayPlanSourceEnum.CLAIM.getValue()) ? ContractPayTypeEnum.CLAIM_PAYMENT : ContractPayTypeEnum.CONTRACT_PAY).getValue(), source.getValue(), currentBill.getString("billno"), null);
            String itemName = setBillName(payTypeName, source.getName(), currentBill.getString("billno"), null);
            contractPayItem.set("billno", itemNumber);
            contractPayItem.set("name", itemName);
            contractPayItem.set("payamount", latestAmountOfTax);
            contractPayItem.set("reimbursableamt", latestAmountOfTax.subtract(contractPayItem.getBigDecimal("reimbursedcomamt")));
            contractPayItem.set("unpaidamt", latestAmountOfTax.subtract(contractPayItem.getBigDecimal("paidcomamt")));
            contractPayItem.set("appliableamt", latestAmountOfTax.subtract(contractPayItem.getBigDecimal("appliedcomamt")));
            SaveServiceHelper.update(contractPayItem);
            //因单据内容为空，需要删除从其他地方来的条目
        } else {
            deleteItemIds.addAll(oldItemIds);
        }
        //批量删除
        if (!deleteItemIds.isEmpty()) {
            // All deletions go in one call, filtered by id in the collected list.
            QFilter deleteItemIdsFilter = new QFilter("id", QCP.in, deleteItemIds);
            DeleteServiceHelper.delete("pmbs_contractpayitem", new QFilter[]{deleteItemIdsFilter});
        }
    }

    /**
     * 更新合同付款条目
     *
     * @param contractPayItem 合同付款条目
     * @param payPlanEntry    付款计划entry
     * @param currentBill     当前单
     * @return {@link DynamicObject}
     */
    private static DynamicObject updateContractPayItem(DynamicObject contractPayItem, DynamicObject payPlanEntry, DynamicObject currentBill,PayPlanSourceEnum source) {
        String currentFormId = currentBill.getDataEntityType().getName();
        contractPayItem.getDynamicObject("contract");
        // Overwrites an existing item from a plan entry. payplansource is chosen from the form id,
        // not from the source argument. The same per-form key mapping as creation applies, with
        // remarks taken from paydescription on a revision.
        contractPayItem.set("supplier", payPlanEntry.get("supplier"));
        contractPayItem.set("paytype", payPlanEntry.get("paytype"));
        switch (currentFormId) {
            case "pmct_outcontract":
                contractPayItem.set("remarks", payPlanEntry.get("remarks"));
                contractPayItem.set("payfeq", payPlanEntry.get("paymethod"));
                contractPayItem.set("payway", payPlanEntry.get("payway"));
                contractPayItem.set("payamount", payPlanEntry.get("payamount"));
                contractPayItem.set("payplansource", PayPlanSourceEnum.CONTRACT.getValue());
                break;
            case "pmct_contractrevision":
                contractPayItem.set("remarks", payPlanEntry.get("paydescription"));
                contractPayItem.set("payfeq", payPlanEntry.get("paymethod"));
                contractPayItem.set("payway", payPlanEntry.get("payway"));
                contractPayItem.set("payamount", payPlanEntry.get("payamount"));
                contractPayItem.set("payplansource", PayPlanSourceEnum.REVISE.getValue());
                break;
            case "pmct_outcontractrevision":
                contractPayItem.set("remarks", payPlanEntry.get("remarks"));
                contractPayItem.set("payfeq", payPlanEntry.get("payfeq"));
                contractPayItem.set("payway", payPlanEntry.get("payway"));
                contractPayItem.set("payamount", payPlanEntry.get("payamountoftax"));
                contractPayItem.set("payplansource", PayPlanSourceEnum.MODIFY.getValue());
                break;
            case "pmct_outaddagreement":
                contractPayItem.set("remarks", payPlanEntry.get("remarks"));
                contractPayItem.set("payfeq", payPlanEntry.get("payfeq"));
                contractPayItem.set("payway", payPlanEntry.get("payway"));
                contractPayItem.set("payamount", payPlanEntry.getBigDecimal("payamountoftax"));
                contractPayItem.set("payplansource", PayPlanSourceEnum.ADDITION.getValue());
                break;
            case "pmct_outclaimbill":
                contractPayItem.set("remarks", payPlanEntry.get("remarks"));
                contractPayItem.set("payfeq", payPlanEntry.get("payfeq"));
                contractPayItem.set("payway", payPlanEntry.get("payway"));
                contractPayItem.set("payamount", payPlanEntry.getBigDecimal("payamountoftax"));
                contractPayItem.set("payplansource", PayPlanSourceEnum.CLAIM.getValue());
                break;
            default:
        }
        contractPayItem.set("paypercent", payPlanEntry.get("paypercent"));
        contractPayItem.set("planpaytime", payPlanEntry.get("planpaytime"));
        // Currency comes from the current bill here. Creation takes it from the contract.
        contractPayItem.set("currency", currentBill.getDynamicObject("currency"));
        // Remaining amounts are recomputed from the new payamount minus the accumulated totals
        // already on the item. For example, payamount 900 with reimbursedcom 100, paidcom 300 and
        // appliedcom 400 gives 800, 600 and 500. A payamount below a total turns that remainder
        // negative.
        BigDecimal payAmount=contractPayItem.getBigDecimal("payamount");
        contractPayItem.set("reimbursableamt", payAmount.subtract(contractPayItem.getBigDecimal("reimbursedcomamt")));
        contractPayItem.set("unpaidamt", payAmount.subtract(contractPayItem.getBigDecimal("paidcomamt")));
        contractPayItem.set("appliableamt", payAmount.subtract(contractPayItem.getBigDecimal("appliedcomamt")));
        contractPayItem.set("ctrlstrategy", payPlanEntry.get("ctrlstrategy"));
        contractPayItem.set("nodesettingsource", payPlanEntry.get("nodesettingsource"));
        contractPayItem.set("nodesetting", payPlanEntry.get("nodesetting"));
        contractPayItem.set("status", StatusEnum.CHECKED.getValue());
        Date now = new Date();
        contractPayItem.set("modifytime", now);
        // Status is reset to CHECKED and the modifier to the current user. creator and createtime
        // are left as stored.
        contractPayItem.set("modifier", RequestContext.get().getUserId());
        contractPayItem.set("paydirection", PayDirectionEnum.OUT.getValue());
        return contractPayItem;
    }


    /**
     * 删除合同下的付款条目
     *
     * @param contract 合同对象
     * @return 删除条数
     */
    public static int delete(DynamicObject contract) {
        // Deletes every pay item whose contract equals the given pk, whatever its source, inside
        // TX.required(). A failure marks the transaction for rollback and rethrows. The returned
        // count is what DeleteServiceHelper reports.
        int count = 0;

        Object contractPk = contract.getPkValue();
        logger.info("delete#contract#id:{}", contractPk);
        try (TXHandle h = TX.required()) {
            try {
                count = DeleteServiceHelper.delete("pmbs_contractpayitem", new QFilter[]{new QFilter("contract", QCP.equals, contractPk)});
            } catch (Exception e) {
                h.markRollback();
                throw e;
            }
        }
        return count;
    }

    /**
     * 删除付款计划条目
     *
     * @param payPlanEntry 付款计划条目
     * @param currentFormId   单据标识
     * @param contract     合同
     */
    public static void deletePayPlanItem(DynamicObjectCollection payPlanEntry, String currentFormId, DynamicObject contract) {
        // On pmct_contractrevision the link is a long in conpayitemid, where zero means none, and
        // it is reset to 0. Other forms hold a string in conplanitemid, where empty means none,
        // and it is set to null. The entries change only in memory, so the cleared links last only
        // if the caller saves the bill.
        List<Long> contractPlanItemIdList = new ArrayList<>(16);
        //删除付款计划条目
        if (!payPlanEntry.isEmpty()) {
            for (DynamicObject payPlan : payPlanEntry) {
                if ("pmct_contractrevision".equals(currentFormId)) {
                    Long contractPlanItemId = payPlan.getLong("conpayitemid");
                    if (contractPlanItemId != 0) {
                        contractPlanItemIdList.add(contractPlanItemId);
                        payPlan.set("conpayitemid", 0);
                    }
                } else {
                    String contractPlanItemId = payPlan.getString("conplanitemid");
                    if (!contractPlanItemId.isEmpty()) {
                        contractPlanItemIdList.add(Long.parseLong(contractPlanItemId));
                        payPlan.set("conplanitemid", null);
                    }
                }
            }
        }
        //判断是否有默认生成的付款条目，有则进行删除操作
        else {
            QFilter autoFilter = new QFilter("autogenerated", QCP.equals, true);
            QFilter contractFilter = new QFilter("contract", QCP.equals, contract.getPkValue());
            DynamicObject[] payItems = BusinessDataServiceHelper.load("pmbs_contractpayitem", "id", new QFilter[]{autoFilter, contractFilter});
            if (payItems != null && payItems.length > 0) {
                //删除默认生成的付款条目
                contractPlanItemIdList.add(Long.parseLong(payItems[0].getPkValue().toString()));
            }
        }
        if (!contractPlanItemIdList.isEmpty()) {
            // Deletes by pk array against the pay item entity type. Nothing is deleted when no id
            // was collected.
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("pmbs_contractpayitem"), contractPlanItemIdList.toArray());
        }
    }

    /**
     * 按最近审核的单据更新付款条目(claims, contRevisions, contChanges, contAddAgreements各取第一个)
     *
     * @param bill               当前单据
     * @param currentPlanEntry   当前计划项
     * @param claims             索赔
     * @param contractRevisions  合同修订
     * @param contractChanges    合同变更
     * @param contAddAgreements  附加协议
     */
    public static void updateLastPayPaln(DynamicObject bill, DynamicObjectCollection currentPlanEntry, DynamicObject[] claims, DynamicObject[] contractRevisions, DynamicObject[] contractChanges, DynamicObject[] contAddAgreements) {
        // Picks, from the first element of each array, the bill that syncs the items and rebuilds
        // them from it. maxDate starts as this bill's audit time. While maxDate still equals that
        // time, the next candidate replaces it unconditionally; once it differs, a candidate
        // replaces it only if audited later.
        DynamicObject contract = bill.getDynamicObject("contract");
        contract = BusinessDataServiceHelper.loadSingle(Long.parseLong(contract.getPkValue().toString()), "pmct_outcontract");
        Date auditDate = bill.getDate("auditdate");
        DynamicObject lastObject = null;
        String formId = null;
        DynamicObjectCollection payPlanEntry = null;
        Date maxDate = auditDate;
        // A claim, when present, is taken unconditionally and its audit time becomes the one later
        // candidates must beat.
        if (claims.length > 0) {
            DynamicObject outClaim = claims[0];
            maxDate = outClaim.getDate("auditdate");
            lastObject = outClaim;
            formId = "pmct_outclaimbill";
        }
        if (contractRevisions.length > 0) {
            DynamicObject contractRevision = contractRevisions[0];
            Date revisionDate = contractRevision.getDate("auditdate");
            if (maxDate.compareTo(auditDate) != 0) {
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
        // For example, say the bill was audited at t1, there is no claim, a revision at t5 and a
        // change at t3. The revision is taken because maxDate still equals t1. The change at t3 is
        // not later than t5, so the revision stays.
        if (contractChanges.length > 0) {
            DynamicObject outContractRevision = contractChanges[0];
            Date outContractRevisionDate = outContractRevision.getDate("auditdate");
            if (maxDate.compareTo(auditDate) != 0) {
                if (maxDate.compareTo(outContractRevisionDate) < 0) {
                    maxDate = outContractRevisionDate;
                    lastObject = outContractRevision;
                    formId = "pmct_outcontractrevision";
                }
            } else {
                maxDate = outContractRevisionDate;
                lastObject = outContractRevision;
                formId = "pmct_outcontractrevision";
            }
        }
        // The agreement is chosen by the same rule but does not move maxDate, since no candidate
        // follows it.
        if (contAddAgreements.length > 0) {
            DynamicObject outContAddAgreement = contAddAgreements[0];
            Date contAddAgreementDate = outContAddAgreement.getDate("auditdate");
            if (maxDate.compareTo(auditDate) != 0) {
                if (maxDate.compareTo(contAddAgreementDate) < 0) {
                    lastObject = outContAddAgreement;
                    formId = "pmct_outaddagreement";
                }
            } else {
                lastObject = outContAddAgreement;
                formId = "pmct_outaddagreement";
            }
        }
        // The chosen bill is reloaded in full, and its entries, plan source, link key and total
        // are chosen by form. updatePayItem then rebuilds the contract's items from it, and
        // handlePayEntryRelateItemId clears links on the current bill that now point to deleted
        // items.
        if (formId != null) {
            lastObject = BusinessDataServiceHelper.loadSingle(Long.parseLong(lastObject.getPkValue().toString()), formId);
            lastObject.getDynamicObject("currency");
            PayPlanSourceEnum payPlanSource = null;
            String payEntryRelateItemIdKey = null;
            BigDecimal latestAmountOfTax = BigDecimal.ZERO;
            if ("pmct_outclaimbill".equals(formId)) {
                payPlanEntry = lastObject.getDynamicObjectCollection("claimpayplanentry");
                payPlanSource = PayPlanSourceEnum.CLAIM;
                payEntryRelateItemIdKey = "conplanitemid";
                latestAmountOfTax = lastObject.getBigDecimal("afteroftaxamount");
            } else if ("pmct_contractrevision".equals(formId)) {
                payPlanEntry = lastObject.getDynamicObjectCollection("outcontpayplanentry");
                payPlanSource = PayPlanSourceEnum.REVISE;
                payEntryRelateItemIdKey = "conpayitemid";
                latestAmountOfTax = lastObject.getBigDecimal("originaloftaxamount");
            } else if ("pmct_outcontractrevision".equals(formId)) {
                payPlanEntry = lastObject.getDynamicObjectCollection("changepayplanentry");
                payPlanSource = PayPlanSourceEnum.MODIFY;
                payEntryRelateItemIdKey = "conplanitemid";
                latestAmountOfTax = lastObject.getBigDecimal("latestamountoftax");
            } else if ("pmct_outaddagreement".equals(formId)) {
                payPlanEntry = lastObject.getDynamicObjectCollection("payplanentry");
                payPlanSource = PayPlanSourceEnum.ADDITION;
                payEntryRelateItemIdKey = "conplanitemid";
                latestAmountOfTax = lastObject.getBigDecimal("latestamountoftax");
            }
            updatePayItem(contract.getPkValue(), lastObject, payPlanEntry, latestAmountOfTax, payEntryRelateItemIdKey, payPlanSource);
            handlePayEntryRelateItemId(contract.getPkValue(), bill, currentPlanEntry);
        } else {
            // With no follow-up bill chosen, the items are rebuilt from the contract's own plan
            // with the CONTRACT source and the conplanitemid link.
            lastObject = BusinessDataServiceHelper.loadSingle(contract.getPkValue(), EntityMetadataCache.getDataEntityType("pmct_outcontract"));
            payPlanEntry = lastObject.getDynamicObjectCollection("outcontpayplanentry");
            BigDecimal latestAmountOfTax = lastObject.getBigDecimal("originaloftaxamount");
            updatePayItem(contract.getPkValue(), lastObject, payPlanEntry, latestAmountOfTax, "conplanitemid", PayPlanSourceEnum.CONTRACT);
            handlePayEntryRelateItemId(contract.getPkValue(), bill, currentPlanEntry);
        }
    }

    /**
     * 清除付款计划上已不存在的付款条目Id
     *
     * @param contractPk         合同的Pk
     * @param currentbill        当前的单据
     * @param currentPlanEntry   当前单据的付款计划条目
     */
    public static void handlePayEntryRelateItemId(Object contractPk, DynamicObject currentbill, DynamicObjectCollection currentPlanEntry) {
        // The link key is conpayitemid on pmct_contractrevision and conplanitemid elsewhere. Each
        // entry whose linked id has no pay item row gets its link set to null, and then the whole
        // bill is updated once.
        String currentPayEntryRelateItemIdKey = "conplanitemid";
        String currentBillFormId = currentbill.getDataEntityType().getName();
        if ("pmct_contractrevision".equals(currentBillFormId)) {
            currentPayEntryRelateItemIdKey = "conpayitemid";
        }
        for (DynamicObject payPlanEntry : currentPlanEntry) {
            Long relateItemId = null;
            if (payPlanEntry.get(currentPayEntryRelateItemIdKey) instanceof String && !StringUtils.isEmpty(payPlanEntry.getString(currentPayEntryRelateItemIdKey))) {
                relateItemId = Long.parseLong(payPlanEntry.getString(currentPayEntryRelateItemIdKey));
            } else if (payPlanEntry.get(currentPayEntryRelateItemIdKey) instanceof Long) {
                relateItemId = payPlanEntry.getLong(currentPayEntryRelateItemIdKey);
            }
            if (!QueryServiceHelper.exists("pmbs_contractpayitem", relateItemId)) {
                payPlanEntry.set(currentPayEntryRelateItemIdKey, null);
            }
        }
        SaveServiceHelper.update(currentbill);
    }

    /**
     * 创建对方合同付款条目
     * @param payPlanEntry  付款计划条目
     * @param formId        单据标识
     * @param lastObject    最后一张单据
     * @param currency      币种
     */
    public static void createConPayItem(DynamicObjectCollection payPlanEntry, String formId, DynamicObject lastObject, DynamicObject currency) {
        // Upserts items keyed by the ids already stored in the entries' link fields. Entries
        // without a link are skipped. The contract is lastObject itself for pmct_outcontract,
        // otherwise its contract reference, and is reloaded in full when present.
        DynamicObjectType dt = EntityMetadataCache.getDataEntityType("pmbs_contractpayitem");
        DynamicObject contract = lastObject;
        if (!"pmct_outcontract".equals(formId)) {
            contract = lastObject.getDynamicObject("contract");
        }
        if (contract != null) {
            contract = BusinessDataServiceHelper.loadSingle(contract.getPkValue(), "pmct_outcontract");
        }
        List<DynamicObject> contractPayItemList = new ArrayList<>(16);
        if ("pmct_outclaimbill".equals(formId)) {
            for (DynamicObject payPlanObject : payPlanEntry) {
                if (payPlanObject.getString("conplanitemid").isEmpty()) {
                    continue;
                }
                // If no row has the linked id, a new object is built with that exact id as id and
                // masterid, so the entry's link stays valid. Otherwise the existing item is
                // reloaded in full and its accumulated amounts are kept.
                DynamicObject[] contractPayItems = BusinessDataServiceHelper.load("pmbs_contractpayitem", "id", new QFilter[]{new QFilter("id", QCP.equals, Long.parseLong(payPlanObject.getString("conplanitemid")))});
                DynamicObject contractPayItem;
                if (contractPayItems.length == 0) {
                    contractPayItem = new DynamicObject(dt);
                    contractPayItem.set("id", Long.parseLong(payPlanObject.getString("conplanitemid")));
                    contractPayItem.set("masterid", Long.parseLong(payPlanObject.getString("conplanitemid")));
                } else {
                    contractPayItem = contractPayItems[0];
                    contractPayItem = BusinessDataServiceHelper.loadSingle(contractPayItem.getPkValue(), EntityMetadataCache.getDataEntityType("pmbs_contractpayitem"));
                }
                contractPayItem.set("source", ContractPayItemSourceEnum.PAYPLAN.getValue());
                contractPayItem.set("payplansource", PayPlanSourceEnum.CLAIM.getValue());
                String payPlanSourceId = payPlanObject.getString("payplansourceid");
                // A blank or "0" payplansourceid means the entry started on this claim, so name
                // and number are built from it and payplanentryid is the entry's pk. Otherwise
                // both are copied from the source entry found by getSourceObject, and
                // payplanentryid takes the source id.
                if (payPlanSourceId.isEmpty() || "0".equals(payPlanSourceId)) {
                    String payType = payPlanObject.getString("paytype");
                    contractPayItem.set("name", setBillName(ComboItemHelper.getName("pmct_outclaimbill", "claimpayplanentry", null, "paytype", payType), PayPlanSourceEnum.CLAIM.getName(), lastObject.getString("billno"), payPlanObject.getString("seq")));
                    contractPayItem.set("billno", setBillNumber(lastObject.getDynamicObject("org").getString("number"), payType, PayPlanSourceEnum.CLAIM.getValue(), lastObject.getString("billno"), payPlanObject.getString("seq")));
                    contractPayItem.set("payplanentryid", payPlanObject.getPkValue());
                } else {
                    Map<String, String> numberNameMap = getSourceObject(payPlanSourceId);
                    contractPayItem.set("name", numberNameMap.get("billname"));
                    contractPayItem.set("billno", numberNameMap.get("billnumber"));
                    contractPayItem.set("payplanentryid", payPlanSourceId);
                }
                contractPayItem.set("autogenerated", Boolean.FALSE);
                contractPayItem.set("ctrlstrategy",payPlanObject.get("ctrlstrategy"));
                contractPayItem.set("nodesettingsource",payPlanObject.get("nodesettingsource"));
                contractPayItem.set("nodesetting",payPlanObject.get("nodesetting"));
                // Remaining amounts are payamountoftax minus the item's accumulated totals. A new
                // object carries whatever defaults the entity gives those totals. For example,
                // 1000 with paidcom 400 gives unpaid 600.
                BigDecimal payAmountOfTax = (BigDecimal) payPlanObject.get("payamountoftax");
                BigDecimal reimbursedComAmt = (BigDecimal) contractPayItem.get("reimbursedcomamt");
                contractPayItem.set("reimbursableamt", payAmountOfTax.subtract(reimbursedComAmt));
                BigDecimal paidComAmt = (BigDecimal) contractPayItem.get("paidcomamt");
                //将币种设置到付款条目上
                contractPayItem.set("currency", currency);
                contractPayItem.set("unpaidamt", payAmountOfTax.subtract(paidComAmt));
                contractPayItem.set("appliableamt", payAmountOfTax.subtract(contractPayItem.getBigDecimal("appliedcomamt")));
                contractPayItem.set("contract", contract);
                contractPayItem.set("supplier", payPlanObject.get("supplier"));
                contractPayItem.set("paytype", payPlanObject.get("paytype"));
                contractPayItem.set("payfeq", payPlanObject.get("payfeq"));
                contractPayItem.set("payway", payPlanObject.get("payway"));
                contractPayItem.set("paypercent", payPlanObject.get("paypercent"));
                contractPayItem.set("payamount", payAmountOfTax);
                contractPayItem.set("planpaytime", payPlanObject.get("planpaytime"));
                contractPayItem.set("remarks", payPlanObject.get("remarks"));
                Date now = new Date();
                // createtime and creator are set to now and the current user here, for existing
                // items too.
                contractPayItem.set("createtime", now);
                contractPayItem.set("modifytime", now);
                contractPayItem.set("creator", RequestContext.get().getUserId());
                contractPayItem.set("modifier", RequestContext.get().getUserId());
                contractPayItem.set("enable", EnableEnum.ENABLE.getValue());
                contractPayItem.set("status", StatusEnum.CHECKED.getValue());
                contractPayItem.set("payplansource", PayPlanSourceEnum.CLAIM.getValue());
                contractPayItem.set("paydirection", PayDirectionEnum.OUT.getValue());
                contractPayItemList.add(contractPayItem);
            }
        } else if ("pmct_contractrevision".equals(formId)) {
            for (DynamicObject payPlanObject : payPlanEntry) {
                if (payPlanObject.getLong("conpayitemid") == 0) {
                    continue;
                }
                DynamicObject[] contractPayItems = BusinessDataServiceHelper.load("pmbs_contractpayitem", "id", new QFilter[]{new QFilter("id", QCP.equals, payPlanObject.getLong("conpayitemid"))});
                DynamicObject contractPayItem;
                if (contractPayItems.length == 0) {
                    contractPayItem = new DynamicObject(dt);
                    contractPayItem.set("id", Long.parseLong(payPlanObject.getString("conpayitemid")));
                    contractPayItem.set("masterid", Long.parseLong(payPlanObject.getString("conpayitemid")));
                } else {
                    contractPayItem = contractPayItems[0];
                    contractPayItem = BusinessDataServiceHelper.loadSingle(contractPayItem.getPkValue(), EntityMetadataCache.getDataEntityType("pmbs_contractpayitem"));
                }
                contractPayItem.set("source", ContractPayItemSourceEnum.PAYPLAN.getValue());
                contractPayItem.set("payplansource", PayPlanSourceEnum.REVISE.getValue());
                String payPlanSourceId = payPlanObject.getString("paysourceid");
                if (payPlanSourceId.isEmpty() || "0".equals(payPlanSourceId)) {
                    String payType = payPlanObject.getString("paytype");
                    contractPayItem.set("name", setBillName(ComboItemHelper.getName("pmct_contractrevision", "outcontpayplanentry", null, "paytype", payType), PayPlanSourceEnum.REVISE.getName(), lastObject.getString("billno"), payPlanObject.getString("seq")));
                    contractPayItem.set("billno", setBillNumber(contract.getDynamicObject("org").getString("number"), payType, PayPlanSourceEnum.REVISE.getValue(), lastObject.getString("billno"), payPlanObject.getString("seq")));
                    contractPayItem.set("payplanentryid", payPlanObject.getPkValue());
                } else {
                    Map<String, String> numberNameMap = getSourceObject(payPlanSourceId);
                    contractPayItem.set("name", numberNameMap.get("billname"));
                    contractPayItem.set("billno", numberNameMap.get("billnumber"));
                    contractPayItem.set("payplanentryid", payPlanSourceId);
                }
                contractPayItem.set("autogenerated", Boolean.FALSE);
                contractPayItem.set("ctrlstrategy",payPlanObject.get("ctrlstrategy"));
                contractPayItem.set("nodesettingsource",payPlanObject.get("nodesettingsource"));
                contractPayItem.set("nodesetting",payPlanObject.get("nodesetting"));
                BigDecimal payAmountOfTax = (BigDecimal) payPlanObject.get("payamount");
                BigDecimal reimbursedComAmt = (BigDecimal) contractPayItem.get("reimbursedcomamt");
                contractPayItem.set("reimbursableamt", payAmountOfTax.subtract(reimbursedComAmt));
                BigDecimal paidComAmt = (BigDecimal) contractPayItem.get("paidcomamt");
                //将币种设置到付款条目上
                contractPayItem.set("currency", currency);
                contractPayItem.set("unpaidamt", payAmountOfTax.subtract(paidComAmt));
                contractPayItem.set("appliableamt", payAmountOfTax.subtract(contractPayItem.getBigDecimal("appliedcomamt")));
                contractPayItem.set("contract", contract);
                contractPayItem.set("supplier", payPlanObject.getDynamicObject("supplier"));
                contractPayItem.set("paytype", payPlanObject.get("paytype"));
                contractPayItem.set("payfeq", payPlanObject.get("paymethod"));
                contractPayItem.set("payway", payPlanObject.get("payway"));
                contractPayItem.set("paypercent", payPlanObject.get("paypercent"));
                contractPayItem.set("payamount", payAmountOfTax);
                contractPayItem.set("planpaytime", payPlanObject.get("planpaytime"));
                contractPayItem.set("remarks", payPlanObject.get("paydescription"));
                Date now = new Date();
                contractPayItem.set("createtime", now);
                contractPayItem.set("modifytime", now);
                contractPayItem.set("creator", RequestContext.get().getUserId());
                contractPayItem.set("modifier", RequestContext.get().getUserId());
                contractPayItem.set("enable", EnableEnum.ENABLE.getValue());
                contractPayItem.set("status", StatusEnum.CHECKED.getValue());
                contractPayItem.set("payplansource", PayPlanSourceEnum.REVISE.getValue());
                contractPayItem.set("paydirection", PayDirectionEnum.OUT.getValue());
                contractPayItemList.add(contractPayItem);
            }
        } else if ("pmct_outcontractrevision".equals(formId)) {
            for (DynamicObject payPlanObject : payPlanEntry) {
                if (payPlanObject.getString("conplanitemid").isEmpty()) {
                    continue;
                }
                DynamicObject[] contractPayItems = BusinessDataServiceHelper.load("pmbs_contractpayitem", "id", new QFilter[]{new QFilter("id", QCP.equals, Long.parseLong(payPlanObject.getString("conplanitemid")))});
                DynamicObject contractPayItem;
                if (contractPayItems.length == 0) {
                    contractPayItem = new DynamicObject(dt);
                    contractPayItem.set("id", Long.parseLong(payPlanObject.getString("conplanitemid")));
                    contractPayItem.set("masterid", Long.parseLong(payPlanObject.getString("conplanitemid")));
                } else {
                    contractPayItem = contractPayItems[0];
                    contractPayItem = BusinessDataServiceHelper.loadSingle(contractPayItem.getPkValue(), EntityMetadataCache.getDataEntityType("pmbs_contractpayitem"));
                }
                contractPayItem.set("source", ContractPayItemSourceEnum.PAYPLAN.getValue());
                contractPayItem.set("payplansource", PayPlanSourceEnum.MODIFY.getValue());
                String payPlanSourceId = payPlanObject.getString("payplansourceid");
                if (payPlanSourceId.isEmpty() || "0".equals(payPlanSourceId)) {
                    String payType = payPlanObject.getString("paytype");
                    contractPayItem.set("name", setBillName(ComboItemHelper.getName("pmct_outcontractrevision", "changepayplanentry", null, "paytype", payType), PayPlanSourceEnum.MODIFY.getName(), lastObject.getString("billno"), payPlanObject.getString("seq")));
                    contractPayItem.set("billno", setBillNumber(lastObject.getDynamicObject("org").getString("number"), payType, PayPlanSourceEnum.MODIFY.getValue(), lastObject.getString("billno"), payPlanObject.getString("seq")));
                    contractPayItem.set("payplanentryid", payPlanObject.getPkValue());
                } else {
                    Map<String, String> numberNameMap = getSourceObject(payPlanSourceId);
                    contractPayItem.set("name", numberNameMap.get("billname"));
                    contractPayItem.set("billno", numberNameMap.get("billnumber"));
                    contractPayItem.set("payplanentryid", payPlanSourceId);
                }
                contractPayItem.set("autogenerated", Boolean.FALSE);
                contractPayItem.set("ctrlstrategy",payPlanObject.get("ctrlstrategy"));
                contractPayItem.set("nodesettingsource",payPlanObject.get("nodesettingsource"));
                contractPayItem.set("nodesetting",payPlanObject.get("nodesetting"));
                BigDecimal payAmountOfTax = (BigDecimal) payPlanObject.get("payamountoftax");
                BigDecimal reimbursedComAmt = (BigDecimal) contractPayItem.get("reimbursedcomamt");
                contractPayItem.set("reimbursableamt", payAmountOfTax.subtract(reimbursedComAmt));
                BigDecimal paidComAmt = (BigDecimal) contractPayItem.get("paidcomamt");
                //将币种设置到付款条目上
                contractPayItem.set("currency", currency);
                contractPayItem.set("unpaidamt", payAmountOfTax.subtract(paidComAmt));
                contractPayItem.set("appliableamt", payAmountOfTax.subtract(contractPayItem.getBigDecimal("appliedcomamt")));
                contractPayItem.set("contract", contract);
                contractPayItem.set("supplier", payPlanObject.getDynamicObject("supplier"));
                contractPayItem.set("paytype", payPlanObject.get("paytype"));
                contractPayItem.set("payfeq", payPlanObject.get("payfeq"));
                contractPayItem.set("payway", payPlanObject.get("payway"));
                contractPayItem.set("paypercent", payPlanObject.get("paypercent"));
                contractPayItem.set("payamount", payAmountOfTax);
                contractPayItem.set("planpaytime", payPlanObject.get("planpaytime"));
                contractPayItem.set("remarks", payPlanObject.get("remarks"));
                Date now = new Date();
                contractPayItem.set("createtime", now);
                contractPayItem.set("modifytime", now);
                contractPayItem.set("creator", RequestContext.get().getUserId());
                contractPayItem.set("modifier", RequestContext.get().getUserId());
                contractPayItem.set("enable", EnableEnum.ENABLE.getValue());
                contractPayItem.set("status", StatusEnum.CHECKED.getValue());
                contractPayItem.set("payplansource", PayPlanSourceEnum.MODIFY.getValue());
                contractPayItem.set("paydirection", PayDirectionEnum.OUT.getValue());
                contractPayItemList.add(contractPayItem);
            }
        } else if ("pmct_outaddagreement".equals(formId)) {
            for (DynamicObject payPlanObject : payPlanEntry) {
                if (payPlanObject.getString("conplanitemid").isEmpty()) {
                    continue;
                }
                DynamicObject[] contractPayItems = BusinessDataServiceHelper.load("pmbs_contractpayitem", "id", new QFilter[]{new QFilter("id", QCP.equals, Long.parseLong(payPlanObject.getString("conplanitemid")))});
                DynamicObject contractPayItem;
                if (contractPayItems.length == 0) {
                    contractPayItem = new DynamicObject(dt);
                    contractPayItem.set("id", Long.parseLong(payPlanObject.getString("conplanitemid")));
                    contractPayItem.set("masterid", Long.parseLong(payPlanObject.getString("conplanitemid")));
                } else {
                    contractPayItem = contractPayItems[0];
                    contractPayItem = BusinessDataServiceHelper.loadSingle(contractPayItem.getPkValue(), EntityMetadataCache.getDataEntityType("pmbs_contractpayitem"));
                }
                contractPayItem.set("source", ContractPayItemSourceEnum.PAYPLAN.getValue());
                contractPayItem.set("payplansource", PayPlanSourceEnum.ADDITION.getValue());
                String payPlanSourceId = payPlanObject.getString("payplansourceid");
                if (payPlanSourceId.isEmpty() || "0".equals(payPlanSourceId)) {
                    String payType = payPlanObject.getString("paytype");
                    contractPayItem.set("name", setBillName(ComboItemHelper.getName("pmct_outaddagreement", "payplanentry", null, "paytype", payType), PayPlanSourceEnum.ADDITION.getName(), lastObject.getString("billno"), payPlanObject.getString("seq")));
                    contractPayItem.set("billno", setBillNumber(lastObject.getDynamicObject("org").getString("number"), payType, PayPlanSourceEnum.ADDITION.getValue(), lastObject.getString("billno"), payPlanObject.getString("seq")));
                    contractPayItem.set("payplanentryid", payPlanObject.getPkValue());
                } else {
                    Map<String, String> numberNameMap = getSourceObject(payPlanSourceId);
                    contractPayItem.set("name", numberNameMap.get("billname"));
                    contractPayItem.set("billno", numberNameMap.get("billnumber"));
                    contractPayItem.set("payplanentryid", payPlanSourceId);
                }
                contractPayItem.set("autogenerated", Boolean.FALSE);
                contractPayItem.set("ctrlstrategy",payPlanObject.get("ctrlstrategy"));
                contractPayItem.set("nodesettingsource",payPlanObject.get("nodesettingsource"));
                contractPayItem.set("nodesetting",payPlanObject.get("nodesetting"));
                BigDecimal payAmountOfTax = (BigDecimal) payPlanObject.get("payamountoftax");
                BigDecimal reimbursedComAmt = (BigDecimal) contractPayItem.get("reimbursedcomamt");
                contractPayItem.set("reimbursableamt", payAmountOfTax.subtract(reimbursedComAmt));
                //将币种设置到付款条目上
                contractPayItem.set("currency", currency);
                BigDecimal paidComAmt = (BigDecimal) contractPayItem.get("paidcomamt");
                contractPayItem.set("unpaidamt", payAmountOfTax.subtract(paidComAmt));
                contractPayItem.set("appliableamt", payAmountOfTax.subtract(contractPayItem.getBigDecimal("appliedcomamt")));
                contractPayItem.set("contract", contract);
                contractPayItem.set("supplier", payPlanObject.getDynamicObject("supplier"));
                contractPayItem.set("paytype", payPlanObject.get("paytype"));
                contractPayItem.set("payfeq", payPlanObject.get("payfeq"));
                contractPayItem.set("payway", payPlanObject.get("payway"));
                contractPayItem.set("paypercent", payPlanObject.get("paypercent"));
                contractPayItem.set("payamount", payAmountOfTax);
                contractPayItem.set("planpaytime", payPlanObject.get("planpaytime"));
                contractPayItem.set("remarks", payPlanObject.get("remarks"));
                Date now = new Date();
                contractPayItem.set("createtime", now);
                contractPayItem.set("modifytime", now);
                contractPayItem.set("creator", RequestContext.get().getUserId());
                contractPayItem.set("modifier", RequestContext.get().getUserId());
                contractPayItem.set("enable", EnableEnum.ENABLE.getValue());
                contractPayItem.set("status", StatusEnum.CHECKED.getValue());
                contractPayItem.set("payplansource", PayPlanSourceEnum.ADDITION.getValue());
                contractPayItem.set("paydirection", PayDirectionEnum.OUT.getValue());
                contractPayItemList.add(contractPayItem);
            }
        } else {
            for (DynamicObject payPlanObject : payPlanEntry) {
                if (payPlanObject.getString("conplanitemid").isEmpty()) {
                    continue;
                }
                DynamicObject[] contractPayItems = BusinessDataServiceHelper.load("pmbs_contractpayitem", "id", new QFilter[]{new QFilter("id", QCP.equals, Long.parseLong(payPlanObject.getString("conplanitemid")))});
                DynamicObject contractPayItem;
                if (contractPayItems.length == 0) {
                    contractPayItem = new DynamicObject(dt);
                    contractPayItem.set("id", Long.parseLong(payPlanObject.getString("conplanitemid")));
                    contractPayItem.set("masterid", Long.parseLong(payPlanObject.getString("conplanitemid")));
                } else {
                    contractPayItem = contractPayItems[0];
                    contractPayItem = BusinessDataServiceHelper.loadSingle(contractPayItem.getPkValue(), EntityMetadataCache.getDataEntityType("pmbs_contractpayitem"));
                }
                contractPayItem.set("source", ContractPayItemSourceEnum.PAYPLAN.getValue());
                contractPayItem.set("payplansource", PayPlanSourceEnum.CONTRACT.getValue());
                String payType = payPlanObject.getString("paytype");
                contractPayItem.set("name", setBillName(ComboItemHelper.getName("pmct_outcontract", "outcontpayplanentry", null, "paytype", payType), PayPlanSourceEnum.CONTRACT.getName(), lastObject.getString("billno"), payPlanObject.getString("seq")));
                contractPayItem.set("billno", setBillNumber(lastObject.getDynamicObject("org").getString("number"), payType, PayPlanSourceEnum.CONTRACT.getValue(), lastObject.getString("billno"), payPlanObject.getString("seq")));
                contractPayItem.set("autogenerated", Boolean.FALSE);
                contractPayItem.set("ctrlstrategy",payPlanObject.get("ctrlstrategy"));
                contractPayItem.set("nodesettingsource",payPlanObject.get("nodesettingsource"));
                contractPayItem.set("nodesetting",payPlanObject.get("nodesetting"));
                BigDecimal payAmountOfTax = payPlanObject.getBigDecimal("payamount");
                BigDecimal reimbursedComAmt = (BigDecimal) contractPayItem.get("reimbursedcomamt");
                contractPayItem.set("reimbursableamt", payAmountOfTax.subtract(reimbursedComAmt));
                //将币种设置到付款条目上
                contractPayItem.set("currency", currency);
                BigDecimal paidComAmt = (BigDecimal) contractPayItem.get("paidcomamt");
                contractPayItem.set("unpaidamt", payAmountOfTax.subtract(paidComAmt));
                contractPayItem.set("appliableamt", payAmountOfTax.subtract(contractPayItem.getBigDecimal("appliedcomamt")));
                contractPayItem.set("contract", contract);
                contractPayItem.set("supplier", payPlanObject.getDynamicObject("supplier"));
                contractPayItem.set("paytype", payPlanObject.get("paytype"));
                contractPayItem.set("payfeq", payPlanObject.get("paymethod"));
                contractPayItem.set("payway", payPlanObject.get("payway"));
                contractPayItem.set("paypercent", payPlanObject.get("paypercent"));
                contractPayItem.set("payamount", payAmountOfTax);
                contractPayItem.set("planpaytime", payPlanObject.get("planpaytime"));
                contractPayItem.set("remarks", payPlanObject.get("remarks"));
                Date now = new Date();
                contractPayItem.set("createtime", now);
                contractPayItem.set("modifytime", now);
                contractPayItem.set("creator", RequestContext.get().getUserId());
                contractPayItem.set("modifier", RequestContext.get().getUserId());
                contractPayItem.set("enable", EnableEnum.ENABLE.getValue());
                contractPayItem.set("status", StatusEnum.CHECKED.getValue());
                contractPayItem.set("payplanentryid", payPlanObject.getPkValue());
                contractPayItem.set("payplansource", PayPlanSourceEnum.CONTRACT.getValue());
                contractPayItem.set("paydirection", PayDirectionEnum.OUT.getValue());
                contractPayItemList.add(contractPayItem);
            }
        }
        // Every built item is saved in one call, and nothing is saved when every entry was
        // skipped.
        if (!contractPayItemList.isEmpty()) {
            SaveServiceHelper.save(contractPayItemList.toArray(new DynamicObject[0]));
        }

    }

    /**
     * 获取源对象
     *
     * @param payPlanSourceId 付款计划来源id
     * @return {@link Map}<{@link String}, {@link String}>
     */
    private static Map<String, String> getSourceObject(String payPlanSourceId) {
        // Finds the bill that owns the source entry, probing the contract, revision, change,
        // agreement and then claim, and returns its item number and name under billnumber and
        // billname. The first match returns. An unmatched id gives an empty map, so callers set
        // null name and number.
        Map<String, String> numberNameMap = new HashMap<>();
        QFilter filter = new QFilter("outcontpayplanentry.id", QCP.equals, (Long.parseLong(payPlanSourceId)));
        // The probe loads only the id, and a match is reloaded in full so the entry's paytype and
        // seq can be read.
        DynamicObject payPlanSourceObject = BusinessDataServiceHelper.loadSingle("pmct_outcontract", "id", new QFilter[]{filter});
        if (payPlanSourceObject != null) {
            payPlanSourceObject = BusinessDataServiceHelper.loadSingle(payPlanSourceObject.getPkValue(), "pmct_outcontract");
            DynamicObjectCollection payPlanEntry = payPlanSourceObject.getDynamicObjectCollection("outcontpayplanentry");
            DynamicObject sourcePayPlan = payPlanEntry.stream().filter(p -> payPlanSourceId.equals(p.getPkValue().toString())).findFirst().orElse(null);
            if (sourcePayPlan != null) {
                String payType = sourcePayPlan.getString("paytype");
                numberNameMap.put("billnumber", setBillNumber(payPlanSourceObject.getDynamicObject("org").getString("number"), payType, PayPlanSourceEnum.CONTRACT.getValue(), payPlanSourceObject.getString("billno"), sourcePayPlan.getString("seq")));
                numberNameMap.put("billname", setBillName(ComboItemHelper.getName("pmct_outcontract", "outcontpayplanentry", null, "paytype", payType), PayPlanSourceEnum.CONTRACT.getName(), payPlanSourceObject.getString("billno"), sourcePayPlan.getString("seq")));
                return numberNameMap;
            }
        }
        filter = new QFilter("outcontpayplanentry.id", QCP.equals, Long.parseLong(payPlanSourceId));
        payPlanSourceObject = BusinessDataServiceHelper.loadSingle("pmct_contractrevision", "id", new QFilter[]{filter});
        if (payPlanSourceObject != null) {
            payPlanSourceObject = BusinessDataServiceHelper.loadSingle(payPlanSourceObject.getPkValue(), "pmct_contractrevision");
            DynamicObjectCollection payPlanEntry = payPlanSourceObject.getDynamicObjectCollection("outcontpayplanentry");
            DynamicObject sourcePayPlan = payPlanEntry.stream().filter(p -> payPlanSourceId.equals(p.getPkValue().toString())).findFirst().orElse(null);
            if (sourcePayPlan != null) {
                DynamicObject contract = payPlanSourceObject.getDynamicObject("contract");
                // A revision holds no org of its own here, so the number uses the org of its
                // linked contract.
                contract = BusinessDataServiceHelper.loadSingle(contract.getPkValue(), "pmct_outcontract");
                String payType = sourcePayPlan.getString("paytype");
                numberNameMap.put("billnumber", setBillNumber(contract.getDynamicObject("org").getString("number"), payType, PayPlanSourceEnum.REVISE.getValue(), payPlanSourceObject.getString("billno"), sourcePayPlan.getString("seq")));
                numberNameMap.put("billname", setBillName(ComboItemHelper.getName("pmct_contractrevision", "outcontpayplanentry", null, "paytype", payType), PayPlanSourceEnum.REVISE.getName(), payPlanSourceObject.getString("billno"), sourcePayPlan.getString("seq")));
                return numberNameMap;
            }
        }
        filter = new QFilter("changepayplanentry.id", QCP.equals, Long.parseLong(payPlanSourceId));
        payPlanSourceObject = BusinessDataServiceHelper.loadSingle("pmct_outcontractrevision", "id", new QFilter[]{filter});
        if (payPlanSourceObject != null) {
            payPlanSourceObject = BusinessDataServiceHelper.loadSingle(payPlanSourceObject.getPkValue(), "pmct_outcontractrevision");
            DynamicObjectCollection payPlanEntry = payPlanSourceObject.getDynamicObjectCollection("changepayplanentry");
            DynamicObject sourcePayPlan = payPlanEntry.stream().filter(p -> payPlanSourceId.equals(p.getPkValue().toString())).findFirst().orElse(null);
            if (sourcePayPlan != null) {
                String payType = sourcePayPlan.getString("paytype");
                numberNameMap.put("billnumber", setBillNumber(payPlanSourceObject.getDynamicObject("org").getString("number"), payType, PayPlanSourceEnum.MODIFY.getValue(), payPlanSourceObject.getString("billno"), sourcePayPlan.getString("seq")));
                numberNameMap.put("billname", setBillName(ComboItemHelper.getName("pmct_outcontractrevision", "changepayplanentry", null, "paytype", payType), PayPlanSourceEnum.MODIFY.getName(), payPlanSourceObject.getString("billno"), sourcePayPlan.getString("seq")));
                return numberNameMap;
            }
        }
        filter = new QFilter("payplanentry.id", QCP.equals, Long.parseLong(payPlanSourceId));
        payPlanSourceObject = BusinessDataServiceHelper.loadSingle("pmct_outaddagreement", "id", new QFilter[]{filter});
        if (payPlanSourceObject != null) {
            payPlanSourceObject = BusinessDataServiceHelper.loadSingle(payPlanSourceObject.getPkValue(), "pmct_outaddagreement");
            DynamicObjectCollection payPlanEntry = payPlanSourceObject.getDynamicObjectCollection("payplanentry");
            DynamicObject sourcePayPlan = payPlanEntry.stream().filter(p -> payPlanSourceId.equals(p.getPkValue().toString())).findFirst().orElse(null);
            if (sourcePayPlan != null) {
                String payType = sourcePayPlan.getString("paytype");
                numberNameMap.put("billnumber", setBillNumber(payPlanSourceObject.getDynamicObject("org").getString("number"), payType, PayPlanSourceEnum.ADDITION.getValue(), payPlanSourceObject.getString("billno"), sourcePayPlan.getString("seq")));
                numberNameMap.put("billname", setBillName(ComboItemHelper.getName("pmct_outaddagreement", "payplanentry", null, "paytype", payType), PayPlanSourceEnum.ADDITION.getName(), payPlanSourceObject.getString("billno"), sourcePayPlan.getString("seq")));
                return numberNameMap;
            }
        }
        filter = new QFilter("claimpayplanentry.id", QCP.equals, Long.parseLong(payPlanSourceId));
        payPlanSourceObject = BusinessDataServiceHelper.loadSingle("pmct_outclaimbill", "id", new QFilter[]{filter});
        if (payPlanSourceObject != null) {
            payPlanSourceObject = BusinessDataServiceHelper.loadSingle(payPlanSourceObject.getPkValue(), "pmct_outclaimbill");
            DynamicObjectCollection payPlanEntry = payPlanSourceObject.getDynamicObjectCollection("claimpayplanentry");
            DynamicObject sourcePayPlan = payPlanEntry.stream().filter(p -> payPlanSourceId.equals(p.getPkValue().toString())).findFirst().orElse(null);
            if (sourcePayPlan != null) {
                String payType = sourcePayPlan.getString("paytype");
                numberNameMap.put("billnumber", setBillNumber(payPlanSourceObject.getDynamicObject("org").getString("number"), payType, PayPlanSourceEnum.CLAIM.getValue(), payPlanSourceObject.getString("billno"), sourcePayPlan.getString("seq")));
                numberNameMap.put("billname", setBillName(ComboItemHelper.getName("pmct_outclaimbill", "claimpayplanentry", null, "paytype", payType), PayPlanSourceEnum.CLAIM.getName(), payPlanSourceObject.getString("billno"), sourcePayPlan.getString("seq")));
                return numberNameMap;
            }
        }
        return numberNameMap;
    }

    @Deprecated
    public static void createContractPayItem(DynamicObjectCollection payPlanEntry, String formId, DynamicObject lastObject, DynamicObject currency) {
        createConPayItem(payPlanEntry,formId,lastObject,currency);
    }

    /**
     * 将源单据名称设置到付款计划明细的付款条目名称中
     * @param model 单据model
     */
    public static void setBillNameInPayPlanEntry(IDataModel model) {
        // Fills the payitemname column of a form's plan grid from the stored items. It returns at
        // once when the bill has no stored row, and it reads the entries from the saved copy, not
        // from the model.
        DynamicObjectCollection payPlanEntry = null;
        String formBillId = model.getDataEntityType().getName();
        String sourceName = null;
        String payItemIdKey = null;
        String payPlanSourceIdKey = null;
        if (!QueryServiceHelper.exists(formBillId, model.getDataEntity().getPkValue())) {
            return;
        }
        DynamicObject curBill = BusinessDataServiceHelper.loadSingle(model.getDataEntity().getPkValue(), formBillId);
        String billNo = curBill.getString("billno");
        String planEntryId = null;
        switch (formBillId) {
            case "pmct_outcontract":
                payPlanEntry = curBill.getDynamicObjectCollection("outcontpayplanentry");
                sourceName = PayPlanSourceEnum.CONTRACT.getName();
                payItemIdKey = "conplanitemid";
                planEntryId = "outcontpayplanentry";
                break;
            case "pmct_contractrevision":
                payPlanEntry = curBill.getDynamicObjectCollection("outcontpayplanentry");
                sourceName = PayPlanSourceEnum.REVISE.getName();
                payItemIdKey = "conpayitemid";
                payPlanSourceIdKey = "payplansourceid";
                planEntryId = "outcontpayplanentry";
                break;
            case "pmct_outcontractrevision":
                payPlanEntry = curBill.getDynamicObjectCollection("changepayplanentry");
                sourceName = PayPlanSourceEnum.MODIFY.getName();
                payItemIdKey = "conplanitemid";
                payPlanSourceIdKey = "payplansourceid";
                planEntryId = "changepayplanentry";
                break;
            case "pmct_outclaimbill":
                payPlanEntry = curBill.getDynamicObjectCollection("claimpayplanentry");
                sourceName = PayPlanSourceEnum.CLAIM.getName();
                payItemIdKey = "conplanitemid";
                payPlanSourceIdKey = "payplansourceid";
                planEntryId = "claimpayplanentry";
                break;
            case "pmct_outaddagreement":
                payPlanEntry = curBill.getDynamicObjectCollection("payplanentry");
                sourceName = PayPlanSourceEnum.ADDITION.getName();
                payItemIdKey = "conplanitemid";
                payPlanSourceIdKey = "payplansourceid";
                planEntryId = "payplanentry";
                break;
            default:break;
        }
        if (payPlanEntry != null && payPlanEntry.size() > 0) {
            String billStatus = curBill.getString("billstatus");
            for (int index = 0; index < payPlanEntry.size(); index++) {
                // The link may be a non-empty String or a Long, and anything else becomes 0. Id 0
                // matches no item, so an unlinked row is treated like a deleted one.
                Object planItem = payPlanEntry.get(index).get(payItemIdKey);
                long conPlanItemId = 0L;
                if (planItem instanceof String && StringUtils.isNotEmpty(String.valueOf(planItem))) {
                    conPlanItemId = Long.parseLong(String.valueOf(planItem));
                }
                if (planItem instanceof Long) {
                    conPlanItemId = (long) planItem;
                }
                QFilter idFilter = new QFilter("id", QCP.equals, conPlanItemId);
                DynamicObject payItem = BusinessDataServiceHelper.loadSingle("pmbs_contractpayitem",
                        "name", new QFilter[]{idFilter});
                //暂存
                if (StatusEnum.TEMPSAVE.getValue().equals(billStatus)) {
                    //如果付款条目能查询到,说明还存在,显示原来的付款条目
                    if (payItem != null) {
                        // The localized name value is preferred, and a blank one falls back to the
                        // plain string value.
                        String payItemName = payItem.getLocaleString("name").getLocaleValue();
                        if (StringUtils.isBlank(payItemName)) {
                            payItemName = payItem.getString("name");
                        }
                        model.setValue("payitemname", payItemName, index);
                    }
                    //如果付款条目不能查询到,说明已经被删除了,那么付款条目名称字段和付款条目字段(id字段)都设置为空值
                    else {
                        model.setValue("payitemname", null, index);
                        model.setValue(payItemIdKey, null, index);
                    }
                }
                //单据提交/审批中/审批通过
                else {
                    if (payItem != null) {
                        String payItemName = payItem.getLocaleString("name").getLocaleValue();
                        if (StringUtils.isBlank(payItemName)) {
                            payItemName = payItem.getString("name");
                        }
                        model.setValue("payitemname", payItemName, index);
                    }
                    //如果付款条目不能查询到,说明已经被删除了(存在合同付款条目被手动删除的情况),如果该付款计划界面行的id不是0[说明关联了付款条目,而且这个付款条目已经被删除了]则显示原来的默认名称后面拼接上已删除
                    else {
                        String payType = payPlanEntry.get(index).getString("paytype");
                        // The fallback name uses index+1 as seq rather than the stored seq. For a
                        // row that had a link and a source entry id, it takes the source bill's
                        // pay type, source name and bill number instead.
                        String billName = setBillName(ComboItemHelper.getName(formBillId, planEntryId, null, "paytype", payType), sourceName, billNo, String.valueOf(index+1));
                        if (conPlanItemId != 0) {
                            //获取源单付款计划Id
                            if (payPlanSourceIdKey != null) {
                                String payPlanSourceId = payPlanEntry.get(index).getString(payPlanSourceIdKey);
                                if (StringUtils.isNotBlank(payPlanSourceId)) {
                                    Map<String, String> sourcePayPlanData = gainSourcePayPlan(payPlanSourceId);
                                    if (!sourcePayPlanData.isEmpty()) {
                                        String sourcePayType = sourcePayPlanData.get("paytype");
                                        String sourcePayName = sourcePayPlanData.get("sourcename");
                                        String sourceBillNo = sourcePayPlanData.get("billno");
                                        billName = setBillName(ComboItemHelper.getName(formBillId, planEntryId, null, "paytype", sourcePayType), sourcePayName, sourceBillNo, String.valueOf(index+1));
                                    }
                                }
                            }
                            // The localized "_已删除" suffix is appended only when the row held a
                            // non-zero link, so an unlinked row shows just the default name.
                            billName = String.format(ResManager.loadKDString("%s_已删除", "ContractPayItemHelper_1", "pmgt-pmbs-business", new Object[0]), billName);
                        }
                        model.setValue("payitemname", billName, index);
                    }
                }
            }
        }
    }

    /**
     * 获取付款计划来源的数据
     * @param payPlanSourceId 付款计划来源id
     * @return 来源名称、单据编号、付款类型
     */
    private static Map<String, String> gainSourcePayPlan(String payPlanSourceId) {
        // Probes the contract, revision, change, claim and then agreement for the bill owning the
        // source entry, loading only billno and paytype. It returns sourcename, billno and
        // paytype. A blank id or no match gives an empty map, which callers test with isEmpty.
        Map<String, String> sourcePayPlanData = new HashMap<>(16);
        if (StringUtils.isNotBlank(payPlanSourceId)) {
            QFilter qFilter = new QFilter("outcontpayplanentry.id", QCP.equals, Long.parseLong(payPlanSourceId));
            //1.查询对方合同
            DynamicObject sourcePayPlanObj = BusinessDataServiceHelper.loadSingle("pmct_outcontract",
                    String.join(",", "billno", "paytype"), new QFilter[]{qFilter});
            if (sourcePayPlanObj == null) {
                //2.查询合同修订
                sourcePayPlanObj = BusinessDataServiceHelper.loadSingle("pmct_contractrevision",
                        String.join(",", "billno", "paytype"), new QFilter[]{qFilter});
            }
            if (sourcePayPlanObj == null) {
                //3.查询合同变更
                qFilter = new QFilter("changepayplanentry.id", QCP.equals, Long.parseLong(payPlanSourceId));
                sourcePayPlanObj = BusinessDataServiceHelper.loadSingle("pmct_outcontractrevision",
                        String.join(",", "billno", "paytype"), new QFilter[]{qFilter});
            }
            if (sourcePayPlanObj == null) {
                //4.查询索赔
                qFilter = new QFilter("claimpayplanentry.id", QCP.equals, Long.parseLong(payPlanSourceId));
                sourcePayPlanObj = BusinessDataServiceHelper.loadSingle("pmct_outclaimbill",
                        String.join(",", "billno", "paytype"), new QFilter[]{qFilter});
            }
            if (sourcePayPlanObj == null) {
                //5.查询合同新增
                qFilter = new QFilter("payplanentry.id", QCP.equals, Long.parseLong(payPlanSourceId));
                sourcePayPlanObj = BusinessDataServiceHelper.loadSingle("pmct_outaddagreement",
                        String.join(",", "billno", "paytype"), new QFilter[]{qFilter});
            }
            if (sourcePayPlanObj != null) {
                String formBillId = sourcePayPlanObj.getDataEntityType().getName();
                String sourceName = null;
                String billNo = null;
                String payType = null;
                switch (formBillId) {
                    case "pmct_outcontract":
                        sourceName = PayPlanSourceEnum.CONTRACT.getName();
                        billNo = sourcePayPlanObj.getString("billno");
                        DynamicObjectCollection payPlanEntry = sourcePayPlanObj.getDynamicObjectCollection("outcontpayplanentry");
                        // paytype is read from the entry whose pk string equals the source id.
                        // When none matches, a new empty DynamicObject is read instead.
                        if (payPlanEntry.size() > 0) {
                            Optional<DynamicObject> first = payPlanEntry.stream()
                                    .filter(entry -> StringUtils.equals(entry.getPkValue().toString(), payPlanSourceId))
                                    .findFirst();
                            DynamicObject entry = new DynamicObject();
                            if (first.isPresent()) {
                                entry = first.get();
                            }
                            payType = entry.getString("paytype");
                        }
                        break;
                    case "pmct_contractrevision":
                        sourceName = PayPlanSourceEnum.REVISE.getName();
                        billNo = sourcePayPlanObj.getString("billno");
                        payPlanEntry = sourcePayPlanObj.getDynamicObjectCollection("outcontpayplanentry");
                        if (payPlanEntry.size() > 0) {
                            Optional<DynamicObject> first = payPlanEntry.stream()
                                    .filter(entry -> StringUtils.equals(entry.getPkValue().toString(), payPlanSourceId))
                                    .findFirst();
                            DynamicObject entry = new DynamicObject();
                            if (first.isPresent()) {
                                entry = first.get();
                            }
                            payType = entry.getString("paytype");
                        }
                        break;
                    case "pmct_outcontractrevision":
                        sourceName = PayPlanSourceEnum.MODIFY.getName();
                        billNo = sourcePayPlanObj.getString("billno");
                        payPlanEntry = sourcePayPlanObj.getDynamicObjectCollection("changepayplanentry");
                        if (payPlanEntry.size() > 0) {
                            Optional<DynamicObject> first = payPlanEntry.stream()
                                    .filter(entry -> StringUtils.equals(entry.getPkValue().toString(), payPlanSourceId))
                                    .findFirst();
                            DynamicObject entry = new DynamicObject();
                            if (first.isPresent()) {
                                entry = first.get();
                            }
                            payType = entry.getString("paytype");
                        }
                        break;
                    case "pmct_outclaimbill":
                        sourceName = PayPlanSourceEnum.CLAIM.getName();
                        billNo = sourcePayPlanObj.getString("billno");
                        payPlanEntry = sourcePayPlanObj.getDynamicObjectCollection("claimpayplanentry");
                        if (payPlanEntry.size() > 0) {
                            Optional<DynamicObject> first = payPlanEntry.stream()
                                    .filter(entry -> StringUtils.equals(entry.getPkValue().toString(), payPlanSourceId))
                                    .findFirst();
                            DynamicObject entry = new DynamicObject();
                            if (first.isPresent()) {
                                entry = first.get();
                            }
                            payType = entry.getString("paytype");
                        }
                        break;
                    case "pmct_outaddagreement":
                        sourceName = PayPlanSourceEnum.ADDITION.getName();
                        billNo = sourcePayPlanObj.getString("billno");
                        payPlanEntry = sourcePayPlanObj.getDynamicObjectCollection("payplanentry");
                        if (payPlanEntry.size() > 0) {
                            Optional<DynamicObject> first = payPlanEntry.stream()
                                    .filter(entry -> StringUtils.equals(entry.getPkValue().toString(), payPlanSourceId))
                                    .findFirst();
                            DynamicObject entry = new DynamicObject();
                            if (first.isPresent()) {
                                entry = first.get();
                            }
                            payType = entry.getString("paytype");
                        }
                        break;
                    default:break;
                }
                sourcePayPlanData.put("sourcename", sourceName);
                sourcePayPlanData.put("billno", billNo);
                sourcePayPlanData.put("paytype", payType);
            }
        }
        return sourcePayPlanData;
    }

    /**
     * 设置付款条目名称
     * @param payType     付款类型
     * @param sourceName  来源名称
     * @param billNo      单据编号
     * @param seq         序列号
     * @return 付款条目名称
     */
    public static String setBillName(String payType, String sourceName, String billNo, String seq) {
        // A blank seq drops the last part. For example, pay type Advance, source Contract, bill
        // HT-001 and seq 2 give Advance_Contract_HT-001_2, or Advance_Contract_HT-001 with no seq.
        // A null argument is written as "null".
        if(StringUtils.isNotBlank(seq)) {
            return String.format("%s_%s_%s_%s", payType, sourceName, billNo, seq);
        }
        return String.format("%s_%s_%s", payType, sourceName, billNo);
    }

    /**
     * Same joining rule as setBillName with the org number first. For example, A01, 1, 2, HT-001
     * and seq 2 give A01_1_2_HT-001_2.
     */
    public static String setBillNumber(String orgNumber, String payType, String sourceName, String billNo, String seq) {
        if(StringUtils.isNotBlank(seq)) {
            return String.format("%s_%s_%s_%s_%s", orgNumber, payType, sourceName, billNo, seq);
        }
        return String.format("%s_%s_%s_%s", orgNumber, payType, sourceName, billNo);
    }


    /**
     * 获取源对象完整映射(源对象类型-源对象id-是否完成)
     * @param payItems 付款项目
     * @return 源对象完整节点映射
     */
    public static Map<String, Map<Object, String>> getSrcObjCompleteMap(DynamicObject[] payItems) {

        //1.查询付款条目对应的源对象
        Map<String, Set<Object>> sourceToObjIdsMap = new HashMap<>(3);
        // Groups the pks of the items' node settings by nodesettingsource, skipping items with no
        // node setting. Duplicate pks collapse in the sets.
        for (DynamicObject payItem : payItems) {
            //来源
            DynamicObject payNodeSetting = payItem.getDynamicObject("nodesetting");
            if (payNodeSetting == null) {
                continue;
            }
            String nodeSettingSource = payItem.getString("nodesettingsource");
            Set<Object> nodeObjSet = sourceToObjIdsMap.get(nodeSettingSource);
            if (nodeObjSet != null) {
                nodeObjSet.add(payNodeSetting.getPkValue());
            } else {
                nodeObjSet = new HashSet<>();
                nodeObjSet.add(payNodeSetting.getPkValue());
                sourceToObjIdsMap.put(nodeSettingSource, nodeObjSet);
            }
        }

        //2.查询源对象是否完成
        Map<String, Map<Object, String>> srcObjCompleteMap = new HashMap<>(3);
        Set<Object> taskSet = sourceToObjIdsMap.get(NodeSettingSourceEnum.PMBS_TASK.getValue());
        // Only the task source is resolved. With no task nodes the result is an empty map, and
        // other sources never appear in the result.
        if (taskSet == null || taskSet.isEmpty()) {
            return srcObjCompleteMap;
        }

        //1.1根据源任务计算最新版本任务
        DynamicObject[] tasks = BusinessDataServiceHelper.load(NodeSettingSourceEnum.PMBS_TASK.getValue()
                , "percent,completionstatus,islatest,sourcetask"
                , new QFilter[]{new QFilter("id", QCP.in, taskSet)});
        // The node tasks are loaded by pk, and each one's sourcetask id is mapped to its own pk so
        // results can be keyed back to the node. If two nodes share a source task, the later one
        // in the array keeps the slot.
        Map<Long, Object> srcToCurTaskMap = new HashMap<>(tasks.length);
        for (DynamicObject task : tasks) {
            srcToCurTaskMap.put(task.getLong("sourcetask.id"), task.getPkValue());
        }

        //2.2根据最新版本任务查询是否完成
        taskSet = Arrays.stream(tasks).map(o->o.getLong("sourcetask.id")).collect(Collectors.toSet());
        // Loads the latest version of each source task. A task counts as complete when its status
        // is on-time or overdue complete, or its percent equals PERCENT_OK. For example, node 11
        // with source task 5 and a latest version at percent 100 gives 11 mapped to COMPLETE.
        tasks = BusinessDataServiceHelper.load(NodeSettingSourceEnum.PMBS_TASK.getValue()
                , "percent,completionstatus,islatest,sourcetask"
                , new QFilter[]{new QFilter("sourcetask", QCP.in, taskSet),
                        new QFilter("islatest", QCP.equals, DefaultEnum.YES.getValue())});
        Map<Object, String> nodeObjCompMap = new HashMap<>();
        for (DynamicObject task : tasks) {
            String completionStatus = task.getString("completionstatus");
            int percent = task.getInt("percent");
            if (StringUtils.equals(completionStatus, CompletionStatusEnum.ONTIMECOMPLETE.getValue())
                    || StringUtils.equals(completionStatus, CompletionStatusEnum.OVERDUECOMPLETE.getValue())
                    || percent == PERCENT_OK) {
                nodeObjCompMap.put(srcToCurTaskMap.get(task.getLong("sourcetask.id")), TaskCompleteStateEnum.COMPLETE.getValue());
            } else {
                nodeObjCompMap.put(srcToCurTaskMap.get(task.getLong("sourcetask.id")), TaskCompleteStateEnum.INCOMPLETE.getValue());
            }
        }
        srcObjCompleteMap.put(NodeSettingSourceEnum.PMBS_TASK.getValue(), nodeObjCompMap);
        return srcObjCompleteMap;
    }

    /**
     * 付款登记写回付款条目
     * @param operationKey 操作标识
     * @param entryAmtSumMap 条目总金额映射
     */
    public static void writeBackToPayItemForPayRegister(String operationKey, Map<Object, BigDecimal> entryAmtSumMap) {
        // Loads the items whose pks are the map keys. Each key must equal the item's pk value,
        // including its type, for the map lookup below to find the sum.
        DynamicObject[] payItems = BusinessDataServiceHelper.load("pmbs_contractpayitem",
                "payamount,paidcomamt,paidamt,unpaidamt",
                new QFilter[]{new QFilter("id", QCP.in, entryAmtSumMap.keySet())});
        for (DynamicObject payItem : payItems) {
            BigDecimal payAmount = payItem.getBigDecimal("payamount");
            BigDecimal paidAmt = payItem.getBigDecimal("paidamt");
            BigDecimal paidComAmt = payItem.getBigDecimal("paidcomamt");
            BigDecimal newPaidAmt = paidAmt;
            BigDecimal newPaidComAmt = paidComAmt;
            BigDecimal newUnpaidAmt = payItem.getBigDecimal("unpaidamt");
            //Object -> payItem id
            BigDecimal entrySumAmt = entryAmtSumMap.get(payItem.getPkValue());
            // Submit adds the sum to paidcomamt, and unsubmit subtracts it. Audit adds it to
            // paidamt only, and unaudit subtracts it from both. unpaidamt is recomputed as
            // payamount minus the new paidcomamt. For example, payamount 1000, paidcom 200 and a
            // sum of 300: submit gives paidcom 500 and unpaid 500. Any other key leaves all three
            // values as loaded.
            switch (operationKey) {
                //提交 - 累计付款金额
                case "submit":
                    //累计付款金额+entry本次金额合计
                    newPaidComAmt = paidComAmt.add(entrySumAmt);
                    newUnpaidAmt = payAmount.subtract(newPaidComAmt);
                    break;
                //撤销提交 - 累计付款金额
                case "unsubmit":
                    //累计付款金额-entry本次金额合计
                    newPaidComAmt = paidComAmt.subtract(entrySumAmt);
                    newUnpaidAmt = payAmount.subtract(newPaidComAmt);
                    break;
                //审核 - 已付款金额
                case "audit":
                    //已付款金额+entry本次金额合计
                    newPaidAmt = paidAmt.add(entrySumAmt);
                    break;
                //反审核 - 已付款金额、累计付款金额
                case "unaudit":
                    //已付款金额、累计付款金额-entry本次金额合计
                    newPaidAmt = paidAmt.subtract(entrySumAmt);
                    newPaidComAmt = paidComAmt.subtract(entrySumAmt);
                    newUnpaidAmt = payAmount.subtract(newPaidComAmt);
                    break;
                default:
                    break;
            }
            //把已付款金额、累计付款金额和未付金额写入付款条目
            payItem.set("paidamt", newPaidAmt);
            payItem.set("paidcomamt", newPaidComAmt);
            payItem.set("unpaidamt", newUnpaidAmt);
        }
        // All loaded items are written back in one update, including those left unchanged by an
        // unlisted operation key.
        SaveServiceHelper.update(payItems);
    }
}
