/*
 * Builds the set of organization ids a user may manage and turns it into query filters on the
 * department column of user entry rows. getUserOrgRanges starts from the organization of the
 * current request, expands it through the permission pattern found for that organization, and
 * falls back to the root organization. loadUserOrgRangesByPermOrg instead starts from the
 * departments stored on a bos_user record. It climbs the org structure to business organizations
 * through getParentOrgUnitsByAdminOrg, groups the departments by the pattern found for each, and
 * joins the expanded ranges. loadUserOrgRanges adds the members of a project team as another way
 * to match.
 */
package kd.pmgt.pmbs.business.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;

/**
 * @Description 构建管理员 /管理员组织范围 帮助类
 */
public class UserOrgRangeHelper {


    /**
     * 获取当前用户的管理范围
     */
    public static List<Long> getUserOrgRanges(Long userId){
       List<Long> orgRanges = new ArrayList<>();
       // When the request organization passes checkOrgFunction with "01", it is its own starting
       // point; otherwise the starting points are the organizations getAdminOrgRelation returns
       // for it.
       boolean isAdmin = OrgUnitServiceHelper.checkOrgFunction(RequestContext.get().getOrgId(), "01");
       if( ! isAdmin){
           orgRanges = OrgUnitServiceHelper.getAdminOrgRelation(Collections.singletonList(RequestContext.get().getOrgId()), true);
       }else {
           orgRanges.add(RequestContext.get().getOrgId());
       }
       // 获取管理范围
       String pattern = ProjectPermissionHelper.getPatternIdByParam(RequestContext.get().getOrgId(), "personseparate");
       orgRanges = ProjectPermissionHelper.getAllSubOrgUnitsByPattern(pattern,orgRanges,"01");
       // An empty expansion falls back to the single root organization, so callers get at least
       // one id.
       if(orgRanges.size()==0){
           orgRanges.add(OrgUnitServiceHelper.getRootOrgId());
       }

       return orgRanges;
   }

    /**
     * Precondition: projectId must not be null, because comparing it with 0 unboxes it; passing 0
     * skips the project branch. With a project, the filter matches users whose entry department is
     * in range or whose id is on the project team, e.g. ranges [10,11] and team [7] give dpt.id in
     * (10,11) OR id in (7).
     */
    public static QFilter loadUserOrgRanges(Long userId, Long projectId) {
        QFilter qFilter = null;
        List<Long> userOrgRanges = getUserOrgRanges(userId);
       if(userOrgRanges.size()>0) {
            qFilter = new QFilter("entryentity.dpt.id", "in", userOrgRanges);
        }
        if(projectId != 0){
            List<Long> userList = loadTeamUserByProject(projectId);
            if(userList.size()>0){
                if(qFilter==null){
                    qFilter =new QFilter("id","in",userList);
                }else {
                    qFilter.or(new QFilter("id","in",userList));
                }
            }
        }
        return qFilter;
    }

    /**
     * Falls back to every organization from getAllOrg("01") when the user has no departments, when
     * no business organization is found above them, or when a department without a pattern has no
     * superior org carrying one.
     */
    public static QFilter loadUserOrgRangesByPermOrg(String userId,String appId,String entityNum) {
        List<Long> orgRanges = new ArrayList<>();
        List<Long> userOrgList = new ArrayList<>();
        Set<Long> orgUnitOrgSet = new HashSet<>();
        DynamicObject curUser = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
        if (curUser != null) {
            DynamicObjectCollection entryEntity = curUser.getDynamicObjectCollection("entryentity");
            if(!entryEntity.isEmpty()) {
                // Rows without a department are skipped, and each id is parsed from the string
                // form of the department's primary key.
                userOrgList = entryEntity.stream().filter(o -> o.getDynamicObject("dpt") != null).map(o -> Long.parseLong(o.getDynamicObject("dpt").getPkValue().toString())).collect(Collectors.toList());
            }
        }
        if(userOrgList.isEmpty()){
            orgRanges.addAll(OrgUnitServiceHelper.getAllOrg("01"));
            return new QFilter("entryentity.dpt.id", "in", orgRanges);
        }
        // 获取行政组织对应的所有业务组织
        getParentOrgUnitsByAdminOrg(userOrgList,orgUnitOrgSet);

        if(orgUnitOrgSet.isEmpty()){
            orgRanges.addAll(OrgUnitServiceHelper.getAllOrg("01"));
            return new QFilter("entryentity.dpt.id", "in", orgRanges);
        }
        // 根据业务组织批量获取权限方案
        Map<String,String> patternIdMap = ProjectPermissionHelper.getBatchPatternIdByOrgIds(new ArrayList<>(orgUnitOrgSet), "personseparate","15");
        // 行政组织 - 权限方案矩阵
        Map<String,List<Long>> adminOrgMap = new HashMap<>(16);
        // Each department is filed under the pattern of its own id, or else under the pattern of
        // the first superior organization, in ascending id order, that has one; departments that
        // share a pattern are expanded together later.
        for(Long adminOrg:userOrgList){
            if(!patternIdMap.isEmpty()) {
                String pattern = patternIdMap.get(String.valueOf(adminOrg));
                if(StringUtils.isEmpty(pattern)){
                    List<Long> superOrgList = OrgUnitServiceHelper.getAllSuperiorOrgs("01",adminOrg);
                    if(superOrgList.isEmpty()) {
                        orgRanges.addAll(OrgUnitServiceHelper.getAllOrg("01"));
                        // The break abandons the remaining departments once the full organization
                        // list has been added.
                        break;
                    }
                    // 从上级组织中查找存在权限方案的组织
                    superOrgList = superOrgList.stream().sorted(Comparator.reverseOrder()).collect(Collectors.toList());
                    Optional<Long> first = superOrgList.stream().sorted().filter(o -> patternIdMap.get(String.valueOf(o)) != null).findFirst();
                    if(!first.isPresent()){
                        orgRanges.addAll(OrgUnitServiceHelper.getAllOrg("01"));
                        break;
                    }
                    pattern =patternIdMap.get(String.valueOf(first.get()));

                }
                List<Long> adminOrgList = adminOrgMap.get(pattern);
                if(adminOrgList==null){
                    adminOrgList = new ArrayList<>();
                }
                adminOrgList.add(adminOrg);
                adminOrgMap.put(pattern,adminOrgList);
            }
        }
        // If a fallback added the root organization, the full list is returned at once instead of
        // being mixed with pattern ranges.
        if(orgRanges.contains(OrgUnitServiceHelper.getRootOrgId())){
            return new QFilter("entryentity.dpt.id", "in", orgRanges);
        }
        if(!adminOrgMap.isEmpty()){
            Set<Map.Entry<String, List<Long>>> adminOrgListSet = adminOrgMap.entrySet();
            for(Map.Entry<String,List<Long>> adminOrg:adminOrgListSet){
                String pattern = adminOrg.getKey();
                if(StringUtils.isEmpty(pattern)){
                        continue;
                }
                List<Long> adminOrgList = adminOrg.getValue();
                // 获取管理范围
                List<Long> allSubOrgUnits = ProjectPermissionHelper.getAllSubOrgUnitsByPattern(pattern, adminOrgList, "01");
                // A pattern that yields no subordinate units still keeps its own departments in
                // range.
                if(allSubOrgUnits.size()==0){
                    orgRanges.addAll(adminOrgList);
                    continue;
                }
                orgRanges.addAll(allSubOrgUnits);
            }
        }
        // Reached when no department got a pattern, for example when patternIdMap is empty and the
        // loop added nothing.
        if(orgRanges.size()==0){
            orgRanges.addAll(OrgUnitServiceHelper.getAllOrg("01"));
        }
        return new QFilter("entryentity.dpt.id", "in", orgRanges);
    }

    /**
     * 获取行政组织的所有父级业务组织
     * @param adminOrgList 行政组织
     * @param orgUnits 返回业务组织集合
     */
    public static void getParentOrgUnitsByAdminOrg(List<Long> adminOrgList, Set<Long> orgUnits ){
        // Recursive walk: each call queries unfrozen bos_org_structure rows for the given org ids
        // and keeps the org ids of rows in view 15 as results. It repeats with the parents of the
        // other rows, skipping the root organization and parents equal to 0, and stops when no
        // parents remain. Results build up in the caller's set, so duplicates collapse.
        String selectFields = "id,org.id,parent,view";
        QFilter qFilter = new QFilter("org.id","in",adminOrgList);
        qFilter.and("isfreeze", "=",Boolean.valueOf(false));
        DynamicObjectCollection structures = QueryServiceHelper.query("bos_org_structure", selectFields, new QFilter[] { qFilter });
        if(structures.size()>0) {
            // 收集业务组织视图下的组织，其余组织继续向上查找父级

            Set<Long> orgIdsByOrgViewType = structures.stream().filter(o->o.getLong("view") == Long.parseLong("15")).map(o -> o.getLong("org.id")).collect(Collectors.toSet());
            if(orgIdsByOrgViewType.size()>0){
               orgUnits.addAll(orgIdsByOrgViewType);
            }
            long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
            // Reassigning the parameter only replaces the local reference; the caller's list is
            // left as it was.
            adminOrgList = structures.stream()
                    .filter(o -> o.getLong("org.id") != rootOrgId)
                    .filter(o->o.getLong("view") != Long.parseLong("15") )
                    .filter(o -> o.getLong("parent") != 0 )
                    .map(o -> o.getLong("parent")).collect(Collectors.toList());
            if(!adminOrgList.isEmpty()){
                getParentOrgUnitsByAdminOrg(adminOrgList,orgUnits);
            }
        }

    }


    /**
     * @Description 获取项目成员集合（项目成员的归属部门 表示 项目的归属组织）
     */
    public static List<Long> loadTeamUserByProject(Long projectId) {
        // Returns an empty list when the project has no pmas_nowteam rows; rows with no member are
        // dropped, and a member found in several rows appears that many times.
        List<Long> userList = new ArrayList<>(10);
        QFilter proQFilter = new QFilter("project", "=", projectId);
        DynamicObject[] teamUsers = BusinessDataServiceHelper.load("pmas_nowteam", "member",new QFilter[] { proQFilter });
        if(teamUsers.length>0){
            userList = Arrays.stream(teamUsers).filter(o->o.getDynamicObject("member") != null).map(o -> Long.parseLong(o.getDynamicObject("member").getPkValue().toString())).collect(Collectors.toList());
        }
        return userList;
    }
}
