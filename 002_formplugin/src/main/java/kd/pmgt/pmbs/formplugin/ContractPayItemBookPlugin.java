/*
 * Plugin for the outgoing-contract payment-item ledger list. It turns the user's filters into
 * queries, fills each displayed row with original-currency and base-currency amounts, and exports
 * rows as JSON under a fixed column header map. removeCustomControlFilter pulls the non-column
 * filters out of the filter event and parks them in the page cache; setCustomFilter and
 * isCheckFitFilterCondition then read them back, so they must run after it. The
 * launch-payment-request operations check each selected item's task status and planned date first.
 * Depending on those checks they block the request, ask for confirmation through confirmCallBack,
 * or push directly to the payment-request operations.
 */
package kd.pmgt.pmbs.formplugin;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.filter.FilterContainer;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.business.helper.ContractPayItemHelper;
import kd.pmgt.pmbs.common.enums.ContractPayFeqEnum;
import kd.pmgt.pmbs.common.enums.ContractPayTypeEnum;
import kd.pmgt.pmbs.common.enums.CtrlStrategyEnum;
import kd.pmgt.pmbs.common.enums.DefaultEnum;
import kd.pmgt.pmbs.common.enums.NodeSettingSourceEnum;
import kd.pmgt.pmbs.common.enums.PayDirectionEnum;
import kd.pmgt.pmbs.common.enums.TaskCompleteStateEnum;
import kd.pmgt.pmbs.common.utils.ComboItemHelper;
import kd.pmgt.pmbs.common.utils.DateUtil;
import kd.pmgt.pmbs.common.utils.NumberHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * PMBS-合同管理-合同支出台账：合同支出台账通用拓展界面插件
 */
public class ContractPayItemBookPlugin extends AbstractContractItemBookPlugin {

    /**
     * Class-wide logger.
     */
    private final static Log logger = LogFactory.getLog(ContractPayItemBookPlugin.class);

    /**
     * Filter property the organisation selector emits; it is matched against
     * QFilter.getProperty(), while ORG below is only the page-cache key its ids are stored under.
     */
    private static final String ORG_FIELD_NAME = "org.id";
    /**
     * Entry entity id returned by getContractItemEntryEntityId.
     */
    private static final String CONTRACTPAYITEMENTITY = "contractpayitementity";

    /**
     * Operation keys that start a payment request. beforeDoOperation validates the selection for
     * them and then invokes the matching push key below; confirmCallBack also uses them as
     * callback ids.
     */
    private static final String LAUNCHPAYAPPLYSIGLECON = "launchpayapplysiglecon";
    private static final String LAUNCHPAYAPPLY = "launchpayapply";

    /**
     * Pushes the selected items into a multi-contract payment request; reached from
     * LAUNCHPAYAPPLY.
     */
    private static final String PUSHPAYAPPLYMULCON = "pushpayapplymulcon";

    /**
     * Pushes into a single-contract payment request; reached from LAUNCHPAYAPPLYSIGLECON.
     */
    private static final String PUSHPAYAPPLYSINGLECON = "pushpayapplysinglecon";

    /**
     * afterDoOperation answers this key by invoking TRACKDOWN on the current selection.
     */
    private static final String TRACKDOWNDATA = "trackdowndata";

    private static final String PUSHANDSAVE = "pushandsave";
    private static final String TRACKDOWN = "trackdown";

    /*
     * 移除自定义控件过滤项，挂持到页面属性
     */
    private static final String TASKCOMPLETESTATUS = "taskcompletestatus";
    /**
     * These three keys double as filter property names and page-cache keys. Filters with these
     * properties have no real query column, so they are taken out of the query and kept in the
     * cache.
     */
    private static final String ISCOMPLETEFULLAPPLY = "iscompletefullapply";
    private static final String ISPAYOFF = "ispayoff";
    private static final String ORG = "org";

    /**
     * Runs on every filter event. The cached values are cleared first, so a filter the user
     * removed does not keep applying from an earlier search. The loop then moves each custom
     * filter's value into the cache and drops the filter from the list.
     */
    @Override
    protected void removeCustomControlFilter(SetFilterEvent e) {
        // 清理，如果重新过滤则需要重新初始化条件
        this.getPageCache().remove(ORG);
        this.getPageCache().remove(TASKCOMPLETESTATUS);
        this.getPageCache().remove(ISCOMPLETEFULLAPPLY);
        this.getPageCache().remove(ISPAYOFF);

        // The iterator's remove() is used because removing from qFilters directly inside the loop
        // would throw ConcurrentModificationException on standard list types.
        List<QFilter> qFilters = e.getQFilters();
        Iterator<QFilter> iterator = qFilters.iterator();

        while (iterator.hasNext()) {
            QFilter filter = iterator.next();
            String property = filter.getProperty();
            Object value = filter.getValue();

            if (StringUtils.equals(property, TASKCOMPLETESTATUS)) {
                // The value is cast to String, so these filters are expected to carry string
                // values such as "true" or "incomplete"; a non-string value would throw
                // ClassCastException here.
                String taskCompleteStatus = value != null ? (String) value : null;
                this.getPageCache().put(TASKCOMPLETESTATUS, taskCompleteStatus);
                iterator.remove();
            } else if (StringUtils.equals(property, ISCOMPLETEFULLAPPLY)) {
                String isComPleterFullApply = value != null ? (String) value : null;
                this.getPageCache().put(ISCOMPLETEFULLAPPLY, isComPleterFullApply);
                iterator.remove();
            } else if (StringUtils.equals(property, ISPAYOFF)) {
                String isPayOff = value != null ? (String) value : null;
                this.getPageCache().put(ISPAYOFF, isPayOff);
                iterator.remove();

            } else if (StringUtils.equals(property, ORG_FIELD_NAME)) {
                // Normalises the organisation filter value into a list of longs. A List is copied
                // as is, an Integer 5 becomes [5L], and a Long is added directly. Any other type
                // leaves the list empty, so "[]" is cached.
                List<Long> orgIds = new ArrayList<>(16);

                if (value instanceof List) {
                    orgIds.addAll((List<Long>) value);
                } else if (value instanceof Integer) {
                    orgIds.add(((Integer) value).longValue());
                } else if (value instanceof Long) {
                    orgIds.add((Long) value);
                }
                // Stored as a JSON string because the page cache holds strings only.
                this.getPageCache().put(ORG, SerializationUtils.toJsonString(orgIds));
                iterator.remove();
            }
        }
    }

    /**
     * Adds the rules that the removed custom filters stand for, on top of the parent's filters. It
     * reads the values cached by removeCustomControlFilter, so it depends on that method having
     * run for the same filter event.
     */
    @Override
    protected List<QFilter> setCustomFilter(List<QFilter> qFilters) {
        qFilters = super.setCustomFilter(qFilters);

        // Widens every planpaytime condition with an OR on null. Items with no planned pay date
        // therefore still appear when the user filters by a date range.
        qFilters.stream().filter(e -> e.getProperty().equals("planpaytime"))
                .forEach(e -> e.or(new QFilter("planpaytime", "is null", null)));

        // 过滤支出合同
        qFilters.add(new QFilter("contract.paydirection", "=", PayDirectionEnum.OUT.getValue()));

        // 是否付款完成
        String isPayOff = this.getPageCache().get(ISPAYOFF);
        // Cached value "true" keeps items with nothing left unpaid (unpaidamt <= 0). Any other
        // non-empty value, such as "false", keeps items that still owe money. An empty or missing
        // value adds no condition.
        if (StringUtils.isNotEmpty(isPayOff)) {
            if (Boolean.parseBoolean(isPayOff)) {
                qFilters.add(new QFilter("unpaidamt", "<=", BigDecimal.ZERO));
            } else {
                qFilters.add(new QFilter("unpaidamt", ">", BigDecimal.ZERO));
            }
        }

        // 是否任务完成
        String taskCompleteStatus = this.getPageCache().get(TASKCOMPLETESTATUS);
        // Any value other than "incomplete" excludes incomplete items; "incomplete" excludes
        // complete ones. For example, "complete" yields taskcompletestatus != "incomplete". Using
        // != instead of = also keeps rows whose status is some third value or unset.
        if (StringUtils.isNotEmpty(taskCompleteStatus)) {
            if (!StringUtils.equals("incomplete", taskCompleteStatus)) {
                qFilters.add(new QFilter("taskcompletestatus", "!=", "incomplete"));
            } else {
                qFilters.add(new QFilter("taskcompletestatus", "!=", "complete"));
            }
        }
        return qFilters;
    }

    /**
     * Row-level check that runs after the query. The parent's verdict wins when it already rejects
     * the row. Only then is the apply-complete filter tested, because it depends on a difference
     * between two fields that the query filters do not express.
     */
    @Override
    protected boolean isCheckFitFilterCondition(DynamicObject queryResult, Map<String, Map<Object, String>> taskCompileMap) {
        boolean checkFitFilterCondition = super.isCheckFitFilterCondition(queryResult, taskCompileMap);
        // 如果已经不符合过滤条件，则后续条件判断不执行
        if (!checkFitFilterCondition) {
            return false;
        }

        String isCompleteFullApply = this.getPageCache().get(ISCOMPLETEFULLAPPLY);

        if (StringUtils.isNotEmpty(isCompleteFullApply)) {

            // Applicable amount = payamount - appliedcomamt, the same formula
            // fillContractPayItemEntry uses for appliableamt. For example, 100 - 60 = 40: the row
            // passes "not complete" and fails "complete"; 100 - 100 = 0 does the reverse.
            BigDecimal applyAbleAmt = NumberHelper.subtract(queryResult.get("payamount"), queryResult.get("appliedcomamt"));

            // 是否申请完成
            if (Boolean.parseBoolean(isCompleteFullApply)) {
                if (NumberHelper.compareValue(applyAbleAmt, BigDecimal.ZERO) > 0) {
                    return false;
                }
            } else {
                if (NumberHelper.compareValue(applyAbleAmt, BigDecimal.ZERO) <= 0) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Copies one queried payment item into a display row. It also derives the applicable and
     * unpaid amounts, converts the amounts to base currency, and fills the task status and
     * progress for rows tied to a task. projectMap must be keyed by the contract project's primary
     * key, and taskCompileMap by node-setting source value.
     */
    @Override
    protected void fillContractPayItemEntry(DynamicObject tempContractPayItem, Map<Long, DynamicObject> projectMap,
                                            Map<String, Map<Object, String>> taskCompileMap, DynamicObject queryResult) {

        Long contractPayItemId = queryResult.getLong("id");
        tempContractPayItem.set("id", contractPayItemId);
        DynamicObject contract = queryResult.getDynamicObject("contract");
        tempContractPayItem.set("contract", contract);

        DynamicObject project = contract.getDynamicObject("project");
        if (project != null) {
            // The display row gets the project object from projectMap rather than the contract's
            // own project reference; a project missing from the map leaves the field null.
            DynamicObject projectApproval = projectMap.get((Long) project.getPkValue());
            tempContractPayItem.set("project", projectApproval);
        }

        tempContractPayItem.set("paytype", queryResult.get("paytype"));
        tempContractPayItem.set("supplier", queryResult.get("supplier"));
        DynamicObject tempCurrency = queryResult.getDynamicObject("currency");
        tempContractPayItem.set("currency", tempCurrency);
        // 以下为原币合计字段显示
        tempContractPayItem.set("payamount", queryResult.get("payamount"));
        tempContractPayItem.set("appliedamt", queryResult.get("appliedamt"));
        tempContractPayItem.set("appliedcomamt", queryResult.get("appliedcomamt"));

        BigDecimal applyAbleAmt = NumberHelper.subtract(queryResult.get("payamount"), queryResult.get("appliedcomamt"));

        tempContractPayItem.set("appliableamt", applyAbleAmt);
        tempContractPayItem.set("reimbursedamt", queryResult.get("reimbursedamt"));
        tempContractPayItem.set("reimbursedcomamt", queryResult.get("reimbursedcomamt"));
        tempContractPayItem.set("reimbursableamt", queryResult.get("reimbursableamt"));
        tempContractPayItem.set("paidamt", queryResult.get("paidamt"));
        tempContractPayItem.set("paidcomamt", queryResult.get("paidcomamt"));
        tempContractPayItem.set("unpaidamt", queryResult.get("unpaidamt"));

        tempContractPayItem.set("planpaytime", queryResult.get("planpaytime"));
        tempContractPayItem.set("payway", queryResult.get("payway"));
        tempContractPayItem.set("paypercent", queryResult.get("paypercent"));
        tempContractPayItem.set("ctrlstrategy", queryResult.get("ctrlstrategy"));
        tempContractPayItem.set("name", queryResult.getString("name"));
        tempContractPayItem.set("payfeq", queryResult.get("payfeq"));
        String nodeSettingSource = queryResult.getString("nodesettingsource");
        tempContractPayItem.set("nodesettingsource", nodeSettingSource);

        DynamicObject nodeSetting = queryResult.getDynamicObject("nodesetting");
        tempContractPayItem.set("nodesetting", nodeSetting);
        tempContractPayItem.set("remarks", queryResult.get("remarks"));
        tempContractPayItem.set("paidamount", queryResult.get("paidamount"));
        // Unpaid amount treats a missing pay or paid amount as zero. For example, payamount 100
        // with paidamount null gives unpayamount 100.
        BigDecimal payAmount = queryResult.getBigDecimal("payamount") != null ? queryResult.getBigDecimal("payamount") : BigDecimal.ZERO;
        BigDecimal paidAmount = queryResult.getBigDecimal("paidamount") != null ? queryResult.getBigDecimal("paidamount") : BigDecimal.ZERO;
        tempContractPayItem.set("unpayamount", payAmount.subtract(paidAmount));

        // 以下本币、汇率相关字段计算处理
        BigDecimal exChangeRate = BigDecimal.ONE;
        tempContractPayItem.set("stdcurrency", tempCurrency);

        // 多币种业务，本币与原币存在汇率计算
        if (contract.getBoolean("ismulticurrency")) {
            BigDecimal contractExChangeRate = contract.getBigDecimal("exchangerate");
            if (contractExChangeRate != null && contractExChangeRate.compareTo(BigDecimal.ZERO) != 0) {
                exChangeRate = contractExChangeRate;
            }
            tempContractPayItem.set("stdcurrency", contract.getDynamicObject("stdcurrency"));
        }

        tempContractPayItem.set("stdpayamount", NumberHelper.multiply(exChangeRate, queryResult.get("payamount")));
        tempContractPayItem.set("stdappliedamt", NumberHelper.multiply(exChangeRate, queryResult.get("appliedamt")));
        tempContractPayItem.set("stdappliedcomamt", NumberHelper.multiply(exChangeRate, queryResult.get("appliedcomamt")));
        // The base applicable amount is the rate times the difference already computed above, not
        // a difference of two converted values.
        tempContractPayItem.set("stdappliableamt", NumberHelper.multiply(exChangeRate, applyAbleAmt));
        tempContractPayItem.set("stdreimbursedamt", NumberHelper.multiply(exChangeRate, queryResult.get("reimbursedamt")));
        tempContractPayItem.set("stdreimbursedcomamt", NumberHelper.multiply(exChangeRate, queryResult.get("reimbursedcomamt")));
        tempContractPayItem.set("stdreimbursableamt", NumberHelper.multiply(exChangeRate, queryResult.get("reimbursableamt")));
        tempContractPayItem.set("stdpaidamt", NumberHelper.multiply(exChangeRate, queryResult.get("paidamt")));
        tempContractPayItem.set("stdpaidcomamt", NumberHelper.multiply(exChangeRate, queryResult.get("paidcomamt")));
        tempContractPayItem.set("stdunpaidamt", NumberHelper.multiply(exChangeRate, queryResult.get("unpaidamt")));

        // Only nodes whose source is a PMBS task are looked up; other node sources leave
        // taskcompletestatus and taskpercent unset.
        Map<Object, String> taskMessageMap = taskCompileMap.get(NodeSettingSourceEnum.PMBS_TASK.getValue());

        if (taskMessageMap != null && nodeSetting != null && StringUtils.equals(nodeSettingSource, NodeSettingSourceEnum.PMBS_TASK.getValue())) {
            // 填充任务完成状态及最新任务进度
            String taskStatus = taskMessageMap.get(nodeSetting.getPkValue());

            // An empty status from the map leaves the field untouched instead of writing an empty
            // value.
            if (StringUtils.isNotEmpty(taskStatus)) {
                tempContractPayItem.set("taskcompletestatus", taskStatus);
            }

            // Reloads the node as a full pmpt_task to reach its sourcetask. It then fetches the
            // task marked latest for that source and copies its percent. This costs two database
            // loads per task-linked row. A missing task or sourcetask throws NullPointerException.
            nodeSetting = BusinessDataServiceHelper.loadSingle(nodeSetting.getPkValue(),
                    "pmpt_task");

            QFilter sourceFilter = new QFilter("sourcetask", "=", nodeSetting.getDynamicObject("sourcetask").getPkValue());
            QFilter isLatestFilter = new QFilter("islatest", "=", DefaultEnum.YES.getValue());

            DynamicObject task = BusinessDataServiceHelper.loadSingle("pmpt_task",
                    "percent", new QFilter[] {sourceFilter, isLatestFilter});

            tempContractPayItem.set("taskpercent", task.getBigDecimal("percent"));
        }
    }

    /**
     * Names the date field the parent uses for time-based handling; it matches the field that
     * setCustomFilter widens with the null case.
     */
    @Override
    protected String getTimePropertyName() {
        return "planpaytime";
    }

    /**
     * Intercepts the two launch operations. The selected items are first written back as the
     * list's selected rows. Then each selected item with a contract is checked. Items without a
     * contract are left out of the checks and the messages.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        DynamicObject[] selectContractPayItem = getSelectContractPayItem();
        setBillListSelectRows(selectContractPayItem);

        if (LAUNCHPAYAPPLYSIGLECON.equals(operateKey) || LAUNCHPAYAPPLY.equals(operateKey)) {
            // With nothing selected, an error notification is shown and the method returns before
            // any check or push.
            if (selectContractPayItem == null || selectContractPayItem.length == 0) {
                this.getView().showErrorNotification(
                        ResManager.loadKDStringExt("请选择要执行的数据。", "ContractPayItemBookPlugin_0",
                                "pmgt-pmbs-formplugin", new Object[0]));
                args.setCancel(false);
                return;
            }

            // Both maps are keyed by item id. One holds that item's message builders per control
            // strategy, the other the item itself, so the message loop can print the item name.
            Map<Long, Map<String, StringBuilder>> selectRowCheckMessages = new HashMap<>(selectContractPayItem.length);
            Map<Long, DynamicObject> contractPayItemIdMap = new HashMap<>(selectContractPayItem.length);
            // Global flags that decide the outcome. Any strong hit blocks the request. Weak hits
            // alone ask the user to confirm. No hits push straight away.
            boolean hasStrongMessage = false;
            boolean hasWeakMessage = false;

            Date currentDate = DateUtil.getCurrentDate();

            // Task completion data for all selected items, fetched once before the loop.
            // getTaskStatus reads it for each item.
            Map<String, Map<Object, String>> taskCompileMap = ContractPayItemHelper
                    .getSrcObjCompleteMap(selectContractPayItem);

            final String WEAK = CtrlStrategyEnum.WEAK.getValue();
            final String STRONG = CtrlStrategyEnum.STRONG.getValue();

            // Distinct ids of the contracts behind the selection; items without a contract are
            // skipped.
            Set<Long> contractIds = Arrays.stream(selectContractPayItem)
                    .filter(e -> e.getDynamicObject("contract") != null)
                    .map(e -> e.getDynamicObject("contract").getLong("id")).collect(Collectors.toSet());

            // 查询是否有已提交的合同支出单据在引用这些合同
            checkContractInPayReqOnSumbit(contractIds);

            for (int i = 0; i < selectContractPayItem.length; i++) {
                DynamicObject tempContractPayItem = selectContractPayItem[i];
                Long tempContractPayItemId = tempContractPayItem.getLong("id");

                DynamicObject contract = tempContractPayItem.getDynamicObject("contract");

                // 没有合同的清单直接排除
                if (contract != null) {
                    contractPayItemIdMap.put(tempContractPayItemId, tempContractPayItem);
                    HashMap<String, StringBuilder> tipMessageMap = new HashMap<>(8);
                    selectRowCheckMessages.put(tempContractPayItemId, tipMessageMap);

                    // 控制清单任务完成状态
                    boolean taskStatus = getTaskStatus(taskCompileMap, tempContractPayItem);

                    // Each item gets both a strong and a weak builder. This lets the later loop
                    // look up either key without null checks, and an empty builder means the item
                    // has nothing to report for that strategy.
                    boolean hasStrongControl = false;
                    StringBuilder strongInfo = tipMessageMap.getOrDefault(STRONG, new StringBuilder());
                    tipMessageMap.put(STRONG, strongInfo);

                    boolean hasWeakControl = false;
                    StringBuilder weakInfo = tipMessageMap.getOrDefault(WEAK, new StringBuilder());
                    tipMessageMap.put(WEAK, weakInfo);

                    // An unfinished task is checked against the item's own control strategy.
                    // "strong" adds a blocking message and "weak" adds a confirm message. Any
                    // other value, or none, lets the task check pass silently.
                    if (!taskStatus) {
                        String ctrlStrategy = tempContractPayItem.getString("ctrlstrategy");
                        if (StringUtils.equals(ctrlStrategy, "strong")) {
                            strongInfo.append(ResManager.loadKDString("对应的任务还未完成，无法发起付款申请。",
                                    "ContractPayItemBookPlugin_1", "pmgt-pmbs-formplugin", new Object[0]));

                            hasStrongControl = true;

                        } else {
                            if (StringUtils.equals(ctrlStrategy, "weak")) {
                                weakInfo.append(ResManager.loadKDString("对应的任务还未完成，是否发起付款申请？",
                                        "ContractPayItemBookPlugin_2", "pmgt-pmbs-formplugin", new Object[0]));

                                hasWeakControl = true;
                            }
                        }
                    }

                    // 控制清单计划提付款日期
                    Date planPayTime = tempContractPayItem.getDate("planpaytime");
                    // Only rows not already blocked get the not-yet-due warning. The date check
                    // adds a weak message when comparing today with the planned pay date by day
                    // gives a negative result. A null date skips this check.
                    if (planPayTime != null) {
                        if (!hasStrongControl && DateUtil.compareByDay(currentDate, planPayTime) < 0) {
                            weakInfo.append(ResManager.loadKDString("付款条目还未到期，是否发起付款申请？",
                                    "ContractPayItemBookPlugin_3", "pmgt-pmbs-formplugin", new Object[0]));

                            hasWeakControl = true;
                        }
                    }
                    // A strong hit on a row marks it blocked; the row's weak messages then do not
                    // set the weak flag. A weak hit sets it only when no strong one was found for
                    // that row.
                    if (hasStrongControl) {
                        hasStrongMessage = true;
                    } else if (hasWeakControl) {
                        hasWeakMessage = true;
                    }
                }
            }
            // controlKey picks which builder is printed for every row. When any row is blocked,
            // only strong messages appear, and rows with only weak warnings are left out of the
            // text.
            String controlKey;
            StringBuilder stringBuilder = new StringBuilder();
            if (hasStrongMessage) {
                controlKey = STRONG;
            } else if (hasWeakMessage) {
                controlKey = WEAK;
            } else {
                // No hits at all: the matching push operation is invoked at once, with no dialog.
                args.setCancel(false);
                if (LAUNCHPAYAPPLYSIGLECON.equals(operateKey)) {
                    this.getView().invokeOperation(PUSHPAYAPPLYSINGLECON);
                } else if (LAUNCHPAYAPPLY.equals(operateKey)) {
                    this.getView().invokeOperation(PUSHPAYAPPLYMULCON);
                }
                return;
            }
            // Builds one line per item with a non-empty message for the chosen strategy, as
            // "name:message" followed by CRLF. HashMap iteration means the lines are not in
            // selection order.
            for (Map.Entry<Long, Map<String, StringBuilder>> rowCheckMessageEntry : selectRowCheckMessages
                    .entrySet()) {
                Long key = rowCheckMessageEntry.getKey();
                Map<String, StringBuilder> messageEntryValue = rowCheckMessageEntry.getValue();
                StringBuilder messageBuilder = messageEntryValue.get(controlKey);
                if (StringUtils.isEmpty(messageBuilder)) {
                    continue;
                }
                DynamicObject contractPayItem = contractPayItemIdMap.get(key);
                String payItemName = contractPayItem.getString("name");
                stringBuilder.append(payItemName);
                stringBuilder.append(':');
                stringBuilder.append(messageBuilder);
                stringBuilder.append("\r\n");
            }

            // Blocked: an information box only, so the push is never invoked. Weak only: a Yes/No
            // confirm whose callback id is the operation key, which confirmCallBack matches to
            // continue the push.
            if (hasStrongMessage) {
                this.getView().showMessage(ResManager.loadKDStringExt(
                        "无法下推。", "ContractPayItemBookPlugin_6",
                        "pmgt-pmbs-formplugin", new Object[0]),
                        stringBuilder.toString(), MessageTypes.Default);
            } else if (hasWeakMessage) {
                this.getView().showConfirm(ResManager.loadKDString(
                        "提示信息", "ContractPayItemBookPlugin_7",
                        "pmgt-pmbs-formplugin", new Object[0]),
                        stringBuilder.toString(),
                        MessageBoxOptions.YesNo,
                        ConfirmTypes.Default,
                        new ConfirmCallBackListener(operateKey, this));
            }
        }
    }

    /**
     * Writes one display row into the export JSON as display text. Item fields come first, then
     * contract fields. A row without a contract returns false after the item fields are written,
     * so the contract, org and later columns stay absent; otherwise it returns true.
     */
    @Override
    protected boolean putContractPayItemToJsonObject(DynamicObject contractPayItemEntry, JSONObject jsonObject) {
        // 支出类型
        String payType = contractPayItemEntry.getString("paytype");
        String payTypeName;
        // Items of the prepayment-collection type are shown under the prepayment label, so both
        // values export as the same type name.
        if (ContractPayTypeEnum.PRECOLLECTMENT.getValue().equals(payType)) {
            payTypeName = ComboItemHelper.getName("pmbs_contractpayitembook", null, null, "paytype",
                    ContractPayTypeEnum.PREPAYMENT.getValue());
        } else {
            payTypeName = ComboItemHelper.getName("pmbs_contractpayitembook", null, null, "paytype",
                    payType);
        }
        jsonObject.put("paytype", payTypeName);

        // 合同支出清单币别
        DynamicObject currency = contractPayItemEntry.getDynamicObject("currency");
        jsonObject.put("currency", currency != null ? currency.getString("name") : "");

        // 金额精度
        int precision = currency == null ? 10 : currency.getInt("amtprecision");

        // 支出金额
        jsonObject.put("payamount", contractPayItemEntry.getBigDecimal("payamount")
                .setScale(precision, RoundingMode.HALF_UP));
        // 已申请（完成）金额
        jsonObject.put("appliedamt", contractPayItemEntry.getBigDecimal("appliedamt")
                .setScale(precision, RoundingMode.HALF_UP));
        // 已申请（含在途）金额
        jsonObject.put("appliedcomamt", contractPayItemEntry.getBigDecimal("appliedcomamt")
                .setScale(precision, RoundingMode.HALF_UP));
        // 可申请金额
        jsonObject.put("appliableamt", contractPayItemEntry.getBigDecimal("appliableamt")
                .setScale(precision, RoundingMode.HALF_UP));
        // 已报销金额
        jsonObject.put("reimbursedamt", contractPayItemEntry.getBigDecimal("reimbursedamt")
                .setScale(precision, RoundingMode.HALF_UP));
        // 已报销金额（含在途）
        jsonObject.put("reimbursedcomamt", contractPayItemEntry.getBigDecimal("reimbursedcomamt")
                .setScale(precision, RoundingMode.HALF_UP));
        // 可报销金额
        jsonObject.put("reimbursableamt", contractPayItemEntry.getBigDecimal("reimbursableamt")
                .setScale(precision, RoundingMode.HALF_UP));
        // 已实付金额
        jsonObject.put("paidamount", contractPayItemEntry.getBigDecimal("paidamount")
                .setScale(precision, RoundingMode.HALF_UP));
        // 未实付金额
        jsonObject.put("unpayamount", contractPayItemEntry.getBigDecimal("unpayamount")
                .setScale(precision, RoundingMode.HALF_UP));

        // 任务完成状态
        String taskCompileStatus = contractPayItemEntry.getString("taskcompletestatus");
        // Status, control strategy and pay frequency are turned into their enum display names; a
        // value with no matching enum becomes an empty string.
        TaskCompleteStateEnum taskComplileEnumByValue = TaskCompleteStateEnum.getEnumByValue(taskCompileStatus);
        jsonObject.put("taskcompletestatus", taskComplileEnumByValue != null ? taskComplileEnumByValue.getName() : "");

        // 计划付款时间
        Date planTime = contractPayItemEntry.getDate("planpaytime");
        jsonObject.put("planpaytime", planTime != null ? DateUtil.formatShortDate(planTime) : "");

        // 付款节点设置
        DynamicObject nodeSetting = contractPayItemEntry.getDynamicObject("nodesetting");
        if (nodeSetting != null) {
            // Node setting text depends on the node's entity type: pmbs_workexecution nodes show
            // their localized workitem, and all other nodes show their name.
            String nodeSettingForm = nodeSetting.getDynamicObjectType().getName();
            if ("pmbs_workexecution".equals(nodeSettingForm)) {
                jsonObject.put("nodesetting", nodeSetting.getLocaleString("workitem"));
            } else {
                jsonObject.put("nodesetting", nodeSetting.getString("name"));
            }
        } else {
            jsonObject.put("nodesetting", "");
        }

        // 控制策略
        String ctrlStrategy = contractPayItemEntry.getString("ctrlstrategy");
        CtrlStrategyEnum ctrlStrategyEnum = CtrlStrategyEnum.getEnumByValue(ctrlStrategy);
        jsonObject.put("ctrlstrategy", ctrlStrategyEnum != null ? ctrlStrategyEnum.getName() : "");

        // 条目名称
        String itemName = contractPayItemEntry.getString("name");
        jsonObject.put("name", itemName != null ? itemName : "");

        // 合同相关
        DynamicObject contract = contractPayItemEntry.getDynamicObject("contract");
        if (contract == null) {
            return false;
        }
        // 支出合同
        jsonObject.put("contract", contract.getString("billname"));
        // 合同状态
        DynamicObject contractstatus = contract.getDynamicObject("contractstatus");
        jsonObject.put("contractstatus", contractstatus != null ? contractstatus.getString("name") : "");
        // 合同类型
        DynamicObject contractType = contract.getDynamicObject("contracttype");
        jsonObject.put("contracttype", contractType != null ? contractType.getString("name") : "");
        // 项目（合同上的项目）
        DynamicObject project = contract.getDynamicObject("project");
        jsonObject.put("contractproject", project != null ? project.getString("name") : "");
        // 项目状态
        DynamicObject pro = contractPayItemEntry.getDynamicObject("project");
        if (pro != null) {
            DynamicObject proStatus = pro.getDynamicObject("prostatus");
            jsonObject.put("projectstatus", proStatus != null ? proStatus.getString("name") : "");
        } else {
            jsonObject.put("projectstatus", "");
        }

        // 业务组织
        DynamicObject org = contract.getDynamicObject("org");
        jsonObject.put("org", org != null ? org.getString("name") : "");

        // 付款频次
        String payFeq = contractPayItemEntry.getString("payfeq");
        ContractPayFeqEnum payFeqEnum = ContractPayFeqEnum.getEnumByValue(payFeq);
        jsonObject.put("payfeq", payFeqEnum != null ? payFeqEnum.getName() : "");

        // 付款方式
        DynamicObject payWay = contractPayItemEntry.getDynamicObject("payway");
        jsonObject.put("payway", payWay != null ? payWay.getString("name") : "");

        // 付款比例
        BigDecimal payPercent = contractPayItemEntry.getBigDecimal("paypercent");
        // Pay percent is always exported with 4 decimals, e.g. 33.33333 becomes 33.3333.
        jsonObject.put("paypercent", payPercent.setScale(4, RoundingMode.HALF_UP));

        // 说明
        String remarks = contractPayItemEntry.getString("remarks");
        jsonObject.put("remarks", remarks != null ? remarks : "");
        return true;
    }


    /**
     * 查询合同已被申请(单笔和多笔)或者付款申请单引用的合同
     */
    protected Map<Long, Map<String, DynamicObject>> checkContractInPayReqOnSumbit(Set<Long> contractIds) {
        if (contractIds == null) {
            return null;
        }
        Map<Long, Map<String, DynamicObject>> result = new HashMap<>(contractIds.size());
        // Only documents whose billstatus equals "B" are loaded.
        QFilter filter = new QFilter("billstatus", "=", "B");
        filter.and(new QFilter("contract.id", "in", contractIds));
        // 已提交的单笔合同支出单据
        DynamicObject[] payReqSingleCons = BusinessDataServiceHelper.load(
                "pmct_applymentpay", String.join(",", "contract",
                        "billno", "billname"),
                new QFilter[]{filter});
        for (DynamicObject payReq : payReqSingleCons) {
            DynamicObject contract = payReq.getDynamicObject("contract");
            long contractId = contract.getLong("id");
            // getOrDefault followed by put stores the inner map for a new contract id; without the
            // put, a freshly created inner map would be lost.
            Map<String, DynamicObject> payReqSingleConMap = result.getOrDefault(contractId, new HashMap<>(4));
            payReqSingleConMap.put("pmct_applymentpay", payReq);
            result.put(contractId, payReqSingleConMap);
        }
        QFilter filter11 = new QFilter("billstatus", "=", "B");
        // Multi-contract documents hold their contracts per entry row, so the filter targets
        // entryentity.entrycontract. One document can fill several contract ids.
        filter11.and(new QFilter("entryentity.entrycontract.id", "in", contractIds));
        // 已提交的多笔合同支出单据
        DynamicObject[] payReqs = BusinessDataServiceHelper.load(
                "pmct_paymentapply", String.join(",", "billno",
                        "billname", "entryentity", "entrycontract"),
                new QFilter[]{filter11});
        for (DynamicObject payReq : payReqs) {
            DynamicObjectCollection entryes = payReq.getDynamicObjectCollection("entryentity");
            // Every entry row is read, including rows for contracts outside contractIds, so the
            // result can hold extra contract ids. A row with no contract would throw
            // NullPointerException.
            for (DynamicObject entry : entryes) {
                DynamicObject contract = entry.getDynamicObject("entrycontract");
                long contractId = contract.getLong("id");
                Map<String, DynamicObject> payReqSingleConMap = result.getOrDefault(contractId, new HashMap<>(4));
                payReqSingleConMap.put("pmct_paymentapply", payReq);
                result.put(contractId, payReqSingleConMap);
            }
        }
        return result;
    }

    /**
     * Adds this plugin as a before-F7-select listener on the filter container filtercontainerap,
     * so selector lookups opened from the filter panel reach this plugin.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        FilterContainer filterContainer = this.getView().getControl("filtercontainerap");
        filterContainer.addBeforeF7SelectListener(this);
    }

    /**
     * Returns the comma-separated property list of the payment item. It includes the cache-only
     * filter fields and the paidamount/unpayamount pair used by fillContractPayItemEntry.
     */
    @Override
    protected String getAllProperty() {
        return "masterid, status, enable, supplier, paytype, payfeq, payway, paypercent, "
                + "payamount, planpaytime, remarks, reimbursedamt, reimbursedcomamt, reimbursableamt, "
                + "paidamt, paidcomamt, unpaidamt, source, payplansource, contract, autogenerated, "
                + "creator, createtime, modifier, modifytime, payplanentryid, performentryid, currency, "
                + "billno, paydirection, nodesettingsource, nodesetting, name, ctrlstrategy, appliedamt, appliedcomamt, appliableamt, "
                + "taskcompletestatus, org, iscompletefullapply, ispayoff,"
                + "paidamount,unpayamount";
    }

    /**
     * Handles the Yes answer to the weak-warning confirm from beforeDoOperation. The callback id
     * carries the original launch key, which selects the push operation. The current selection is
     * written back to the list first so the push acts on the rows the user confirmed. No leaves
     * the operation unrun.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            String key = messageBoxClosedEvent.getCallBackId();
            if (StringUtils.equals(LAUNCHPAYAPPLY, key)) {
                DynamicObject[] selectContractPayItem = getSelectContractPayItem();
                setBillListSelectRows(selectContractPayItem);
                this.getView().invokeOperation(PUSHPAYAPPLYMULCON);
            }
            if (StringUtils.equals(LAUNCHPAYAPPLYSIGLECON, key)) {
                DynamicObject[] selectContractPayItem = getSelectContractPayItem();
                setBillListSelectRows(selectContractPayItem);
                this.getView().invokeOperation(PUSHPAYAPPLYSINGLECON);
            }
        }
    }

    /**
     * After the trackdowndata operation, the selected items are written to the list selection and
     * the trackdown operation is invoked; with nothing selected, an error notification is shown
     * instead.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
        String key = operate.getOperateKey();
        if (StringUtils.equals(TRACKDOWNDATA, key)) {
            DynamicObject[] selectContractPayItem = getSelectContractPayItem();
            if (selectContractPayItem == null || selectContractPayItem.length == 0) {
                this.getView().showErrorNotification(
                        ResManager.loadKDStringExt("请选择要执行的数据。", "ContractPayItemBookPlugin_0",
                                "pmgt-pmbs-formplugin", new Object[0]));
            } else {
                setBillListSelectRows(selectContractPayItem);
                this.getView().invokeOperation(TRACKDOWN);
            }
        }
    }

    @Override
    protected String getContractItemEntryEntityId() {
        return CONTRACTPAYITEMENTITY;
    }

    @Override
    protected String getContractItemEntityId() {
        return "pmbs_contractpayitembook";
    }

    @Override
    protected String getContractItemEntityName() {
        return ResManager.loadKDString("合同付款条目台账", "ContractPayItemBookPlugin_44",
                "pmgt-pmbs-formplugin", new Object[0]);
    }

    /**
     * Export columns. Each of the 26 keys matches a key written by putContractPayItemToJsonObject,
     * and insertion order gives the column order. A new export column needs an entry here and in
     * that method.
     */
    @Override
    protected Map<String, String> getContractItemHeaderMap() {
        // 定义导出标题头输出字段（LinkedHashMap，保持和界面一致的顺序）
        Map<String, String> contractPayItemHeaderMap = new LinkedHashMap<>(32);
        contractPayItemHeaderMap.put("paytype", ResManager.loadKDString("支出类型", "ContractPayItemBookPlugin_17",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("currency", ResManager.loadKDString("币别", "ContractPayItemBookPlugin_18",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("payamount", ResManager.loadKDString("含税金额", "ContractPayItemBookPlugin_19",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("appliedamt", ResManager.loadKDString("已申请金额", "ContractPayItemBookPlugin_20",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("appliedcomamt", ResManager.loadKDString("已申请金额（含在途）", "ContractPayItemBookPlugin_21",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("appliableamt", ResManager.loadKDString("可申请金额", "ContractPayItemBookPlugin_22",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("reimbursedamt", ResManager.loadKDString("已报销金额", "ContractPayItemBookPlugin_23",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("reimbursedcomamt", ResManager.loadKDString("已报销金额（含在途）", "ContractPayItemBookPlugin_24",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("reimbursableamt", ResManager.loadKDString("可报销金额", "ContractPayItemBookPlugin_25",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("paidamount", ResManager.loadKDString("已实付金额", "ContractPayItemBookPlugin_26",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("unpayamount", ResManager.loadKDString("未实付金额", "ContractPayItemBookPlugin_28",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("taskcompletestatus",
                ResManager.loadKDString("任务完成状态", "ContractPayItemBookPlugin_29",
                        "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("planpaytime", ResManager.loadKDString("计划付款日期", "ContractPayItemBookPlugin_30",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("nodesetting", ResManager.loadKDString("付款节点设置", "ContractPayItemBookPlugin_31",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("ctrlstrategy", ResManager.loadKDString("控制策略", "ContractPayItemBookPlugin_32",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("name", ResManager.loadKDString("条目名称", "ContractPayItemBookPlugin_33",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("contract", ResManager.loadKDString("合同", "ContractPayItemBookPlugin_34",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("contractstatus", ResManager.loadKDString("合同状态", "ContractPayItemBookPlugin_35",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("contracttype", ResManager.loadKDString("合同类型", "ContractPayItemBookPlugin_36",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("contractproject", ResManager.loadKDString("项目", "ContractPayItemBookPlugin_37",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("projectstatus", ResManager.loadKDString("项目状态", "ContractPayItemBookPlugin_38",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("org", ResManager.loadKDString("业务组织", "ContractPayItemBookPlugin_39",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("payfeq", ResManager.loadKDString("支付频次", "ContractPayItemBookPlugin_40",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("payway", ResManager.loadKDString("付款方式", "ContractPayItemBookPlugin_41",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("paypercent", ResManager.loadKDString("付款比例（%）", "ContractPayItemBookPlugin_45",
                "pmgt-pmbs-formplugin", new Object[0]));
        contractPayItemHeaderMap.put("remarks", ResManager.loadKDString("说明", "ContractPayItemBookPlugin_43",
                "pmgt-pmbs-formplugin", new Object[0]));

        return contractPayItemHeaderMap;
    }
}
