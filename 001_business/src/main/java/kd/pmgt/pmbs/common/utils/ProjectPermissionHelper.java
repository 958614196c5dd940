/*
 * Works out which organizations a user holds a form permission in, and which projects belong to a
 * set of organizations, and reads the pmbs parameters that scope this. getAllPermOrgs first turns
 * an operation key into a permission item id through getPermObj, then asks the permission service
 * under a fixed view; getAllPermOrgsByPermItem does the service call for any view. Its results are
 * plain lists of org ids, the same shape getAllSubOrgUnitsByPattern and getPermProject take.
 * Management patterns are read per organization, and the project range at root level, through
 * SystemParamHelper. The class holds no state.
 */
package kd.pmgt.pmbs.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 项目云的组织权限工具类
 */
public class ProjectPermissionHelper {

    /**
     * 按权限项取有权组织时使用的组织视图（业务单元）
     */
    private static final String PERM_ORG_VIEW = "15";

    /**
     * 项目范围的系统参数：参与项目权限的云编码，多个用逗号分隔
     */
    private static final String PROJECT_RANGE_PARAM = "projectrange";

    /**
     * 用户在表单上拥有某权限的组织
     *
     * @param userId          用户 id
     * @param appId           应用
     * @param formId          表单
     * @param permItemOrOpKey 权限项或操作标识，如 view、reportquery
     */
    public static List<Long> getAllPermOrgs(String userId, String appId, String formId, String permItemOrOpKey) {
        // Resolve the key to a permission item first; the map comes back empty when the key is
        // blank or matches neither an operation carrying a permission nor an item number.
        Map<String, Object> permObj = getPermObj(formId, permItemOrOpKey);
        // When nothing was resolved, the raw key is passed on unchanged as the item id; e.g.
        // "view" resolved to an item with id 123 becomes "123", while an unresolved "xyz" stays
        // "xyz".
        String permItemId = permObj.isEmpty() ? permItemOrOpKey : String.valueOf(permObj.get("id"));
        // The view is fixed here; callers that need another view call getAllPermOrgsByPermItem
        // directly.
        return getAllPermOrgsByPermItem(PERM_ORG_VIEW, userId, appId, formId, permItemId);
    }

    /**
     * 用户在表单上拥有某权限项的组织；拥有全部组织权限时返回视图下的全部组织
     */
    public static List<Long> getAllPermOrgsByPermItem(String viewType, String userId, String appId, String formId, String permItemId) {
        // userId must be numeric text, since Long.parseLong throws NumberFormatException on null
        // or non-numeric input.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(Long.parseLong(userId), viewType, appId, formId, permItemId);
        // Permission on all organizations is expanded into the explicit list of every org in the
        // view, so callers handle both cases as one id list.
        if (result.hasAllOrgPerm()) {
            return new ArrayList<>(OrgUnitServiceHelper.getAllOrg(viewType));
        }
        List<Long> permOrgs = result.getHasPermOrgs();
        // Each branch returns a new list, and a null list from the service becomes an empty one
        // rather than null.
        return permOrgs == null ? new ArrayList<>(0) : new ArrayList<>(permOrgs);
    }

    /**
     * 表单操作对应的权限项：id、number、permName。操作元数据带 permission（权限项 id）时取该权限项，
     * 否则取编码等于操作标识的权限项；都没有时返回空 map。
     */
    public static Map<String, Object> getPermObj(String formId, String opKey) {
        Map<String, Object> permObj = new HashMap<>(4);
        // A blank key returns the empty map before any metadata or database access.
        if (StringUtils.isBlank(opKey)) {
            return permObj;
        }
        DynamicObject permItem = null;
        List<Map<String, Object>> operations = EntityMetadataCache.getDataEntityOperate(formId);
        for (Map<String, Object> operation : operations) {
            Object key = operation.get("key");
            // The key is compared ignoring case, and only an operation that names a permission id
            // counts; a matching operation without one falls through to the number lookup.
            if (key != null && opKey.equalsIgnoreCase(key.toString()) && operation.get("permission") != null) {
                permItem = BusinessDataServiceHelper.loadSingle("perm_permitem", "id,number,name",
                        new QFilter[]{new QFilter("id", "=", operation.get("permission").toString())});
                // Stops at the first match, so with duplicate keys only the first operation in
                // metadata order is used.
                break;
            }
        }
        // Reached when no operation matched or the referenced item id loaded nothing; the key
        // itself is then tried as an item number.
        if (permItem == null) {
            permItem = BusinessDataServiceHelper.loadSingle("perm_permitem", "id,number,name",
                    new QFilter[]{new QFilter("number", "=", opKey)});
        }
        if (permItem != null) {
            // The item's name is stored under permName, not name.
            permObj.put("id", permItem.getPkValue());
            permObj.put("number", permItem.getString("number"));
            permObj.put("permName", permItem.getString("name"));
        }
        return permObj;
    }

    /**
     * 组织参数中配置的管理模式（权限隔离方案）id，未配置时为空串
     *
     * @param orgId    组织
     * @param paramKey 参数标识：personseparate（人员隔离）或 orgseparate（组织隔离）
     */
    public static String getPatternIdByParam(long orgId, String paramKey) {
        // Read from the pmbs parameters of this particular organization, not at root level.
        Object pattern = SystemParamHelper.getSystemParameter(paramKey, "pmbs", orgId);
        // A missing parameter becomes an empty string, so callers test it with isNotBlank rather
        // than for null.
        return pattern == null ? "" : pattern.toString();
    }

    /**
     * 一批组织各自配置的管理模式：组织 id 文本 -> 模式 id，只含配置了模式的组织
     */
    public static Map<String, String> getBatchPatternIdByOrgIds(List<Long> orgIds, String paramKey, String viewType) {
        Map<String, String> patternIds = new HashMap<>(16);
        // One parameter read per organization; orgIds must not be null, and a null element fails
        // when it is unboxed to long.
        for (Long orgId : orgIds) {
            String pattern = getPatternIdByParam(orgId, paramKey);
            if (StringUtils.isNotBlank(pattern)) {
                // Keyed by the org id as text, e.g. 100 becomes "100"; orgs with a blank pattern
                // are left out, so a missing key means no pattern.
                patternIds.put(String.valueOf(orgId), pattern);
            }
        }
        return patternIds;
    }

    /**
     * 管理模式下组织的管理范围：组织本身及其在视图下的全部下级组织
     */
    public static List<Long> getAllSubOrgUnitsByPattern(String patternId, List<Long> orgIds, String viewType) {
        // The LinkedHashSet keeps the given orgs first, in their order, and drops any that the
        // subordinate list repeats.
        Set<Long> orgUnits = new LinkedHashSet<>(orgIds);
        // An empty list skips the service call and yields an empty list.
        if (!orgIds.isEmpty()) {
            // Subordinates returned by the service are appended after the given orgs.
            List<Long> subOrgs = OrgServiceHelper.getAllSubordinateOrgs(viewType, orgIds, true);
            if (subOrgs != null) {
                orgUnits.addAll(subOrgs);
            }
        }
        return new ArrayList<>(orgUnits);
    }

    /**
     * 系统参数配置的项目范围（云编码），可修改的列表
     */
    public static List<String> getCloudNumberListProjectRangeBySysParameter() {
        List<String> cloudNumbers = new ArrayList<>(8);
        // Read at root-org level, so a single setting applies to every organization.
        Object param = SystemParamHelper.getAppParameter(PROJECT_RANGE_PARAM, "pmbs");
        if (param == null) {
            return cloudNumbers;
        }
        // E.g. " a, ,b " yields [a, b]: blank pieces are dropped and each kept piece is trimmed.
        for (String cloudNumber : Arrays.asList(param.toString().split(","))) {
            if (StringUtils.isNotBlank(cloudNumber)) {
                cloudNumbers.add(cloudNumber.trim());
            }
        }
        return cloudNumbers;
    }

    /**
     * 归属于这些组织（项目的 department）的项目
     */
    public static DynamicObject[] getPermProject(List<Long> orgIds) {
        // Matches projects whose department is among orgIds, loading only id, number, name and
        // department.
        return BusinessDataServiceHelper.load("bd_project", "id,number,name,department",
                new QFilter[]{new QFilter("department", "in", orgIds)});
    }
}
