/*
 * Decides which projects a user may see or operate on through two independent grants. Under the
 * first grant, the project's creating org is among the user's permitted orgs and, when team
 * permission is enforced, the user is a current team member of the project. Under the second
 * grant, an enabled project-permission record of the user covers the project's owning department
 * and does not exclude the project. loadHasPermProjects and the set-based judgeIsHasProOpPerm load
 * the candidate projects, team projects and permission records once, then test each project with
 * isAllowed. The single-project overload prepares the org map itself and turns a denial into a
 * localized message.
 */
package kd.pmgt.pmbs.business.helper.project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgServiceHelper;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;

/**
 * 项目团队权限。用户能看到一个项目，当：
 * 项目的创建组织（pmascreateorg）在用户有权的组织中，并且（启用了项目团队权限时）用户是项目团队成员（pmas_nowteam.member）；
 * 或者用户的项目权限记录（pmbs_propermission）覆盖了项目的归属组织（department），且项目不在记录的排除项目中。
 */
public class ProjectTeamPermissionHelper {

    /**
     * 项目权限记录覆盖的组织在特殊组织 map 中的键
     */
    private static final String PRO_PERM_ORG_LIST = "proPermOrgList";

    /**
     * 有权组织在特殊组织 map 中的键（由调用方放入）
     */
    private static final String PERM_ORG_LIST = "permOrgList";

    /**
     * 用户有权查看的项目 id（可修改的集合）
     *
     * @param projectFilter 项目过滤条件
     * @param isTeamPerm    是否按项目团队控制
     * @param allOrg        TRUE 表示未选组织，orgIds 是用户全部有权组织
     * @param userId        用户
     * @param orgIds        组织范围
     * @param appId         应用
     * @param billFormId    表单
     */
    public static Set<Long> loadHasPermProjects(QFilter projectFilter, boolean isTeamPerm, Boolean allOrg, long userId,
                                                List<Long> orgIds, String appId, String billFormId) {
        // A null project filter becomes an empty filter array, so every bd_project row is loaded
        // and tested.
        QFilter[] filters = projectFilter == null ? new QFilter[0] : new QFilter[]{projectFilter};
        // Only the three columns that isAllowed needs are queried.
        DynamicObjectCollection projects = QueryServiceHelper.query("bd_project", "id,pmascreateorg,department", filters);
        // Null orgIds leaves the creating-org grant unreachable; projects can then only be
        // admitted through permission records.
        Set<Long> permOrgs = orgIds == null ? Collections.emptySet() : new HashSet<>(orgIds);
        // Team membership is queried only when team permission is enforced; when it is not,
        // isAllowed short-circuits before reading the empty set.
        Set<Long> teamProjects = isTeamPerm ? loadTeamProjects(userId) : Collections.emptySet();
        ProPermission proPermission = loadProPermission(userId);
        // A new HashSet is returned so callers may add or remove ids.
        Set<Long> projectIds = new HashSet<>(16);
        for (DynamicObject project : projects) {
            long projectId = project.getLong("id");
            if (isAllowed(projectId, project.getLong("pmascreateorg"), project.getLong("department"), permOrgs,
                    isTeamPerm, teamProjects, proPermission)) {
                projectIds.add(projectId);
            }
        }
        return projectIds;
    }

    /**
     * 单据中项目字段的值（去重、去掉空值），可修改的集合
     */
    public static Set<Long> loadProjectsByBizBill(List<QFilter> filters, String projectKey, String formId) {
        // projectKey is both the selected field and the column read back; rows whose value is 0
        // (no project) are skipped and the set drops duplicates across rows.
        DynamicObjectCollection rows = QueryServiceHelper.query(formId, projectKey, filters.toArray(new QFilter[0]));
        Set<Long> projectIds = new HashSet<>(16);
        for (DynamicObject row : rows) {
            long projectId = row.getLong(projectKey);
            if (projectId != 0) {
                projectIds.add(projectId);
            }
        }
        return projectIds;
    }

    /**
     * 逐个判断用户对项目有没有操作权限
     *
     * @param permOrgMap 特殊组织 map，含调用方放入的 permOrgList（用户在表单上有权的组织）
     */
    public static Map<Long, Boolean> judgeIsHasProOpPerm(Set<Long> projectIds, String formId, String opKey, long userId,
                                                         Map<String, Set<Long>> permOrgMap) {
        Map<Long, Boolean> result = new HashMap<>(16);
        if (projectIds == null || projectIds.isEmpty()) {
            return result;
        }
        // A caller-supplied permOrgList is reused as is; only when the map is null or lacks that
        // key are the permitted orgs computed from the form's app and the operation key.
        Set<Long> permOrgs = permOrgMap == null || permOrgMap.get(PERM_ORG_LIST) == null
                ? new HashSet<>(getPermOrgs(formId, opKey, userId)) : permOrgMap.get(PERM_ORG_LIST);
        boolean isTeamPerm = ProjectPermFilterHelper.getTeamPermSysParam();
        Set<Long> teamProjects = isTeamPerm ? loadTeamProjects(userId) : Collections.emptySet();
        ProPermission proPermission = loadProPermission(userId);
        // Only ids that still exist in bd_project come back from this query.
        DynamicObjectCollection projects = QueryServiceHelper.query("bd_project", "id,pmascreateorg,department",
                new QFilter[]{new QFilter("id", "in", projectIds)});
        for (DynamicObject project : projects) {
            long projectId = project.getLong("id");
            result.put(projectId, isAllowed(projectId, project.getLong("pmascreateorg"), project.getLong("department"),
                    permOrgs, isTeamPerm, teamProjects, proPermission));
        }
        // Every requested id missing from the query result is marked FALSE, so the map has one key
        // for each input id.
        for (Long projectId : projectIds) {
            result.putIfAbsent(projectId, Boolean.FALSE);
        }
        return result;
    }

    /**
     * 判断用户对项目有没有操作权限：没有时返回的 map 中 noHasPerm 为提示信息，有权时（或项目为空 0 时）为空 map
     */
    public static Map<String, String> judgeIsHasProOpPerm(long projectId, String formId, String opKey, long userId) {
        Map<String, String> result = new HashMap<>(4);
        // Project id 0 means no project is selected; the empty map tells the caller that nothing
        // blocks the operation.
        if (projectId == 0L) {
            return result;
        }
        Map<String, Set<Long>> permOrgMap = getOtherSpecialOrgMap(userId);
        // permOrgList is filled here, so the set overload reuses it instead of computing the
        // permitted orgs a second time.
        permOrgMap.put(PERM_ORG_LIST, new HashSet<>(getPermOrgs(formId, opKey, userId)));
        Set<Long> projectIds = new HashSet<>(Collections.singletonList(projectId));
        Boolean allowed = judgeIsHasProOpPerm(projectIds, formId, opKey, userId, permOrgMap).get(projectId);
        // A null result counts as denied just like FALSE.
        if (!Boolean.TRUE.equals(allowed)) {
            DynamicObject project = BusinessDataServiceHelper.loadSingle(projectId, "bd_project");
            // When the project cannot be loaded, its numeric id stands in for the name in the
            // message.
            String projectName = project == null ? String.valueOf(projectId) : project.getString("name");
            Map<String, Object> permObj = ProjectPermissionHelper.getPermObj(formId, opKey);
            // If the permission object has no permName, the raw operation key is shown in the
            // message instead.
            Object permName = permObj.get("permName") == null ? opKey : permObj.get("permName");
            result.put("noHasPerm", String.format(ResManager.loadKDString("您没有项目“%1$s”的【%2$s】权限，请联系管理员。",
                    "ProjectTeamPermissionHelper_0", "pmgt-pmbs-business"), projectName, permName));
        }
        return result;
    }

    /**
     * 用户的特殊组织（可修改的 map）：proPermOrgList 为用户启用的项目权限记录覆盖的组织（含下级时包括全部下级组织）
     */
    public static Map<String, Set<Long>> getOtherSpecialOrgMap(long userId) {
        Map<String, Set<Long>> specialOrgMap = new HashMap<>(4);
        // The returned set is a copy, so callers may add entries to the map or change the set
        // freely.
        specialOrgMap.put(PRO_PERM_ORG_LIST, new HashSet<>(loadProPermission(userId).orgIds));
        return specialOrgMap;
    }

    private static boolean isAllowed(long projectId, long createOrgId, long departmentId, Set<Long> permOrgs, boolean isTeamPerm,
                                     Set<Long> teamProjects, ProPermission proPermission) {
        // Example: createOrgId 100 is in permOrgs and team permission is on, but project 7 is not
        // in teamProjects, so the check falls through to the record grant below.
        if (permOrgs.contains(createOrgId) && (!isTeamPerm || teamProjects.contains(projectId))) {
            return true;
        }
        // The record grant ignores team membership and the creating org, and an excluded project
        // is denied even if its department is covered.
        return proPermission.orgIds.contains(departmentId) && !proPermission.excludedProjectIds.contains(projectId);
    }

    private static List<Long> getPermOrgs(String formId, String opKey, long userId) {
        // The app id comes from the form's entity metadata, so formId must name an entity known to
        // the metadata cache.
        String appId = EntityMetadataCache.getDataEntityType(formId).getAppId();
        return ProjectPermissionHelper.getAllPermOrgs(String.valueOf(userId), appId, formId, opKey);
    }

    /**
     * 用户所在项目团队的项目
     */
    private static Set<Long> loadTeamProjects(long userId) {
        // Every current-team row where the user is a member contributes its project, and duplicate
        // rows collapse in the set.
        DynamicObjectCollection teams = QueryServiceHelper.query("pmas_nowteam", "project",
                new QFilter[]{new QFilter("member", "=", userId)});
        Set<Long> projectIds = new HashSet<>(16);
        for (DynamicObject team : teams) {
            projectIds.add(team.getLong("project"));
        }
        return projectIds;
    }

    /**
     * 用户启用的项目权限记录：覆盖的组织和排除的项目
     */
    private static ProPermission loadProPermission(long userId) {
        ProPermission proPermission = new ProPermission();
        DynamicObject[] records = BusinessDataServiceHelper.load("pmbs_propermission", "org,issubordinate,exclusionproj",
                new QFilter[]{new QFilter("enable", "=", true), new QFilter("user", "=", userId)});
        for (DynamicObject record : records) {
            DynamicObject org = record.getDynamicObject("org");
            if (org == null) {
                continue;
            }
            // Normalised to Long so the set matches the long department ids read from bd_project
            // in isAllowed.
            Long orgId = Long.parseLong(org.getPkValue().toString());
            proPermission.orgIds.add(orgId);
            // Subordinate orgs are added only for records flagged issubordinate, and a null answer
            // from the org service adds nothing.
            if (record.getBoolean("issubordinate")) {
                List<Long> orgList = new ArrayList<>(1);
                orgList.add(orgId);
                List<Long> subOrgs = OrgServiceHelper.getAllSubordinateOrgs("01", orgList, true);
                if (subOrgs != null) {
                    proPermission.orgIds.addAll(subOrgs);
                }
            }
            // Exclusions are merged across all of the user's records, so a project excluded on any
            // record is denied even if another record covers its department.
            for (DynamicObject excluded : record.getDynamicObjectCollection("exclusionproj")) {
                DynamicObject excludedProject = excluded.getDynamicObject("fbasedataid");
                if (excludedProject != null) {
                    proPermission.excludedProjectIds.add(Long.parseLong(excludedProject.getPkValue().toString()));
                }
            }
        }
        return proPermission;
    }

    /**
     * Merged view of one user's enabled records: the union of covered org ids and the union of
     * excluded project ids.
     */
    private static class ProPermission {
        private final Set<Long> orgIds = new HashSet<>(16);

        private final Set<Long> excludedProjectIds = new HashSet<>(16);
    }
}
