/*
 * Builds the rows of the outgoing-budget execution report, its drill-down lists and its Excel
 * export data. Budget rows come from project budget items through buildBudgetEntry, and
 * buildNewBudgetEntry can overwrite them from the control tables. buildParentBudgetEntry adds
 * missing ancestor rows and totals their children, and mergeBudgetEntryDataToRow totals top-level
 * rows into row 0, with fillFirstEntryByNoBudget covering projects without items. The fill methods
 * append drill-down rows for one budget item from execution records or from checked bills. Bill
 * amounts are converted to the project currency before use. BillAmount carries one bill's amount
 * on one budget item between these steps.
 */
package kd.pmgt.pmbs.business.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.business.helper.ProBudgetControlHelper;
import kd.pmgt.pmbs.common.enums.BudgetControlTargetEnum;
import kd.pmgt.pmbs.common.enums.BudgetControlTypeEnum;
import kd.pmgt.pmbs.common.enums.PerformAmountTypeEnum;
import kd.pmgt.pmbs.common.enums.ProBudgetCtrlEnums;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.tree.Tree;
import kd.pmgt.pmbs.common.tree.TreeNode;
import kd.pmgt.pmbs.common.utils.CurrencyHelper;

/**
 * 外部（支出）预算执行监控报表的数据组装。
 * <p>
 * 预算行（budgetentry）：第 0 行是合计行（id "1"，pid "0"），其余每行一个项目预算项（pmas_projectbudgetperform），
 * pid 为上级预算项 id（无上级为 0）。金额列：预算金额 budgetamount、总预算金额 budgetsumamount、累计年度预算金额 sumbudamt、
 * 提醒/控制限额 remindamt/controlamt、预占 preoccupyamt、占用 occupyamt、使用 budgetusedamt、申请 performamt、
 * 实付 actualpayamount、成本 costamt、剩余 remainamt、剩余比例 remainrate（比值）。
 * <p>
 * 金额联查行（budgetperformbillentry）：业务单据 bizbillmark（表单标识）、bizbillname（单据类型名称）、bizbillid、bizbillno、
 * billname、billstatus、bizdate、原币 oricurrency/oriamount、项目币 currency/amount。
 */
public class OutBudgetReportHelper {

    /**
     * Entity of project budget items; it is loaded for ancestor rows, export records and the
     * execution drill-down.
     */
    private static final String PROJECT_BUDGET_PERFORM = "pmas_projectbudgetperform";

    /**
     * 成本金额：合同成本（pmco_contractcost）和付款申请成本拆分（pmco_payapplycostsplit）按项目预算项汇总，折算为项目币。
     * 项目成本拆分的金额已在预算执行表的 procostamt 中。
     *
     * @return 项目预算项 id -> 成本金额
     */
    public static Map<Object, BigDecimal> getBudgetCostAmtByPro(DynamicObject project) {
        // Both collectors get a null budget id, so cost for every budget item of the project is
        // gathered, already converted to project currency.
        long projectId = Long.parseLong(project.getPkValue().toString());
        Map<Object, BigDecimal> costAmtMap = new HashMap<>(16);
        List<BillAmount> costRows = new ArrayList<>(16);
        costRows.addAll(collectContractCost(projectId, null));
        costRows.addAll(collectPayApplyCostSplit(projectId, null));
        // Amounts of several bills on one item are added up. Example: contract cost 500 and
        // pay-apply split 200 on item 9 give 9 -> 700. Keys are Long, which matches the boxed long
        // that buildBudgetEntry uses for lookups.
        for (BillAmount costRow : costRows) {
            BigDecimal costAmt = costAmtMap.get(costRow.budgetId);
            costAmtMap.put(costRow.budgetId, costAmt == null ? costRow.amount : costAmt.add(costRow.amount));
        }
        return costAmtMap;
    }

    /**
     * 由预算执行表的一行生成预算行
     */
    public static DynamicObject buildBudgetEntry(DynamicObject budget, DynamicObjectType dt, Set<Long> parentIdSet,
                                                 Map<Object, BigDecimal> budgetCostAmtMap) {
        DynamicObject budgetEntry = new DynamicObject(dt);
        // Parsed as a long for the leaf test and the cost lookup, while the id column keeps the
        // raw key value.
        long budgetId = Long.parseLong(budget.getPkValue().toString());
        budgetEntry.set("id", budget.getPkValue());
        budgetEntry.set("pid", getParentId(budget));
        budgetEntry.set("name", budget.get("name"));
        budgetEntry.set("number", budget.get("number"));
        BigDecimal budgetAmount = budget.getBigDecimal("budgetamount");
        budgetEntry.set("budgetamount", budgetAmount);
        budgetEntry.set("remindamt", budget.get("remindamt"));
        budgetEntry.set("controlamt", budget.get("controlamt"));
        budgetEntry.set("preoccupyamt", budget.get("preoccupyamt"));
        budgetEntry.set("occupyamt", budget.get("occupyamt"));
        budgetEntry.set("performamt", budget.get("performamt"));
        // Used amount starts out equal to the applied amount; buildNewBudgetEntry overwrites it
        // when the new control mode applies.
        budgetEntry.set("budgetusedamt", budget.get("performamt"));
        budgetEntry.set("actualpayamount", budget.getBigDecimal("actualamt"));
        BigDecimal costAmt = budget.getBigDecimal("procostamt");
        BigDecimal otherCostAmt = budgetCostAmtMap == null ? null : budgetCostAmtMap.get(budgetId);
        // The cost-map amount is added on top of procostamt, and a null map or a missing entry
        // keeps procostamt alone. Example: procostamt 1000 plus 250 from the map gives 1250.
        budgetEntry.set("costamt", otherCostAmt == null ? costAmt : costAmt.add(otherCostAmt));
        // 剩余金额 = 预算金额 - 占用金额；剩余比例 = 剩余金额 / 预算金额
        BigDecimal remainAmt = budgetAmount.subtract(budget.getBigDecimal("occupyamt"));
        budgetEntry.set("remainamt", remainAmt);
        // A zero budget leaves remainrate unset, so the row keeps the default of its type.
        if (budgetAmount.compareTo(BigDecimal.ZERO) != 0) {
            budgetEntry.set("remainrate", remainAmt.divide(budgetAmount, 10, RoundingMode.HALF_UP));
        }
        budgetEntry.set("budgetcurrency", budget.get("currency"));
        // Items that appear as someone's parent are not leaves. Only leaves get the checkbill link
        // text, which the export later uses to choose rows for its contract and record sheets.
        boolean isLeaf = !parentIdSet.contains(budgetId);
        budgetEntry.set("isleaf", isLeaf);
        if (isLeaf) {
            budgetEntry.set("checkbill", ResManager.loadKDString("查看单据", "OutBudgetReportHelper_0", "pmgt-pmbs-business"));
        }
        return budgetEntry;
    }

    /**
     * 由预算执行记录（performentry）生成执行单据行
     */
    public static DynamicObject buildBudgetEntry(DynamicObject performEntry, DynamicObjectType dt, DynamicObject proCurrency) {
        // Copies one execution record field by field into a drill-down row; billcurrency is set
        // only when a project currency is known.
        DynamicObject billEntry = new DynamicObject(dt);
        billEntry.set("id", performEntry.getPkValue());
        billEntry.set("billtype", performEntry.getDynamicObject("billtype"));
        billEntry.set("billno", performEntry.getString("billno"));
        billEntry.set("billname", performEntry.getString("billname"));
        billEntry.set("billamt", performEntry.getBigDecimal("billamt"));
        billEntry.set("billstatus", performEntry.getString("billstatus"));
        billEntry.set("billcreator", performEntry.getDynamicObject("billcreator"));
        billEntry.set("billcreatedate", performEntry.getDate("billcreatedate"));
        billEntry.set("billauditor", performEntry.getDynamicObject("billauditor"));
        billEntry.set("billauditdate", performEntry.getDate("billauditdate"));
        billEntry.set("billid", performEntry.getLong("billid"));
        if (proCurrency != null) {
            billEntry.set("billcurrency", proCurrency);
        }
        return billEntry;
    }

    /**
     * 新预算管控模式下，按预算控制表（pmas_tbudgetctrldetail、当年的 pmas_ybudgetctrldetail）重算明细行的金额：
     * 预算金额取当年年度预算，总预算金额、累计年度预算金额取总预算控制表；占用 = 预占 + 占用，使用 = 预占使用 + 使用；
     * 剩余金额的基数按控制方式：全量控制取总预算金额，年度控制取当年年度预算（使用也取当年），累计年度控制取累计年度预算金额。
     */
    public static void buildNewBudgetEntry(DynamicObjectCollection budgetEntry, DynamicObject project, DynamicObject[] budgets,
                                           String proBudgetCtrlValue) {
        Object projectId = project.getPkValue();
        // The year comes from the server's current date, so the yearly figures are those of the
        // calendar year in which the report runs.
        int year = LocalDate.now().getYear();
        // Only rows whose id matches one of the given budgets are recalculated; every other row
        // keeps its values.
        Set<String> budgetIds = new HashSet<>(budgets.length);
        for (DynamicObject budget : budgets) {
            budgetIds.add(budget.getPkValue().toString());
        }
        for (DynamicObject row : budgetEntry) {
            String rowId = row.getString("id");
            if (!budgetIds.contains(rowId)) {
                continue;
            }
            long budgetId = Long.parseLong(rowId);
            QFilter totalFilter = new QFilter("project", "=", projectId).and("budget", "=", budgetId);
            // Two single-record queries run per matched row, and a missing control detail yields
            // zero budget amounts rather than an error.
            DynamicObject totalDetail = BusinessDataServiceHelper.loadSingle("pmas_tbudgetctrldetail", new QFilter[]{totalFilter});
            QFilter yearFilter = new QFilter("project", "=", projectId).and("budget", "=", budgetId).and("YEAR(year)", "=", year);
            DynamicObject yearDetail = BusinessDataServiceHelper.loadSingle("pmas_ybudgetctrldetail", new QFilter[]{yearFilter});

            BigDecimal yearBudgetAmt = yearDetail == null ? BigDecimal.ZERO : yearDetail.getBigDecimal("budgetamt");
            BigDecimal totalBudgetAmt = totalDetail == null ? BigDecimal.ZERO : totalDetail.getBigDecimal("budgetamt");
            BigDecimal sumBudAmt = totalDetail == null ? BigDecimal.ZERO : totalDetail.getBigDecimal("sumbudamt");
            row.set("budgetamount", yearBudgetAmt);
            row.set("budgetsumamount", totalBudgetAmt);
            row.set("sumbudamt", sumBudAmt);
            if (totalDetail != null) {
                row.set("preoccupyamt", totalDetail.getBigDecimal("preoccupyamt"));
                // The occupied column shows pre-occupied plus occupied. Without a total detail,
                // both occupancy columns keep the values they had before.
                row.set("occupyamt", totalDetail.getBigDecimal("preoccupyamt").add(totalDetail.getBigDecimal("occupyamt")));
            }

            DynamicObject ctrlDetail;
            BigDecimal baseAmt;
            // Example for yearly control: year budget 800 and used 300 give remaining 500 and a
            // rate of 0.625. Overall control uses the total budgetamt instead. Any other value,
            // including null, falls to the cumulative branch on sumbudamt.
            if (ProBudgetCtrlEnums.CTRL_YEARBUDGET.getValue().equalsIgnoreCase(proBudgetCtrlValue)) {
                ctrlDetail = yearDetail;
                baseAmt = yearBudgetAmt;
            } else if (ProBudgetCtrlEnums.CTRL_OVERALLBUDGET.getValue().equalsIgnoreCase(proBudgetCtrlValue)) {
                ctrlDetail = totalDetail;
                baseAmt = totalBudgetAmt;
            } else {
                ctrlDetail = totalDetail;
                baseAmt = sumBudAmt;
            }
            BigDecimal usedAmt = BigDecimal.ZERO;
            // Without the chosen control detail the used amount is zero, and the remind and
            // control limits keep their earlier values.
            if (ctrlDetail != null) {
                usedAmt = ctrlDetail.getBigDecimal("preoccupyusageamt").add(ctrlDetail.getBigDecimal("usageamt"));
                row.set("remindamt", ctrlDetail.getBigDecimal("remindamt"));
                row.set("controlamt", ctrlDetail.getBigDecimal("controlamt"));
            }
            row.set("budgetusedamt", usedAmt);
            BigDecimal remainAmt = baseAmt.subtract(usedAmt);
            row.set("remainamt", remainAmt);
            // A zero base gives a rate of 0 instead of a division.
            row.set("remainrate", baseAmt.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO
                    : remainAmt.divide(baseAmt, 10, RoundingMode.HALF_UP));
        }
    }

    /**
     * 把表格中还没有的上级预算项加为只用于显示的行（不是叶子、不能联查），金额为其下级行之和
     */
    public static void buildParentBudgetEntry(Set<Long> parentIdSet, DynamicObjectCollection budgetEntry) {
        // Existing rows are indexed by the string form of their id, matching
        // String.valueOf(parentId) in the loop below.
        Set<String> existIds = new HashSet<>(budgetEntry.size());
        for (DynamicObject row : budgetEntry) {
            existIds.add(row.getString("id"));
        }
        Set<String> addedIds = new HashSet<>(parentIdSet.size());
        List<Object> missingIds = new ArrayList<>(parentIdSet.size());
        for (Long parentId : parentIdSet) {
            if (!existIds.contains(String.valueOf(parentId))) {
                missingIds.add(parentId);
            }
        }
        // Missing ancestors are loaded in one query ordered by sequence and appended after all
        // existing rows.
        if (!missingIds.isEmpty()) {
            DynamicObject[] parents = BusinessDataServiceHelper.load(PROJECT_BUDGET_PERFORM, "name,number,parent,currency,sequence",
                    new QFilter[]{new QFilter("id", "in", missingIds)}, "sequence asc");
            DynamicObjectType dt = budgetEntry.getDynamicObjectType();
            for (DynamicObject parent : parents) {
                DynamicObject row = new DynamicObject(dt);
                row.set("id", parent.getPkValue());
                // An added ancestor's own parent is added only if its id is also in parentIdSet;
                // nothing here walks further up the tree.
                row.set("pid", getParentId(parent));
                row.set("name", parent.get("name"));
                row.set("number", parent.get("number"));
                row.set("budgetcurrency", parent.get("currency"));
                // Added ancestors get no checkbill text, so the export never treats them as
                // leaves.
                row.set("isleaf", false);
                budgetEntry.add(row);
                addedIds.add(parent.getPkValue().toString());
            }
        }
        // 新加的上级行的金额由下级行汇总，层级深的先汇总
        Map<String, List<DynamicObject>> childrenMap = new HashMap<>(16);
        // Children are grouped by the pid string. The total row (id 1) is skipped so it never
        // counts as a child of 0.
        for (DynamicObject row : budgetEntry) {
            String pid = row.getString("pid");
            if (pid != null && !"1".equals(row.getString("id"))) {
                childrenMap.computeIfAbsent(pid, k -> new ArrayList<>()).add(row);
            }
        }
        // Records which added parents are already totalled, so a parent reached both through
        // recursion and in its own turn of the loop is summed once.
        Set<String> summed = new HashSet<>(addedIds.size());
        for (DynamicObject row : budgetEntry) {
            if (addedIds.contains(row.getString("id"))) {
                sumChildren(row, childrenMap, addedIds, summed);
            }
        }
    }

    /**
     * Depth first: an added child is totalled before its amounts are read into this row. Example:
     * added parent A with added child B (children 100 and 50) and plain child C of 30 gives B 150
     * and A 180.
     */
    private static void sumChildren(DynamicObject row, Map<String, List<DynamicObject>> childrenMap, Set<String> addedIds,
                                    Set<String> summed) {
        String id = row.getString("id");
        List<DynamicObject> children = childrenMap.get(id);
        // Returns for rows without children and for ids already in summed, which also stops
        // repeated visits along a loop of pids.
        if (children == null || children.isEmpty() || !summed.add(id)) {
            return;
        }
        Map<String, BigDecimal> sums = new HashMap<>(16);
        for (DynamicObject child : children) {
            if (addedIds.contains(child.getString("id"))) {
                sumChildren(child, childrenMap, addedIds, summed);
            }
            for (String amountKey : SUM_AMOUNT_KEYS) {
                BigDecimal sum = sums.get(amountKey);
                BigDecimal value = child.getBigDecimal(amountKey);
                sums.put(amountKey, sum == null ? value : sum.add(value));
            }
        }
        for (Map.Entry<String, BigDecimal> sum : sums.entrySet()) {
            row.set(sum.getKey(), sum.getValue());
        }
        // The rate is recomputed from the summed amounts, not summed, because rates do not add.
        BigDecimal base = row.getBigDecimal("budgetamount");
        row.set("remainrate", base.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO
                : row.getBigDecimal("remainamt").divide(base, 10, RoundingMode.HALF_UP));
    }

    /**
     * 上级行和合计行汇总的金额列
     */
    private static final String[] SUM_AMOUNT_KEYS = {"budgetamount", "budgetsumamount", "sumbudamt", "remindamt", "controlamt",
        "preoccupyamt", "occupyamt", "budgetusedamt", "performamt", "actualpayamount", "costamt", "remainamt"};

    /**
     * 项目没有预算项时，合计行取项目报审（pmas_pro_approval）的项目预算金额和币别，剩余金额等于预算金额
     */
    public static void fillFirstEntryByNoBudget(DynamicObjectCollection budgetEntry, DynamicObject project) {
        // An empty collection has no total row to fill.
        if (budgetEntry.isEmpty()) {
            return;
        }
        DynamicObject firstRow = budgetEntry.get(0);
        DynamicObject approval = BusinessDataServiceHelper.loadSingle("pmas_pro_approval", "projcetbugamt,currencyfield",
                new QFilter[]{new QFilter("pro", "=", project.getPkValue())});
        // Without an approval record the budget is 0 and the row keeps its currency.
        BigDecimal budgetAmount = approval == null ? BigDecimal.ZERO : approval.getBigDecimal("projcetbugamt");
        // Every summed column is zeroed first so no old totals remain; then budget, total budget
        // and remaining all take the approved amount.
        for (String amountKey : SUM_AMOUNT_KEYS) {
            firstRow.set(amountKey, BigDecimal.ZERO);
        }
        firstRow.set("budgetamount", budgetAmount);
        firstRow.set("budgetsumamount", budgetAmount);
        firstRow.set("remainamt", budgetAmount);
        // Nothing is used, so the rate is 1 (100%) whenever there is a budget, and 0 otherwise.
        firstRow.set("remainrate", budgetAmount.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : BigDecimal.ONE);
        if (approval != null) {
            firstRow.set("budgetcurrency", approval.get("currencyfield"));
        }
    }

    /**
     * 顶层预算行（pid 为 0）的金额汇总到合计行（第 0 行）；剩余比例 = 剩余金额 / 预算金额
     */
    public static void mergeBudgetEntryDataToRow(DynamicObjectCollection budgetEntry) {
        // Every column starts at zero, so a tree without top-level rows still yields a total of 0.
        Map<String, BigDecimal> sums = new HashMap<>(16);
        for (String amountKey : SUM_AMOUNT_KEYS) {
            sums.put(amountKey, BigDecimal.ZERO);
        }
        for (DynamicObject row : budgetEntry) {
            // Only rows with pid 0 are added; deeper rows reach the total only through their
            // top-level row's own amounts, and the total row itself is excluded.
            if (StringUtils.equals(row.getString("pid"), "0") && !StringUtils.equals(row.getString("id"), "1")) {
                for (String amountKey : SUM_AMOUNT_KEYS) {
                    sums.put(amountKey, sums.get(amountKey).add(row.getBigDecimal(amountKey)));
                }
            }
        }
        // Row 0 is taken as the total row, so the collection must not be empty here.
        DynamicObject firstRow = budgetEntry.get(0);
        for (Map.Entry<String, BigDecimal> sum : sums.entrySet()) {
            firstRow.set(sum.getKey(), sum.getValue());
        }
        BigDecimal totalBudgetAmt = sums.get("budgetamount");
        // Example: budget total 2000 and remaining total 500 give a rate of 0.2500000000.
        firstRow.set("remainrate", totalBudgetAmt.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO
                : sums.get("remainamt").divide(totalBudgetAmt, 10, RoundingMode.HALF_UP));
    }

    /**
     * 导出数据：第一页预算行（按树缩进），新管控模式下只有这一页；否则还有合同预算数据页和预算项执行记录页。
     *
     * @param isNew                  是否新预算管控模式（"true"/"false"）
     * @param contToCostAmtCacheJson 合同 id -> 合同成本拆分金额的 JSON，可为空
     */
    public static void exportProBudgetExcelData(DynamicObjectCollection budgetEntry, List<String[]> headers, List<String[]> columnKeys,
                                                List<JSONArray> data, String isNew, String contToCostAmtCacheJson) {
        // Only the text "true", in any letter case, selects the new mode; null or empty means the
        // old three-sheet export.
        boolean newMode = StringUtils.isNotEmpty(isNew) && Boolean.parseBoolean(isNew);
        String[] budgetKeys = newMode
                ? new String[]{"name", "number", "budgetsumamount", "sumbudamt", "budgetamount", "occupyamt", "budgetusedamt",
                    "performamt", "actualpayamount", "costamt", "remainamt", "remainrate"}
                : new String[]{"name", "budgetamount", "remindamt", "controlamt", "occupyamt", "budgetusedamt", "performamt",
                    "actualpayamount", "costamt", "remainamt", "remainrate"};
        // Row 0, the total row, is left out; the other rows are linked into a tree by id and pid.
        List<TreeNode> nodes = new ArrayList<>(budgetEntry.size());
        for (int i = 1; i < budgetEntry.size(); i++) {
            DynamicObject row = budgetEntry.get(i);
            nodes.add(new TreeNode(row.getString("id"), row.getString("pid"), "", row));
        }
        JSONArray budgetRows = new JSONArray();
        List<DynamicObject> leafRows = new ArrayList<>(16);
        // The tree yields rows in tree order with levels; each level above 1 adds four spaces
        // before the name, so level 3 is indented by eight.
        for (TreeNode node : Tree.buildTreeByPid(nodes).getList()) {
            DynamicObject row = node.getData();
            StringBuilder blank = new StringBuilder();
            for (int level = node.getLevel(); level > 1; level--) {
                blank.append("    ");
            }
            // Rows carrying checkbill text are leaf budget items, and they alone drive the
            // contract and record sheets.
            if (StringUtils.isNotEmpty(row.getString("checkbill"))) {
                leafRows.add(row);
            }
            // Scale comes from the currency's amtprecision, or 10 when the row has no currency.
            int precision = getPrecision(row.getDynamicObject("budgetcurrency"));
            JSONObject json = new JSONObject();
            for (String key : budgetKeys) {
                if ("name".equals(key)) {
                    json.put(key, blank + row.getString("name"));
                } else if ("number".equals(key)) {
                    json.put(key, row.getString("number"));
                } else if ("remainrate".equals(key)) {
                    // The rate is held as a fraction and exported as a percent with two decimals,
                    // so 0.625 becomes 62.50.
                    json.put(key, row.getBigDecimal(key).multiply(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP));
                } else {
                    json.put(key, row.getBigDecimal(key).setScale(precision, RoundingMode.HALF_UP));
                }
            }
            budgetRows.add(json);
        }
        headers.add(getBudgetHeaders(newMode));
        columnKeys.add(budgetKeys);
        data.add(budgetRows);
        // The new mode exports only the budget sheet.
        if (newMode) {
            return;
        }

        // The cached JSON maps contract id to cost. Keys are turned into strings so they match
        // contract.getPkValue().toString() below, and null values are dropped.
        Map<String, BigDecimal> contToCostAmt = new HashMap<>(16);
        if (StringUtils.isNotBlank(contToCostAmtCacheJson)) {
            Map<?, ?> costJson = JSONObject.parseObject(contToCostAmtCacheJson);
            for (Map.Entry<?, ?> cost : costJson.entrySet()) {
                if (cost.getValue() != null) {
                    contToCostAmt.put(String.valueOf(cost.getKey()), new BigDecimal(cost.getValue().toString()));
                }
            }
        }
        String[] contKeys = {"name", "contbillno", "contbillname", "contbillstatus", "occupyamount", "contractsubmitamt",
            "settlesubmitamt", "applysubmitamt", "paysubmitamt", "contcostsplitamt"};
        JSONArray contRows = new JSONArray();
        for (DynamicObject leafRow : leafRows) {
            int precision = getPrecision(leafRow.getDynamicObject("budgetcurrency"));
            // One query per leaf row fetches its contract budget records, then one load per record
            // fetches the contract's number, name and status.
            DynamicObject[] contBudgets = BusinessDataServiceHelper.load("pmbs_contractbudget",
                    "contract,occupyamt,contractsubmitamt,settlesubmitamt,payapplysubmitamt,actualsubmitamt",
                    new QFilter[]{new QFilter("budgetitem", "=", leafRow.getPkValue())});
            for (DynamicObject contBudget : contBudgets) {
                DynamicObject contract = contBudget.getDynamicObject("contract");
                if (contract == null) {
                    continue;
                }
                // The contract is reloaded as pmct_contracttpl to read its bill number, name and
                // status.
                contract = BusinessDataServiceHelper.loadSingle(contract.getPkValue(), "pmct_contracttpl");
                JSONObject json = new JSONObject();
                json.put(contKeys[0], leafRow.getString("name"));
                json.put(contKeys[1], contract.get("billno"));
                json.put(contKeys[2], contract.get("billname"));
                // An unknown status leaves the status column out of this row.
                StatusEnum status = StatusEnum.getEnumByValue(contract.get("billstatus"));
                if (status != null) {
                    json.put(contKeys[3], status.getName());
                }
                json.put(contKeys[4], contBudget.getBigDecimal("occupyamt").setScale(precision, RoundingMode.HALF_UP));
                json.put(contKeys[5], contBudget.getBigDecimal("contractsubmitamt").setScale(precision, RoundingMode.HALF_UP));
                json.put(contKeys[6], contBudget.getBigDecimal("settlesubmitamt").setScale(precision, RoundingMode.HALF_UP));
                json.put(contKeys[7], contBudget.getBigDecimal("payapplysubmitamt").setScale(precision, RoundingMode.HALF_UP));
                json.put(contKeys[8], contBudget.getBigDecimal("actualsubmitamt").setScale(precision, RoundingMode.HALF_UP));
                BigDecimal costAmt = contToCostAmt.get(contract.getPkValue().toString());
                // A contract with no cached cost exports zero at the row's scale.
                json.put(contKeys[9], costAmt == null ? BigDecimal.ZERO.setScale(precision) : costAmt.setScale(precision, RoundingMode.HALF_UP));
                contRows.add(json);
            }
        }
        // Headers must follow contKeys position by position, because headers, columnKeys and data
        // gain one entry per sheet at the same index.
        headers.add(new String[]{
            ResManager.loadKDString("预算项名称", "OutBudgetReportHelper_1", "pmgt-pmbs-business"),
            ResManager.loadKDString("合同编码", "OutBudgetReportHelper_2", "pmgt-pmbs-business"),
            ResManager.loadKDString("合同名称", "OutBudgetReportHelper_3", "pmgt-pmbs-business"),
            ResManager.loadKDString("单据状态", "OutBudgetReportHelper_4", "pmgt-pmbs-business"),
            ResManager.loadKDString("本合同已占用预算金额", "OutBudgetReportHelper_5", "pmgt-pmbs-business"),
            ResManager.loadKDString("合同累计预算占用金额（含在途）", "OutBudgetReportHelper_6", "pmgt-pmbs-business"),
            ResManager.loadKDString("结算累计预算占用金额（含在途）", "OutBudgetReportHelper_7", "pmgt-pmbs-business"),
            ResManager.loadKDString("付款申请累计预算占用金额（含在途）", "OutBudgetReportHelper_8", "pmgt-pmbs-business"),
            ResManager.loadKDString("实付累计预算占用金额（含在途）", "OutBudgetReportHelper_9", "pmgt-pmbs-business"),
            ResManager.loadKDString("合同成本拆分金额", "OutBudgetReportHelper_10", "pmgt-pmbs-business")});
        // columnKeys and data get the contract sheet at the same position as its header.
        columnKeys.add(contKeys);
        data.add(contRows);

        String[] recordKeys = {"name", "contbillno", "contbillname", "billtype", "billno", "billname", "billamt", "billstatus",
            "billcreator", "billcreatedate", "billauditor", "billauditdate"};
        JSONArray recordRows = new JSONArray();
        for (DynamicObject leafRow : leafRows) {
            // Each leaf is reloaded with its execution entries, and a leaf whose item no longer
            // exists is skipped.
            DynamicObject budgetPerform = BusinessDataServiceHelper.loadSingle(leafRow.getPkValue(), PROJECT_BUDGET_PERFORM);
            if (budgetPerform == null) {
                continue;
            }
            // Scale here comes from the budget item's own currency, not from the row's
            // budgetcurrency.
            int precision = getPrecision(budgetPerform.getDynamicObject("currency"));
            for (DynamicObject performEntry : budgetPerform.getDynamicObjectCollection("performentry")) {
                JSONObject json = new JSONObject();
                json.put(recordKeys[0], budgetPerform.get("name"));
                DynamicObject contract = performEntry.getDynamicObject("contract");
                if (contract != null) {
                    json.put(recordKeys[1], contract.get("billno"));
                    json.put(recordKeys[2], contract.get("billname"));
                }
                if (performEntry.getDynamicObject("billtype") != null) {
                    // Base-data names are written in the current locale.
                    json.put(recordKeys[3], performEntry.getDynamicObject("billtype").getLocaleString("name").getLocaleValue());
                }
                json.put(recordKeys[4], performEntry.getString("billno"));
                json.put(recordKeys[5], performEntry.getString("billname"));
                json.put(recordKeys[6], performEntry.getBigDecimal("billamt").setScale(precision, RoundingMode.HALF_UP));
                StatusEnum status = StatusEnum.getEnumByValue(performEntry.getString("billstatus"));
                if (status != null) {
                    json.put(recordKeys[7], status.getName());
                }
                if (performEntry.getDynamicObject("billcreator") != null) {
                    json.put(recordKeys[8], performEntry.getDynamicObject("billcreator").getLocaleString("name").getLocaleValue());
                }
                json.put(recordKeys[9], performEntry.getDate("billcreatedate"));
                if (performEntry.getDynamicObject("billauditor") != null) {
                    json.put(recordKeys[10], performEntry.getDynamicObject("billauditor").getLocaleString("name").getLocaleValue());
                }
                json.put(recordKeys[11], performEntry.getDate("billauditdate"));
                recordRows.add(json);
            }
        }
        headers.add(new String[]{
            ResManager.loadKDString("预算项名称", "OutBudgetReportHelper_1", "pmgt-pmbs-business"),
            ResManager.loadKDString("合同编码", "OutBudgetReportHelper_2", "pmgt-pmbs-business"),
            ResManager.loadKDString("合同名称", "OutBudgetReportHelper_3", "pmgt-pmbs-business"),
            ResManager.loadKDString("业务单据类型", "OutBudgetReportHelper_11", "pmgt-pmbs-business"),
            ResManager.loadKDString("单据编码", "OutBudgetReportHelper_12", "pmgt-pmbs-business"),
            ResManager.loadKDString("单据名称", "OutBudgetReportHelper_13", "pmgt-pmbs-business"),
            ResManager.loadKDString("含税金额（项目币）", "OutBudgetReportHelper_14", "pmgt-pmbs-business"),
            ResManager.loadKDString("单据状态", "OutBudgetReportHelper_4", "pmgt-pmbs-business"),
            ResManager.loadKDString("创建人", "OutBudgetReportHelper_15", "pmgt-pmbs-business"),
            ResManager.loadKDString("创建日期", "OutBudgetReportHelper_16", "pmgt-pmbs-business"),
            ResManager.loadKDString("审核人", "OutBudgetReportHelper_17", "pmgt-pmbs-business"),
            ResManager.loadKDString("审核日期", "OutBudgetReportHelper_18", "pmgt-pmbs-business")});
        columnKeys.add(recordKeys);
        data.add(recordRows);
    }

    /**
     * Each returned array lines up with the budgetKeys of the same mode in
     * exportProBudgetExcelData, so any change to one needs the same change to the other.
     */
    private static String[] getBudgetHeaders(boolean newMode) {
        String name = ResManager.loadKDString("预算项名称", "OutBudgetReportHelper_1", "pmgt-pmbs-business");
        String occupy = ResManager.loadKDString("占用金额", "OutBudgetReportHelper_19", "pmgt-pmbs-business");
        String used = ResManager.loadKDString("使用金额", "OutBudgetReportHelper_20", "pmgt-pmbs-business");
        String perform = ResManager.loadKDString("申请金额", "OutBudgetReportHelper_21", "pmgt-pmbs-business");
        String actual = ResManager.loadKDString("实付金额", "OutBudgetReportHelper_22", "pmgt-pmbs-business");
        String cost = ResManager.loadKDString("成本金额", "OutBudgetReportHelper_23", "pmgt-pmbs-business");
        String remain = ResManager.loadKDString("剩余金额", "OutBudgetReportHelper_24", "pmgt-pmbs-business");
        String remainRate = ResManager.loadKDString("剩余比例（%）", "OutBudgetReportHelper_25", "pmgt-pmbs-business");
        if (newMode) {
            return new String[]{name,
                ResManager.loadKDString("预算项编码", "OutBudgetReportHelper_26", "pmgt-pmbs-business"),
                ResManager.loadKDString("总预算金额", "OutBudgetReportHelper_27", "pmgt-pmbs-business"),
                ResManager.loadKDString("累计年度预算金额", "OutBudgetReportHelper_28", "pmgt-pmbs-business"),
                ResManager.loadKDString("年度预算金额", "OutBudgetReportHelper_29", "pmgt-pmbs-business"),
                occupy, used, perform, actual, cost, remain, remainRate};
        }
        return new String[]{name,
            ResManager.loadKDString("预算金额", "OutBudgetReportHelper_30", "pmgt-pmbs-business"),
            ResManager.loadKDString("提醒限额", "OutBudgetReportHelper_31", "pmgt-pmbs-business"),
            ResManager.loadKDString("强控限额", "OutBudgetReportHelper_32", "pmgt-pmbs-business"),
            occupy, used, perform, actual, cost, remain, remainRate};
    }

    /**
     * 原币到项目币的汇率：同币别或任一币别为空时为 1；否则按项目所属组织的汇率表取当日汇率，取不到时为 1
     */
    public static BigDecimal getExchangeRate(DynamicObject fromCurrency, DynamicObject toCurrency, long projectId) {
        // Currencies are treated as equal when their primary keys have the same text.
        if (fromCurrency == null || toCurrency == null
                || StringUtils.equals(fromCurrency.getPkValue().toString(), toCurrency.getPkValue().toString())) {
            return BigDecimal.ONE;
        }
        // The project is loaded only to reach its org; a missing project or org means no
        // conversion.
        DynamicObject project = BusinessDataServiceHelper.loadSingle(projectId, "bd_project");
        DynamicObject org = project == null ? null : project.getDynamicObject("org");
        if (org == null) {
            return BigDecimal.ONE;
        }
        // Uses the exchange-rate table set for the project's org.
        DynamicObject exRateTable = CurrencyHelper.getExRateTable(Long.parseLong(org.getPkValue().toString()));
        if (exRateTable == null) {
            return BigDecimal.ONE;
        }
        BigDecimal rate = CurrencyHelper.getExChangeRate(Long.parseLong(fromCurrency.getPkValue().toString()),
                Long.parseLong(toCurrency.getPkValue().toString()), Long.parseLong(exRateTable.getPkValue().toString()), new Date());
        // The rate is for today's date. A zero or missing rate becomes 1, so the amount passes
        // through unconverted.
        return rate == null || rate.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : rate;
    }

    /**
     * 合同占用金额联查：预算项执行记录中该合同（或其他单据）的记录。金额列决定执行类型：合同、结算、付款申请、实付；
     * 占用金额列取全部类型；合同成本拆分金额列取该合同在该预算项上的合同成本。
     */
    public static void fillPerformBillEntry(long proBudgetId, String contractId, DynamicObjectCollection entry, String columnName) {
        DynamicObject budgetPerform = BusinessDataServiceHelper.loadSingle(proBudgetId, PROJECT_BUDGET_PERFORM);
        if (budgetPerform == null) {
            return;
        }
        DynamicObject proCurrency = budgetPerform.getDynamicObject("currency");
        DynamicObjectType dt = entry.getDynamicObjectType();
        // The cost column takes its own path: contract cost bills on this budget item, kept only
        // where the row's contract id equals contractId.
        if ("contcostsplitamt".equals(columnName)) {
            DynamicObject project = budgetPerform.getDynamicObject("project");
            if (project == null || StringUtils.isBlank(contractId)) {
                return;
            }
            for (BillAmount costRow : collectContractCost(Long.parseLong(project.getPkValue().toString()), proBudgetId)) {
                if (StringUtils.equals(contractId, costRow.contractId)) {
                    entry.add(buildCostBillEntry(costRow, dt, proCurrency));
                }
            }
            return;
        }
        // Unknown columns give null and add nothing, while an empty type means every execution
        // type.
        String performAmtType = getPerformAmtType(columnName);
        if (performAmtType == null) {
            return;
        }
        for (DynamicObject performEntry : budgetPerform.getDynamicObjectCollection("performentry")) {
            String curPerformAmtType = performEntry.getString("performamttype");
            DynamicObject contract = performEntry.getDynamicObject("contract");
            boolean matched;
            // Entries that have a contract match on the contract id, and also on the type unless
            // the type is empty.
            if (contract != null) {
                matched = StringUtils.equals(contract.getPkValue().toString(), contractId)
                        && (performAmtType.isEmpty() || StringUtils.equals(curPerformAmtType, performAmtType));
            } else {
                // Entries without a contract match only if their billid equals the given id and
                // their type is OTHER, so such bills are listed under the id passed in as
                // contractId.
                matched = StringUtils.isNotEmpty(contractId) && StringUtils.equals(String.valueOf(performEntry.getLong("billid")), contractId)
                        && StringUtils.equalsIgnoreCase(curPerformAmtType, PerformAmountTypeEnum.OTHER.getValue());
            }
            if (matched) {
                entry.add(buildBudgetEntry(performEntry, dt, proCurrency));
            }
        }
    }

    private static String getPerformAmtType(String columnName) {
        switch (columnName) {
            case "contractsubmitamt":
                return PerformAmountTypeEnum.CONTRACT.getValue();
            case "settlesubmitamt":
                return PerformAmountTypeEnum.SETTLE.getValue();
            case "applysubmitamt":
                return PerformAmountTypeEnum.PAY.getValue();
            case "paysubmitamt":
                return PerformAmountTypeEnum.ACTUAL_PAY.getValue();
            // The occupied column lists every execution type of the contract.
            case "occupyamount":
                return "";
            default:
                return null;
        }
    }

    /**
     * Builds a row for one contract cost bill. Its billtype is found in bos_objecttype by form id,
     * and its amount is the converted one.
     */
    private static DynamicObject buildCostBillEntry(BillAmount costRow, DynamicObjectType dt, DynamicObject proCurrency) {
        DynamicObject bill = costRow.bill;
        DynamicObject billEntry = new DynamicObject(dt);
        billEntry.set("billtype", getObjectType(costRow.formId));
        billEntry.set("billno", bill.getString("billno"));
        billEntry.set("billname", bill.getString("billname"));
        billEntry.set("billamt", costRow.amount);
        billEntry.set("billstatus", bill.getString("billstatus"));
        billEntry.set("billcreator", bill.getDynamicObject("creator"));
        billEntry.set("billcreatedate", bill.getDate("createtime"));
        billEntry.set("billauditor", bill.getDynamicObject("auditor"));
        billEntry.set("billauditdate", bill.getDate("auditdate"));
        billEntry.set("billid", Long.parseLong(bill.getPkValue().toString()));
        if (proCurrency != null) {
            billEntry.set("billcurrency", proCurrency);
        }
        return billEntry;
    }

    /**
     * 占用金额（occupyamt）或使用金额（budgetusedamt）联查：预算执行记录（pmas_budgetexerecord）中该项目预算项的有效记录，
     * 占用取预算占用类目标的预占控制记录，使用取预算使用类目标的执行控制记录
     */
    public static void fillOccupyOrUseBill(long budgetPk, long projectId, String fieldName, DynamicObjectCollection entry) {
        QFilter filter = new QFilter("project", "=", projectId);
        filter.and("probudget", "=", budgetPk);
        filter.and("iseffect", "=", true);
        // Any field other than occupyamt is treated as the used amount.
        if ("occupyamt".equals(fieldName)) {
            filter.and("optype", "in", new String[]{BudgetControlTargetEnum.BUDGETOCCUPY.getValue(),
                BudgetControlTargetEnum.BUDGETOCCUPYANDUSE.getValue()});
            filter.and("controltype", "=", BudgetControlTypeEnum.TAKEOPERATION.getValue());
        } else {
            filter.and("optype", "in", new String[]{BudgetControlTargetEnum.BUDGETUSE.getValue(),
                BudgetControlTargetEnum.BUDGETOCCUPYANDUSE.getValue()});
            filter.and("controltype", "=", BudgetControlTypeEnum.EXECOPERATION.getValue());
        }
        // Records come back in operation-time order and each becomes one row. Amounts are copied
        // as recorded, with no currency conversion here.
        DynamicObject[] records = BusinessDataServiceHelper.load("pmas_budgetexerecord",
                "bizbillmark,bizbillname,billid,billno,billname,bizdate,oricurrency,oriamount,currency,amount",
                new QFilter[]{filter}, "optime asc");
        DynamicObjectType dt = entry.getDynamicObjectType();
        for (DynamicObject record : records) {
            DynamicObject row = new DynamicObject(dt);
            row.set("bizbillmark", record.getString("bizbillmark"));
            row.set("bizbillname", record.getString("bizbillname"));
            row.set("bizbillid", record.getString("billid"));
            row.set("bizbillno", record.getString("billno"));
            row.set("billname", record.getString("billname"));
            row.set("bizdate", record.getDate("bizdate"));
            row.set("oricurrency", record.getDynamicObject("oricurrency"));
            row.set("oriamount", record.getBigDecimal("oriamount"));
            row.set("currency", record.getDynamicObject("currency"));
            row.set("amount", record.getBigDecimal("amount"));
            entry.add(row);
        }
    }

    /**
     * 申请金额联查：已提交或已审核的付款申请（pmct_paymentapply）中拆分到该项目预算项的金额（分录预算拆分 cursplitamt）
     */
    public static void fillPaymentApply(long projectId, String budgetPk, DynamicObjectCollection entry) {
        // Only unchecked and checked bills count. The bugdetitem condition picks bills by their
        // split rows, and the loop below still checks each split's item before adding.
        QFilter filter = new QFilter("billstatus", "in", new String[]{StatusEnum.UNCHECKED.getValue(), StatusEnum.CHECKED.getValue()});
        filter.and("entryentity.payapplysplitentry.bugdetitem", "=", Long.parseLong(budgetPk));
        DynamicObject[] bills = BusinessDataServiceHelper.load("pmct_paymentapply",
                "billno,billname,billstatus,bizdate,currency,project,entryentity.payapplysplitentry.bugdetitem,"
                        + "entryentity.payapplysplitentry.cursplitamt", new QFilter[]{filter});
        List<BillAmount> rows = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            // Sums every split on this item across all entry rows of the bill. Example: splits of
            // 100 and 50 to the item and 70 to another item give 150.
            BigDecimal amount = BigDecimal.ZERO;
            for (DynamicObject entryRow : bill.getDynamicObjectCollection("entryentity")) {
                for (DynamicObject split : entryRow.getDynamicObjectCollection("payapplysplitentry")) {
                    if (isBudget(split.getDynamicObject("bugdetitem"), budgetPk)) {
                        amount = amount.add(split.getBigDecimal("cursplitamt"));
                    }
                }
            }
            // The bill's currency is the original currency; conversion happens for all rows at
            // once afterwards.
            rows.add(new BillAmount("pmct_paymentapply", bill, Long.parseLong(budgetPk), amount, bill.getDynamicObject("currency")));
        }
        convertToProjectCurrency(projectId, rows);
        addBillRows(rows, entry);
    }

    /**
     * 实付金额联查：已审核的付款登记（pmct_paymentregister）的预算执行记录（按单据类型取有效记录）
     */
    public static void fillPayRegistration(long projectId, String budgetPk, DynamicObjectCollection entry) {
        QFilter filter = new QFilter("project", "=", projectId);
        filter.and("probudget", "=", Long.parseLong(budgetPk));
        filter.and("bizbillmark", "=", "pmct_paymentregister");
        filter.and("iseffect", "=", true);
        DynamicObject[] records = BusinessDataServiceHelper.load("pmas_budgetexerecord", "billid,oriamount,oricurrency",
                new QFilter[]{filter});
        // Several effective records of one bill are summed into a single amount.
        Map<String, BigDecimal> amountByBill = new HashMap<>(16);
        Map<String, DynamicObject> currencyByBill = new HashMap<>(16);
        Set<Object> billIds = new LinkedHashSet<>(records.length);
        for (DynamicObject record : records) {
            String billId = record.getString("billid");
            BigDecimal amount = amountByBill.get(billId);
            amountByBill.put(billId, amount == null ? record.getBigDecimal("oriamount") : amount.add(record.getBigDecimal("oriamount")));
            // The last record read sets the original currency for its bill.
            currencyByBill.put(billId, record.getDynamicObject("oricurrency"));
            // Ids are parsed to Long for the "in" filter, and a non-numeric id becomes 0.
            billIds.add(toLong(billId));
        }
        if (billIds.isEmpty()) {
            return;
        }
        // Only checked registrations become rows, even though every record read was effective.
        DynamicObject[] bills = BusinessDataServiceHelper.load("pmct_paymentregister", "billno,billname,billstatus,bizdate,currency",
                new QFilter[]{new QFilter("id", "in", billIds), new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue())});
        List<BillAmount> rows = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            String billId = bill.getPkValue().toString();
            // The records' original currency takes precedence; the bill currency is used only when
            // the records gave none.
            DynamicObject currency = currencyByBill.get(billId) == null ? bill.getDynamicObject("currency") : currencyByBill.get(billId);
            rows.add(new BillAmount("pmct_paymentregister", bill, Long.parseLong(budgetPk), amountByBill.get(billId), currency));
        }
        convertToProjectCurrency(projectId, rows);
        addBillRows(rows, entry);
    }

    /**
     * 项目成本拆分联查：已审核的项目成本拆分（pmco_procostsplit）中该项目、该项目预算项的拆分金额（costamt）。
     * 启用多项目时按分录项目（entryproject）匹配，否则按单据头项目匹配。
     */
    public static void fillProCostSplit(long projectId, String budgetPk, DynamicObjectCollection entry) {
        QFilter filter = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
        filter.and("procostsplitentry.budgetitem", "=", Long.parseLong(budgetPk));
        DynamicObject[] bills = BusinessDataServiceHelper.load("pmco_procostsplit",
                "billno,billname,billstatus,project,currency,enablemultipro,procostsplitentry.entryproject,"
                        + "procostsplitentry.budgetitem,procostsplitentry.costamt", new QFilter[]{filter});
        List<BillAmount> rows = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            // Single-project bills must belong to this project by their header. Multi-project
            // bills are checked per split row instead.
            boolean multiPro = bill.getBoolean("enablemultipro");
            if (!multiPro && !isBudget(bill.getDynamicObject("project"), String.valueOf(projectId))) {
                continue;
            }
            BigDecimal amount = BigDecimal.ZERO;
            boolean found = false;
            for (DynamicObject splitEntry : bill.getDynamicObjectCollection("procostsplitentry")) {
                if (!isBudget(splitEntry.getDynamicObject("budgetitem"), budgetPk)) {
                    continue;
                }
                if (multiPro && !isBudget(splitEntry.getDynamicObject("entryproject"), String.valueOf(projectId))) {
                    continue;
                }
                amount = amount.add(splitEntry.getBigDecimal("costamt"));
                found = true;
            }
            // Bills without a matching split row are dropped rather than shown with zero.
            if (found) {
                rows.add(new BillAmount("pmco_procostsplit", bill, Long.parseLong(budgetPk), amount, bill.getDynamicObject("currency")));
            }
        }
        convertToProjectCurrency(projectId, rows);
        addBillRows(rows, entry);
    }

    /**
     * 付款申请成本拆分联查：已审核的付款申请成本拆分（pmco_payapplycostsplit）中拆到该项目预算项的金额
     */
    public static void fillPayApplyCostSplit(long projectId, String budgetPk, DynamicObjectCollection entry) {
        // The collector already converts to project currency, so its rows are appended directly.
        addBillRows(collectPayApplyCostSplit(projectId, Long.parseLong(budgetPk)), entry);
    }

    /**
     * 合同成本联查：已审核的合同成本（pmco_contractcost）中拆到该项目预算项的金额
     */
    public static void fillContractCostSplit(long projectId, String budgetPk, DynamicObjectCollection entry) {
        // Same collector that feeds the cost totals, restricted to one item; every contract's rows
        // are listed.
        addBillRows(collectContractCost(projectId, Long.parseLong(budgetPk)), entry);
    }

    /**
     * 项目的已审核合同成本，按单据和项目预算项汇总子分录金额（subentryentity.amount）
     *
     * @param budgetId 只取该项目预算项，为空时取全部
     */
    private static List<BillAmount> collectContractCost(long projectId, Long budgetId) {
        QFilter projectFilter = new QFilter("project", "=", projectId);
        QFilter statusFilter = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
        DynamicObject[] bills = BusinessDataServiceHelper.load("pmco_contractcost",
                "billno,billname,billstatus,project,currency,creator,createtime,auditor,auditdate,entryentity.contract,"
                        + "entryentity.subentryentity.budgetitem,entryentity.subentryentity.amount",
                new QFilter[]{projectFilter, statusFilter});
        List<BillAmount> rows = new ArrayList<>(16);
        for (DynamicObject bill : bills) {
            DynamicObject currency = bill.getDynamicObject("currency");
            for (DynamicObject entryRow : bill.getDynamicObjectCollection("entryentity")) {
                DynamicObject contract = entryRow.getDynamicObject("contract");
                // Amounts are grouped per entry row, so one bill can yield several rows, one for
                // each contract entry and budget item.
                Map<Long, BigDecimal> amountByBudget = new HashMap<>(8);
                for (DynamicObject subRow : entryRow.getDynamicObjectCollection("subentryentity")) {
                    addBudgetAmount(amountByBudget, subRow, "budgetitem", budgetId);
                }
                for (Map.Entry<Long, BigDecimal> amount : amountByBudget.entrySet()) {
                    BillAmount row = new BillAmount("pmco_contractcost", bill, amount.getKey(), amount.getValue(), currency);
                    // The contract id lets fillPerformBillEntry keep only the rows of one
                    // contract.
                    row.contractId = contract == null ? null : contract.getPkValue().toString();
                    rows.add(row);
                }
            }
        }
        // With a null budgetId this covers every item, which is how getBudgetCostAmtByPro uses it.
        convertToProjectCurrency(projectId, rows);
        return rows;
    }

    /**
     * 项目的已审核付款申请成本拆分，按单据和项目预算项汇总成本拆分明细金额（costdetails.costsplitdetails.amount）
     */
    private static List<BillAmount> collectPayApplyCostSplit(long projectId, Long budgetId) {
        QFilter projectFilter = new QFilter("project", "=", projectId);
        QFilter statusFilter = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
        DynamicObject[] bills = BusinessDataServiceHelper.load("pmco_payapplycostsplit",
                "billno,billname,billstatus,project,currency,creator,createtime,auditor,auditdate,"
                        + "costdetails.costsplitdetails.probudget,costdetails.costsplitdetails.amount",
                new QFilter[]{projectFilter, statusFilter});
        List<BillAmount> rows = new ArrayList<>(16);
        for (DynamicObject bill : bills) {
            // Unlike contract costs, amounts are grouped per bill rather than per entry, and the
            // rows carry no contract id.
            Map<Long, BigDecimal> amountByBudget = new HashMap<>(8);
            for (DynamicObject costDetail : bill.getDynamicObjectCollection("costdetails")) {
                for (DynamicObject splitDetail : costDetail.getDynamicObjectCollection("costsplitdetails")) {
                    addBudgetAmount(amountByBudget, splitDetail, "probudget", budgetId);
                }
            }
            for (Map.Entry<Long, BigDecimal> amount : amountByBudget.entrySet()) {
                rows.add(new BillAmount("pmco_payapplycostsplit", bill, amount.getKey(), amount.getValue(), bill.getDynamicObject("currency")));
            }
        }
        convertToProjectCurrency(projectId, rows);
        return rows;
    }

    /**
     * 把一行成本拆分的金额（amount）累加到它的预算项（budgetField）名下；没有预算项，或指定了预算项而不是它的行不计
     */
    private static void addBudgetAmount(Map<Long, BigDecimal> amountByBudget, DynamicObject row, String budgetField, Long budgetId) {
        DynamicObject budget = row.getDynamicObject(budgetField);
        if (budget == null) {
            return;
        }
        long rowBudgetId = Long.parseLong(budget.getPkValue().toString());
        // With budgetId non-null, comparing Long to long unboxes it, so ids are compared by value,
        // not by reference.
        if (budgetId == null || budgetId == rowBudgetId) {
            // Example: two rows on item 9 with 40 and 60 give 9 -> 100.
            amountByBudget.merge(rowBudgetId, row.getBigDecimal("amount"), BigDecimal::add);
        }
    }

    /**
     * 原币金额折算为项目币（项目报审的币别）；项目没有报审币别时不折算
     */
    private static void convertToProjectCurrency(long projectId, List<BillAmount> rows) {
        // The project currency is looked up once per call. Without it, each row keeps its original
        // amount and currency.
        DynamicObject proCurrency = getProjectCurrency(projectId);
        for (BillAmount row : rows) {
            if (proCurrency == null) {
                row.currency = row.oriCurrency;
                row.amount = row.oriAmount;
            } else {
                row.currency = proCurrency;
                // Example: 100 in the original currency at rate 7.1 gives 710.0, and the same
                // currency gives rate 1 and 100.
                row.amount = row.oriAmount.multiply(getExchangeRate(row.oriCurrency, proCurrency, projectId));
            }
        }
    }

    private static DynamicObject getProjectCurrency(long projectId) {
        DynamicObject approval = ProBudgetControlHelper.getApproval(projectId);
        return approval == null ? null : approval.getDynamicObject("currencyfield");
    }

    /**
     * 每张单据一行追加到金额联查分录（金额已折算为项目币）
     */
    private static void addBillRows(List<BillAmount> rows, DynamicObjectCollection entry) {
        DynamicObjectType dt = entry.getDynamicObjectType();
        for (BillAmount billAmount : rows) {
            DynamicObject bill = billAmount.bill;
            DynamicObject row = new DynamicObject(dt);
            row.set("bizbillmark", billAmount.formId);
            // The display name of the bill's entity becomes the type name shown in the row.
            row.set("bizbillname", EntityMetadataCache.getDataEntityType(billAmount.formId).getDisplayName());
            row.set("bizbillid", bill.getPkValue().toString());
            row.set("bizbillno", bill.getString("billno"));
            row.set("billname", bill.getString("billname"));
            row.set("billstatus", bill.getString("billstatus"));
            row.set("bizdate", bill.getDate("bizdate"));
            row.set("oricurrency", billAmount.oriCurrency);
            row.set("oriamount", billAmount.oriAmount);
            row.set("currency", billAmount.currency);
            row.set("amount", billAmount.amount);
            entry.add(row);
        }
    }

    /**
     * Loads the object type record whose number equals the form id; cost rows use it as their bill
     * type.
     */
    private static DynamicObject getObjectType(String formId) {
        return BusinessDataServiceHelper.loadSingle("bos_objecttype", "", new QFilter[]{new QFilter("number", "=", formId)});
    }

    /**
     * Compares a referenced object's primary key text with pk; it is also used for project
     * references.
     */
    private static boolean isBudget(DynamicObject value, String pk) {
        return value != null && StringUtils.equals(value.getPkValue().toString(), pk);
    }

    /**
     * A reference parent gives its key, and a plain value is parsed as text; null or unparsable
     * values give 0, the root pid.
     */
    private static Long getParentId(DynamicObject budget) {
        Object parent = budget.get("parent");
        if (parent instanceof DynamicObject) {
            return Long.parseLong(((DynamicObject) parent).getPkValue().toString());
        }
        return parent == null ? 0L : toLong(parent.toString());
    }

    private static Long toLong(String value) {
        try {
            return value == null ? 0L : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Ten decimals is the fallback when no currency is known.
     */
    private static int getPrecision(DynamicObject currency) {
        return currency == null ? 10 : currency.getInt("amtprecision");
    }

    /**
     * 一张单据在一个项目预算项上的金额
     */
    private static class BillAmount {
        private final String formId;

        private final DynamicObject bill;

        /**
         * Budget item the amount belongs to; getBudgetCostAmtByPro groups by it.
         */
        private final Long budgetId;

        /**
         * The original amount and currency are the values found on the bill; amount and currency
         * are later replaced by convertToProjectCurrency.
         */
        private final BigDecimal oriAmount;

        private final DynamicObject oriCurrency;

        private BigDecimal amount;

        private DynamicObject currency;

        /**
         * Set only on contract cost rows and null on all others.
         */
        private String contractId;

        BillAmount(String formId, DynamicObject bill, Long budgetId, BigDecimal oriAmount, DynamicObject oriCurrency) {
            this.formId = formId;
            this.bill = bill;
            this.budgetId = budgetId;
            // A null amount becomes zero, so the later multiplying and summing never meet null.
            this.oriAmount = oriAmount == null ? BigDecimal.ZERO : oriAmount;
            this.oriCurrency = oriCurrency;
            // amount starts equal to the original, so an unconverted row still shows a value.
            this.amount = this.oriAmount;
        }
    }
}
