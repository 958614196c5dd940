/*
 * Works out which project ids the current user may pick in a project F7 selector list.
 * loadHasPermProjectList asks ProjectTeamPermissionHelper for the permitted projects that pass the
 * checked-and-enabled base filter, then adds projects from the configured clouds other than
 * "PMGT". setProjectF7QFilter turns that set into an "id in" condition on a ListShowParameter. The
 * other public methods are variants: permitted projects for given orgs, for all permitted orgs,
 * and projects referenced by pmas_pro_approval records. All methods are static, read the user from
 * RequestContext and keep no state between calls.
 */
package kd.pmgt.pmbs.business.helper.project;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;

/**
 * project f7 filter helper
 */
public class ProjectF7FilterHelper {

    private static final Log logger = LogFactory.getLog(ProjectF7FilterHelper.class);


    /**
     * Load project id list.
     * 考虑项目团队及其他云的项目
     *
     * @param orgList 组织range：orgList
     * @param view    页面视图，用于获取appid、formid
     * @return the project id list
     */
    public static Set<Long> loadHasPermProjectList(IFormView view, List<Long> orgList) {
        Set<Long> projectTeamProList;
        //当前用户ID
        long userId = RequestContext.get().getCurrUserId();
        //appID
        String appId = view.getFormShowParameter().getAppId();
        //billFormId
        String billFormId = view.getEntityId();
        //加载项目基类过滤条件（生效/审核）
        QFilter filter = getProjectQFilter();

        // false代表不考虑项目团队 true代表考虑
        boolean isTeamPerm = ProjectPermFilterHelper.getTeamPermSysParam();
        // The team-permission system parameter decides whether project team membership counts
        // toward access. The returned set is extended in place below, so the caller gets this same
        // set object.
        projectTeamProList = ProjectTeamPermissionHelper.loadHasPermProjects(filter, isTeamPerm, Boolean.TRUE, userId,
                orgList, appId, billFormId);

        // These extra projects are limited only by cloud and org. They do not pass through
        // getProjectQFilter, so their status and enable values are not checked.
        Set<Long> otherCloudProjectIdList = getOtherCloudProjectIdList(orgList);

        // Being a Set, a project found by both queries appears once.
        projectTeamProList.addAll(otherCloudProjectIdList);
        return projectTeamProList;
    }

    /*
     * 控制f7项目权限过滤
     * @param view 页面视图，用于获取appid、formid
     * @param listFormShowParameter ListShowParameter对象，用于获取filters
     * @param orgList 组织range：org
     * */
    public static void setProjectF7QFilter(IFormView view, ListShowParameter listFormShowParameter, List<Long> orgList) {
        Set<Long> hasPermProjectIdList = loadHasPermProjectList(view, orgList);
        // The condition is appended to the filters already on the list parameter, so the selector
        // shows only these ids along with whatever else is already filtered.
        QFilter idFilter = new QFilter("id", "in", hasPermProjectIdList);
        listFormShowParameter.getListFilterParameter().getQFilters().add(idFilter);
    }

    /*
     * 获取项目有权限的项目idList
     * @param view 页面视图，用于获取appid、formid
     * @param orgIds 组织range：org
     * */
    public static Set<Long> getProjectF7QFilterByOrgList(IFormView view, List<Long> orgIds) {
        // Same lookup as loadHasPermProjectList, but without adding the other-cloud projects.
        long userId = RequestContext.get().getCurrUserId();
        // BillFormId:当前表单的Id标识
        String billFormId = view.getEntityId();
        // appID
        String appId = view.getFormShowParameter().getAppId();
        // false代表不考虑项目团队 true代表考虑
        boolean isTeamPerm = ProjectPermFilterHelper.getTeamPermSysParam();
        // 返回当前用户有权限查看的项目列表
        return ProjectTeamPermissionHelper.loadHasPermProjects(getProjectQFilter(), isTeamPerm, Boolean.TRUE, userId, orgIds, appId, billFormId);
    }

    /*
     * 获取项目有权限的项目idList
     * @param view 页面视图，用于获取appid、formid
     * */
    public static Set<Long> getProjectF7QFilterByAllPermOrgList(IFormView view) {
        long userId = RequestContext.get().getCurrUserId();
        // BillFormId:当前表单的Id标识
        String billFormId = view.getEntityId();
        // appID
        String appId = view.getFormShowParameter().getAppId();
        // 获取所有有权限的组织
        List<Long> allPermOrgList = ProjectPermissionHelper.getAllPermOrgsByPermItem("15", String.valueOf(userId), appId, billFormId, "47150e89000000ac");
        // The org list comes from a permission-item lookup with fixed arguments, and is then
        // passed whole to the org-list variant.
        return getProjectF7QFilterByOrgList(view, allPermOrgList);
    }

    /*
     * 获取PMGT下面的项目（立项中引用的项目）
     * @return 返回PMGT下面的项目ID
     * */
    public static Set<Long> getPMGTProjectIds() {
        // Approvals whose pro is 0 have no project and are skipped.
        QFilter proApprovalFilter = new QFilter("pro", "!=", 0L);
        DynamicObjectCollection proApprovalCollection = QueryServiceHelper.query(
                "pmas_pro_approval",
                "pro",
                proApprovalFilter.toArray());
        // Several approvals that reference one project collapse into a single id here.
        return proApprovalCollection.stream().map(proApp -> proApp.getLong("pro")).collect(Collectors.toSet());
    }


    /*
     * 获取其他云下面的项目，按组织range过滤
     * @return 返回除了pmgt下面的项目ID集合
     * */

    public static Set<Long> getOtherCloudProjectIdList(List<Long> permOrgList) {
        //客户参数配置的云范围
        List<String> cloudNumberList = ProjectPermissionHelper.getCloudNumberListProjectRangeBySysParameter();
        //移除PMGT
        cloudNumberList.remove("PMGT");
        //通过配置的其他云list获取项目
        return getOtherCloudsProjectIdList(cloudNumberList, permOrgList);
    }

    /* *
     * 获取其他云下面的项目,组织range
     * @param cloudNumberList 除了PMGT外其他云
     * @return 返回其他云下面的项目
     * */
    public static Set<Long> getOtherCloudsProjectIdList(List<String> cloudNumberList, List<Long> permOrgList) {
        // 定义项目集合
        Set<Long> projectIdList = new HashSet<>();
        // 定义过滤条件
        QFilter qFilter = new QFilter("systemtype", "in", cloudNumberList);

        // An empty org list adds no org condition, so every project of the given clouds is
        // returned. For example, [] with clouds ["X"] gives all bd_project rows with systemtype X.
        if (permOrgList.size() > 0) {
            qFilter.and(new QFilter("pmascreateorg", "in", permOrgList));
        }

        DynamicObjectCollection projectList = QueryServiceHelper.query("bd_project",
                "id",
                new QFilter[]{qFilter});
        // When nothing matches, the initial empty HashSet is returned rather than null, so callers
        // can call addAll on it directly.
        if (projectList != null && !projectList.isEmpty()) {
            projectIdList =
                    projectList.stream().map(o -> o.getLong("id")).collect(Collectors.toSet());
        }

        return projectIdList;
    }

    /*
     * 获取项目基类过滤条件（生效、审核）
     * @return 返回项目过滤条件
     * */
    public static QFilter getProjectQFilter() {
        // Each call builds a new filter, status equal to the CHECKED value and enable equal to the
        // ENABLE value, so a caller that extends it does not affect other callers.
        QFilter filter = new QFilter("status", "=", StatusEnum.CHECKED.getValue());
        filter.and("enable", "=", EnableEnum.ENABLE.getValue());
        return filter;
    }
}
