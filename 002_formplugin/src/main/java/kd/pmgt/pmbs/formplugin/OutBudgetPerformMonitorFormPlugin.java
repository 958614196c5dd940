/*
 * Builds and drives a project budget execution monitor for outward budgets. When a project filter
 * is applied, it rebuilds a tree grid of budget rows topped by a single total row, then offers
 * drill-downs from that grid. Page cache entries carry state between separate form events: the
 * chosen project id, whether the project uses the new budget control mode, whether any budgets
 * were found, the budget row and amount cell last expanded, and a JSON map of contract cost split
 * amounts. The control mode chosen in loadData decides the budget amount header, whether parent
 * rows are generated, which summary panel shows, and which rows keep amount hyperlinks when the
 * grid is packaged. Clicking a budget row fills a contract and other-occupation entry, clicking an
 * amount there fills a bill entry, and clicking an amount column on the budget grid lists source
 * bills, whose bill number opens the bill after an organisation permission check.
 */
package kd.pmgt.pmbs.formplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.pmgt.pmbs.business.helper.ProBudgetControlHelper;
import kd.pmgt.pmbs.business.report.OutBudgetReportHelper;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;
import kd.pmgt.pmbs.common.enums.DefaultEnum;
import kd.pmgt.pmbs.common.enums.PerformAmountTypeEnum;
import kd.pmgt.pmbs.common.enums.ProBudgetCtrlEnums;
import kd.pmgt.pmbs.common.enums.StatusEnum;

/**
 * 预算执行监控表单插件
 * 外部预算
 */
public class OutBudgetPerformMonitorFormPlugin extends BudgetPerformMonitorFormPlugin {
    /**
     * Page cache key for the JSON form of the contract id to cost split amount map.
     * checkBillHyperLinkClick builds the map and initProBudgetExcelData hands it to the Excel
     * export.
     */
    private static final String CACHE_CONT_TO_COST_AMT_MAP = "contToCostAmtMapString";

    /**
     * Also registers this plugin as hyperlink listener on the bill list grid, so clicks on its
     * bill number column reach hyperLinkClick and open the source bill.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid budgetPerformBillEntrys = this.getView().getControl("budgetperformbillentry");
        budgetPerformBillEntrys.addHyperClickListener(this);
    }

    /**
     * Only an equality filter with a resolvable project id loads data. The caller's filter list is
     * changed in place: organisation filters are removed and project and source type filters are
     * added.
     */
    @Override
    protected void loadData(List<QFilter> qFilters) {
        // The drill-down entries and the budget grid are emptied and the expanded-row marker is
        // dropped, so no earlier drill-down survives a new query. The three lower entries stay
        // hidden until a click shows them.
        this.getModel().deleteEntryData("performbillentry");
        this.getModel().deleteEntryData("budgetperformbillentry");
        this.getPageCache().remove("checkbillid");
        this.getView().setVisible(Boolean.FALSE, new String[]{"contperformentry", "performbillentry", "budgetperformbillentry"});
        this.getModel().deleteEntryData("budgetentry");
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        // The pay direction passed when the form was opened is cached only when present, so a
        // later reload without the parameter keeps the earlier value.
        String payDirection = (String)formShowParameter.getCustomParam("paydirection");
        if (payDirection != null) {
            this.getPageCache().put("payDirection", payDirection);
        }

        if (!qFilters.isEmpty()) {
            QFilter filter;
            Iterator<QFilter> iterator;
            // The update clause runs after each body, so the cache ends up holding the compare
            // operator of the last filter in the list, even when that filter was an org.id one
            // just removed. Because the list is non-empty, at least one put happens, which keeps
            // cpName below from being null.
            for(iterator = qFilters.iterator(); iterator.hasNext(); this.getPageCache().put("filftername", filter.getCP())) {
                filter = iterator.next();
                String property = filter.getProperty();
                if (StringUtils.equals("org.id", property)) {
                    iterator.remove();
                }
            }

            DynamicObjectCollection budgetEntryEntity = this.getModel().getEntryEntity("budgetentry");
            String cpName = this.getPageCache().get("filftername");
            // Only an equality operator is handled; any other operator leaves the grid empty apart
            // from the refresh at the end.
            if (cpName.equals("=")) {
                Object fpro = this.getView().getModel().getValue("fpro");
                // A project id cached by an earlier load wins; the project on the header is used
                // only when the cache is blank.
                String projectId = this.getPageCache().get("projectfilterid");
                if (StringUtils.isBlank(projectId) && fpro != null) {
                    DynamicObject pro = (DynamicObject)fpro;
                    projectId = pro.getPkValue().toString();
                }

                // Without a project the header totals are reset (amounts to zero, currency and
                // remain rate cleared) and shown, and the method returns with an empty grid.
                if (StringUtils.isEmpty(projectId)) {
                    this.getModel().setValue("fpro", null);
                    this.getModel().setValue("currencyfield", null);
                    this.getModel().setValue("totalbudgetamt", 0);
                    this.getModel().setValue("totaloccupyamt", 0);
                    this.getModel().setValue("totalbudgetusedamt", 0);
                    this.getModel().setValue("totalperformamt", 0);
                    this.getModel().setValue("totalactualpayamount", 0);
                    this.getModel().setValue("totalcostamt", 0);
                    this.getModel().setValue("fremainrate", null);
                    this.getView().updateView("fpro");
                    this.getView().updateView("currencyfield");
                    this.getView().updateView("totalbudgetamt");
                    this.getView().updateView("totaloccupyamt");
                    this.getView().updateView("totalbudgetusedamt");
                    this.getView().updateView("totalperformamt");
                    this.getView().updateView("totalactualpayamount");
                    this.getView().updateView("totalcostamt");
                    this.getView().updateView("fremainrate");
                    return;
                }

                // Long.parseLong throws NumberFormatException on a non-numeric id. The loaded
                // project is written back and its id cached, so later clicks and the statistic
                // region work on the same project.
                DynamicObject project = BusinessDataServiceHelper.loadSingle("bd_project", "id,name", new QFilter[]{new QFilter("id", "=", Long.parseLong(projectId))});
                this.getModel().setValue("fpro", project);
                this.getPageCache().put("projectfilterid", projectId);
                // The control mode is cached as a string because packageData and the Excel export
                // run in later requests and read it back from the page cache.
                boolean isNew = ProBudgetControlHelper.checkIsNewProBudgetCtrl(Long.parseLong(projectId));
                getPageCache().put("isNew", String.valueOf(isNew));

                EntryGrid entryGrid = this.getControl("budgetentry");
                LocaleString columnName = new LocaleString(ResManager.loadKDString("年度预算金额", "OutBudgetPerformMonitorFormPlugin_42", "pmgt-pmbs-formplugin"));
                // New control mode labels the column as annual budget amount; the older mode uses
                // the plain budget amount caption.
                if (!isNew) {
                    columnName = new LocaleString(ResManager.loadKDString("预算金额", "OutBudgetPerformMonitorFormPlugin_43", "pmgt-pmbs-formplugin"));
                }
                entryGrid.setColumnProperty("budgetamount", "header", columnName);

                // Limits the query to the chosen project and drops budgets whose source type is
                // IN. Results come back ordered by sequence, so detail rows follow the budget
                // order.
                qFilters.add(new QFilter("project", "=", Long.parseLong(projectId)));
                qFilters.add(new QFilter("sourcetype", "!=", BudgetSourceTypeEnum.IN.getValue()));
                // 查询项目预算，树形表格；查询出所有项目预算
                DynamicObject[] budgets = BusinessDataServiceHelper.load("pmas_projectbudgetperform", "name, description, siamount, viamount, budgetamount, vichangeamount, budgetitem, sourcetype, project, parent, currency, sequence, remindrate, controlrate, remainrate, remindamt, controlamt, preoccupyamt, occupyamt, performamt, remainamt, contcurrency, org, contractcurrency,level,number,actualamt,procostamt,billtype,billamt,billstatus,performamttype", qFilters.toArray(new QFilter[qFilters.size()]), "sequence asc");

                // 填充项目预算表体；生成顶层合计行，所有明细汇总成一行的合计数（只生成一行）
                DynamicObject firstRow = this.buildTotalRow(budgetEntryEntity);
                // The total row is added before any detail row so it sits at index 0, which is
                // where the merge, the currency copy below and fillStatisticRegionValue expect it.
                budgetEntryEntity.add(firstRow);

                if (budgets.length > 0) {
                    // 按项目查询各预算的成本金额
                    Map<Object, BigDecimal> budgetCostAmtMap = OutBudgetReportHelper.getBudgetCostAmtByPro(project);
                    // 查询所有的预算，包含所有父级预算。父级预算不显示，只用于父子关系树形结构展开
                    DynamicObject[] totalBudgets = this.findAllBudgets(budgets, null);
                    // 获取所有上层预算
                    Set<Long> parentIdSet = getAllParents(totalBudgets);
                    // 填充明细行
                    DynamicObjectType dt = budgetEntryEntity.getDynamicObjectType();
                    // One grid row is built per loaded budget, in sequence order. The parent id
                    // set and the cost map from the helper are passed along for each row.
                    for (DynamicObject budget : budgets) {
                        DynamicObject budgetEntry = OutBudgetReportHelper.buildBudgetEntry(budget, dt, parentIdSet, budgetCostAmtMap);
                        budgetEntryEntity.add(budgetEntry);
                    }

                    // 新控制模式下，手动生成父级行，显示在列表中
                    if (isNew) {
                        ProBudgetCtrlEnums budgetControlType = ProBudgetControlHelper.getProjectBudgetControlType(project);
                        // 新控制模式下，按预算控制方式处理明细预算行
                        OutBudgetReportHelper.buildNewBudgetEntry(budgetEntryEntity, project, budgets, budgetControlType.getValue());
                        // 增加父级预算行(只显示在表格中)
                        OutBudgetReportHelper.buildParentBudgetEntry(parentIdSet, budgetEntryEntity);
                    }

                    // 顶层合计行的预算币别取自第一条明细行的预算币别
                    firstRow.set("budgetcurrency", budgetEntryEntity.get(1).get("budgetcurrency"));
                    // Totals are merged only after all detail and parent rows exist, so the top
                    // row reflects the final content of the grid.
                    this.mergeBudgetEntryDataToRow(budgetEntryEntity);
                    // packageData reads this flag; when it is false no hyperlinks are removed from
                    // the grid.
                    this.getPageCache().put("hasBudgets", "true");
                } else {
                    //没有预算预算行用默认顶层金额
                    OutBudgetReportHelper.fillFirstEntryByNoBudget(budgetEntryEntity, project);
                    // Row 0 is the total row as filled by the helper. When it carries no currency,
                    // the header currency field is used instead.
                    Object budgetCurrency = budgetEntryEntity.get(0).get("budgetcurrency");
                    Object rowCurrency = budgetCurrency != null ? budgetCurrency : this.getModel().getValue("currencyfield");
                    firstRow.set("budgetcurrency", rowCurrency);
                    this.getPageCache().put("hasBudgets", "false");
                }

                // 非新模式下显示统计区域并填充统计值
                if (!isNew) {
                    // Older mode shows the summary panel and the checkbill control and hides the
                    // number, budget sum and actual pay columns; new mode does the reverse. The
                    // statistic region reads the merged total row, so it must run after the merge
                    // above.
                    this.getView().setVisible(Boolean.TRUE, new String[]{"fieldsetpanelap", "checkbill"});
                    this.getView().setVisible(Boolean.FALSE, new String[]{"number","budgetsumamount","sumbudamt","actualpayamount"});
                    fillStatisticRegionValue();
                } else {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"fieldsetpanelap", "checkbill"});
                    this.getView().setVisible(Boolean.TRUE, new String[]{"number","budgetsumamount","sumbudamt","actualpayamount"});
                }
                // Pushes the rows built in memory into the model's entry cache so the view refresh
                // below shows them.
                this.getModel().updateEntryCache(budgetEntryEntity);
            }
        }
        this.getView().updateView("budgetentry");
    }

    /**
     * Registers packageData on the budget tree grid, so link removal is decided per cell each time
     * rows are packaged for the client.
     */
    @Override
    public void initialize() {
        super.initialize();
        TreeEntryGrid control = (TreeEntryGrid)this.getControl("budgetentry");
        control.addPackageDataListener(this::packageData);
    }

    /**
     * 打包数据时，按控制模式取消金额列的超链接
     *
     * @param event
     */
    public void packageData(PackageDataEvent event) {
        // Only text fields are considered; cells of other control types keep their links.
        if (event.getSource() != null && event.getSource() instanceof TextEdit) {
            TextEdit field = (TextEdit)event.getSource();
            String fieldKey = field.getFieldKey();
            String isNew = getPageCache().get("isNew");
            String hasBudgets = getPageCache().get("hasBudgets");
            // A missing flag counts as having budgets. Only an explicit false, set when the
            // project had no budgets, leaves every link in place.
            if (StringUtils.isEmpty(hasBudgets) || Boolean.parseBoolean(hasBudgets)) {
                //非新模式下，所有行取消金额列的链接
                if (StringUtils.isEmpty(isNew) || !Boolean.parseBoolean(isNew)) {
                    switch (fieldKey) {
                        case "occupyamt":
                        case "budgetusedamt":
                        case "performamt":
                        case "actualpayamount":
                        case "costamt":
                            event.getNoLinkKey().add(fieldKey);
                            break;
                        default:
                            break;
                    }
                } else {
                    DynamicObject rowData = event.getRowData();
                    //新模式下，只有叶子行保留金额列的链接
                    boolean isLeaf = rowData.getBoolean("isleaf");
                    // In new mode, any row whose isleaf is false loses the amount links, so only
                    // leaf rows can drill down into bills.
                    if (!isLeaf) {
                        switch (fieldKey) {
                            case "occupyamt":
                            case "budgetusedamt":
                            case "performamt":
                            case "actualpayamount":
                            case "costamt":
                                event.getNoLinkKey().add(fieldKey);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 合并预算执行明细分录到第一行（合计行）
     *
     * @param budgetEntryEntity
     */
    @Override
    protected void mergeBudgetEntryDataToRow(DynamicObjectCollection budgetEntryEntity) {
        // 无分录时不处理
        if (budgetEntryEntity.isEmpty()) {
            return;
        }
        // The summing into the first row is delegated to the report helper, which is reached only
        // when at least one row is present.
        OutBudgetReportHelper.mergeBudgetEntryDataToRow(budgetEntryEntity);
    }

    /**
     * 填充統計區域
     */
    protected void fillStatisticRegionValue() {
        // Resolves the project the same way as loadData: cached id first, header project second. A
        // blank id or an unknown project leaves the region untouched.
        Object fpro = this.getView().getModel().getValue("fpro");
        String projectId = this.getPageCache().get("projectfilterid");
        if (StringUtils.isBlank(projectId) && fpro != null) {
            DynamicObject pro = (DynamicObject)fpro;
            projectId = pro.getPkValue().toString();
        }

        if (StringUtils.isBlank(projectId)) {
            return;
        }

        DynamicObject project = BusinessDataServiceHelper.loadSingle("bd_project", "id,name", new QFilter[]{new QFilter("id", "=", Long.parseLong(projectId))});

        if (project == null) {
            return;
        }

        // The currency comes from the project's approval record when one exists; otherwise the
        // header keeps its current currency.
        DynamicObject proApp = BusinessDataServiceHelper.loadSingle("pmas_pro_approval", "currencyfield", new QFilter[]{new QFilter("pro", "=", project.getPkValue())});
        if (proApp != null) {
            this.getModel().setValue("currencyfield", proApp.get("currencyfield"));
        }

        this.getModel().setValue("fpro", project);

        //外部预算总预算
        QFilter statusFilter = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
        QFilter proFilter = new QFilter("project", "=", project.getPkValue());
        QFilter validFilter = new QFilter("isvalid", "=", DefaultEnum.YES.getValue());
        QFilter sourceTypeFilter = new QFilter("sourcetype", "=", BudgetSourceTypeEnum.OUT.getValue());
        DynamicObject[] outBudgetObjs = BusinessDataServiceHelper.load("pmas_outbudget", "totalamount", new QFilter[]{statusFilter, proFilter, validFilter, sourceTypeFilter});
        BigDecimal totalBudgetAmt = BigDecimal.ZERO;
        // Total budget is the sum of totalamount over every audited, valid outward budget bill of
        // the project. For example, bills of 1000 and 500 give 1500; with no bill it stays zero.
        for (DynamicObject outBudgetObj : outBudgetObjs) {
            totalBudgetAmt = totalBudgetAmt.add(outBudgetObj.getBigDecimal("totalamount"));
        }
        this.getModel().setValue("totalbudgetamt", totalBudgetAmt);

        //填充明细分录中合计行的金额
        DynamicObjectCollection budgetEntryEntity = this.getModel().getEntryEntity("budgetentry");
        // The remaining totals are copied from the merged total row at index 0 of the budget grid.
        if (!budgetEntryEntity.isEmpty()) {
            DynamicObject budgetEntryTotalRow = budgetEntryEntity.get(0);
            this.getModel().setValue("totaloccupyamt", budgetEntryTotalRow.get("occupyamt"));
            this.getModel().setValue("totalbudgetusedamt", budgetEntryTotalRow.get("budgetusedamt"));
            this.getModel().setValue("totalperformamt", budgetEntryTotalRow.get("performamt"));
            this.getModel().setValue("totalactualpayamount", budgetEntryTotalRow.get("actualpayamount"));
            this.getModel().setValue("totalcostamt", budgetEntryTotalRow.get("costamt"));
            // The stored rate is a fraction: 0.12345 becomes 12.345, rounds half up to 12.35 and
            // is shown as the text 12.35%.
            BigDecimal remainRate = (budgetEntryTotalRow.getBigDecimal("remainrate")).multiply(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP);
            this.getModel().setValue("fremainrate", String.format("%s%s", remainRate, "%"));
        } else {
            this.getModel().setValue("totaloccupyamt", 0);
            this.getModel().setValue("totalbudgetusedamt", 0);
            this.getModel().setValue("totalperformamt", 0);
            this.getModel().setValue("totalactualpayamount", 0);
            this.getModel().setValue("totalcostamt", 0);
            this.getModel().setValue("fremainrate", null);
        }

        // All nine header fields are refreshed, whichever branch above filled them.
        this.getView().updateView("fpro");
        this.getView().updateView("currencyfield");
        this.getView().updateView("totalbudgetamt");
        this.getView().updateView("totaloccupyamt");
        this.getView().updateView("totalbudgetusedamt");
        this.getView().updateView("totalperformamt");
        this.getView().updateView("totalactualpayamount");
        this.getView().updateView("totalcostamt");
        this.getView().updateView("fremainrate");
    }

    @Override
    protected void initProBudgetExcelData(List<String[]> headerList, List<String[]> columnList, List<JSONArray> jsonDataList) {
        // The export reads the grid as loadData built it. The mode flag and the cached contract
        // cost JSON are passed as raw strings and are null if loadData or a row click never stored
        // them.
        DynamicObjectCollection budgetEntryEntity = this.getModel().getEntryEntity("budgetentry");
        String isNew = getPageCache().get("isNew");
        String cache = getPageCache().get(CACHE_CONT_TO_COST_AMT_MAP);
        OutBudgetReportHelper.exportProBudgetExcelData(budgetEntryEntity, headerList, columnList, jsonDataList,isNew,cache);
    }

    @Override
    protected void checkBillHyperLinkClick(int rowIndex) {
        // Toggles the contract occupation view for one budget row. Each click clears the contract
        // entry and the remembered amount cell, so the bill entry toggle starts fresh.
        this.getModel().deleteEntryData("contperformentry");
        this.getPageCache().remove("amountrecord");
        String projectId = this.getPageCache().get("projectfilterid");
        Object fpro = this.getView().getModel().getValue("fpro");
        if (StringUtils.isBlank(projectId) && fpro != null) {
            DynamicObject pro = (DynamicObject)fpro;
            projectId = pro.getPkValue().toString();
        }

        // Without a project nothing is shown, and the entry stays cleared.
        if (StringUtils.isEmpty(projectId)) {
            return;
        }

        // rowIndex addresses the budget grid; this row's primary key is the budget id used in
        // every filter below.
        DynamicObject rowEntity = this.getModel().getEntryRowEntity("budgetentry", rowIndex);
        String checkBillId = this.getPageCache().get("checkbillid");
        // Clicking the row stored in checkbillid again hides both lower entries and forgets it;
        // any other row rebuilds the contract entry.
        if (StringUtils.equals(checkBillId, rowEntity.getPkValue().toString())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"contperformentry", "performbillentry"});
            this.getPageCache().remove("checkbillid");
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"contperformentry"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"performbillentry"});
            // 填充分录合同信息
            DynamicObjectCollection contPerformEntry = this.getModel().getEntryEntity("contperformentry");
            // 加载合同预算占用数据
            QFilter budgetItemFilter = new QFilter("budgetitem", "=", rowEntity.getPkValue());
            // Contract budget records tie contracts to this budget item and carry the occupy,
            // submit and audit amounts shown per contract.
            DynamicObject[] contBudgets = BusinessDataServiceHelper.load("pmbs_contractbudget", "contract,occupyamt,contractsubmitamt,contractauditamt,settlesubmitamt,settleauditamt,payapplysubmitamt,payapplyauditamt,actualsubmitamt,actualauditamt,projectcurrency", new QFilter[]{budgetItemFilter});
            // The set keeps each contract once even when several records point at it.
            Set<Object> contractIdSet = new HashSet<>(contBudgets.length);

            for (DynamicObject contBudget : contBudgets) {
                DynamicObject contract = contBudget.getDynamicObject("contract");
                if (contract != null) {
                    contractIdSet.add(contract.getPkValue());
                }
            }

            // Full contract records are loaded in one call and indexed by primary key for the
            // lookups below.
            DynamicObject[] contracts = BusinessDataServiceHelper.load(contractIdSet.toArray(), EntityMetadataCache.getDataEntityType("pmct_contracttpl"));
            Map<Object, DynamicObject> contractMap = new HashMap<>(contracts.length);

            for (DynamicObject contract : contracts) {
                contractMap.put(contract.getPkValue(), contract);
            }

            // 外部预算隐藏
            this.getView().setVisible(Boolean.FALSE, new String[]{"reqfundsubmitamt", "reqfundauditamt", "actualinsubmitamt", "actualinauditamt"});

            // 计算合同成本拆分金额
            QFilter proFilter = new QFilter("project", "=", Long.parseLong(projectId));
            QFilter statusFilter = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
            // Only audited contract cost bills of the project are read. Each holds settlement rows
            // per contract, with split rows per budget item under them.
            DynamicObject[] costObjs = BusinessDataServiceHelper.load("pmco_contractcost", "entryentity,contract,subentryentity,budgetitem,amount,currency", new QFilter[]{proFilter, statusFilter});
            Map<Object, BigDecimal> contToCostAmtMap = new HashMap<>(costObjs.length);
            // Split amounts are converted into this header currency, using one rate per cost bill.
            DynamicObject proCurrency = (DynamicObject)this.getModel().getValue("currencyfield");

            for (DynamicObject costObj : costObjs) {
                DynamicObject stdCurrency = costObj.getDynamicObject("currency");
                BigDecimal exchangeRate = OutBudgetReportHelper.getExchangeRate(stdCurrency, proCurrency, Long.parseLong(projectId));
                DynamicObjectCollection contSettleEntry = costObj.getDynamicObjectCollection("entryentity");
                Iterator contSettleIterator = contSettleEntry.iterator();

                while(contSettleIterator.hasNext()) {
                    DynamicObject contSettleEntryRow = (DynamicObject)contSettleIterator.next();
                    long entryContId = contSettleEntryRow.getLong("contract.id");
                    // Settlement rows of contracts that do not occupy this budget item are
                    // skipped.
                    if (contractMap.containsKey(entryContId)) {
                        DynamicObjectCollection costSplitSubEntry = contSettleEntryRow.getDynamicObjectCollection("subentryentity");
                        BigDecimal costAmt = contToCostAmtMap.get(entryContId);
                        Iterator costSplitIterator = costSplitSubEntry.iterator();

                        while(costSplitIterator.hasNext()) {
                            DynamicObject costSplitSubEntryRow = (DynamicObject)costSplitIterator.next();
                            DynamicObject budgetItem = costSplitSubEntryRow.getDynamicObject("budgetitem");
                            // Only split rows that point at the clicked budget row count. Each
                            // amount is converted and added to the contract's running total: with
                            // rate 1, split rows of 100 and 50 for one contract give 150.
                            if (budgetItem != null && budgetItem.getLong("id") == rowEntity.getLong("id")) {
                                if (costAmt != null) {
                                    costAmt = costAmt.add(costSplitSubEntryRow.getBigDecimal("amount").multiply(exchangeRate));
                                } else {
                                    costAmt = costSplitSubEntryRow.getBigDecimal("amount").multiply(exchangeRate);
                                }

                                contToCostAmtMap.put(entryContId, costAmt);
                            }
                        }
                    }
                }
            }

            // The map is cached as JSON for the Excel export only when some contract had split
            // amounts.
            if (!contToCostAmtMap.isEmpty()) {
                this.getPageCache().put(CACHE_CONT_TO_COST_AMT_MAP, JSONObject.toJSONString(contToCostAmtMap));
            }

            // 填充合同占用页签信息
            for (DynamicObject contBudget : contBudgets) {
                DynamicObject contract = contBudget.getDynamicObject("contract");
                if (contract != null) {
                    DynamicObject contPerformEntryObj = contPerformEntry.addNew();
                    // The reference from the budget record is swapped for the fully loaded
                    // contract, so bill number, name and status are available.
                    contract = contractMap.get(contract.getPkValue());
                    contPerformEntryObj.set("id", contBudget.getPkValue());
                    contPerformEntryObj.set("contbillno", contract.get("billno"));
                    contPerformEntryObj.set("contbillname", contract.get("billname"));
                    // Every contract row gets the same bill type: the object type record numbered
                    // pmct_outcontract.
                    QFilter filter = new QFilter("number", "=", "pmct_outcontract");
                    DynamicObject objectType = BusinessDataServiceHelper.loadSingle("bos_objecttype", "", new QFilter[]{filter});
                    contPerformEntryObj.set("contbilltype", objectType);
                    contPerformEntryObj.set("contbillstatus", contract.get("billstatus"));

                    contPerformEntryObj.set("occupyamount", contBudget.get("occupyamt"));
                    contPerformEntryObj.set("contractsubmitamt", contBudget.get("contractsubmitamt"));
                    contPerformEntryObj.set("contractauditamt", contBudget.get("contractauditamt"));
                    contPerformEntryObj.set("settlesubmitamt", contBudget.get("settlesubmitamt"));
                    contPerformEntryObj.set("settleauditamt", contBudget.get("settleauditamt"));
                    contPerformEntryObj.set("applysubmitamt", contBudget.get("payapplysubmitamt"));
                    contPerformEntryObj.set("applyauditamt", contBudget.get("payapplyauditamt"));
                    contPerformEntryObj.set("paysubmitamt", contBudget.get("actualsubmitamt"));
                    contPerformEntryObj.set("payauditamt", contBudget.get("actualauditamt"));

                    // The cost split amount is set only for contracts that had matching split
                    // rows; other rows keep the field's default.
                    BigDecimal costAmt = contToCostAmtMap.get(contract.getPkValue());
                    if (costAmt != null) {
                        contPerformEntryObj.set("contcostsplitamt", costAmt);
                    }

                    contPerformEntryObj.set("procurrency", contBudget.get("projectcurrency"));
                    // Contract and budget ids are stored as text; amountHyperLinkClick reads them
                    // back to drill into bills.
                    contPerformEntryObj.set("contractid", contract.getPkValue().toString());
                    contPerformEntryObj.set("probudgetid", rowEntity.getPkValue().toString());
                }
            }

            // 填充其它占用页签信息
            budgetItemFilter = new QFilter("id", "=", rowEntity.getPkValue());
            String field = "currency, , performentry.billid, performentry.billno, performentry.billname, performentry.billtype, performentry.billstatus, performentry.performamttype, performentry.billamtoncont";
            DynamicObject projectBudget = BusinessDataServiceHelper.loadSingle("pmas_projectbudget", field, new QFilter[]{budgetItemFilter});
            DynamicObjectCollection otherBudgetEntrys = projectBudget.getDynamicObjectCollection("performentry");
            Iterator otherBudgetIterator = otherBudgetEntrys.iterator();

            while(otherBudgetIterator.hasNext()) {
                DynamicObject otherBillBudget = (DynamicObject)otherBudgetIterator.next();
                // Only perform rows of the OTHER amount type are listed here, beside the contract
                // rows.
                if (!StringUtils.equalsIgnoreCase(otherBillBudget.getString("performamttype"), PerformAmountTypeEnum.OTHER.getValue())) {
                    continue;
                }
                DynamicObject contPerformEntryObj = contPerformEntry.addNew();
                contPerformEntryObj.set("id", otherBillBudget.getPkValue());
                // For "other" occupations the source bill id goes into "contractid" (as text, like
                // the contract ids), so the amount drill-down receives a bill id for these rows.
                contPerformEntryObj.set("contractid", String.valueOf(otherBillBudget.getLong("billid")));
                contPerformEntryObj.set("contbillno", otherBillBudget.get("billno"));
                contPerformEntryObj.set("contbillname", otherBillBudget.get("billname"));
                contPerformEntryObj.set("contbilltype", otherBillBudget.get("billtype"));
                contPerformEntryObj.set("contbillstatus", otherBillBudget.get("billstatus"));

                contPerformEntryObj.set("procurrency", projectBudget.get("currency"));
                // These rows fill only the occupy amount, taken from billamtoncont and shown in
                // the budget's currency.
                contPerformEntryObj.set("occupyamount", otherBillBudget.get("billamtoncont"));
                contPerformEntryObj.set("probudgetid", rowEntity.getPkValue().toString());
            }
            // After the refresh, the row id is remembered so the next click on the same row
            // collapses the view.
            this.getModel().updateEntryCache(contPerformEntry);
            this.getView().updateView("contperformentry");
            this.getPageCache().put("checkbillid", rowEntity.getPkValue().toString());
        }

    }

    @Override
    protected void amountHyperLinkClick(int rowIndex, String columnName) {
        // Toggles the bill list for one amount cell of the contract entry, clearing the bill entry
        // on every click. The cell key joins column name and row index: clicking occupyamount on
        // row 2 stores occupyamount2, and a second click on it hides the list.
        this.getModel().deleteEntryData("performbillentry");
        String amountColumnRow = this.getPageCache().get("amountrecord");
        String amountColumnValue = String.format("%s%s", columnName, rowIndex);
        if (StringUtils.equals(amountColumnRow, amountColumnValue)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"performbillentry"});
            this.getPageCache().remove("amountrecord");
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"performbillentry"});
            String proBudgetId = (String)this.getModel().getValue("probudgetid", rowIndex);
            // A row without a budget id leaves the list visible but empty. No cell is remembered,
            // so the next click on that row tries again.
            if (StringUtils.isEmpty(proBudgetId)) {
                return;
            }

            String contractId = (String)this.getModel().getValue("contractid", rowIndex);
            // The row's contractid holds a contract id for contract rows and a bill id for
            // other-occupation rows, as written in checkBillHyperLinkClick.
            this.getPageCache().put("selectedcontractid", contractId);
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("performbillentry");
            // The helper fills the entry for this budget and contract according to the clicked
            // column. The cell key is stored only after the refresh.
            OutBudgetReportHelper.fillPerformBillEntry(Long.parseLong(proBudgetId), contractId, entryEntity, columnName);
            this.getModel().updateEntryCache(entryEntity);
            this.getView().updateView("performbillentry");
            this.getPageCache().put("amountrecord", amountColumnValue);
        }
    }

    /**
     * Returns plain query rows, one per tree entry, with the name and amount of budget items from
     * the project's valid total budget records. It does not touch the form.
     */
    protected DynamicObjectCollection getTotalBudgetAmount(DynamicObject project) {
        QFilter qFilter = new QFilter("project", "=", project.getPkValue());
        qFilter.and("isvalid", "=", true);
        qFilter.and("sourcetype", "=", BudgetSourceTypeEnum.TOTAL.getValue());
        return QueryServiceHelper.query("pmas_totalbudget", String.join(",", "treeentryentity.budgetitemname", "treeentryentity.budgetamount"), new QFilter[]{qFilter});
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // Parent handling runs first. Then clicks on the five budget amount columns open the bill
        // list for that budget row, and a bill number click in that list opens the bill; other
        // fields are left to the parent.
        super.hyperLinkClick(event);
        String fieldName = event.getFieldName();
        int rowIndex = event.getRowIndex();
        switch (fieldName) {
            case "occupyamt":
            case "performamt":
            case "budgetusedamt":
            case "actualpayamount":
            case "costamt":
                this.budgetAmountHyperLinkClick(rowIndex, fieldName);
                break;
            case "bizbillno":
                this.hyperLinkToBill(rowIndex);
                break;
        }

    }

    /**
     * Opens the source bill of a bill list row in a new main tab. The bill's entity and id come
     * from the row, and the method stops silently if either is empty.
     */
    private void hyperLinkToBill(int rowIndex) {
        DynamicObject performBill = this.getModel().getEntryRowEntity("budgetperformbillentry", rowIndex);
        if (performBill != null) {
            String formId = performBill.getString("bizbillmark");
            String billId = performBill.getString("bizbillid");
            if (StringUtils.isEmpty(formId) || StringUtils.isEmpty(billId)) {
                return;
            }

            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(formId);
            String appId = dataEntityType.getAppId();
            // Asks the permission service for the organisations where the current user holds the
            // given permission item on the bill's entity and app.
            HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "15", appId, formId, "47150e89000000ac");
            // Users with all-organisation access skip the check. Others need the bill's main
            // organisation in their permitted list, or a business exception with the localized
            // message stops the open. A bill without a main organisation value is opened without
            // the check.
            if (!result.hasAllOrgPerm()) {
                List<Long> hasPermOrg = result.getHasPermOrgs();
                DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, formId);
                String mainOrg = dataEntityType.getMainOrg();
                DynamicObject org = bill.getDynamicObject(mainOrg);
                if (org != null) {
                    if (!hasPermOrg.contains(Long.parseLong(org.getPkValue().toString()))) {
                        String errorTip = String.format(ResManager.loadKDString("无“%1$s”的“查询”权限，请联系管理员。", "OutBudgetPerformMonitorFormPlugin_44", "pmgt-pmbs-formplugin"), dataEntityType.getDisplayName().getLocaleValue());
                        throw new KDBizException(errorTip);
                    }
                }
            }

            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("formId", formId);
            paramMap.put("pkId", billId);
            // The form is opened by form id and primary key as a new tab in the main page.
            FormShowParameter showParameter = FormShowParameter.createFormShowParameter(paramMap);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(showParameter);
        }
    }

    private void budgetAmountHyperLinkClick(int rowIndex, String fieldName) {
        // Rebuilds the bill list for one budget row and amount column. The list is shown and
        // cleared first, and the project comes from the cache or the header.
        this.getView().setVisible(Boolean.TRUE, new String[]{"budgetperformbillentry"});
        this.getModel().deleteEntryData("budgetperformbillentry");
        String projectId = this.getPageCache().get("projectfilterid");
        Object fPro = this.getView().getModel().getValue("fpro");
        if (StringUtils.isBlank(projectId) && fPro != null) {
            DynamicObject pro = (DynamicObject)fPro;
            projectId = pro.getPkValue().toString();
        }

        LocaleString oriAmountName = null;
        LocaleString amountName = null;
        // rowIndex refers to the budget grid, whose row key is the budget id passed to the
        // fillers.
        DynamicObject rowEntity = this.getModel().getEntryRowEntity("budgetentry", rowIndex);
        DynamicObjectCollection performBillEntry = this.getModel().getEntryEntity("budgetperformbillentry");
        // The column decides which bills are filled and the captions of the original and standard
        // currency amount columns. occupyamt and budgetusedamt share one filler that takes the
        // column name; actualpayamount and costamt share captions but use different fillers. An
        // unknown column leaves the list empty and the captions as they were.
        switch (fieldName) {
            case "occupyamt":
                oriAmountName = new LocaleString("zh_CN",ResManager.loadKDString("占用金额（原币）", "OutBudgetPerformMonitorFormPlugin_34" ,"pmgt-pmbs-formplugin"));
                amountName = new LocaleString("zh_CN",ResManager.loadKDString("占用金额（本位币）", "OutBudgetPerformMonitorFormPlugin_35", "pmgt-pmbs-formplugin"));
                this.fillOccupyOrUseAmt(projectId, rowEntity, performBillEntry, fieldName);
                break;
            case "performamt":
                oriAmountName = new LocaleString("zh_CN",ResManager.loadKDString("申请金额（原币）", "OutBudgetPerformMonitorFormPlugin_36", "pmgt-pmbs-formplugin"));
                amountName = new LocaleString("zh_CN",ResManager.loadKDString("申请金额（本位币）", "OutBudgetPerformMonitorFormPlugin_37", "pmgt-pmbs-formplugin"));
                this.fillApplyAmt(projectId, rowEntity, performBillEntry);
                break;
            case "budgetusedamt":
                oriAmountName = new LocaleString("zh_CN",ResManager.loadKDString("使用金额（原币）", "OutBudgetPerformMonitorFormPlugin_38", "pmgt-pmbs-formplugin"));
                amountName = new LocaleString("zh_CN",ResManager.loadKDString("使用金额（本位币）", "OutBudgetPerformMonitorFormPlugin_39", "pmgt-pmbs-formplugin"));
                this.fillOccupyOrUseAmt(projectId, rowEntity, performBillEntry, fieldName);
                break;
            case "actualpayamount":
            case "costamt":
                oriAmountName = new LocaleString("zh_CN",ResManager.loadKDString("实付金额（原币）", "OutBudgetPerformMonitorFormPlugin_40", "pmgt-pmbs-formplugin"));
                amountName = new LocaleString("zh_CN",ResManager.loadKDString("实付金额（本位币）", "OutBudgetPerformMonitorFormPlugin_41", "pmgt-pmbs-formplugin"));
                if (StringUtils.equals(fieldName, "actualpayamount")) {
                    this.fillActualPaidAmt(projectId, rowEntity, performBillEntry);
                } else {
                    this.fillCostAmt(projectId, rowEntity, performBillEntry);
                }
                break;
        }

        // Captions are built as zh_CN locale strings holding the loaded text.
        if (oriAmountName != null) {
            AmountEdit oriAmount = this.getControl("oriamount");
            oriAmount.setCaption(oriAmountName);
        }

        if (amountName != null) {
            AmountEdit amount = this.getControl("amount");
            amount.setCaption(amountName);
        }

        this.getModel().updateEntryCache(performBillEntry);
        this.getView().updateView("budgetperformbillentry");
    }

    /**
     * Each fill helper below skips work when the project id is empty or the row is missing or has
     * no primary key. It parses both ids as longs before delegating.
     */
    private void fillOccupyOrUseAmt(String projectId, DynamicObject rowEntity, DynamicObjectCollection performBillEntry, String fieldName) {
        if (!StringUtils.isEmpty(projectId) && rowEntity != null) {
            Object pkValue = rowEntity.getPkValue();
            if (pkValue == null) {
                return;
            }
            OutBudgetReportHelper.fillOccupyOrUseBill(Long.parseLong(pkValue.toString()), Long.parseLong(projectId), fieldName, performBillEntry);
        }
    }

    /**
     * The apply amount lists payment applications of the budget, followed by project cost split
     * bills, in the same entry.
     */
    private void fillApplyAmt(String projectId, DynamicObject rowEntity, DynamicObjectCollection performBillEntry) {
        if (!StringUtils.isEmpty(projectId) && rowEntity != null) {
            Object pkValue = rowEntity.getPkValue();
            if (pkValue == null) {
                return;
            }
            String budgetPk = rowEntity.getPkValue().toString();
            OutBudgetReportHelper.fillPaymentApply(Long.parseLong(projectId), budgetPk, performBillEntry);
            // 填充项目成本拆分单据
            OutBudgetReportHelper.fillProCostSplit(Long.parseLong(projectId), budgetPk, performBillEntry);
        }
    }

    /**
     * The actual paid amount lists payment registrations, then project cost split bills.
     */
    private void fillActualPaidAmt(String projectId, DynamicObject rowEntity, DynamicObjectCollection performBillEntry) {
        if (!StringUtils.isEmpty(projectId) && rowEntity != null) {
            Object pkValue = rowEntity.getPkValue();
            if (pkValue == null) {
                return;
            }
            String budgetPk = rowEntity.getPkValue().toString();
            OutBudgetReportHelper.fillPayRegistration(Long.parseLong(projectId), budgetPk, performBillEntry);
            // 填充项目成本拆分单据
            OutBudgetReportHelper.fillProCostSplit(Long.parseLong(projectId), budgetPk, performBillEntry);
        }
    }

    /**
     * The cost amount lists, in order, payment application cost splits, contract cost splits and
     * project cost splits.
     */
    private void fillCostAmt(String projectId, DynamicObject rowEntity, DynamicObjectCollection performBillEntry) {
        if (!StringUtils.isEmpty(projectId) && rowEntity != null) {
            Object pkValue = rowEntity.getPkValue();
            if (pkValue == null) {
                return;
            }
            String budgetPk = rowEntity.getPkValue().toString();
            OutBudgetReportHelper.fillPayApplyCostSplit(Long.parseLong(projectId), budgetPk, performBillEntry);
            OutBudgetReportHelper.fillContractCostSplit(Long.parseLong(projectId), budgetPk, performBillEntry);
            // 填充项目成本拆分单据
            OutBudgetReportHelper.fillProCostSplit(Long.parseLong(projectId), budgetPk, performBillEntry);
        }
    }
}
