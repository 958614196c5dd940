/*
 * Builds a budget view report for one bill that the opening form passes in. beforeQuery
 * deserializes that bill and turns its registered project and budgets into query filters. It also
 * fills the project header fields and stores the project id in the page cache. packageData stops
 * cell merging in the amount columns whenever the budget column value changes between rows, and
 * keeps the previous value in the page cache so the check spans pages. processRowData reads the
 * cached project id to choose the project's budget control type, then computes each row's balance
 * columns.
 */
package kd.pmgt.pmbs.report.budget;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.pmgt.pmbs.business.helper.ProBudgetControlHelper;
import kd.pmgt.pmbs.common.budget.BudgetParam;
import kd.pmgt.pmbs.common.budget.BudgetRegValue;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;
import kd.pmgt.pmbs.common.enums.ProBudgetCtrlEnums;
import kd.pmgt.pmbs.mservice.budget.ProjectBudgetService;
import kd.pmgt.pmbs.mservice.impl.budget.ProjectBudgetServiceImpl;
import kd.pmgt.pmbs.report.AbstractPmbsReportFormPlugin;

public class ProjectBudgetViewReportFormPlugin extends AbstractPmbsReportFormPlugin {

    /**
     * Amount columns merged across rows of the same budget; packageData turns them into no-merge
     * keys when the budget value changes.
     */
    private static final String[] MERGE_COLUMN = {"budgetamt", "sumbudamt","occupyamt","occupybalance","usageamt","usagebalance","yeartotalusagebalance"};
    private static final String CONDITION_COLUMN = "budget";//查询中预算类型列对应的字段key
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // Both custom params must be non-blank or no rows are shown. The serialized bill is
        // deserialized with the entity type named by entityNumber, and only the first object is
        // used.
        String entityNumber = (String)formShowParameter.getCustomParam("entityNumber");
        String dataEntity = (String)formShowParameter.getCustomParam("dataEntity");
        DynamicObject project = null;
        BudgetSourceTypeEnum budgetSourceType = null;
        List<QFilter> qFilterList = new ArrayList<>();
        if(StringUtils.isNotBlank(entityNumber) && StringUtils.isNotBlank(dataEntity)){
            DynamicObjectType dt= EntityMetadataCache.getDataEntityType(entityNumber);
            DynamicObject bill = (DynamicObject) DynamicObjectSerializeUtil.deserialize(dataEntity, dt)[0];

            ProjectBudgetService projectBudgetService = new ProjectBudgetServiceImpl();
            // A null budget param means the bill's type has no budget registration, so the query
            // stops with a business error.
            BudgetParam budgetParam = projectBudgetService.initBudgetParam(bill, "queryProjectBudget");
            if(budgetParam == null){
                throw new KDBizException(ResManager.loadKDString("此单据未进行预算注册配置，无法进行预算查看。请联系系统管理员进行配置。",
                    "ProjectBudgetViewReportFormPlugin_0", "pmgt-pmbs-report", new Object[0]));
            }
            List<BudgetRegValue> budgetRegValues = budgetParam.getBudgetRegValues();
            List<Object> budgetList = new ArrayList<>();
            // Entries without a project are skipped. When several entries have a project, the last
            // one sets the project and the budget source type, and every such entry with a budget
            // adds its id to the in-filter.
            for (BudgetRegValue item : budgetRegValues) {
                if(item.getProjectValue() == null){
                    continue;
                }
                project = item.getProjectValue();
                if(item.getBudgetValue()!=null) {
                    budgetList.add(item.getBudgetValue().getPkValue());
                }
                budgetSourceType = item.getBudgetTypeValue();
            }
            if(project != null){
                // The project id is cached for processRowData, which runs in a later step and
                // cannot see this local variable.
                getView().getPageCache().put("projectId",project.getPkValue().toString());
            }
            // When no project is found, the filter uses id 0 so the report stays restricted
            // instead of unfiltered.
            QFilter projectFilter = new QFilter("project", "=", project==null?0L:project.getPkValue());
            qFilterList.add(projectFilter);
            if(!budgetList.isEmpty()){
                QFilter budgetFilter = new QFilter("budget","in",budgetList);
                qFilterList.add(budgetFilter);
            }
        }else{
            // A condition that is never true, so the report shows no rows when the bill params are
            // missing.
            qFilterList.add(new QFilter("1", "!=", "1"));
        }
        queryParam.setCustomFilter(qFilterList);
        if(project != null) {
            QFilter filter = new QFilter("pro", "=", project.getPkValue());
            // Header values come from the approval records whose pro field is this project. Only
            // the first loaded record is shown, and the header fields stay unset when there is
            // none.
            DynamicObject[] projectApproval = BusinessDataServiceHelper.load("pmas_pro_approval", String.join(",",
                            "projectapplydate", "projcetbugamt", "proyearbudgetamt"),
                    new QFilter[]{filter});
            filter = new QFilter("tproject", "=", project.getPkValue());
            // The total budget control record must match both the project and the budget source
            // type taken from the registration entries.
            filter.and("tbudgettype","=",budgetSourceType.getValue());
            DynamicObject totalBudgetCtrl = BusinessDataServiceHelper.loadSingle("pmas_totalbudgetctrl",String.join(",",
                            "tbudgetamt", "tsumbudamt"),
                    new QFilter[]{filter});
            getModel().setValue("projectnum", project.getString("number"));
            getModel().setValue("projectname", project.getLocaleString("name").getLocaleValue());
            if(projectApproval.length != 0) {
                getModel().setValue("proyear", projectApproval[0].getDate("projectapplydate"));
                getModel().setValue("proamt", projectApproval[0].getBigDecimal("projcetbugamt"));
                getModel().setValue("proyearbudgetamt", projectApproval[0].getBigDecimal("proyearbudgetamt"));
            }
            if(totalBudgetCtrl != null){
                getModel().setValue("probudgetamt", totalBudgetCtrl.getBigDecimal("tbudgetamt"));
                getModel().setValue("proyeartotalbudgetamt", totalBudgetCtrl.getBigDecimal("tsumbudamt"));
            }
        }
        super.beforeQuery(queryParam);
    }

    @Override
    public void setMergeColums(List<String> columns) {
        // The budget column is merged as well, so rows that share a budget show one merged cell.
        Collections.addAll(columns, MERGE_COLUMN);
        columns.add(CONDITION_COLUMN);
        super.setMergeColums(columns);
    }
    @Override
    public void packageData(PackageDataEvent packageDataEvent) {
        ReportColumn column = (ReportColumn)packageDataEvent.getSource();
        String fieldKey = column.getFieldKey();
        if(fieldKey.equals(CONDITION_COLUMN)){
            String conditionValue = packageDataEvent.getFormatValue().toString();
            // 需要前一个值取缓存，因为当有分页从第一页到第二页，先会走第二页的第一个数据，前缓存的前一个值，不是第一页的数据了
            String conditionPreValue = this.getPageCache().get("srstatusa_prevalue");
            // A null or empty previous value means no earlier row was seen, so the first row never
            // breaks merging. Example: previous value A and current value B add all merge columns
            // as no-merge keys for this row, which splits the merged cells at that boundary.
            if(conditionPreValue != null && !conditionPreValue.isEmpty() && !conditionPreValue.equals(conditionValue)){
                Collections.addAll(packageDataEvent.getNoMergeKey(), MERGE_COLUMN);
            }
            // Stored after the comparison so the next row is compared with this one.
            getPageCache().put("srstatusa_prevalue",conditionValue);
        }
        super.packageData(packageDataEvent);
    }
    // 计算各行的余额字段
    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        String projectId = getView().getPageCache().get("projectId");
        // Without a cached project id, cumulative yearly budget control applies by default.
        ProBudgetCtrlEnums proBudgetCtrl = ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET;
        if(StringUtils.isNotEmpty(projectId)){
            DynamicObject project = BusinessDataServiceHelper.loadSingle(projectId, "bd_project");
            proBudgetCtrl = ProBudgetControlHelper.getProjectBudgetControlType(project);
        }

        for (DynamicObject item : rowData) {
            BigDecimal budgetAmt = item.getBigDecimal("budgetamt");
            BigDecimal sumBudAmt = item.getBigDecimal("sumbudamt");

            BigDecimal occupyAmt = item.getBigDecimal("occupyamt");

            // 占用余额 = 预算金额 - 预留占用
            BigDecimal occupyBalance = budgetAmt.subtract(occupyAmt);
            // 占用余额 = 总预算金额-预留占用(自然年度的累计预算金额-自然年度的累计预留占用)
            if(proBudgetCtrl.getValue().equalsIgnoreCase(ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET.getValue())) {
                occupyBalance = sumBudAmt.subtract(occupyAmt);
            }
            item.set("occupybalance", occupyBalance);
            // 总预算--已使用（自然年度）
            BigDecimal usageAmt = item.getBigDecimal("usageamt");
            // 使用余额 = 预算金额 - 已使用
            BigDecimal usageBalance = budgetAmt.subtract(usageAmt);
            // 使用余额 = 累计预算金额 - 已使用
            if(proBudgetCtrl.getValue().equalsIgnoreCase(ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET.getValue())) {
                usageBalance = sumBudAmt.subtract(usageAmt);
            }
            item.set("usagebalance", usageBalance);

            // 总预算--已使用（整个项目周期）
            BigDecimal yearTotalUsageBalance = item.getBigDecimal("sumbudamt");
            // 是否根据年度累计预算进行控制
            if(proBudgetCtrl.getValue().equalsIgnoreCase(ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET.getValue())) {
                yearTotalUsageBalance = sumBudAmt.subtract(usageAmt);
            }
            item.set("yeartotalusagebalance", yearTotalUsageBalance);

            // 年度预算--已使用（自然年度）
            BigDecimal  yearBudgetAmt= item.getBigDecimal("yearbudgetamt");
            BigDecimal yearUsageAmt = item.getBigDecimal("yearusageamt");
            // Unlike the other balances, this one ignores the control type and is always yearly
            // budget minus yearly usage.
            BigDecimal yearUsageBalance = yearBudgetAmt.subtract(yearUsageAmt);
            item.set("yearusagebalance", yearUsageBalance);
        }
        super.processRowData(gridPK, rowData, queryParam);
    }
}
