/*
 * Builds a project ledger report: after each query it copies the report rows into the entry grid
 * "entryentity", and while that copy runs it fills each row with figures loaded from other bills.
 * processRowData sends every lookup (warnings, team, stage, proposal, budgets, contracts,
 * settlements, receipts, payments, cost splits, remaining budget) to
 * PmgtThreadPools.PROJECT_REPORT_POOL. It then waits for each result and writes sums onto the
 * rows. A page-cache flag shared with afterQuery limits that enrichment to the rows afterQuery
 * reads. hyperLinkClick reloads the bills behind a clicked grid cell and opens them as a filtered
 * list in a new tab through hyperlinkSearch. getContStatusIdSet gives the contract-status filter
 * to both the batch lookups and the drill-down.
 */
package kd.pmgt.pmbs.report.form;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.LinkQueryPkId;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.report.ReportListModel;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.business.helper.ProjectHelper;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;
import kd.pmgt.pmbs.common.enums.ContractStatusEnum;
import kd.pmgt.pmbs.common.enums.DefaultEnum;
import kd.pmgt.pmbs.common.enums.PayDirectionEnum;
import kd.pmgt.pmbs.common.enums.ProBudgetCtrlEnums;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.thread.PmgtThreadPools;
import kd.pmgt.pmbs.report.AbstractPmbsReportFormPlugin;

import org.jetbrains.annotations.NotNull;

/**
 * <p>项目台账报表表单插件</p>
 */
public class ProjectBookReportFormTplPlugin extends AbstractPmbsReportFormPlugin implements HyperLinkClickListener, RowClickEventListener {

    /**
     * Shared logger; only processRowData writes to it, when a background lookup is interrupted or
     * fails.
     */
    private static final Log logger = LogFactory.getLog(ProjectBookReportFormTplPlugin.class);
    /**
     * Page-cache key for the enrichment flag. afterQuery writes "false" before it reads the report
     * rows and "true" once they are all read; processRowData checks it.
     */
    public static final String PROCESS_DATA = "processData";
    /**
     * Warning level "0". Projects with no enabled warning message get this level, and the maximum
     * search in processRowData starts from it, so a computed level is never below "0".
     */
    public static final String COLOR_GREEN = "0"; // 绿色

    /**
     * Runs super.registerListener first. It then routes hyperlink clicks in "entryentity" to
     * hyperLinkClick and changes what viewing the "ebillname" F7 detail does.
     */
    @Override
    public void registerListener(EventObject e) {

        super.registerListener(e);
        // The getControl result is used without a null check, so the form must contain an
        // "entryentity" grid.
        EntryGrid entryentity = this.getControl("entryentity");
        entryentity.addHyperClickListener(this);

        // The ebillname detail listener cancels the platform's default detail view. It then shows
        // the form that ProjectHelper builds for the clicked pk, so the user sees a project detail
        // page and not the plain base-data card.
        BasedataEdit proApp = this.getControl("ebillname");
        proApp.addBeforeF7ViewDetailListener(beforeF7ViewDetailEvent -> {
            // 取消默认查看，打开项目详情
            beforeF7ViewDetailEvent.setCancel(true);
            this.getView().showForm(ProjectHelper.getProjectDetailShowParameter(beforeF7ViewDetailEvent.getPkId()));
        });
    }

    /**
     * 查询前参数设置：应用ID与表单ID
     *
     * @param queryParam
     */
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {

        // Base behaviour runs first, and the custom param is set afterwards.
        super.beforeQuery(queryParam);
        // Capacity 2 for the two keys. appid comes from the form show parameter. formid comes from
        // casting the view to ReportView, so this plugin only works on a report view.
        Map<String, Object> customParam = new HashMap<>(2);
        customParam.put("appid", this.getView().getFormShowParameter().getAppId());
        customParam.put("formid", ((ReportView) this.getView()).getFormId());
        // The report query reads the two values back as custom params.
        queryParam.setCustomParam(customParam);
    }

    /**
     * 处理行数据：补充预警、阶段、预算、合同、收付款、成本等信息
     *
     * @param gridPK
     * @param rowData
     * @param queryParam
     */
    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {

        // The base plugin processes the row batch before any enrichment is added.
        super.processRowData(gridPK, rowData, queryParam);
        // Reads the flag that afterQuery maintains: null before any afterQuery has run, "false"
        // while afterQuery reads rows, "true" after.
        String processData = this.getPageCache().get(PROCESS_DATA);
        // Enrichment runs only when the flag exists and is not "true". Row reads made before the
        // first afterQuery (flag null) or after afterQuery finishes (flag "true") leave the rows
        // as the query produced them.
        if (processData != null && !StringUtils.equals(processData, "true")) {
            // 获取项目Ids和项目立项Ids
            Set<Object> proIdSet = rowData.stream().filter(row -> row.getDynamicObject("rpro") != null).map(row -> row.getDynamicObject("rpro").getPkValue()).collect(Collectors.toSet());
            // Approval ids come from every row, including rows without a project. Rows with no
            // project can still get stage and budget figures from their approval.
            Set<Object> proAppIdSet = rowData.stream().map(row -> row.get("rbillname_id")).collect(Collectors.toSet());

            // An empty batch skips all loading. Without this check every lookup below would run
            // with empty id sets.
            if (!rowData.isEmpty()) {
                // These approval fields feed the budget fallbacks (outamount, inamount), the
                // budget-control mode (probudgetctrl) and the proposal lookup (proproposal).
                String proAppField = "probudgetctrl,outamount,inamount,proproposal,bugproname,pro";
                // A single load covers every approval in the batch. The loaded array is shared
                // read-only by the proposal future and the row loop.
                DynamicObject[] proAppObjs = BusinessDataServiceHelper.load("pmas_pro_approval", proAppField, new QFilter[]{new QFilter("id", "in", proAppIdSet)});
                // Grouping by id gives each approval a one-element list, because each id is loaded
                // once. The row loop reads element 0.
                Map<Object, List<DynamicObject>> proAppIdToAppObjMap = Arrays.stream(proAppObjs).collect(Collectors.groupingBy(obj -> obj.get("id")));

                // 获取立项信息
                CompletableFuture<Map<Object, DynamicObject>> proAppIdToProposalFuture = CompletableFuture.supplyAsync(() -> {
                    // 根据预算立项信息获取到项目立项的id集合
                    Map<Object, Object> proAppToProposalIdMap = Arrays.stream(proAppObjs).filter(obj -> obj.getDynamicObject("proproposal") != null).collect(Collectors.toMap(obj -> obj.get("id"), obj -> obj.getDynamicObject("proproposal").getPkValue()));

                    // Proposal ids are collected into a set, so several approvals pointing at one
                    // proposal cause only one load.
                    Set<Object> proposalIdSet = proAppToProposalIdMap.values().stream().collect(Collectors.toSet());
                    // Loads the full pmim_projectproposal bills by pk through the entity type, so
                    // the proinvestbudappamt field is present later.
                    DynamicObject[] proproposals = BusinessDataServiceHelper.load(proposalIdSet.toArray(), EntityMetadataCache.getDataEntityType("pmim_projectproposal"));
                    // Keys the proposals by pk so the approval-to-proposal id map can be resolved
                    // with one lookup each.
                    Map<Object, DynamicObject> proposalMap = Arrays.stream(proproposals).collect(Collectors.toMap(obj -> obj.getPkValue(), obj -> obj));

                    // A plain HashMap accepts a null value when a proposal id finds no loaded
                    // bill. The row loop's null check then skips that row's proposalamount.
                    Map<Object, DynamicObject> proAppToProposalMap = new HashMap<>();
                    for (Map.Entry<Object, Object> entry : proAppToProposalIdMap.entrySet()) {
                        Object value = entry.getValue();
                        // The filter above already drops approvals without a proposal, so this
                        // check only guards the map value itself.
                        if (value != null) {
                            proAppToProposalMap.put(entry.getKey(), proposalMap.get(value));
                        }
                    }

                    return proAppToProposalMap;
                }, PmgtThreadPools.PROJECT_REPORT_POOL::execute);

                // 获取项目预警
                CompletableFuture<Map<Object, String>> proIdToWarnLevelFuture = CompletableFuture.supplyAsync(() -> {
                    QFilter statusFilter = new QFilter("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                    QFilter enableFilter = new QFilter("enable", QCP.equals, DefaultEnum.YES.getValue());
                    BusinessDataServiceHelper.load("pmbs_warnmonitor", "enable,warnlevel", new QFilter[]{statusFilter, enableFilter});
                    // 获取立项预警
                    QFilter projectFilter = new QFilter("project", QCP.in, proIdSet);
                    // Only enabled warning messages for projects in this batch count.
                    enableFilter = new QFilter("enable", QCP.equals, DefaultEnum.YES.getValue());
                    // Only project and warnlevel are loaded, which is enough for grouping and the
                    // maximum search.
                    DynamicObject[] warnMessageObjs = BusinessDataServiceHelper.load("pmbs_warnmessage", "project,warnlevel", new QFilter[]{projectFilter, enableFilter});
                    //项目id对应预警信息
                    Map<Object, List<DynamicObject>> projectToWarnMap = Arrays.stream(warnMessageObjs).collect(Collectors.groupingBy(obj -> obj.getDynamicObject("project").getPkValue()));
                    // Sized from the grouped map, but a level is stored for every id in proIdSet.
                    // Projects without messages are also entered, with COLOR_GREEN.
                    Map<Object, String> projectToWarnLevelMap = new HashMap<>(projectToWarnMap.size());
                    // Loops over the batch's project ids, not the grouped messages, so every
                    // project on a row gets a level.
                    for (Object proId : proIdSet) {
                        //当前项目所对应的预警信息
                        List<DynamicObject> warnValueList = projectToWarnMap.get(proId);
                        if (warnValueList != null && !warnValueList.isEmpty()) {
                            //当前项目对应的最高预警level
                            int maxLevel = Integer.parseInt(COLOR_GREEN);
                            for (DynamicObject warnObj : warnValueList) {
                                String warnlevel = warnObj.getString("warnlevel");
                                // Levels are parsed as integers. A non-numeric warnlevel throws
                                // here, which fails this future and reaches the ExecutionException
                                // handler.
                                int curLevel = Integer.parseInt(warnlevel);
                                if (curLevel > maxLevel) {
                                    maxLevel = curLevel;
                                }
                            }
                            // Stored back as a string so it matches COLOR_GREEN's form and the
                            // grid's warnlevel values.
                            projectToWarnLevelMap.put(proId, String.valueOf(maxLevel));
                        } else {
                            // No enabled message means the baseline level "0".
                            projectToWarnLevelMap.put(proId, COLOR_GREEN);
                        }
                    }
                    return projectToWarnLevelMap;
                }, PmgtThreadPools.PROJECT_REPORT_POOL::execute);

                // 获取当前队伍
                CompletableFuture<Map<Object, List<DynamicObject>>> proIdToNowTeamFuture = CompletableFuture.supplyAsync(() -> {
                    // Fetches one role record from cache by a fixed id. Its pk restricts the team
                    // lookup to members holding that role, and the whole future fails if the
                    // record cannot be read.
                    DynamicObject proLeaderRoleObj = BusinessDataServiceHelper.loadSingleFromCache("117VXH+9X6P2", "perm_role");
                    QFilter proFilter = new QFilter("project", QCP.in, proIdSet);
                    QFilter roleFilter = new QFilter("role", QCP.equals, proLeaderRoleObj.getPkValue());
                    // Team members for this batch's projects holding that role; member and telno
                    // feed proleader and leaderconttype.
                    DynamicObject[] nowTeamObjs = BusinessDataServiceHelper.load("pmas_nowteam", "member,telno,project", new QFilter[]{proFilter, roleFilter});
                    // Grouped by project pk. When several members match, the row loop takes the
                    // first one in the list.
                    return Arrays.stream(nowTeamObjs).collect(Collectors.groupingBy(obj -> obj.getDynamicObject("project").getPkValue()));
                }, PmgtThreadPools.PROJECT_REPORT_POOL::execute);

                // 获取立项阶段状态
                CompletableFuture<Map<Object, List<DynamicObject>>> stageStatusFuture = CompletableFuture.supplyAsync(() -> {
                    // Stage records are matched by approval id, not project id, so rows without a
                    // project can show a stage too.
                    QFilter proAppFilter = new QFilter("proapproval", QCP.in, proAppIdSet);
                    // Stages with zero progress are ignored; only stages with statuspercent above
                    // 0 are eligible.
                    QFilter statusPercentFilter = new QFilter("statuspercent", QCP.large_than, 0);
                    // Sorting by stage serial in descending order puts the highest-serial started
                    // stage first in each list. The row loop relies on this when it reads element
                    // 0.
                    DynamicObject[] stageStatusObjs = BusinessDataServiceHelper.load("pmas_prostatus", "projectstage,project,proapproval", new QFilter[]{proAppFilter, statusPercentFilter}, "projectstage.serial desc");
                    // groupingBy keeps the encounter order inside each list, so the descending
                    // sort holds per approval.
                    return Arrays.stream(stageStatusObjs).collect(Collectors.groupingBy(obj -> obj.getDynamicObject("proapproval").getPkValue()));
                }, PmgtThreadPools.PROJECT_REPORT_POOL::execute);

                // 获取外部预算
                CompletableFuture<Map<Object, List<DynamicObject>>> outBudgetFuture = CompletableFuture.supplyAsync(() -> {
                    // Only valid budget bills are read.
                    QFilter outBudgetFinalFilter = new QFilter("isvalid", "=", DefaultEnum.YES.getValue());
                    // Every non-IN source type is loaded. The row loop later keeps OUT or TOTAL
                    // budgets depending on each approval's budget-control mode.
                    outBudgetFinalFilter.and("sourcetype", "!=", BudgetSourceTypeEnum.IN.getValue());
                    outBudgetFinalFilter.and("project", QCP.in, proIdSet);
                    // sourcetype is loaded because the row loop filters on it.
                    DynamicObject[] outBudgetObjs = BusinessDataServiceHelper.load("pmas_outbudget", "totalamount,sourcetype,project", new QFilter[]{outBudgetFinalFilter});
                    return Arrays.stream(outBudgetObjs).collect(Collectors.groupingBy(obj -> obj.getDynamicObject("project").getPkValue()));
                }, PmgtThreadPools.PROJECT_REPORT_POOL::execute);

                // 获取内部预算
                CompletableFuture<Map<Object, List<DynamicObject>>> inBudgetFuture = CompletableFuture.supplyAsync(() -> {
                    // Valid budgets whose source type is IN, for the projects in this batch.
                    QFilter inBudgetFinalFilter = new QFilter("isvalid", "=", DefaultEnum.YES.getValue());
                    inBudgetFinalFilter.and("sourcetype", "=", BudgetSourceTypeEnum.IN.getValue());
                    inBudgetFinalFilter.and("project", QCP.in, proIdSet);
                    DynamicObject[] inBudgetObjs = BusinessDataServiceHelper.load("pmas_inbudget", "totalamount,project", new QFilter[]{inBudgetFinalFilter});
                    // The row loop sums totalamount over every budget in a project's list.
                    return Arrays.stream(inBudgetObjs).collect(Collectors.groupingBy(obj -> obj.getDynamicObject("project").getPkValue()));
                }, PmgtThreadPools.PROJECT_REPORT_POOL::execute);


                // Computed once on the calling thread before the contract futures start. Both
                // contract lookups capture the same id set.
                Set<Object> contStatusIdSet = getContStatusIdSet();

                // 支出-合同
                CompletableFuture<Map<Object, List<DynamicObject>>> outContractFuture = CompletableFuture.supplyAsync(() -> {
                    // Expense contracts: OUT direction, audited, and with a contract status in
                    // contStatusIdSet.
                    QFilter outFinalQFilter = new QFilter("paydirection", QCP.equals, PayDirectionEnum.OUT.getValue());
                    outFinalQFilter.and("project", QCP.in, proIdSet);
                    outFinalQFilter.and("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                    outFinalQFilter.and("contractstatus", QCP.in, contStatusIdSet);
                    // totaloftaxamount is what the row loop sums into outcontamount.
                    DynamicObject[] outContracts = BusinessDataServiceHelper.load("pmct_outcontract", "totaloftaxamount,stdcurrency,project,totalrealoftaxamount", new QFilter[]{outFinalQFilter});
                    return Arrays.stream(outContracts).collect(Collectors.groupingBy(obj -> obj.getDynamicObject("project").getPkValue()));
                }, PmgtThreadPools.PROJECT_REPORT_POOL::execute);

                // 收入-合同
                CompletableFuture<Map<Object, List<DynamicObject>>> inContractFuture = CompletableFuture.supplyAsync(() -> {
                    // Income contracts use the same filters as expense contracts but with the IN
                    // direction.
                    QFilter inContFinalQFilter = new QFilter("paydirection", QCP.equals, PayDirectionEnum.IN.getValue());
                    inContFinalQFilter.and("project", QCP.in, proIdSet);
                    inContFinalQFilter.and("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                    inContFinalQFilter.and("contractstatus", QCP.in, contStatusIdSet);
                    // totaloftaxamount is summed into incontamount.
                    DynamicObject[] inContracts = BusinessDataServiceHelper.load("pmct_incontract", "totaloftaxamount,stdcurrency,project,totalrealoftaxamount", new QFilter[]{inContFinalQFilter});
                    return Arrays.stream(inContracts).collect(Collectors.groupingBy(obj -> obj.getDynamicObject("project").getPkValue()));
                }, PmgtThreadPools.PROJECT_REPORT_POOL::execute);

                // 获取收入结算信息集合
                CompletableFuture<Map<Object, List<DynamicObject>>> inSettleFuture = CompletableFuture.supplyAsync(() -> {
                    // Audited income settlements for the batch's projects; contract status plays
                    // no part here.
                    QFilter inFilter = new QFilter("paydirection", QCP.equals, PayDirectionEnum.IN.getValue());
                    QFilter billStatusFilter = new QFilter("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                    QFilter proFilter = new QFilter("project", QCP.in, proIdSet);
                    // settleoftaxamount becomes incontsettleamt.
                    DynamicObject[] inSettleConts = BusinessDataServiceHelper.load("pmct_incontract_settle", "settleoftaxamount,project", new QFilter[]{inFilter, proFilter, billStatusFilter});
                    return Arrays.stream(inSettleConts).collect(Collectors.groupingBy(obj -> obj.getDynamicObject("project").getPkValue()));
                }, PmgtThreadPools.PROJECT_REPORT_POOL::execute);

                // 收款申请单
                CompletableFuture<Map<Object, List<DynamicObject>>> incomeApplyFuture = CompletableFuture.supplyAsync(() -> {
                    // The project sits on the entry rows, so a bill matches when any entry's
                    // contpro is in the batch.
                    QFilter entryProFilter = new QFilter("entryentity.contpro", QCP.in, proIdSet);
                    QFilter billStatusFilter = new QFilter("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                    // Fields from both header and entry are loaded because the row loop reads
                    // amounts from the flattened entry rows.
                    DynamicObject[] incomeApplys = BusinessDataServiceHelper.load("pmct_incomeapply", "entryentity,applyoftaxamount,contpro,entryentity.entrycontract,entryentity.entryrecamount", new QFilter[]{billStatusFilter, entryProFilter});
                    // Returns entry rows, not bills: each entry with a contpro goes under that
                    // project. One bill whose entries name two projects adds rows to both groups.
                    // Entries for projects outside the batch get keys that are never looked up.
                    return Arrays.stream(incomeApplys).map(it -> it.getDynamicObjectCollection("entryentity")).flatMap(Collection::stream).filter(entry -> entry.getDynamicObject("contpro") != null).collect(Collectors.groupingBy(entry -> entry.getDynamicObject("contpro").getPkValue()));
                }, PmgtThreadPools.PROJECT_REPORT_POOL::execute);

                // 收款登记单
                CompletableFuture<Map<Object, List<DynamicObject>>> incomeRegistFuture = CompletableFuture.supplyAsync(() -> {
                    // Matched at entry level on contpro, like the income-apply lookup.
                    QFilter entryProFilter = new QFilter("entryentity.contpro", QCP.in, proIdSet);
                    QFilter billStatusFilter = new QFilter("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                    DynamicObject[] incomeRegists = BusinessDataServiceHelper.load("pmct_incomeregister", "entryentity,entrycontract,contpro,entryentity.receiptoftaxamount", new QFilter[]{billStatusFilter, entryProFilter});
                    // Entry rows grouped by contpro; the row loop does not read this map.
                    return Arrays.stream(incomeRegists).map(it -> it.getDynamicObjectCollection("entryentity")).flatMap(Collection::stream).filter(entry -> entry.getDynamicObject("contpro") != null).collect(Collectors.groupingBy(entry -> entry.getDynamicObject("contpro").getPkValue()));
                }, PmgtThreadPools.PROJECT_REPORT_POOL::execute);


                // 获取合同结算信息集合
                CompletableFuture<Map<Object, List<DynamicObject>>> outSettleFuture = CompletableFuture.supplyAsync(() -> {
                    // Audited expense settlements; settleoftaxamount becomes outcontsettleamt.
                    QFilter outFilter = new QFilter("paydirection", QCP.equals, PayDirectionEnum.OUT.getValue());
                    QFilter proFilter = new QFilter("project", QCP.in, proIdSet);
                    QFilter billStatusFilter = new QFilter("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                    DynamicObject[] outSettleConts = BusinessDataServiceHelper.load("pmct_outcontract_settle", "settleoftaxamount,project", new QFilter[]{outFilter, billStatusFilter, proFilter});
                    return Arrays.stream(outSettleConts).collect(Collectors.groupingBy(obj -> obj.getDynamicObject("project").getPkValue()));
                }, PmgtThreadPools.PROJECT_REPORT_POOL::execute);

                // 付款申请单
                CompletableFuture<Map<Object, List<DynamicObject>>> payApplyFuture = CompletableFuture.supplyAsync(() -> {
                    // Payment applies match when any entry's contpro is one of the batch's
                    // projects.
                    QFilter entryProFilter = new QFilter("entryentity.contpro", QCP.in, proIdSet);
                    QFilter billStatusFilter = new QFilter("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                    // thispayableamount and entrypaidamount are loaded because the row loop sums
                    // both from these entry rows.
                    DynamicObject[] payApplies = BusinessDataServiceHelper.load("pmct_paymentapply", "entryentity,entrycontract,contpro,entryentity.thispayableamount,entryentity.entrypaidamount", new QFilter[]{billStatusFilter, entryProFilter});
                    // Entry rows grouped by their contpro. Amounts are summed per project from
                    // entries, not from bill totals.
                    return Arrays.stream(payApplies).map(it -> it.getDynamicObjectCollection("entryentity")).flatMap(Collection::stream).filter(entry -> entry.getDynamicObject("contpro") != null).collect(Collectors.groupingBy(entry -> entry.getDynamicObject("contpro").getPkValue()));
                }, PmgtThreadPools.PROJECT_REPORT_POOL::execute);

                // 计划外付款申请单
                CompletableFuture<Map<Object, List<DynamicObject>>> singlePayApplyFuture = CompletableFuture.supplyAsync(() -> {
                    // Unplanned payment applies carry the project on the header, so a plain
                    // project filter is used.
                    QFilter billStatusFilter = new QFilter("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                    QFilter proFilter = new QFilter("project", QCP.in, proIdSet);
                    DynamicObject[] singlePayApplys = BusinessDataServiceHelper.load("pmct_applymentpay", "curpaytotal,project", new QFilter[]{billStatusFilter, proFilter});
                    // curpaytotal from these bills is added to the payment-apply total.
                    return Arrays.stream(singlePayApplys).collect(Collectors.groupingBy(obj -> obj.getDynamicObject("project").getPkValue()));
                }, PmgtThreadPools.PROJECT_REPORT_POOL::execute);

                // 获取付款登记信息
                CompletableFuture<Map<Object, List<DynamicObject>>> payRegisterFuture = CompletableFuture.supplyAsync(() -> {
                    // Entry-level match on contpro, like the other payment bills.
                    QFilter billStatusFilter = new QFilter("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                    QFilter entryProFilter = new QFilter("entryentity.contpro", QCP.in, proIdSet);
                    DynamicObject[] payRegists = BusinessDataServiceHelper.load("pmct_paymentregister", "entryentity,entrycontract,contpro,entryentity.thispaymentoftaxamount", new QFilter[]{billStatusFilter, entryProFilter});
                    // Entry rows grouped by contpro; the row loop does not read this map.
                    return Arrays.stream(payRegists).map(it -> it.getDynamicObjectCollection("entryentity")).flatMap(Collection::stream).filter(entry -> entry.getDynamicObject("contpro") != null).collect(Collectors.groupingBy(entry -> entry.getDynamicObject("contpro").getPkValue()));
                }, PmgtThreadPools.PROJECT_REPORT_POOL::execute);

                // 获取项目成本拆分单项目信息
                CompletableFuture<Map<Object, List<DynamicObject>>> proCostSplitFuture = CompletableFuture.supplyAsync(() -> {
                    // Single-project cost splits: enablemultipro is NO, so the header's project
                    // and totalcostamt apply.
                    QFilter proFilter = new QFilter("project", QCP.in, proIdSet);
                    QFilter billStatusFilter = new QFilter("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                    QFilter enableMultiProFilter = new QFilter("enablemultipro", QCP.equals, DefaultEnum.NO.getValue());
                    // Together with the next lookup, this splits cost bills by enablemultipro, so
                    // each audited split is counted either by header or by entries.
                    DynamicObject[] proCostSplits = BusinessDataServiceHelper.load("pmco_procostsplit", "totalcostamt,project", new QFilter[]{billStatusFilter, proFilter, enableMultiProFilter});
                    return Arrays.stream(proCostSplits).collect(Collectors.groupingBy(obj -> obj.getDynamicObject("project").getPkValue()));
                }, PmgtThreadPools.PROJECT_REPORT_POOL::execute);

                // 获取项目成本拆分单分录明细
                CompletableFuture<Map<Object, List<DynamicObject>>> proCostSplitEntryFuture = CompletableFuture.supplyAsync(() -> {
                    // Multi-project cost splits: enablemultipro is YES, and costs are spread over
                    // entry rows by entryproject.
                    QFilter billStatusFilter = new QFilter("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                    QFilter enableMultiProFilter = new QFilter("enablemultipro", QCP.equals, DefaultEnum.YES.getValue());
                    QFilter proCostQFilter = new QFilter("procostsplitentry.entryproject", QCP.in, proIdSet);
                    DynamicObject[] proCostSplitEntrys = BusinessDataServiceHelper.load("pmco_procostsplit", "procostsplitentry, procostsplitentry.entryproject, procostsplitentry.costamt", new QFilter[]{billStatusFilter, proCostQFilter, enableMultiProFilter});
                    // Flattens the split entries and groups them by entryproject. Each project
                    // gets only the costamt of its own entries.
                    return Arrays.stream(proCostSplitEntrys).map(it -> it.getDynamicObjectCollection("procostsplitentry")).flatMap(Collection::stream).filter(entry -> entry.getDynamicObject("entryproject") != null).collect(Collectors.groupingBy(entry -> entry.getDynamicObject("entryproject").getPkValue()));
                }, PmgtThreadPools.PROJECT_REPORT_POOL::execute);

                // 剩余可用预算（元）
                CompletableFuture<Map<Object, List<DynamicObject>>> outBudgetRemainAmtFuture = CompletableFuture.supplyAsync(() -> {
                    // OUT-source project budgets with parent 0, meaning only top-level budget
                    // rows, so child rows are not added on top of their parents.
                    QFilter sourceFilter = new QFilter("sourcetype", QCP.equals, BudgetSourceTypeEnum.OUT.getValue());
                    QFilter parentFilter = new QFilter("parent", "=", 0L);
                    QFilter proFilter = new QFilter("project", QCP.in, proIdSet);
                    // Only project and remainamt are loaded; remainamt is summed into
                    // outbudgetremain.
                    DynamicObject[] projectBudgets = BusinessDataServiceHelper.load("pmas_projectbudget", String.join(",", new String[]{"project", "remainamt"}), new QFilter[]{sourceFilter, parentFilter, proFilter});
                    return Arrays.stream(projectBudgets).collect(Collectors.groupingBy(obj -> obj.getDynamicObject("project").getPkValue()));
                }, PmgtThreadPools.PROJECT_REPORT_POOL::execute);

                // All result maps start as null so the finally block can tell which future
                // delivered and swap in empty maps for the rest.
                Map<Object, String> proIdToWarnLevelMap = null; // 项目列的预警信息
                Map<Object, List<DynamicObject>> proIdToNowTeamMap = null; // 当前队伍
                Map<Object, List<DynamicObject>> proAppIdToStageMap = null; // 阶段
                Map<Object, List<DynamicObject>> proToOutBudgetMap = null; // 外部预算
                Map<Object, List<DynamicObject>> proToInBudgetMap = null; // 内部预算
                Map<Object, List<DynamicObject>> proToOutContMap = null; // 合同
                Map<Object, List<DynamicObject>> proToInContMap = null; // 合同
                Map<Object, List<DynamicObject>> proToInSettleMap = null; // 收入结算
                Map<Object, List<DynamicObject>> proToIncomeApplyMap = null; // 收款申请单
                Map<Object, List<DynamicObject>> proToIncomeRegisterMap = null; // 收款登记单
                Map<Object, List<DynamicObject>> proToOutSettleMap = null; // 合同结算
                Map<Object, List<DynamicObject>> proToPayApplyMap = null; // 付款申请
                Map<Object, List<DynamicObject>> proToSinglePayApplyMap = null; // 计划外付款申请
                Map<Object, List<DynamicObject>> proToPayRegisterMap = null; // 付款信息
                Map<Object, List<DynamicObject>> proToCostSplitMap = null; // 项目成本拆分单
                Map<Object, List<DynamicObject>> proToCostSplitEntryMap = null; // 项目成本拆分单-项目分录
                Map<Object, DynamicObject> proAppIdToProposalMap = null; // 立项信息
                Map<Object, List<DynamicObject>> proBudgetMap = null; // 预算信息 map（可用预算）

                // Waits for the futures in a fixed order. If one get throws, the gets after it are
                // skipped and their maps stay null; the finally block turns those into empty maps.
                try {
                    // get blocks the report thread until that future's pool task finishes. The
                    // wait totals about as long as the slowest lookup, not the sum of them.
                    proIdToNowTeamMap = proIdToNowTeamFuture.get();
                    proAppIdToStageMap = stageStatusFuture.get();
                    proToOutBudgetMap = outBudgetFuture.get();
                    proToInBudgetMap = inBudgetFuture.get();
                    proToOutContMap = outContractFuture.get();
                    proToInContMap = inContractFuture.get();
                    proToInSettleMap = inSettleFuture.get();
                    proToIncomeApplyMap = incomeApplyFuture.get();
                    proToIncomeRegisterMap = incomeRegistFuture.get();
                    proToOutSettleMap = outSettleFuture.get();
                    proToPayApplyMap = payApplyFuture.get();
                    proToSinglePayApplyMap = singlePayApplyFuture.get();
                    proToPayRegisterMap = payRegisterFuture.get();
                    proToCostSplitMap = proCostSplitFuture.get();
                    proToCostSplitEntryMap = proCostSplitEntryFuture.get();
                    // The warning and proposal results are collected late in the sequence, so a
                    // failure in any earlier future leaves warnlevel and proposalamount empty.
                    proIdToWarnLevelMap = proIdToWarnLevelFuture.get();
                    proAppIdToProposalMap = proAppIdToProposalFuture.get();
                    // Last get; once it returns, every map is populated.
                    proBudgetMap = outBudgetRemainAmtFuture.get();
                } catch (InterruptedException e) {
                    // The error is logged and a localized message is shown. Processing continues
                    // with whatever maps arrived.
                    logger.error("ProjectBookReportFormTplPlugin.InterruptedException", e);
                    this.getView().showMessage(ResManager.loadKDStringExt("查询数据时中断，请联系管理员查看日志报错信息。", "ProjectBookReportFormTplPlugin_4", "pmgt-pmbs-report"));
                } catch (ExecutionException e) {
                    // A failure inside any lookup (query error, number parse) arrives wrapped
                    // here. The user sees one generic message and the rows are still filled from
                    // the maps that did arrive.
                    logger.error("ProjectBookReportFormTplPlugin.getMapError-ExecutionException", e);
                    this.getView().showMessage(ResManager.loadKDStringExt("获取数据时报异常，请联系管理员查看日志报错信息。", "ProjectBookReportFormTplPlugin_5", "pmgt-pmbs-report"));
                } finally {
                    // 防止空指针，保证无数据时也不报错
                    proIdToWarnLevelMap = proIdToWarnLevelMap == null ? new HashMap<>(0) : proIdToWarnLevelMap;
                    // Each remaining null map becomes an empty map, so the row loop can call get
                    // without null checks; a missing result simply leaves that column unset.
                    proIdToNowTeamMap = proIdToNowTeamMap == null ? new HashMap<>(0) : proIdToNowTeamMap;
                    proAppIdToStageMap = proAppIdToStageMap == null ? new HashMap<>(0) : proAppIdToStageMap;
                    proToOutBudgetMap = proToOutBudgetMap == null ? new HashMap<>(0) : proToOutBudgetMap;
                    proToInBudgetMap = proToInBudgetMap == null ? new HashMap<>(0) : proToInBudgetMap;
                    proToOutContMap = proToOutContMap == null ? new HashMap<>(0) : proToOutContMap;
                    proToInContMap = proToInContMap == null ? new HashMap<>(0) : proToInContMap;
                    proToInSettleMap = proToInSettleMap == null ? new HashMap<>(0) : proToInSettleMap;
                    proToIncomeApplyMap = proToIncomeApplyMap == null ? new HashMap<>(0) : proToIncomeApplyMap;
                    proToIncomeRegisterMap = proToIncomeRegisterMap == null ? new HashMap<>(0) : proToIncomeRegisterMap;
                    proToOutSettleMap = proToOutSettleMap == null ? new HashMap<>(0) : proToOutSettleMap;
                    proToPayApplyMap = proToPayApplyMap == null ? new HashMap<>(0) : proToPayApplyMap;
                    proToSinglePayApplyMap = proToSinglePayApplyMap == null ? new HashMap<>(0) : proToSinglePayApplyMap;
                    proToPayRegisterMap = proToPayRegisterMap == null ? new HashMap<>(0) : proToPayRegisterMap;
                    proToCostSplitMap = proToCostSplitMap == null ? new HashMap<>(0) : proToCostSplitMap;
                    proToCostSplitEntryMap = proToCostSplitEntryMap == null ? new HashMap<>(0) : proToCostSplitEntryMap;
                    proAppIdToProposalMap = proAppIdToProposalMap == null ? new HashMap<>(0) : proAppIdToProposalMap;
                    proBudgetMap = proBudgetMap == null ? new HashMap<>(0) : proBudgetMap;
                }

                // 重新设置数据
                for (DynamicObject dyn : rowData) {
                    // The approval on the row is dereferenced directly; stage, proposal and budget
                    // lookups are keyed by its pk.
                    DynamicObject proApp = dyn.getDynamicObject("rbillname");
                    Object proAppPkValue = proApp.getPkValue();
                    DynamicObject pro = dyn.getDynamicObject("rpro");
                    // Rows with a project get the full set of figures. Rows without one take the
                    // else branch and get only stage and approval budgets.
                    if (pro != null) {
                        Object proPkValue = pro.getPkValue();
                        // 设置预警最高级别
                        dyn.set("warnlevel", proIdToWarnLevelMap.get(proPkValue));
                        // 设置阶段
                        List<DynamicObject> curStageStatusList = proAppIdToStageMap.get(proAppPkValue);
                        // Element 0 is the started stage with the highest serial, because of the
                        // descending sort in the stage query.
                        if (curStageStatusList != null && !curStageStatusList.isEmpty()) {
                            dyn.set("projectstage", curStageStatusList.get(0).get("projectstage"));
                        }

                        // 设置立项金额
                        DynamicObject proposal = proAppIdToProposalMap.get(proAppPkValue);
                        // Approvals without a proposal, or whose proposal did not load, leave
                        // proposalamount unset.
                        if (proposal != null) {
                            dyn.set("proposalamount", proposal.get("proinvestbudappamt"));
                        }

                        // 设置外部预算
                        BigDecimal outBudgetAmt = BigDecimal.ZERO;
                        // The budget figures below need the approval record. If it was not loaded,
                        // outbudgetamount, inbudgetamount, expincomeamount and profitrate all stay
                        // unset.
                        List<DynamicObject> proAppObjList = proAppIdToAppObjMap.get(proAppPkValue);
                        if (proAppObjList != null && !proAppObjList.isEmpty()) {
                            DynamicObject proAppObj = proAppObjList.get(0);
                            List<DynamicObject> outBudgets = proToOutBudgetMap.get(proPkValue);
                            // Budget bills take priority. The approval's own outamount is only a
                            // fallback when the project has no valid non-IN budget.
                            if (outBudgets != null && !outBudgets.isEmpty()) {
                                String proBudgetCtrl = proAppObj.getString("probudgetctrl");
                                // Under the CTRL_SUMYEARBUDGET mode only OUT-source budgets count;
                                // any other mode counts TOTAL budgets. With an OUT bill of 100 and
                                // a TOTAL bill of 500, the first mode gives 100 and any other mode
                                // gives 500.
                                String sourceType = StringUtils.equals(proBudgetCtrl, ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET.getValue()) ? BudgetSourceTypeEnum.OUT.getValue() : BudgetSourceTypeEnum.TOTAL.getValue();
                                // If no budget matches the chosen source type, the sum stays at
                                // zero and the approval fallback is not used.
                                outBudgetAmt = outBudgets.stream().filter(it -> StringUtils.equals(it.getString("sourcetype"), sourceType)).map(it -> it.getBigDecimal("totalamount")).reduce(BigDecimal.ZERO, BigDecimal::add);

                            } else {
                                // Fallback when no budget bill exists for the project.
                                outBudgetAmt = proAppObj.getBigDecimal("outamount");
                            }
                            // Always set when the approval exists, to a bill sum, zero or the
                            // approval amount.
                            dyn.set("outbudgetamount", outBudgetAmt);
                            // 从内部预算里面取
                            List<DynamicObject> inBudgets = proToInBudgetMap.get(proPkValue);
                            BigDecimal inBudgetAmt = BigDecimal.ZERO;
                            // Valid IN budgets are summed. Only when none exist does the
                            // approval's inamount stand in.
                            if (inBudgets != null && !inBudgets.isEmpty()) {
                                for (DynamicObject inBudget : inBudgets) {
                                    inBudgetAmt = inBudgetAmt.add(inBudget.getBigDecimal("totalamount"));
                                }
                            } else {
                                inBudgetAmt = proAppObj.getBigDecimal("inamount");
                            }
                            dyn.set("inbudgetamount", inBudgetAmt);
                            // 预计收益 = 内部预算 - 外部预算
                            BigDecimal expIncomeAmount = inBudgetAmt.subtract(outBudgetAmt);
                            // Expected income is inbudget minus outbudget. For example, inbudget
                            // 120 and outbudget 100 give 20.
                            dyn.set("expincomeamount", expIncomeAmount);
                            // 设置预计毛利率
                            if (outBudgetAmt != null && outBudgetAmt.compareTo(BigDecimal.ZERO) != 0) {
                                // Rate is (in − out) / out, rounded half-up to 10 places and times
                                // 100. With 120 and 100: 20 / 100 = 0.2000000000, times 100 =
                                // 20.0000000000. A zero outbudget skips the division and leaves
                                // profitrate unset.
                                dyn.set("profitrate", expIncomeAmount.divide(outBudgetAmt, 10, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.valueOf(100L)));
                            }

                        }

                        // 合同金额
                        List<DynamicObject> outContractList = proToOutContMap.get(proPkValue);
                        // outcontamount is set only when the project has at least one qualifying
                        // expense contract, so projects without one keep an empty cell rather than
                        // zero.
                        if (outContractList != null && !outContractList.isEmpty()) {
                            // Adds up totaloftaxamount over audited expense contracts whose status
                            // is in contStatusIdSet.
                            BigDecimal outContAmount = outContractList.stream().map(it -> it.getBigDecimal("totaloftaxamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
                            dyn.set("outcontamount", outContAmount);
                        }
                        // 收入合同Handle
                        List<DynamicObject> inContractList = proToInContMap.get(proPkValue);
                        // incontamount follows the same rule for income contracts: set only when
                        // at least one exists.
                        if (inContractList != null && !inContractList.isEmpty()) {
                            BigDecimal totalOfTaxAmount = inContractList.stream().map(it -> it.getBigDecimal("totaloftaxamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
                            dyn.set("incontamount", totalOfTaxAmount);
                        }
                        // 收入结算信息HANDLE
                        List<DynamicObject> inSettleList = proToInSettleMap.get(proPkValue);
                        // Sums settleoftaxamount over audited income settlements; left unset when
                        // there are none.
                        if (inSettleList != null && !inSettleList.isEmpty()) {
                            BigDecimal settleOfTaxAmount = inSettleList.stream().map(it -> it.getBigDecimal("settleoftaxamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
                            dyn.set("incontsettleamt", settleOfTaxAmount);
                        }
                        // 收款申请单HANDLE
                        List<DynamicObject> incomeApplyList = proToIncomeApplyMap.get(proPkValue);
                        // The list holds entry rows with this project as contpro, so the sum
                        // covers those entries.
                        if (incomeApplyList != null && !incomeApplyList.isEmpty()) {
                            BigDecimal applyOfTaxAmount = incomeApplyList.stream().map(it -> it.getBigDecimal("applyoftaxamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
                            dyn.set("incomeapplyamt", applyOfTaxAmount);
                        }
                        // 收款登记单HANDLE
                        if (incomeApplyList != null && !incomeApplyList.isEmpty()) {
                            // Sums entryrecamount over the same income-apply entry rows into
                            // incomeregistamt.
                            BigDecimal incomeApplyPayAmount = incomeApplyList.stream().map(it -> it.getBigDecimal("entryrecamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
                            dyn.set("incomeregistamt", incomeApplyPayAmount);
                        }

                        // 合同结算信息HANDLE
                        List<DynamicObject> outSettleList = proToOutSettleMap.get(proPkValue);
                        // Sums settleoftaxamount over audited expense settlements; left unset when
                        // there are none.
                        if (outSettleList != null && !outSettleList.isEmpty()) {
                            BigDecimal settleOfTaxAmount = outSettleList.stream().map(it -> it.getBigDecimal("settleoftaxamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
                            dyn.set("outcontsettleamt", settleOfTaxAmount);
                        }
                        // 付款申请单HANDLE
                        BigDecimal applyoftaxamount = BigDecimal.ZERO;
                        // Payment-apply entries whose contpro is this project add their
                        // thispayableamount.
                        List<DynamicObject> payApplyList = proToPayApplyMap.get(proPkValue);
                        if (payApplyList != null && !payApplyList.isEmpty()) {
                            // For example, entries of 30 and 20 make 50 here before unplanned
                            // payments are added.
                            applyoftaxamount = applyoftaxamount.add(payApplyList.stream().map(it -> it.getBigDecimal("thispayableamount")).reduce(BigDecimal.ZERO, BigDecimal::add));
                        }
                        // Unplanned payment applies add their curpaytotal to the same total. With
                        // 50 from above and one of 50, payapplyamt becomes 100.
                        List<DynamicObject> singlePayApplyList = proToSinglePayApplyMap.get(proPkValue);
                        if (singlePayApplyList != null && !singlePayApplyList.isEmpty()) {
                            applyoftaxamount = applyoftaxamount.add(singlePayApplyList.stream().map(it -> it.getBigDecimal("curpaytotal")).reduce(BigDecimal.ZERO, BigDecimal::add));
                        }
                        // Unlike the contract columns, payapplyamt is always set, to zero when
                        // neither source has bills.
                        dyn.set("payapplyamt", applyoftaxamount);

                        // 付款信息HANDLE
                        if (payApplyList != null && !payApplyList.isEmpty()) {
                            // payregistamt is the sum of entrypaidamount over this project's
                            // payment-apply entries.
                            BigDecimal entryPaidAmount = payApplyList.stream().map(it -> it.getBigDecimal("entrypaidamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
                            dyn.set("payregistamt", entryPaidAmount);
                        }

                        // 成本拆分单HANDLE
                        BigDecimal totalCostAmt = BigDecimal.ZERO;
                        // Single-project splits add their header totalcostamt.
                        List<DynamicObject> proCostSplitList = proToCostSplitMap.get(proPkValue);
                        if (proCostSplitList != null && !proCostSplitList.isEmpty()) {
                            // For example, two single-project splits of 40 and 60 add 100.
                            totalCostAmt = totalCostAmt.add(proCostSplitList.stream().map(it -> it.getBigDecimal("totalcostamt")).reduce(BigDecimal.ZERO, BigDecimal::add));
                        }
                        // Multi-project split entries for this project add their costamt. An entry
                        // of 25 brings the example total to 125.
                        List<DynamicObject> proCostSplitEntryList = proToCostSplitEntryMap.get(proPkValue);
                        if (proCostSplitEntryList != null && !proCostSplitEntryList.isEmpty()) {
                            totalCostAmt = totalCostAmt.add(proCostSplitEntryList.stream().map(it -> it.getBigDecimal("costamt")).reduce(BigDecimal.ZERO, BigDecimal::add));
                        }
                        // Always set, to zero when neither kind of split exists for the project.
                        dyn.set("costamount", totalCostAmt);

                        // 可用预算（元）
                        List<DynamicObject> proBudgetList = proBudgetMap.get(proPkValue);
                        // Sums remainamt over the project's top-level OUT budget rows; left unset
                        // when there are none.
                        if (proBudgetList != null && !proBudgetList.isEmpty()) {
                            BigDecimal outBudgetRemainAmt = proBudgetList.stream().map(it -> it.getBigDecimal("remainamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
                            dyn.set("outbudgetremain", outBudgetRemainAmt);
                        }
                        // 设置当前队伍
                        List<DynamicObject> nowTeamList = proIdToNowTeamMap.get(proPkValue);
                        if (nowTeamList != null && !nowTeamList.isEmpty()) {
                            // Only the first matching team member is shown, along with that
                            // member's phone number.
                            DynamicObject nowTeamObj = nowTeamList.get(0);
                            dyn.set("proleader", nowTeamObj.getDynamicObject("member"));
                            // telno is written as a string into the leaderconttype column.
                            dyn.set("leaderconttype", nowTeamObj.getString("telno"));
                        }
                    } else {
                        // Rows without a project still get a stage, because stages are keyed by
                        // approval.
                        List<DynamicObject> curStageStatusList = proAppIdToStageMap.get(proAppPkValue);
                        if (curStageStatusList != null && !curStageStatusList.isEmpty()) {
                            dyn.set("projectstage", curStageStatusList.get(0).get("projectstage"));
                        }

                        // Without a project, budget figures come only from the approval's own
                        // amounts. No budget bills, contracts, payments or costs apply.
                        List<DynamicObject> proAppObjList = proAppIdToAppObjMap.get(proAppPkValue);
                        if (proAppObjList != null && !proAppObjList.isEmpty()) {
                            DynamicObject proAppObj = proAppObjList.get(0);
                            // Both amounts are read straight from the approval, with no
                            // source-type choice.
                            BigDecimal outBudgetAmt = proAppObj.getBigDecimal("outamount");
                            dyn.set("outbudgetamount", outBudgetAmt);
                            BigDecimal inBudgetAmt = proAppObj.getBigDecimal("inamount");
                            dyn.set("inbudgetamount", inBudgetAmt);
                            // Same formulas as the project branch: income = in − out, and the rate
                            // is income / out × 100.
                            BigDecimal expIncomeAmount = inBudgetAmt.subtract(outBudgetAmt);
                            dyn.set("expincomeamount", expIncomeAmount);
                            // 设置预计毛利率
                            if (outBudgetAmt != null && outBudgetAmt.compareTo(BigDecimal.ZERO) != 0) {
                                // The division runs only when the approval's outamount is
                                // non-zero.
                                dyn.set("profitrate", expIncomeAmount.divide(outBudgetAmt, 10, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.valueOf(100L)));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 添加相关超链接
     *
     * @param hyperLinkClickEvent
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {

        // 获取当前点击的字段名称
        String fieldName = hyperLinkClickEvent.getFieldName();

        // 获取当前点击行索引
        int rowIndex = hyperLinkClickEvent.getRowIndex();
        // Reads the grid row that was clicked; all drill-downs start from its approval and, for
        // most columns, its project.
        DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("entryentity", rowIndex);

        // 获取项目立项
        DynamicObject entryProApp = entryRowEntity.getDynamicObject("ebillname");

        // 获取项目立项信息
        Object proAppPkValue = entryProApp.getPkValue();
        // Loads the approval again for its budget-control mode and proposal link. Every branch
        // below uses it.
        DynamicObject proAppObj = BusinessDataServiceHelper.loadSingle("pmas_pro_approval", "probudgetctrl,outamount,inamount,proproposal,bugproname", new QFilter[]{new QFilter("id", QCP.equals, proAppPkValue)});
        // The approval-name column opens the approval bill itself rather than a list.
        if (fieldName.equals("ebillnametxt")) {
            Map<String, Object> map = new HashMap<>();
            map.put("formId", "pmas_pro_approval");
            // The pk goes in as a string under the pkId key, next to the pmas_pro_approval formId.
            map.put("pkId", proAppObj.getPkValue().toString());
            FormShowParameter showParameter = FormShowParameter.createFormShowParameter(map);
            // Opens as a new main tab, the same as the list drill-downs.
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(showParameter);
        } else {
            // 获取项目
            DynamicObject entryPro = entryRowEntity.getDynamicObject("epro");
            // Every other hyperlink column needs the row's project; on rows without one, clicks do
            // nothing.
            if (entryPro == null) {
                return;
            }

            // 获取项目ID
            Object proPkValue = entryPro.getPkValue();

            // Each branch below rebuilds, for one project, the filter that processRowData used for
            // the batch. The list that opens then shows the bills behind the figure in that cell.
            if (fieldName.equals("ewarnlevel")) {
                // 设置预警规则
                QFilter projectFilter = new QFilter("project", QCP.equals, proPkValue);
                QFilter enableFilter = new QFilter("enable", QCP.equals, DefaultEnum.YES.getValue());
                // No fields are named, since only the pks are used to build the list link.
                DynamicObject[] warnMessageObjs = BusinessDataServiceHelper.load("pmbs_warnmessage", "", new QFilter[]{projectFilter, enableFilter});
                hyperlinkSearch("pmbs_warnmessage", warnMessageObjs);

            } else if (fieldName.equals("eproposalamount")) {
                // 设置立项金额，重新加载立项数据
                DynamicObject proproposal = proAppObj.getDynamicObject("proproposal");
                // Approvals without a proposal open nothing for this column.
                if (proproposal != null) {
                    // Reloaded by pk so the list link uses the proposal bill's own pk.
                    proproposal = BusinessDataServiceHelper.loadSingle(proproposal.getPkValue(), "pmim_projectproposal");
                    hyperlinkSearch("pmim_projectproposal", new DynamicObject[]{proproposal});
                }

            } else if (fieldName.equals("einbudgetamount")) {
                // 内部预算金额
                QFilter qFilter = new QFilter("isvalid", "=", DefaultEnum.YES.getValue());
                // Source type is the literal "IN" here, while processRowData uses
                // BudgetSourceTypeEnum.IN; for the two to agree, that enum's value must be "IN".
                qFilter.and("sourcetype", "=", "IN");
                qFilter.and("project", "=", proPkValue);
                DynamicObject[] inBudgets = BusinessDataServiceHelper.load("pmas_inbudget", "totalamount", new QFilter[]{qFilter});
                // When there are IN budget bills, they are listed. Otherwise the approval is
                // shown, matching the inamount fallback in processRowData.
                if (inBudgets != null && inBudgets.length > 0) {
                    hyperlinkSearch("pmas_inbudget", inBudgets);
                } else {
                    // Fallback drill-down to the approval that supplied the figure.
                    hyperlinkSearch("pmas_pro_approval", new DynamicObject[]{proAppObj});
                }
            } else if (fieldName.equals("eoutbudgetamount")) {
                // 外部预算金额
                String proBudgetCtrl = proAppObj.getString("probudgetctrl");
                // 默认按照总预算
                String sourceType = StringUtils.equals(proBudgetCtrl, ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET.getValue()) ? BudgetSourceTypeEnum.OUT.getValue() : BudgetSourceTypeEnum.TOTAL.getValue();
                // 默认按照总预算取值;
                String formBillId = StringUtils.equals(sourceType, BudgetSourceTypeEnum.OUT.getValue()) ? "pmas_outbudget" : "pmas_totalbudget";
                // Picks the mode the same way processRowData does. CTRL_SUMYEARBUDGET reads OUT
                // bills from pmas_outbudget; any other mode reads TOTAL bills from
                // pmas_totalbudget.
                QFilter qFilter = new QFilter("isvalid", "=", DefaultEnum.YES.getValue());
                qFilter.and("sourcetype", "=", sourceType);
                qFilter.and("project", "=", proPkValue);
                // Loads from whichever bill type formBillId chose, filtered on the matching source
                // type.
                DynamicObject[] outBudgets = BusinessDataServiceHelper.load(formBillId, "totalamount", new QFilter[]{qFilter});
                // With no budget bills, the approval is shown instead, matching the outamount
                // fallback.
                if (outBudgets != null && outBudgets.length > 0) {
                    hyperlinkSearch(formBillId, outBudgets);
                } else {
                    hyperlinkSearch("pmas_pro_approval", new DynamicObject[]{proAppObj});
                }
            } else if (fieldName.equals("eincontamount")) {
                // 收入合同
                Set<Object> contStatusIdSet = this.getContStatusIdSet();
                // Uses the same income-contract filter as the batch lookup, including the status
                // set, so the list matches incontamount.
                QFilter qFilter = new QFilter("paydirection", QCP.equals, PayDirectionEnum.IN.getValue());
                qFilter.and("project", QCP.equals, proPkValue);
                qFilter.and("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                qFilter.and("contractstatus", QCP.in, contStatusIdSet);
                DynamicObject[] inContracts = BusinessDataServiceHelper.load("pmct_incontract", "totaloftaxamount,stdcurrency", new QFilter[]{qFilter});
                // hyperlinkSearch opens nothing when no contract matches.
                hyperlinkSearch("pmct_incontract", inContracts);
            } else if (fieldName.equals("eoutcontamount")) {
                // 成本合同
                QFilter qFilter = new QFilter("paydirection", QCP.equals, PayDirectionEnum.OUT.getValue());
                qFilter.and("project", QCP.equals, proPkValue);
                qFilter.and("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                Set<Object> contStatusIdSet = this.getContStatusIdSet();
                qFilter.and("contractstatus", QCP.in, contStatusIdSet);
                DynamicObject[] outContracts = BusinessDataServiceHelper.load("pmct_outcontract", "totaloftaxamount,stdcurrency", new QFilter[]{qFilter});
                hyperlinkSearch("pmct_outcontract", outContracts);
            } else if (fieldName.equals("eincontsettleamt")) {
                // 收入结算单
                QFilter inFilter = new QFilter("paydirection", QCP.equals, PayDirectionEnum.IN.getValue());
                // Audited income settlements for this project.
                QFilter proFilter = new QFilter("project", QCP.equals, proPkValue);
                QFilter billStatusFilter = new QFilter("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                // Listed from pmct_incontract_settle, the same bill type that incontsettleamt is
                // summed from.
                DynamicObject[] inSettleConts = BusinessDataServiceHelper.load("pmct_incontract_settle", "settleoftaxamount", new QFilter[]{inFilter, proFilter, billStatusFilter});
                hyperlinkSearch("pmct_incontract_settle", inSettleConts);
            } else if (fieldName.equals("eincomeapplyamt")) {
                // 收款申请单
                QFilter billStatusFilter = new QFilter("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                // Matched on entry contpro, so a bill is listed when any of its entries belongs to
                // this project.
                QFilter qFilter = new QFilter("entryentity.contpro", QCP.equals, proPkValue);
                // The loaded array holds bills, so each bill appears once in the list no matter
                // how many of its entries match.
                DynamicObject[] incomeApplys = BusinessDataServiceHelper.load("pmct_incomeapply", "entrycontract, applyoftaxamount", new QFilter[]{billStatusFilter, qFilter});
                hyperlinkSearch("pmct_incomeapply", incomeApplys);

            } else if (fieldName.equals("eincomeregistamt")) {
                // 收款登记单
                QFilter billStatusFilter = new QFilter("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                // Lists audited income-register bills with an entry for this project.
                QFilter qFilter = new QFilter("entryentity.contpro", QCP.equals, proPkValue);
                DynamicObject[] incomeRegists = BusinessDataServiceHelper.load("pmct_incomeregister", "entrycontract,entryentity.receiptoftaxamount", new QFilter[]{billStatusFilter, qFilter});
                hyperlinkSearch("pmct_incomeregister", incomeRegists);
            } else if (fieldName.equals("eoutcontsettleamt")) {
                // 成本结算单
                QFilter outFilter = new QFilter("paydirection", QCP.equals, PayDirectionEnum.OUT.getValue());
                // Audited expense settlements for this project.
                QFilter proFilter = new QFilter("project", QCP.equals, proPkValue);
                QFilter billStatusFilter = new QFilter("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                DynamicObject[] outSettleConts = BusinessDataServiceHelper.load("pmct_outcontract_settle", "settleoftaxamount", new QFilter[]{outFilter, billStatusFilter, proFilter});
                hyperlinkSearch("pmct_outcontract_settle", outSettleConts);
            } else if (fieldName.equals("epayapplyamt")) {
                // 付款申请单
                QFilter billStatusFilter = new QFilter("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                // Payment applies matched on entry contpro; this branch opens two lists.
                QFilter qFilter = new QFilter("entryentity.contpro", QCP.equals, proPkValue);
                DynamicObject[] payApplys = BusinessDataServiceHelper.load("pmct_paymentapply", "entrycontract, entryentity.applyoftaxamount", new QFilter[]{billStatusFilter, qFilter});
                // First tab: the contract payment applies.
                hyperlinkSearch("pmct_paymentapply", payApplys);
                // 计划外付款申请单
                QFilter proFilter = new QFilter("project", QCP.equals, proPkValue);
                // Reuses billStatusFilter with a header project filter for unplanned payments.
                DynamicObject[] singlePayApplys = BusinessDataServiceHelper.load("pmct_applymentpay", "curpaytotal",
                        new QFilter[]{billStatusFilter, proFilter});
                // Second tab: the unplanned payment applies. Either tab is skipped when its bills
                // are empty.
                hyperlinkSearch("pmct_applymentpay", singlePayApplys);
            } else if (fieldName.equals("epayregistamt")) {
                // 付款登记单
                QFilter billStatusFilter = new QFilter("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                // Lists audited payment-register bills with an entry for this project.
                QFilter qFilter = new QFilter("entryentity.contpro", QCP.equals, proPkValue);
                DynamicObject[] payRegists = BusinessDataServiceHelper.load("pmct_paymentregister", "entrycontract, entryentity.thispaymentoftaxamount", new QFilter[]{billStatusFilter, qFilter});
                hyperlinkSearch("pmct_paymentregister", payRegists);

            } else if (fieldName.equals("ecostamount")) {
                // 成本列
                QFilter billStatusFilter = new QFilter("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
                // A split is listed when its header project or any entry project is this project.
                // This covers both kinds of split that processRowData adds into costamount.
                QFilter qFilter = new QFilter("procostsplitentry.entryproject", QCP.equals, proPkValue);
                QFilter proFilter = new QFilter("project", QCP.equals, proPkValue);
                // Audited status is combined by AND with the project-or-entry-project condition.
                DynamicObject[] proCostSplits = BusinessDataServiceHelper.load("pmco_procostsplit", "totalcostamt,procostsplitentry, procostsplitentry.entryproject", new QFilter[]{billStatusFilter, proFilter.or(qFilter)});
                hyperlinkSearch("pmco_procostsplit", proCostSplits);
            }
        }
    }

    /**
     * 查询结束后用于添加分录
     *
     * @param queryParam
     */
    @Override
    public void afterQuery(ReportQueryParam queryParam) {

        // The base query finishes first; the report list model is read below.
        super.afterQuery(queryParam);

        // The report list control reportlistap holds the query result; its model gives row count
        // and paged row access.
        ReportList list = this.getControl("reportlistap");
        ReportListModel reportModel = (ReportListModel) list.getReportModel();
        // Row count of the whole result, used to page through it.
        int rowCount = reportModel.getRowCount();


        // The entry grid is cleared and rebuilt on every query, so stale rows from an earlier
        // query never stay.
        DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
        // 清空entry
        entryentity.clear();
        // Sets the flag to "false" so processRowData enriches the rows read in the loop below.
        this.getPageCache().put(PROCESS_DATA, "false");
        // For an empty result the cleared grid is still pushed to the cache and view, so the old
        // rows disappear from the page.
        if (rowCount == 0) {
            // 更新缓存
            this.getModel().updateEntryCache(entryentity);
            // Refreshes only the entryentity control.
            this.getView().updateView("entryentity");
            return;
        }
        // The system property orm.opt.in.maxsize, when set, is the page size.
        String maxsize = System.getProperty("orm.opt.in.maxsize");
        // When unset, one read covers all rows. With rowCount 2500 and maxsize 1000, pages start
        // at 0, 1000 and 2000, the last one holding 500 rows.
        int length = StringUtils.isEmpty(maxsize) ? rowCount : Integer.parseInt(maxsize);
        DynamicObjectCollection allProcessedData = new DynamicObjectCollection();
        // Rows are read page by page and collected into one collection before the grid is filled.
        for (int begin = 0; begin < rowCount; begin += length) {
            // Each page is read while the flag is still "false".
            DynamicObjectCollection rowDataCol = reportModel.getRowData(begin, length);
            allProcessedData.addAll(rowDataCol);
        }
        // Checks the form's fields so the createorg column is only copied if the entity defines
        // it.
        MainEntityType dataEntityType = this.getModel().getDataEntityType();
        Map<String, IDataEntityProperty> fields = dataEntityType.getFields();
        boolean hasCreateOrg = fields.containsKey("createorg");
        // After every page is read the flag becomes "true". Later row reads then skip the lookups.
        this.getPageCache().put(PROCESS_DATA, "true");
        // Each report row becomes one grid row. Report column names map to entry fields, mostly by
        // adding an "e" prefix.
        for (DynamicObject rowData : allProcessedData) {
            // 逐条添加行记录
            DynamicObject entryRow = entryentity.addNew();

            // Values are copied as they are, including the computed amounts that processRowData
            // set and nulls for columns that were not set.
            entryRow.set("ebusinessorg", rowData.get("businessorg"));
            // Without this check, setting a field the entity lacks would fail on forms without
            // createorg.
            if(hasCreateOrg){
                entryRow.set("ecreateorg", rowData.get("createorg"));
            }
            entryRow.set("eprokind", rowData.get("prokind"));
            entryRow.set("epronum", rowData.get("pronum"));
            // epro is the project that hyperLinkClick needs for every column except the approval
            // name.
            entryRow.set("epro", rowData.get("rpro"));
            entryRow.set("ebillname", rowData.get("rbillname"));
            // ebillnametxt is the hyperlink column that opens the approval.
            entryRow.set("ebillnametxt", rowData.get("billnametxt"));
            entryRow.set("eprojectstage", rowData.get("projectstage"));
            entryRow.set("eprojectstatus", rowData.get("projectstatus"));
            entryRow.set("eproposalamount", rowData.get("proposalamount"));
            entryRow.set("eoutbudgetamount", rowData.get("outbudgetamount"));
            entryRow.set("einbudgetamount", rowData.get("inbudgetamount"));
            entryRow.set("eexpincomeamount", rowData.get("expincomeamount"));
            // The rate as computed in processRowData, already multiplied by 100.
            entryRow.set("eprofitrate", rowData.get("profitrate"));
            entryRow.set("eincontamount", rowData.get("incontamount"));
            entryRow.set("eoutcontamount", rowData.get("outcontamount"));
            entryRow.set("eincontsettleamt", rowData.get("incontsettleamt"));
            entryRow.set("eincomeapplyamt", rowData.get("incomeapplyamt"));
            entryRow.set("eincomeregistamt", rowData.get("incomeregistamt"));
            entryRow.set("eoutcontsettleamt", rowData.get("outcontsettleamt"));
            entryRow.set("epayapplyamt", rowData.get("payapplyamt"));
            entryRow.set("epayregistamt", rowData.get("payregistamt"));
            entryRow.set("ecostamount", rowData.get("costamount"));
            entryRow.set("eoutbudgetremain", rowData.get("outbudgetremain"));
            entryRow.set("eproleader", rowData.get("proleader"));
            entryRow.set("eleaderconttype", rowData.get("leaderconttype"));
            entryRow.set("ebuildnature", rowData.get("buildnature"));
            entryRow.set("eindustrytype", rowData.get("industrytype"));
            entryRow.set("eindustry", rowData.get("industry"));
            entryRow.set("eoverseapro", rowData.get("roverseapro"));
            entryRow.set("eprojectarea", rowData.get("rprojectarea"));
            entryRow.set("einvestdirection", rowData.get("rinvestdirection"));
            entryRow.set("einvestkind", rowData.get("rinvestkind"));
            // The warning level string; clicking it lists the project's enabled warning messages.
            entryRow.set("ewarnlevel", rowData.get("warnlevel"));
        }

        // 更新缓存
        this.getModel().updateEntryCache(entryentity);
        // After updating the cache, refreshes the grid so all rebuilt rows show at once.
        this.getView().updateView("entryentity");
    }

    /**
     * Returns the pks of pmct_contractstatus records whose number is not INDRAFT, INAUDIT or
     * APPROVED. Contracts in those three states are left out of both the contract sums and the
     * contract drill-downs. Each call runs a fresh query. If no status qualifies the set is empty,
     * and the contract filters that use it match no contract.
     */
    @NotNull
    protected Set<Object> getContStatusIdSet() {
        // Sized for a few entries; HashSet grows past that on its own.
        Set<Object> contStatusIdSet = new HashSet<>(3);
        Set<String> contStatusNumSet = new HashSet<>(3);
        contStatusNumSet.add(ContractStatusEnum.INDRAFT.getValue());
        contStatusNumSet.add(ContractStatusEnum.INAUDIT.getValue());
        contStatusNumSet.add(ContractStatusEnum.APPROVED.getValue());
        // Excludes by number, so statuses with any other number qualify.
        QFilter contStatusFilter = new QFilter("number", "not in", contStatusNumSet);
        // Only the pk is needed.
        DynamicObject[] contStatusObjs = BusinessDataServiceHelper.load("pmct_contractstatus", "id", new QFilter[]{contStatusFilter});
        for (DynamicObject contStatusObj : contStatusObjs) {
            contStatusIdSet.add(contStatusObj.getPkValue());
        }
        // The set is never null, so callers can pass it straight to an in filter.
        return contStatusIdSet;
    }


    /**
     * 超链接查看
     *
     * @param formId
     * @param list
     */
    protected void hyperlinkSearch(String formId, DynamicObject[] list) {
        // A null or empty array opens nothing, so drill-downs with no matching bills fail
        // silently.
        if (list != null && list.length > 0) {
            // Each object contributes only its pk; the other fields that callers load are not used
            // here.
            LinkQueryPkIdCollection pkIdCollection = new LinkQueryPkIdCollection();
            for (DynamicObject obj : list) {
                pkIdCollection.add(new LinkQueryPkId(obj.getPkValue()));
            }
            // A list view, not a single bill, so several matches show side by side.
            ListShowParameter showListForm = new ListShowParameter();
            // The bill form named by formId decides which list opens.
            showListForm.setBillFormId(formId);
            // The linked pks limit the list to exactly these bills.
            showListForm.setLinkQueryPkIdCollection(pkIdCollection);
            // Opens in a new main tab, so each click leaves the report open.
            showListForm.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(showListForm);
        }
    }
}
