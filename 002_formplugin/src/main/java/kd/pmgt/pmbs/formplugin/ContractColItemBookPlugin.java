/*
 * Backs the contract collection item book list: it loads collection items of receipt-direction
 * contracts, fills rows with amounts in the item currency and in standard currency, and starts
 * follow-up operations on the selected rows. Custom filter fields (task status, fully applied,
 * collection finished, org) are taken out of the list filter in removeCustomControlFilter and kept
 * in the page cache. setCustomFilter turns two of them back into query filters, and
 * isCheckFitFilterCondition applies the fully-applied one row by row, so both read whatever the
 * last removeCustomControlFilter call stored. Launching an income request checks each selected
 * row's control strategy and plan date, then pushes the request at once, asks for confirmation
 * first (continuing in confirmCallBack), or blocks with a message. Rows are turned into JSON by
 * putContractPayItemToJsonObject, whose keys match the column captions from
 * getContractItemHeaderMap one to one.
 */
package kd.pmgt.pmbs.formplugin;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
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
import kd.bos.orm.query.QFilter;
import kd.pmgt.pmbs.business.helper.ContractPayItemHelper;
import kd.pmgt.pmbs.common.enums.ContractPayFeqEnum;
import kd.pmgt.pmbs.common.enums.ContractPayTypeEnum;
import kd.pmgt.pmbs.common.enums.CtrlStrategyEnum;
import kd.pmgt.pmbs.common.enums.NodeSettingSourceEnum;
import kd.pmgt.pmbs.common.enums.PayDirectionEnum;
import kd.pmgt.pmbs.common.enums.TaskCompleteStateEnum;
import kd.pmgt.pmbs.common.utils.ComboItemHelper;
import kd.pmgt.pmbs.common.utils.DateUtil;
import kd.pmgt.pmbs.common.utils.NumberHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 合同收款条目台账-插件
 */
public class ContractColItemBookPlugin extends AbstractContractItemBookPlugin {
    // 任务完成状态属性
    private static final String TASKCOMPLETESTATUS = "taskcompletestatus";
    // 请款金额是否完全申请属性
    private static final String ISCOMPLETEFULLAPPLY = "iscompletefullapply";
    // 是否收款完成属性
    private static final String ISCOLLECTIONOFF = "iscollectionoff";
    // 业务组织属性
    private static final String ORG = "org";
    // 发起请款操作
    private static final String LAUNCHINCOMEAPPLY = "launchincomeapply";
    // 下推请款单操作
    private static final String PUSHINCOMEAPPLY = "pushincomeapply";
    // 跟踪台账数据
    private static final String TRACKDOWNDATA = "trackdowndata";
    // 执行台账数据跟踪
    private static final String TRACKDOWN = "trackdown";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // The selection is read and re-applied to the list before any branch, so this happens for
        // every operation key and not only for the launch.
        DynamicObject[] selectContractPayItem = getSelectContractPayItem();
        setBillListSelectRows(selectContractPayItem);
        // 校验台账数据控制策略
        if (StringUtils.equals(operateKey, LAUNCHINCOMEAPPLY)) {
            // With nothing selected, a notification is shown and the method returns without
            // invoking the push.
            if (selectContractPayItem == null || selectContractPayItem.length == 0) {
                this.getView().showErrorNotification(ResManager.loadKDStringExt("请选择要执行的数据。",
                        "ContractColItemBookPlugin_1", "pmgt-pmbs-formplugin", new Object[0]));
                args.setCancel(false);
                return;
            }
            // Messages per selected item id, grouped by control strategy value. Items without a
            // contract never get an entry, so they add no message and set no flag.
            Map<Long, Map<String, StringBuilder>> selectRowCheckMessages =
                    new HashMap<>(selectContractPayItem.length);
            // Completion states of the objects the items point at, keyed by node setting source
            // value. getTaskStatus reads it per row, and fillContractPayItemEntry reads the
            // project task part of it.
            Map<String, Map<Object, String>> taskCompileMap = ContractPayItemHelper.getSrcObjCompleteMap(selectContractPayItem);
            // 台账ID与台账对象的映射
            Map<Long, DynamicObject> contractColItemIdMap = new HashMap<>(selectContractPayItem.length);
            // These flags are set when any row hits a strong or a weak check. Strong outranks weak
            // when the code chooses what to show.
            boolean hasStrongMessage = false;
            boolean hasWeakMessage = false;
            String WEAK = CtrlStrategyEnum.WEAK.getValue();
            String STRONG = CtrlStrategyEnum.STRONG.getValue();
            // The current date is taken once, so every row is compared against the same day.
            Date currentDate = DateUtil.getCurrentDate();
            for (int i = 0; i < selectContractPayItem.length; i++) {
                DynamicObject tempContractColItem = selectContractPayItem[i];
                Long tempContractColItemId = tempContractColItem.getLong("id");
                DynamicObject contract = tempContractColItem.getDynamicObject("contract");
                if (contract == null) {
                    continue;
                }
                contractColItemIdMap.put(tempContractColItemId, tempContractColItem);
                // A fresh map is made per row, so the getOrDefault calls below always create new
                // builders. Putting them back lets the message pass find them by strategy key.
                HashMap<String, StringBuilder> tipMessageMap = new HashMap<>(8);
                selectRowCheckMessages.put(tempContractColItemId, tipMessageMap);
                boolean taskStatus = getTaskStatus(taskCompileMap, tempContractColItem);
                // 是否有强控制
                boolean hasStrongControl = false;
                StringBuilder strongInfo = tipMessageMap.getOrDefault(STRONG, new StringBuilder());
                tipMessageMap.put(STRONG, strongInfo);
                // 是否有弱控制
                boolean hasWeakControl = false;
                StringBuilder weakInfo = tipMessageMap.getOrDefault(WEAK, new StringBuilder());
                tipMessageMap.put(WEAK, weakInfo);
                // 任务未完成时按控制策略提示
                if (!taskStatus) {
                    String ctrlStrategy = tempContractColItem.getString("ctrlstrategy");
                    if (StringUtils.equals(ctrlStrategy, CtrlStrategyEnum.STRONG.getValue())) {
                        strongInfo.append(ResManager.loadKDString("对应的任务还未完成，无法发起请款。",
                                "ContractColItemBookPlugin_2", "pmgt-pmbs-formplugin", new Object[0]));
                        hasStrongControl = true;
                    } else if (StringUtils.equals(ctrlStrategy,
                            CtrlStrategyEnum.WEAK.getValue())) {
                        weakInfo.append(ResManager.loadKDString("对应的任务还未完成，是否发起请款？",
                                "ContractColItemBookPlugin_3", "pmgt-pmbs-formplugin", new Object[0]));
                        hasWeakControl = true;
                    }
                }
                // 校验计划收款日期
                Date collectectTime = tempContractColItem.getDate("plancollecttime");
                // The due-date check is skipped for a row already blocked, so a blocked row
                // carries only the strong message. A null plan date never warns.
                if (collectectTime != null && !hasStrongControl) {
                    // 收款日期还未到期的场景
                    if (DateUtil.compareByDay(currentDate, collectectTime) < 0) {
                        weakInfo.append(ResManager.loadKDString("收款条目还未到期，是否发起请款？",
                                "ContractColItemBookPlugin_4", "pmgt-pmbs-formplugin", new Object[0]));
                        hasWeakControl = true;
                    }
                }
                if (hasStrongControl) {
                    hasStrongMessage = true;
                }
                if (hasWeakControl) {
                    hasWeakMessage = true;
                }
            }
            StringBuilder stringBuilder = new StringBuilder();
            String controlKey;
            // Only one level is reported. If any row is blocked, only strong messages are listed
            // and nothing is pushed, even for rows that passed. Weak warnings appear only when no
            // row is blocked.
            if (hasStrongMessage) {
                controlKey = STRONG;
            } else if (hasWeakMessage) {
                controlKey = WEAK;
            } else {
                // No row hit any check, so the push runs at once with no dialog.
                args.setCancel(false);
                // 这表示没有任何的控制，没有弹出控制信息
                this.getView().invokeOperation(PUSHINCOMEAPPLY);
                return;
            }
            // 消息构造
            for (Map.Entry<Long, Map<String, StringBuilder>> rowCheckMessageEntry :
                    selectRowCheckMessages.entrySet()) {
                // Worked case: row A is strong with its task open, and row B is weak with a plan
                // date next week. controlKey is strong and B's strong builder is empty and
                // skipped, so the text is A's name, a colon, the strong message and CRLF.
                Long key = rowCheckMessageEntry.getKey();
                Map<String, StringBuilder> messageEntryValue = rowCheckMessageEntry.getValue();
                StringBuilder messageBuilder = messageEntryValue.get(controlKey);
                // An empty builder means this row has nothing to say at the chosen level.
                if (StringUtils.isEmpty(messageBuilder)) {
                    continue;
                }
                // Each id in selectRowCheckMessages was also put into contractColItemIdMap, so
                // this lookup finds the item.
                DynamicObject contractColItem = contractColItemIdMap.get(key);
                String payItemName = contractColItem.getString("name");
                stringBuilder.append(payItemName);
                stringBuilder.append(':');
                stringBuilder.append(messageBuilder);
                stringBuilder.append("\r\n");
            }
            if (hasStrongMessage) {
                // Blocked case: an informational message box only, and no push is started.
                this.getView().showMessage(ResManager.loadKDStringExt("无法下推",
                        "ContractColItemBookPlugin_5", "pmgt-pmbs-formplugin", new Object[0]),
                        stringBuilder.toString(),
                        MessageTypes.Default);
            } else {
                if (hasWeakMessage) {
                    // The callback id is the operation key. confirmCallBack matches it and resumes
                    // the push when the user answers Yes.
                    this.getView().showConfirm(
                            ResManager.loadKDString("提示信息",
                                    "ContractColItemBookPlugin_6",
                                    "pmgt-pmbs-formplugin", new Object[0]),
                            stringBuilder.toString(),
                            MessageBoxOptions.YesNo, ConfirmTypes.Default,
                            new ConfirmCallBackListener(operateKey, this));
                }
            }
        }
    }

    @Override
    protected String getAllProperty() {
        // A comma-separated property list is returned to the base class. It covers the amount,
        // collection, strategy and node fields the overrides here read, plus audit fields.
        return "masterid, status, billno, enable, customer, collecttype, collectfeq, collectway,"
                + " collectpercent, currency, collectamount, plancollecttime, remarks, collectedamt, "
                + "collectedcomamt, uncollectedamt, contract, sourcebilltype, autogenerated, "
                + "creator, createtime, modifier, modifytime, sourcebill, paydirection, name, "
                + "ctrlstrategy, nodesettingsource, nodesetting, "
                + "appliedamt, appliedcomamt, appliableamt, iscompletefullapply, iscollectionoff, "
                + "taskcompletestatus, org,paidamount,unpayamount";
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only a Yes answer to the launch confirmation goes on. No, or any other callback id, does
        // nothing here.
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            String key = messageBoxClosedEvent.getCallBackId();
            if (StringUtils.equals(LAUNCHINCOMEAPPLY, key)) {
                // The selection is read and re-applied before pushing, as in beforeDoOperation, so
                // the push uses the rows selected when the user confirms.
                DynamicObject[] selectContractPayItem = getSelectContractPayItem();
                setBillListSelectRows(selectContractPayItem);
                this.getView().invokeOperation(PUSHINCOMEAPPLY);
            }
        }
    }

    /**
     * Writes one book row as display JSON: combo and enum codes become names, references become
     * their names, and missing ones become empty strings. Returns false when the row has no
     * contract, but by then the item-level fields are already in jsonObject.
     */
    @Override
    protected boolean putContractPayItemToJsonObject(DynamicObject contractColItemEntry,
                                                     JSONObject jsonObject) {
        String payTypeName;
        String collectType = contractColItemEntry.getString("collecttype");
        // A prepayment value is shown with the pre-collection combo name of this book form. Other
        // types use their own combo name.
        if (ContractPayTypeEnum.PREPAYMENT.getValue().equals(collectType)) {
            payTypeName =
                    ComboItemHelper.getName("pmbs_contractcolitembook", null, null,
                    "collecttype",ContractPayTypeEnum.PRECOLLECTMENT.getValue());
        } else {
            payTypeName =
                    ComboItemHelper.getName("pmbs_contractcolitembook", null, null,
                    "collecttype",collectType);
        }
        jsonObject.put("collecttype", payTypeName);
        DynamicObject currency = contractColItemEntry.getDynamicObject("currency");
        jsonObject.put("currency", currency != null ? currency.getString("name") : "");
        // Amounts are rounded half-up to the currency's amount precision, or to 10 places when the
        // item has no currency. For example, precision 2 turns 1234.565 into 1234.57.
        int precision = currency == null ? 10 : currency.getInt("amtprecision");
        jsonObject.put("collectamount",
                contractColItemEntry.getBigDecimal("collectamount").setScale(precision,
                        RoundingMode.HALF_UP));
        jsonObject.put("appliedamt",
                contractColItemEntry.getBigDecimal("appliedamt").setScale(precision,
                        RoundingMode.HALF_UP));
        jsonObject.put("appliedcomamt",
                contractColItemEntry.getBigDecimal("appliedcomamt").setScale(precision,
                        RoundingMode.HALF_UP));
        jsonObject.put("appliableamt",
                contractColItemEntry.getBigDecimal("appliableamt").setScale(precision,
                        RoundingMode.HALF_UP));
        jsonObject.put("paidamount",
                contractColItemEntry.getBigDecimal("paidamount").setScale(precision,
                        RoundingMode.HALF_UP));
        jsonObject.put("unpayamount",
                contractColItemEntry.getBigDecimal("unpayamount").setScale(precision,
                        RoundingMode.HALF_UP));
        // An unknown or empty status code gives an empty string instead of a name. The strategy
        // and frequency enums below work the same way.
        String taskCompileStatus = contractColItemEntry.getString("taskcompletestatus");
        TaskCompleteStateEnum taskComplileEnumByValue =
                TaskCompleteStateEnum.getEnumByValue(taskCompileStatus);
        jsonObject.put("taskcompletestatus",
                taskComplileEnumByValue != null ? taskComplileEnumByValue.getName() : "");
        Date planTime = contractColItemEntry.getDate("plancollecttime");
        // The plan date is written as a short date string, or as an empty string when it is not
        // set.
        jsonObject.put("plancollecttime", planTime != null ? DateUtil.formatShortDate(planTime) : "");
        DynamicObject nodeSetting = contractColItemEntry.getDynamicObject("nodesetting");
        jsonObject.put("nodesetting", nodeSetting != null ? nodeSetting.getString("name") : "");
        String ctrlStrategy = contractColItemEntry.getString("ctrlstrategy");
        CtrlStrategyEnum ctrlStrategyEnum = CtrlStrategyEnum.getEnumByValue(ctrlStrategy);
        jsonObject.put("ctrlstrategy", ctrlStrategyEnum != null ? ctrlStrategyEnum.getName() : "");
        String itemName = contractColItemEntry.getString("name");
        jsonObject.put("name", itemName != null ? itemName : "");
        DynamicObject contract = contractColItemEntry.getDynamicObject("contract");
        // Without a contract the row cannot be shown, and the contract, project status, org and
        // later fields are not written.
        if (contract == null) {
            return false;
        }
        // The contract's status, type, project and org are read from the contract object, not from
        // the item.
        jsonObject.put("contract", contract.getString("billname"));
        DynamicObject contractStatus = contract.getDynamicObject("contractstatus");
        jsonObject.put("contractstatus", contractStatus != null ? contractStatus.getString("name") :
                "");
        DynamicObject contractType = contract.getDynamicObject("contracttype");
        jsonObject.put("contracttype", contractType != null ? contractType.getString("name") : "");
        DynamicObject project = contract.getDynamicObject("project");
        jsonObject.put("contractproject", project != null ? project.getString("name") : "");
        // Project status comes from the item's own project, which fillContractPayItemEntry sets
        // from projectMap. The project name above comes from the contract.
        DynamicObject pro = contractColItemEntry.getDynamicObject("project");
        if (pro != null) {
            DynamicObject proStatus = pro.getDynamicObject("prostatus");
            jsonObject.put("projectstatus", proStatus != null ? proStatus.getString("name") : "");
        } else {
            jsonObject.put("projectstatus", "");
        }
        DynamicObject org = contract.getDynamicObject("org");
        jsonObject.put("org", org != null ? org.getString("name") : "");
        String payFeq = contractColItemEntry.getString("collectfeq");
        ContractPayFeqEnum payFeqEnum = ContractPayFeqEnum.getEnumByValue(payFeq);
        jsonObject.put("collectfeq", payFeqEnum != null ? payFeqEnum.getName() : "");
        DynamicObject payWay = contractColItemEntry.getDynamicObject("collectway");
        jsonObject.put("collectway", payWay != null ? payWay.getString("name") : "");
        BigDecimal payPercent = contractColItemEntry.getBigDecimal("collectpercent");
        // Percentages keep four decimals whatever the currency, so 33.333333 becomes 33.3333.
        jsonObject.put("collectpercent", payPercent.setScale(4, RoundingMode.HALF_UP));
        String remarks = contractColItemEntry.getString("remarks");
        jsonObject.put("remarks", remarks != null ? remarks : "");
        return true;
    }

    /**
     * After trackdowndata, it checks that rows are selected, re-applies them to the list and
     * invokes trackdown, so tracing runs on the chosen book rows. With no selection only a
     * notification appears.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
        String key = operate.getOperateKey();
        if (StringUtils.equals(TRACKDOWNDATA, key)) {
            DynamicObject[] selectContractPayItem = getSelectContractPayItem();
            if (selectContractPayItem == null || selectContractPayItem.length == 0) {
                this.getView().showErrorNotification(ResManager.loadKDStringExt("请选择要执行的数据。",
                        "ContractColItemBookPlugin_1", "pmgt-pmbs-formplugin", new Object[0]));
                return;
            }
            setBillListSelectRows(selectContractPayItem);
            this.getView().invokeOperation(TRACKDOWN);
        }
    }

    /**
     * Takes this book's custom filter fields out of the list filter and keeps their values in the
     * page cache. The four cache keys are cleared first, so a field the user no longer filters on
     * stops applying, and a field missing from this filter stays missing from the cache.
     */
    @Override
    protected void removeCustomControlFilter(SetFilterEvent e) {
        // 移除缓存
        this.getPageCache().remove(ORG);
        this.getPageCache().remove(TASKCOMPLETESTATUS);
        this.getPageCache().remove(ISCOMPLETEFULLAPPLY);
        this.getPageCache().remove(ISCOLLECTIONOFF);
        List<QFilter> qFilters = e.getQFilters();
        // Matching filters are removed through the iterator, which is what allows removal while
        // looping. Once removed, these fields are no longer in e's filter list.
        Iterator<QFilter> iterator = qFilters.iterator();
        while (iterator.hasNext()) {
            QFilter filter = iterator.next();
            String property = filter.getProperty();
            Object value = filter.getValue();
            if (StringUtils.equals(property, TASKCOMPLETESTATUS)) {
                // The value is cached as text, and a null value stores null. setCustomFilter and
                // isCheckFitFilterCondition only act on non-empty values.
                String taskCompleteStatus = value != null ? (String) value : null;
                this.getPageCache().put(TASKCOMPLETESTATUS, taskCompleteStatus);
                iterator.remove();
                continue;
            }
            if (StringUtils.equals(property, ISCOMPLETEFULLAPPLY)) {
                String isComPleterFullApply = value != null ? (String) value : null;
                this.getPageCache().put(ISCOMPLETEFULLAPPLY, isComPleterFullApply);
                iterator.remove();
                continue;
            }
            if (StringUtils.equals(property, ISCOLLECTIONOFF)) {
                String isPayOff = value != null ? (String) value : null;
                this.getPageCache().put(ISCOLLECTIONOFF, isPayOff);
                iterator.remove();
                continue;
            }
            // Org filter values arrive as a List, an Integer or a Long. All are turned into a list
            // of Long and stored as JSON, so Integer 5 becomes [5]. Any other value type stores an
            // empty list.
            if (StringUtils.equals(property, ORG + ".id")) {
                List<Long> orgIds = new ArrayList<>(16);
                if (value instanceof List) {
                    orgIds.addAll((List<Long>) value);
                } else if (value instanceof Integer) {
                    orgIds.add(((Integer) value).longValue());
                } else if (value instanceof Long) {
                    orgIds.add((Long) value);
                }
                this.getPageCache().put(ORG, SerializationUtils.toJsonString(orgIds));
                iterator.remove();
            }
        }
    }

    /**
     * Copies one query row into a book object and derives the standard-currency and open amounts.
     * For a multi-currency contract with a non-zero rate, each amount is multiplied by that rate
     * and the standard currency comes from the contract. Otherwise the rate stays 1 and the item
     * currency is also the standard currency. For example, rate 6.5 and collectamount 100 give
     * stdcollectamount 650.
     */
    @Override
    protected void fillContractPayItemEntry(DynamicObject tempContractPayItem,
                                               Map<Long, DynamicObject> projectMap,
                                               Map<String, Map<Object, String>> taskCompileMap,
                                               DynamicObject queryResult) {
        Long contractPayItemId = queryResult.getLong("id");
        tempContractPayItem.set("id", contractPayItemId);
        // 根据业务逻辑进行处理填充对应的数据了
        DynamicObject contract = queryResult.getDynamicObject("contract");
        // 合同仅仅需要匹配合同对象
        tempContractPayItem.set("contract", contract);
        tempContractPayItem.set("collecttype", queryResult.get("collecttype"));
        // 币别直接从台账中获得即可
        DynamicObject tempCurrency = queryResult.getDynamicObject("currency");
        tempContractPayItem.set("currency", tempCurrency);
        BigDecimal exChangeRate = BigDecimal.ONE;
        tempContractPayItem.set("stdcurrency", tempCurrency);
        // A multi-currency contract with a null or zero rate still supplies its standard currency,
        // but amounts keep rate 1.
        if (contract.getBoolean("ismulticurrency")) {
            BigDecimal contractExChangeRate = contract.getBigDecimal("exchangerate");
            if (contractExChangeRate != null
                    && contractExChangeRate.compareTo(BigDecimal.ZERO) != 0) {
                exChangeRate = contractExChangeRate;
            }
            tempContractPayItem.set("stdcurrency", contract.getDynamicObject("stdcurrency"));
        }
        tempContractPayItem.set("collectamount", queryResult.get("collectamount"));
        tempContractPayItem.set("stdcollectamount",
                NumberHelper.multiply(exChangeRate, queryResult.get("collectamount")));
        tempContractPayItem.set("appliedamt", queryResult.get("appliedamt"));
        tempContractPayItem.set("stdappliedamt",
                NumberHelper.multiply(exChangeRate, queryResult.get("appliedamt")));
        tempContractPayItem.set("appliedcomamt", queryResult.get("appliedcomamt"));
        tempContractPayItem.set("stdappliedcomamt",
                NumberHelper.multiply(exChangeRate, queryResult.get("appliedcomamt")));
        // 含税金额减去请款完成的金额
        BigDecimal applyAbleAmt =
                NumberHelper.subtract(queryResult.get("collectamount"),
                        queryResult.get("appliedcomamt"));
        // For example, a collect amount of 1000 and an applied amount of 300 (in-transit included)
        // give 700. isCheckFitFilterCondition uses the same difference for the fully-applied
        // filter.
        tempContractPayItem.set("appliableamt", applyAbleAmt);
        tempContractPayItem.set("stdappliableamt",
                NumberHelper.multiply(exChangeRate, applyAbleAmt));
        tempContractPayItem.set("collectedamt", queryResult.get("collectedamt"));
        tempContractPayItem.set("stdcollectedamt",
                NumberHelper.multiply(exChangeRate, queryResult.get("collectedamt")));
        tempContractPayItem.set("collectedcomamt", queryResult.get("collectedcomamt"));
        tempContractPayItem.set("stdcollectedcomamt",
                NumberHelper.multiply(exChangeRate, queryResult.get("collectedcomamt")));
        tempContractPayItem.set("uncollectedamt", queryResult.get("uncollectedamt"));
        tempContractPayItem.set("stduncollectedamt",
                NumberHelper.multiply(exChangeRate, queryResult.get("uncollectedamt")));
        String nodeSettingSource = queryResult.getString("nodesettingsource");
        DynamicObject nodeSetting = queryResult.getDynamicObject("nodesetting");
        tempContractPayItem.set("nodesettingsource", nodeSettingSource);
        tempContractPayItem.set("nodesetting", nodeSetting);
        tempContractPayItem.set("paidamount", queryResult.get("paidamount"));
        // Missing collect or paid amounts count as zero. A collect amount of 1000 with 400 paid
        // gives 600, and with nothing paid it gives 1000.
        BigDecimal payAmount = queryResult.getBigDecimal("collectamount") != null ? queryResult.getBigDecimal("collectamount") : BigDecimal.ZERO;
        BigDecimal paidAmount = queryResult.getBigDecimal("paidamount") != null ? queryResult.getBigDecimal("paidamount") : BigDecimal.ZERO;
        tempContractPayItem.set("unpayamount", payAmount.subtract(paidAmount));
        // 添加任务完成状态
        Map<Object, String> taskMessageMap =
                taskCompileMap.get(NodeSettingSourceEnum.PMBS_TASK.getValue());
        // Task status is set only for nodes whose source is project tasks, and only when the map
        // holds a non-empty status for that node id. Otherwise it is not set here.
        if (taskMessageMap != null && nodeSetting != null
                && StringUtils.equals(nodeSettingSource, NodeSettingSourceEnum.PMBS_TASK.getValue())) {
            String taskStatus = taskMessageMap.get(nodeSetting.getPkValue());
            if (StringUtils.isNotEmpty(taskStatus)) {
                tempContractPayItem.set("taskcompletestatus", taskStatus);
            }
        }
        tempContractPayItem.set("plancollecttime", queryResult.get("plancollecttime"));
        tempContractPayItem.set("ctrlstrategy", queryResult.get("ctrlstrategy"));
        tempContractPayItem.set("name", queryResult.getString("name"));
        DynamicObject project = contract.getDynamicObject("project");
        if (project != null) {
            // The project comes from projectMap, keyed by the contract's project id. An id missing
            // from the map sets null, and a contract with no project leaves the field unset.
            DynamicObject projectApproval = projectMap.get((Long) project.getPkValue());
            tempContractPayItem.set("project", projectApproval);
        }
        tempContractPayItem.set("collectfeq", queryResult.get("collectfeq"));
        tempContractPayItem.set("collectway", queryResult.get("collectway"));
        tempContractPayItem.set("collectpercent", queryResult.get("collectpercent"));
        tempContractPayItem.set("remarks", queryResult.get("remarks"));
    }

    @Override
    protected String getTimePropertyName() {
        // The plan collection date is the time property given to the base class. setCustomFilter
        // also widens filters on it to include empty dates.
        return "plancollecttime";
    }

    /**
     * Row-level check after the base check. It applies the fully-applied value cached by
     * removeCustomControlFilter and works out the appliable amount from the row's collect and
     * applied-with-in-transit amounts.
     */
    @Override
    protected boolean isCheckFitFilterCondition(DynamicObject queryResult,
                                                Map<String, Map<Object, String>> taskCompileMap) {
        boolean checkFitFilterCondition = super.isCheckFitFilterCondition(queryResult,
                taskCompileMap);
        if (!checkFitFilterCondition) {
            return false;
        }
        String isCompleteFullApply = this.getPageCache().get(ISCOMPLETEFULLAPPLY);
        if (StringUtils.isNotEmpty(isCompleteFullApply)) {
            BigDecimal applyAbleAmt = NumberHelper.subtract(queryResult.get("collectamount"),
                    queryResult.get("appliedcomamt"));
            // "true" keeps only rows with nothing left to apply: 1000 - 1000 = 0 passes and 1000 -
            // 300 = 700 is dropped. Any other non-empty value keeps only rows with a positive
            // remainder.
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
     * Extends the base filters with this book's rules: the plan date may be empty, only
     * receipt-direction contracts are listed, and the cached collection and task filters are
     * applied.
     */
    @Override
    protected List<QFilter> setCustomFilter(List<QFilter> qFilters) {
        qFilters = super.setCustomFilter(qFilters);
        // Each filter on the plan date is widened in place with an OR for null, so items without a
        // plan date survive a date range.
        qFilters.stream()
                .filter(e -> e.getProperty().equals("plancollecttime"))
                .forEach(e -> e.or(new QFilter("plancollecttime", "is null", null)));
        // 合同方向必须是收款合同
        qFilters.add(new QFilter("contract.paydirection", "=", PayDirectionEnum.IN.getValue()));
        String isCollectionOff = this.getPageCache().get(ISCOLLECTIONOFF);
        if (StringUtils.isNotEmpty(isCollectionOff)) {
            // "true" keeps rows with an uncollected amount of zero or less. Any other non-empty
            // value keeps rows with a positive uncollected amount.
            if (Boolean.parseBoolean(isCollectionOff)) {
                // 收款完成
                qFilters.add(new QFilter("uncollectedamt", "<=", BigDecimal.ZERO));
            } else {
                qFilters.add(new QFilter("uncollectedamt", ">", BigDecimal.ZERO));
            }
        }
        String taskCompleteStatus = this.getPageCache().get(TASKCOMPLETESTATUS);
        if (StringUtils.isNotEmpty(taskCompleteStatus)) {
            // Any value other than "incomplete" becomes a filter that excludes incomplete rows,
            // and "incomplete" excludes complete rows. A row whose status is neither value passes
            // either choice.
            if (!StringUtils.equals("incomplete", taskCompleteStatus)) {
                qFilters.add(new QFilter("taskcompletestatus", "!=", "incomplete"));
            } else {
                qFilters.add(new QFilter("taskcompletestatus", "!=", "complete"));
            }
        }
        return qFilters;
    }

    @Override
    protected String getContractItemEntryEntityId() {
        // Entry entity id of the book rows, returned to the base class.
        return "contractcolentity";
    }

    @Override
    protected String getContractItemEntityId() {
        // Form id of this book, also used by putContractPayItemToJsonObject to look up collect
        // type combo names.
        return "pmbs_contractcolitembook";
    }

    @Override
    protected String getContractItemEntityName() {
        // Localized caption of the book, returned to the base class.
        return ResManager.loadKDString("合同收款条目台账",
                "ContractColItemBookPlugin_35", "pmgt-pmbs-formplugin", new Object[0]);
    }

    /**
     * Column captions keyed by the same 23 keys that putContractPayItemToJsonObject writes. The
     * LinkedHashMap keeps insertion order, so iteration follows the put order below.
     */
    @Override
    protected Map<String, String> getContractItemHeaderMap() {
        Map<String, String> contractColItemHeaderMap = new LinkedHashMap<>(32);
        contractColItemHeaderMap.put("collecttype",
                ResManager.loadKDString("收款类型",
                        "ContractColItemBookPlugin_11", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("currency",
                ResManager.loadKDString("币别",
                        "ContractColItemBookPlugin_12", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("collectamount",
                ResManager.loadKDString("含税金额",
                        "ContractColItemBookPlugin_13", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("appliedamt",
                ResManager.loadKDString("已请款金额",
                        "ContractColItemBookPlugin_14", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("appliedcomamt",
                ResManager.loadKDString("已请款金额（含在途）",
                        "ContractColItemBookPlugin_15", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("appliableamt",
                ResManager.loadKDString("可请款金额",
                        "ContractColItemBookPlugin_16", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("paidamount",
                ResManager.loadKDString("已实收金额",
                        "ContractColItemBookPlugin_17", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("unpayamount",
                ResManager.loadKDString("未实收金额",
                        "ContractColItemBookPlugin_18", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("taskcompletestatus",
                ResManager.loadKDString("任务完成状态",
                        "ContractColItemBookPlugin_20", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("plancollecttime",
                ResManager.loadKDString("计划收款日期",
                        "ContractColItemBookPlugin_21", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("nodesetting",
                ResManager.loadKDString("收款节点设置",
                        "ContractColItemBookPlugin_22", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("ctrlstrategy",
                ResManager.loadKDString("控制策略",
                        "ContractColItemBookPlugin_23", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("name",
                ResManager.loadKDString("条目名称",
                        "ContractColItemBookPlugin_24", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("contract",
                ResManager.loadKDString("合同",
                        "ContractColItemBookPlugin_25", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("contractstatus",
                ResManager.loadKDString("合同状态",
                        "ContractColItemBookPlugin_26", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("contracttype",
                ResManager.loadKDString("合同类型",
                        "ContractColItemBookPlugin_27", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("contractproject",
                ResManager.loadKDString("项目",
                        "ContractColItemBookPlugin_28", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("projectstatus",
                ResManager.loadKDString("项目状态",
                        "ContractColItemBookPlugin_29", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("org",
                ResManager.loadKDString("业务组织",
                        "ContractColItemBookPlugin_30", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("collectfeq",
                ResManager.loadKDString("收款频次",
                        "ContractColItemBookPlugin_31", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("collectway",
                ResManager.loadKDString("收款方式",
                        "ContractColItemBookPlugin_32", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("collectpercent",
                ResManager.loadKDString("收款比例（%）",
                        "ContractColItemBookPlugin_36", "pmgt-pmbs-formplugin", new Object[0]));
        contractColItemHeaderMap.put("remarks",
                ResManager.loadKDString("说明",
                        "ContractColItemBookPlugin_34", "pmgt-pmbs-formplugin", new Object[0]));
        return contractColItemHeaderMap;
    }
}
