/*
 * Queries project approval records for the project ledger report, building filters from the
 * report's fast filters and filter items. Organization filter items are intersected with the
 * organizations the current user may query for the app and form passed as custom params. Every
 * other item is converted to a filter as it is. Further filters keep only audited records with a
 * non-zero project in permitted organizations, and drop projects whose status is approval failed
 * unless the user filtered on project status. Results are sorted by audit date, newest first.
 */
package kd.pmgt.pmbs.report.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmgt.pmbs.common.enums.ProjectStatusEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;

import org.apache.commons.compress.utils.Lists;

/***********************************************************************************************************************
 *  |-----------------------------> @Description <----------------------------->                                                   *
 *  | 项目台账&项目总表(加过滤条件)                                                                                                                                     *
 *  |-----------------------------------------------------------------------------------------------------------------|                                                   *
 *********************************************************************************************************************/
public class ProjectBookReportQueryPlugin extends AbstractReportListDataPlugin {

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object param) throws Throwable {
        FilterInfo filterInfo = reportQueryParam.getFilter(); //事项清单过滤条件信息，管理组织也在其中
        List<FilterItemInfo> filterItemInfoList = filterInfo.getFilterItems(); //过滤条件列表
        // Starts empty so that a missing fast filter adds nothing.
        List<QFilter> fastQFilters = Lists.newArrayList();//快速过滤条件
        if (filterInfo.getFastFilter() != null) {
            fastQFilters = filterInfo.getFastFilter().getQFilters();
        }

        List<QFilter> filterList = new ArrayList<>(10);
        filterList.addAll(fastQFilters);

        //当前报表权限，这里通过自定义参数获取
        Map<String, Object> customParam = reportQueryParam.getCustomParam();
        String appid = (String)customParam.get("appid");
        String formid = (String)customParam.get("formid");
        // Organization ids the user is permitted for under the report query permission. This list
        // limits both the organization filter items and the final org filter.
        List<Long> permOrgList = ProjectPermissionHelper.getAllPermOrgs(RequestContext.get().getUserId(), appid, formid, "reportquery"); //当前报表权限管理组织列表
        boolean isContainProstatus = false;
        for (FilterItemInfo item : filterItemInfoList) {
            QFilter filter = null;
            String propName = item.getPropName();
            Object value = item.getValue(); //如果value为list类型，字段是多选，为Long类型，字段是单选
            // A single selected organization is kept only if it is permitted; otherwise the filter
            // falls back to org id 0.
            if ("org.id".equals(propName) && value instanceof Long) { //项目范围页签的选中组织
                List<Long> orgList = new ArrayList<>(1);
                if (permOrgList.contains(value)) { //为了防止查询范围应用到其他应用，取权限内组织
                    orgList.add((Long)value);
                }
                if (orgList.isEmpty()) {
                    filter = new QFilter("org", "=", 0L);
                } else {
                    filter = new QFilter("org", "in", orgList);
                }
            } else if ("org.id".equals(propName) && value instanceof List) {
                // Example: selected [1, 2, 3] with permitted [2, 3, 5] gives org in [2, 3];
                // selected [7] gives org = 0.
                List<Long> selectedIdList = (List<Long>)value; //项目范围页签的选中组织
                List<Long> orgList = new ArrayList<>(selectedIdList.size());
                for (Long orgId : selectedIdList) {
                    if (permOrgList.contains(orgId)) {
                        orgList.add(orgId);
                    }
                }
                if (orgList.isEmpty()) {
                    filter = new QFilter("org", "=", 0L);
                } else {
                    filter = new QFilter("org", "in", orgList);
                }
            } else {
                // An explicit project status filter turns off the default exclusion added below.
                if ("prostatus.id".equals(propName)) {
                    isContainProstatus = true;
                }
                //其他过滤条件直接转换
                filter = new QFilter(propName, item.getCompareType(), item.getValue());
            }
            filterList.add(filter);
        }
        //数据权限过滤
        /**
         * 将项目审批表(pmas_pro_approval)按组织权限过滤，
         * 未指定项目状态时排除“项目审批不通过”的项目，
         * 项目ID非0，
         * 已审核单据
         */
        QFilter statusFilter = new QFilter("billstatus", "=", StatusEnum.CHECKED.getValue());
        QFilter orgFilter = new QFilter("org", "in", permOrgList);
        QFilter profilter = new QFilter("pro", "!=", 0);
        // The three conditions are joined into one filter, which is added next to the user's
        // filters.
        statusFilter.and(profilter).and(orgFilter);
        filterList.add(statusFilter);
        if(!isContainProstatus){
            // Compared by status number, not by id.
            QFilter proStatusfilter = new QFilter("prostatus.number", "!=", ProjectStatusEnum.APPROVAL_FAIL.getValue());
            filterList.add(proStatusfilter);
        }

        // Aliases map approval fields to report column keys, for example pro becomes rpro and
        // billno becomes pronum.
        String selectField = "currencyfield,id as rbillname,org as businessorg,pro as rpro,billno as pronum,billname as billnametxt,prostatus as projectstatus,kind as prokind,expincomeamount,proleader,leaderconttype,buildnature,overseapro as roverseapro,projectarea as rprojectarea,industrykind as industrytype," +
                "industry,investdirection as rinvestdirection,investkind as rinvestkind,createorg";
        return QueryServiceHelper.queryDataSet(this.getClass().getName(),"pmas_pro_approval", selectField,
                filterList.toArray(new QFilter[filterList.size()]), "auditdate desc");
    }
}
