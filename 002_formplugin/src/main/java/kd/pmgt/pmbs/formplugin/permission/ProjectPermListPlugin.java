/*
 * Restricts a bill list by project and organization permission. Filter-panel init replaces the
 * project combo with the projects the user may see, and the project F7 picker in the panel is
 * narrowed through the same helper lookups. Searching on the org filter strips combo items that
 * were default values. setFilter adds project and org QFilters to the list query.
 * beforeDoOperation re-reads the selected rows, gathers one message per row that fails a
 * permission check and throws them together. Super users and admin users skip most of these
 * restrictions.
 */
package kd.pmgt.pmbs.formplugin.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.InitOperateOptionEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.pmgt.pmbs.business.helper.project.ProjectPermFilterHelper;
import kd.pmgt.pmbs.business.helper.project.ProjectTeamPermissionHelper;
import kd.pmgt.pmbs.common.utils.BuildCommonFilterList;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;
import kd.pmgt.pmbs.formplugin.AbstractPmbsListPlugin;

/**
 * 项目云权限基类列表插件 ，提供项目维度权限控制基础能力 ，列表基类使用
 *
 */
public class ProjectPermListPlugin extends AbstractPmbsListPlugin{
    private static final Log logger = LogFactory.getLog(ProjectPermListPlugin.class);
    public static final String CLICK_PROJECT_CACHE = "click_project_cache";
    public static final String PROJECTPERMLISTPLUGIN_PROJECTCACHE = "ProjectPermListPlugin_projectId";

    /**
     * 1. 初始化过滤面板内容。
     * 2. 超级管理员或管理员直接返回。
     * 3. 初始化项目过滤条件下拉值。
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // The base panel setup runs first; initProjectColumn below then replaces whatever project
        // combo items are present.
        super.filterContainerInit(args);
        // Super users and admin users keep the project combo unchanged; only other users get the
        // permission-limited list.
        boolean superUser = PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
        if (superUser){
            return;
        }
        boolean adminUser = PermissionServiceHelper.isAdminUser(RequestContext.get().getCurrUserId());
        if (adminUser){
            return;
        }
        // 初始化项目
        initProjectColumn();
    }

    /**
     * 按组织过滤查询后，移除项目过滤条件中的默认值选项并清空默认值
     * @param args
     */
    @Override
    public void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerAfterSearchClick(args);
        // Acts only when the first FieldName entry of the current common filter equals the form's
        // org filter key, compared case-insensitively. The null checks let searches with no
        // FieldName list or a null first entry fall through untouched.
        if (args.getCurrentCommonFilter() != null && args.getCurrentCommonFilter().get("FieldName") != null
                && args.getCurrentCommonFilter().get("FieldName").get(0) != null
                && ProjectPermFilterHelper.getOrgFilterKey(((IListView)this.getView()).getBillFormId()).equalsIgnoreCase(args.getCurrentCommonFilter().get("FieldName").get(0).toString())) {
                // 更新项目过滤条件数据
                CommonFilterColumn projectFilterColumn = ProjectPermFilterHelper.getProjectFilter((IListView) getView());
                if (projectFilterColumn != null && projectFilterColumn.getDefaultValues() != null) {
                    List defaultValues = projectFilterColumn.getDefaultValues();
                    // With no default values the combo is left as it is.
                    if (!defaultValues.isEmpty()){
                        // The loop runs over a CopyOnWriteArrayList copy, so calling remove inside
                        // the for-each does not throw; each pass reads the snapshot taken when the
                        // loop began. Example: items A, B, C with default values [B] leave A and
                        // C.
                        CopyOnWriteArrayList<ComboItem> comboItems = new CopyOnWriteArrayList<>(projectFilterColumn.getComboItems());
                        for (ComboItem item : comboItems) {
                            // 默认值在下拉中则移除
                            if (defaultValues.contains(item.getValue())) {
                                comboItems.remove(item);
                            }
                        }
                        // The column's own list is cleared and then replaced by the filtered copy.
                        // The default values are emptied afterwards, so no removed project stays
                        // preselected.
                        projectFilterColumn.getComboItems().clear();
                        projectFilterColumn.setComboItems(comboItems);
                        defaultValues.clear();
                    }
                }
            }
        }

    /**
     * 过滤面板内项目选择器权限控制
     * @param args
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getRefEntityId();
        // Only the project base data picker is narrowed; F7 pickers for any other entity keep the
        // framework's filters.
        if (StringUtils.equals(fieldName,"bd_project")){
            boolean superUser = PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
            if (superUser){
                return;
            }
            boolean adminUser = PermissionServiceHelper.isAdminUser(RequestContext.get().getCurrUserId());
            if (adminUser){
                return;
            }
            IListView listView = (IListView)this.getView();
            String formId = listView.getBillFormId();
            // 获取过滤条件值
            String orgKey = ProjectPermFilterHelper.getOrgKey(formId);
            String orgFilterKey = ProjectPermFilterHelper.getOrgFilterKey(formId);
            // Permitted orgs are derived from the list and its org filter, then fed to the project
            // lookup with the same arguments setFilter uses. The picker therefore offers the
            // project ids that setFilter builds its project condition from.
            Map<String, Set<Long>> hasPermOrgMap = ProjectPermFilterHelper.getHasPermOrgMap(listView, orgKey, orgFilterKey);
            String projectKey = ProjectPermFilterHelper.getProjectKey(formId);
            // 获取项目权限
            List<Long> projectIds = new ArrayList<>(ProjectPermFilterHelper.getHasPermProjectList((IListView)this.getView(), hasPermOrgMap,orgKey,projectKey));
            // The picker lists project rows, so the condition is on their own id rather than on
            // the bill's project key.
            QFilter idFilter = new QFilter("id","in",projectIds);
            args.getQfilters().add(idFilter);
        }
    }

    /**
     * 1. 管理员直接放行。
     * 2. 获取当前用户的组织。
     * 3. 获取当前用户的项目。
     * @param event 参数设置事件。
     */
    @Override
    public void setFilter(SetFilterEvent event) {
        // 判断当前是否为管理者用户以及超级管理员
        boolean superUser = PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
        // Privileged users get no extra conditions and keep the main org filter.
        if (superUser){
            return;
        }
        boolean adminUser = PermissionServiceHelper.isAdminUser(RequestContext.get().getCurrUserId());
        if (adminUser){
            return;
        }
        List<QFilter> qFilters = event.getQFilters();
        IListView listView = (IListView)this.getView();
        String formId = listView.getBillFormId();
        // 获取过滤条件值
        String orgKey = ProjectPermFilterHelper.getOrgKey(formId);
        String orgFilterKey = ProjectPermFilterHelper.getOrgFilterKey(formId);
        String projectKey = ProjectPermFilterHelper.getProjectKey(formId);
        String projectFilterKey = ProjectPermFilterHelper.getProjectFilterKey(formId);
        // The team-permission system parameter selects among the filter shapes below and also
        // decides whether the main org filter is dropped at the end.
        boolean isTeamPerm = ProjectPermFilterHelper.getTeamPermSysParam();
        // With no project key on the form, no project or org condition is added and only the main
        // org removal below can apply. Otherwise, with the project filter at no limit, rows match
        // by permitted project or by project 0 plus a permitted org, so bills without a project
        // are judged by their main org. With a chosen project filter, team permission adds the
        // project condition alone; without it, org and project must both match.
        if (projectKey != null){
            // 获取有权限的组织，用于项目权限查询
            Map<String, Set<Long>> hasPermOrgMap = ProjectPermFilterHelper.getHasPermOrgMap(listView, orgKey, orgFilterKey);
            // 获取当前用户所拥有权限的项目id列表
            List<Long> projectIds = new ArrayList<>(ProjectPermFilterHelper.getHasPermProjectList((IListView)this.getView(), hasPermOrgMap,orgKey,projectKey));
            // 项目条件
            QFilter projectQFilter = new QFilter(projectKey,"in",projectIds);
            // 获取组织id列表，用于单据主组织权限查询
            List<Long> orgList = ProjectPermFilterHelper.getOrgFilterIdList(listView, orgKey,orgFilterKey);
            // 主组织条件
            QFilter orgQFilter = new QFilter(orgKey,"in",orgList);
            // 单据项目为空的条件
            QFilter projectIsNullFilter = new QFilter(projectKey,"=",0L);
            // 判断是否过滤项目
            boolean projectNoLimit = ProjectPermFilterHelper.isFilterFieldSelectedNoLimit(listView, projectFilterKey);
            // 无限制过滤时
            if (projectNoLimit){
                // 项目团队权限 系统参数开启
                if (isTeamPerm ){
                    // 在主组织基础上直接拼接查询项目为0的
                    orgQFilter.addFirstNest(projectIsNullFilter,"AND");
                    // project in (xxx) or (project=0 and org in (xxx))
                    qFilters.add(projectQFilter.or(orgQFilter));
                }else {
                    // 项目权限列表存在值
                    if (!projectIds.isEmpty()){
                        // Without team permission the project-or-org condition is added only when
                        // the user has at least one permitted project. With an empty id list no
                        // condition is added in this branch, unlike the team-permission branch
                        // above.
                        orgQFilter.addFirstNest(projectIsNullFilter,"AND");
                        // project in (xxx) or (project=0 and org in (xxx))
                        qFilters.add(projectQFilter.or(orgQFilter));
                    }
                }
            }else {
                // 项目团队权限 系统参数开启
                if (isTeamPerm){
                    // Only project membership counts here. A bill whose project is 0 matches only
                    // if 0 is among the permitted ids, and its org is not checked.
                    qFilters.add(projectQFilter);
                }else {
                    // An empty project id list adds nothing here, so the list keeps only the other
                    // filters.
                    if (!projectIds.isEmpty()){
                        // org in xxx and project in (xxx)
                        qFilters.add(orgQFilter.and(projectQFilter));
                    }
                }
            }
        }
        // 组织无限制且项目团队权限系统参数开启
        boolean orgNoLimit = ProjectPermFilterHelper.isFilterFieldSelectedNoLimit(listView, orgFilterKey);
        // When the org filter is at no limit and team permission is on, the framework's main org
        // filter is removed, leaving rows restricted by the project conditions added above, if
        // any.
        if (orgNoLimit && isTeamPerm){
            // 删除主组织过滤条件
            event.setMainOrgQFilter(null);
        }
    }

    /**
     * 非关闭、刷新、新增操作且项目团队权限系统参数开启时，设置操作选项的 ishasright 变量值。
     *
     * @param e 初始化操作选项事件参数。
     */
    public void initOperateOption(InitOperateOptionEventArgs e) {
        // No selected rows means no option is set.
        ListSelectedRowCollection listSelectedData = e.getListSelectedData().getBillListSelectedRowCollection();
        if (listSelectedData.getPrimaryKeyValues().length == 0 ){
            return;
        }
        FormOperate operate = (FormOperate)e.getSource();
        String operateKey = operate.getOperateKey();
        // Close, refresh and new skip the flag; beforeDoOperation skips the same three keys.
        if ("close".equals(operateKey) || "refresh".equals(operateKey) || "new".equals(operateKey)){
            return;
        }
        boolean isTeamPerm = ProjectPermFilterHelper.getTeamPermSysParam();
        if (isTeamPerm){
            OperateOption option = ((FormOperate)e.getSource()).getOption();
            // The flag is stored as the string "true". It is set only when team permission is on
            // and at least one row is selected.
            option.setVariableValue("ishasright",String.valueOf(true));
        }
    }

    /**
     * 单据列表按钮，权限校验
     * 1. 获取当前用户的组织
     * 2. 获取当前用户的项目
     * 3. 项目组织判断是否有权限
     * 4. 将无权限的行，拼接弹出显示
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // Close, refresh and new bypass the per-row check entirely.
        if ("close".equals(operateKey) || "refresh".equals(operateKey) || "new".equals(operateKey)){
            return;
        }
        long userId = RequestContext.get().getCurrUserId();
        IListView listView = (IListView) this.getView();
        String formId = listView.getBillFormId();
        String orgKey = ProjectPermFilterHelper.getOrgKey(formId);
        String projectKey = ProjectPermFilterHelper.getProjectKey(formId);
        // 项目字段没有直接返回
        if (projectKey == null){
            return;
        }
        ListSelectedRowCollection listSelectedData = args.getListSelectedData().getBillListSelectedRowCollection();
        // An empty selection returns before the permission service is asked for super or admin
        // status.
        Object[] pks = listSelectedData.getPrimaryKeyValues();
        if ( pks.length == 0){
            return;
        }
        boolean superUser = PermissionServiceHelper.isSuperUser(userId);
        if (superUser){
            return;
        }
        boolean adminUser = PermissionServiceHelper.isAdminUser(userId);
        if (adminUser){
            // 管理员直接放行
            return;
        }
        // The id, project and org of the selected rows are re-read by primary key, so the check
        // uses the saved project and org of each row.
        DynamicObjectCollection selectDataList = QueryServiceHelper.query(formId, String.join(",", "id", projectKey, orgKey),
                new QFilter[]{new QFilter("id", "in", pks)});
        // Rows are indexed by id so each selected row is matched with one lookup. A selected row
        // whose id the query did not return gets null below and is skipped.
        Map<Object, DynamicObject> dataMap = new HashMap<>(16);
        if (selectDataList.size() > 0) {
            for (DynamicObject data : selectDataList) {
                dataMap.put(data.get("id"), data);
            }
        }
        StringBuilder errorTip = new StringBuilder();
        for (ListSelectedRow listSelected : listSelectedData) {
            DynamicObject data = dataMap.get(listSelected.getPrimaryKeyValue());
            // Rows not found and rows whose org is 0 pass without any check.
            if (data == null || data.getLong(orgKey) == 0){
                continue;
            }
            // Messages use 1-based row numbers: row key 0 is reported as row 1.
            int row = listSelected.getRowKey() + 1;
            long projectId = data.getLong(projectKey);
            // A bill without a project is checked against the orgs in which the user holds the
            // operation's permission item. If no permission item is found for this form and
            // operation, the row passes.
            if (projectId == 0){
                // 项目为空判断组织是否有权限
                Map<String, Object> permObj = ProjectPermissionHelper.getPermObj(formId, operateKey);
                if (permObj.isEmpty()){
                    continue;
                }
                // Permitted orgs are fetched for this user, the form's app and the permission
                // item's id, then compared with the bill's org.
                List<Long> permOrgList = ProjectPermissionHelper.getAllPermOrgsByPermItem("15",String.valueOf(userId),
                        this.getView().getFormShowParameter().getAppId(),
                        formId,String.valueOf(permObj.get("id")));
                // An org outside the list records the permission name in the message and skips the
                // team check for that row. A permitted org falls through to the team check with
                // project id 0.
                if (!permOrgList.contains(data.getLong(orgKey))){
                    // The newline goes only between messages, so the first line has no leading
                    // break.
                    if (!StringUtils.isEmpty(errorTip.toString())){
                        errorTip.append("\n");
                    }
                    errorTip.append(String.format(ResManager.loadKDString("第%1$s行：您没有【%2$s】单据的【%3$s】权限，请联系管理员。"
                            , "ProjectPermListPlugin_0", "pmgt-pmbs-formplugin", new Object[0]),row,this.getView().getFormShowParameter().getFormName(),permObj.get("permName")));
                    continue;
                }
            }
            // Rows with a project, and project-less rows whose org passed, get the team check. A
            // non-null noHasPerm entry is appended after the row prefix as that row's message.
            Map<String, String> permMap = ProjectTeamPermissionHelper.judgeIsHasProOpPerm(projectId,
                    formId, operateKey, userId);
            if (permMap.get("noHasPerm") != null) {
                if (!StringUtils.isEmpty(errorTip.toString())){
                    errorTip.append("\n");
                }
                errorTip.append(String.format(ResManager.loadKDString("第%s行：",
                                "ProjectPermListPlugin_1", "pmgt-pmbs-formplugin", new Object[0])
                        ,row))
                        .append(permMap.get("noHasPerm"));
            }
        }
        // Every selected row is checked before this point, so a single KDBizException lists all
        // failing rows, one per line.
        if (!StringUtils.isEmpty(errorTip.toString())){
            throw new KDBizException(errorTip.toString());
        }
    }

    /**
     * Rebuilds the project filter's combo from the projects the user may see. It returns without
     * change when the list has no project filter column.
     */
    protected void initProjectColumn(){
        // 项目字段可能在单据上，也可能在分录上
        CommonFilterColumn projectFilterColumn = ProjectPermFilterHelper.getProjectFilter((IListView)this.getView());
        if (projectFilterColumn == null){
            return;
        }
        String projectKey = projectFilterColumn.getFieldName();
        // A dotted field name keeps only the part before the first dot, e.g. "project.name"
        // becomes "project"; a name without a dot is used as is.
        if(projectKey.contains(".")){
            projectKey = projectKey.substring(0,projectKey.indexOf("."));
        }
        IListView listView = (IListView)this.getView();
        String formId = listView.getBillFormId();
        // 获取过滤条件值
        String orgKey = ProjectPermFilterHelper.getOrgKey(formId);
        String orgFilterKey = ProjectPermFilterHelper.getOrgFilterKey(formId);
        // Unlike setFilter, the project key passed to the lookup comes from the filter column's
        // field name rather than from the form's configured project key.
        Map<String, Set<Long>> hasPermOrgMap = ProjectPermFilterHelper.getHasPermOrgMap(listView, orgKey, orgFilterKey);
        logger.info("[项目云项目权限日志]：开始重构项目过滤条件值，组织条件参数：{}",hasPermOrgMap);
        // 获取当前用户所拥有权限的项目id列表
        List<Long> projectIdList = new ArrayList<>(ProjectPermFilterHelper.getHasPermProjectList(listView, hasPermOrgMap,orgKey,projectKey));
        QFilter qFilter = new QFilter("id","in",projectIdList);
        // 构建项目下拉值
        List<ComboItem> projectComboItems = BuildCommonFilterList.buildComboItem("bd_project",qFilter);
        // Combo items are built from bd_project rows whose id is in the permitted list, and they
        // replace the column's existing items.
        projectFilterColumn.setComboItems(projectComboItems);
        logger.info("[项目云项目权限日志]：项目过滤条件值重建完成");
    }

}
