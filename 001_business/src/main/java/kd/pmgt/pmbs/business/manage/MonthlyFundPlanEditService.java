/*
 * Finds audited monthly fund plan bills by building QFilter conditions and loading them through
 * BusinessDataServiceHelper. getPeriodFundPlanAmount picks entry field names by contract pay
 * direction, then builds one of three filter shapes: a plain contract, a multi-party contract paid
 * jointly, or a multi-party contract paid separately. It returns the most recently audited match
 * or null. getSameOrgAndPeriodBill loads only the ids of audited plans for one org and period. The
 * only state the class holds is a static logger, which records each built filter before the query
 * runs.
 */
package kd.pmgt.pmbs.business.manage;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.enums.PayDirectionEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;

public class MonthlyFundPlanEditService {
    /**
     * Shared static logger that records each built filter at info level before the query runs.
     */
    private static final Log logger = LogFactory.getLog(MonthlyFundPlanEditService.class);

    /**
     * Returns a bill loaded with only the entry plan amount and entry contract fields, or null
     * when contract is null or nothing matches.
     */
    public DynamicObject getPeriodFundPlanAmount(DynamicObject period, DynamicObject contract, DynamicObject org, DynamicObject project) {
        if (contract == null)
            return null;
        // Any pay direction other than the IN value, including null, falls through to the out
        // field names.
        String payDirection = contract.getString("paydirection");
        String billFormId = "pmct_monthlyfundplan";
        String periodFormId = "period";
        String entityFormId, orgFormId, projectFormId, contractFormId, periodFundPlanAmtFormId;
        // For an IN contract the contract condition becomes incontractplanentity.incontract;
        // otherwise it becomes outcontractplanentity.outcontract.
        if (StringUtils.equals(payDirection, PayDirectionEnum.IN.getValue())) {
            entityFormId = "incontractplanentity";
            orgFormId = "inorg";
            projectFormId = "inproject";
            contractFormId = "incontract";
            periodFundPlanAmtFormId = "inperiodplanamt";
        } else {
            entityFormId = "outcontractplanentity";
            orgFormId = "outorg";
            projectFormId = "outproject";
            contractFormId = "outcontract";
            periodFundPlanAmtFormId = "outperiodplanamt";
        }
        // When period is null the period condition is still added and compares against null
        // instead of being left out.
        QFilter filter = new QFilter(periodFormId, "=", period == null ? period : period.getPkValue());
        // 是否多方结算合同及多方结算的付款方式
        boolean multiPartSettlement = contract.getBoolean("multipartsettlement");
        String multiPayType = contract.getString("multipaytype");
        boolean isSeparatePay = StringUtils.equals(multiPayType, "separatepay");
        // Not multi-party: contract, entry org and audited status must all match, with the entry
        // project added only when project is given.
        if (!multiPartSettlement) {
            // 合同
            QFilter contractFilter = new QFilter(String.join(".", entityFormId, contractFormId), "=", contract.getPkValue());
            // 组织
            QFilter orgFilter = new QFilter(String.join(".", entityFormId, orgFormId), "=", org == null ? org : org.getPkValue());
            // 已审核
            QFilter statusFilter = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
            filter.and(contractFilter).and(orgFilter).and(statusFilter);
            // 项目
            if (project != null) {
                QFilter projectFilter = new QFilter(String.join(".", entityFormId, projectFormId), "=", project.getPkValue());
                filter.and(projectFilter);
            }
        } else if (!isSeparatePay) {
            // 合同
            QFilter contractFilter = new QFilter(String.join(".", entityFormId, contractFormId), "=", contract.getPkValue());
            // 组织
            DynamicObjectCollection contractSharedOrgList = contract.getDynamicObjectCollection("contorgscope");
            // Entry org must be one of the contract's shared settlement orgs; the next line widens
            // this so a bill whose header org equals the given org also passes.
            QFilter orgFilter = new QFilter(String.join(".", entityFormId, orgFormId), "in",
                contractSharedOrgList.stream().map(it -> it.getDynamicObject("multisettleorg")).map(DataEntityBase::getPkValue).collect(Collectors.toList()));
            // The or applies only to the org condition, so contract and status are still required
            // once everything is and-ed together.
            orgFilter.or(new QFilter("org", "=", org == null ? org : org.getPkValue()));
            // 项目
            // 资金结算月度计划或归属组织在合同可共享组织or所属项目在合同可共享项目里才会被共享
            if (project != null) {
                // Here project only decides whether the project condition is added; the shared
                // projects come from the contract, not from the project argument.
                DynamicObjectCollection contractSharedProjectList = contract.getDynamicObjectCollection("contproscope");
                // 合同所属项目也纳入合同可共享项目
                List<Object> sharedProjectPks = contractSharedProjectList.stream().map(it -> it.getDynamicObject("multisettlepro")).map(DataEntityBase::getPkValue).collect(Collectors.toList());
                DynamicObject contractProject = contract.getDynamicObject("project");
                if (contractProject != null)
                    sharedProjectPks.add(contractProject.getPkValue());
                // Project matching is or-ed into the org condition, so a bill on a shared project
                // qualifies even when its org is not shared.
                QFilter projectFilter = new QFilter(String.join(".", entityFormId, projectFormId), "in", sharedProjectPks);
                orgFilter.or(projectFilter);
            }
            QFilter statusFilter = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
            filter.and(contractFilter).and(orgFilter).and(statusFilter);
        } else {
            // 合同
            QFilter contractFilter = new QFilter(String.join(".", entityFormId, contractFormId), "=", contract.getPkValue());
            // 组织
            QFilter orgFilter = new QFilter("org", "=", org == null ? org : org.getPkValue());
            // 已审核
            QFilter statusFilter = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
            filter.and(contractFilter).and(orgFilter).and(statusFilter);
            // 项目
            if (project != null) {
                // The separate-pay branch matches header org and header project, not the entry
                // fields used in the other two branches.
                QFilter projectFilter = new QFilter("project", "=", project.getPkValue());
                filter.and(projectFilter);
            }
        }
        // 本期资金计划,审核日期最新
        logger.info("MonthlyFundPlanEditService#getPeriodFundPlanAmount filter:{}", filter);
        // For an out contract this selects
        // "outcontractplanentity.outperiodplanamt,outcontractplanentity.outcontract".
        String selectProperties =
            String.join(".", entityFormId, periodFundPlanAmtFormId) + "," + String.join(".", entityFormId, contractFormId);
        // Sorting by auditdate descending makes index 0 the most recently audited bill.
        DynamicObject[] fundPlans = BusinessDataServiceHelper.load(billFormId, selectProperties, new QFilter[] {filter}, "auditdate desc");
        if (fundPlans.length > 0)
            return fundPlans[0];
        return null;
    }

    /**
     * 获取同组织同期间且订单状态为已审核的资金结算月度计划单据
     */
    public DynamicObject[] getSameOrgAndPeriodBill(DynamicObject org, DynamicObject period) {
        // 期间
        QFilter filter = new QFilter("period", "=", period.getPkValue());
        // 组织
        QFilter orgFilter = new QFilter("org", "=", org.getPkValue());
        // 已审核
        QFilter statusFilter = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
        // org and period are dereferenced without null checks, so both must be non-null.
        filter.and(orgFilter).and(statusFilter);
        logger.info("MonthlyFundPlanEditService#getSameOrgAndPeriodBill filter:{}", filter);
        // Only id is loaded; an empty array means no audited plan exists for that org and period.
        return BusinessDataServiceHelper.load("pmct_monthlyfundplan", "id", new QFilter[] {filter});
    }
}
