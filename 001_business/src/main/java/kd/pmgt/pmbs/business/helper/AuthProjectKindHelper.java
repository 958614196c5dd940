/*
 * Builds data for a project-kind tree control from bd_projectkind records, choosing which kinds to
 * show in two steps. It first collects the ids of enabled, checked pmbs_projectkind records that
 * match the caller's filters. On the org-aware paths it then adds, or in buildCloudProjectKindTree
 * intersects, the ids that BaseDataServiceHelper allows for one or more orgs. The bd_projectkind
 * records with those ids that are themselves enabled and checked are loaded, sorted by localized
 * name, and handed to ConstructorTreeDataHelper, which yields the tree string or the child nodes
 * cached in the page. A non-null filter list passed in comes back with the enable and status
 * filters appended.
 */
package kd.pmgt.pmbs.business.helper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;

import org.apache.commons.collections.CollectionUtils;

public class AuthProjectKindHelper {

    private static final Log logger = LogFactory.getLog(AuthProjectKindHelper.class);

    public static final String PROJECT_KIND_ORG_LIST = "PROJECT_KIND_ORG_LIST";

    /**
     * Root node id given to ConstructorTreeDataHelper by the overloads that take no root id.
     */
    public static final String ROOT_NODE_ID = "001";

    private static final String FIELD_NUMBER = "number";

    /**
     * 根组织
     */
    public static String buildProjectKindTree(IFormView view, String treeKey, String rootNodeName, List<QFilter> filterList,
                                              boolean showNumber) {
        // Passing null for orgPkList selects the project-cloud-only query, so no org-controlled
        // kinds are added.
        return buildProjectKindTree(view, treeKey, rootNodeName, filterList, showNumber, null);
    }

    /**
     * Same as the overload below, except that the caller chooses the root node id. An empty result
     * gives an empty string instead of tree data.
     */
    public static String buildProjectKindTree(IFormView view, String treeKey, String rootNodeId, String rootNodeName,
                                              List<QFilter> filterList, boolean showNumber, List<String> orgPkList) {
        List<DynamicObject> treeData;
        if (orgPkList != null) {
            treeData = getProjectKinds(filterList, orgPkList);
        } else {
            treeData = getProjectKinds(filterList);
        }
        if (CollectionUtils.isEmpty(treeData)) {
            return "";
        }
        ConstructorTreeDataHelper tree = new ConstructorTreeDataHelper(view, treeKey, rootNodeId, rootNodeName, treeData
                .toArray(new DynamicObject[0]));
        return tree.constructorTreeData(showNumber);
    }

    /**
     * @param orgPkList null - 根组织
     */
    public static String buildProjectKindTree(IFormView view, String treeKey, String rootNodeName, List<QFilter> filterList,
                                              boolean showNumber, List<String> orgPkList) {
        List<DynamicObject> treeData;
        // Null and empty differ here: null skips the org lookup entirely, while an empty list
        // makes getAuthorizedProjectKindList fall back to the current request's org.
        if (orgPkList != null) {
            treeData = getProjectKinds(filterList, orgPkList);
        } else {
            treeData = getProjectKinds(filterList);
        }
        if (CollectionUtils.isEmpty(treeData)) {
            return "";
        }
        ConstructorTreeDataHelper tree = new ConstructorTreeDataHelper(view, treeKey, ROOT_NODE_ID, rootNodeName, treeData
                .toArray(new DynamicObject[0]));
        return tree.constructorTreeData(showNumber);
    }

    public static String buildCloudProjectKindTree(IFormView view, String treeKey, String rootNodeName, List<QFilter> filterList,
                                                   boolean showNumber, Long orgId) {
        if (filterList == null) {
            filterList = new ArrayList<>(10);
        }
        QFilter enableFilter = new QFilter("enable", QCP.equals, EnableEnum.ENABLE.getValue());
        QFilter statusFilter = new QFilter("status", QCP.equals, StatusEnum.CHECKED.getValue());
        filterList.add(enableFilter);
        filterList.add(statusFilter);

        // 查询项目分类，根据项目组织和项目高级搜索条件组合过滤条件，查出所有项目分类
        List<Object> pmgtProKindIdList = new ArrayList<>(10);
        DynamicObject[] pmgtProKinds = BusinessDataServiceHelper.load("pmbs_projectkind", FIELD_NUMBER,
                filterList.toArray(new QFilter[0]));
        for (DynamicObject pmgtProKind : pmgtProKinds) {
            pmgtProKindIdList.add(pmgtProKind.getPkValue());
        }
        QFilter proKindIdFilter = new QFilter("id", QCP.in, pmgtProKindIdList);

        QFilter ctrlStrategyFilter = BaseDataServiceHelper.getBaseDataIdInFilter("bd_projectkind", orgId);
        // Unlike getAuthorizedProjectKindList, which unions ids, this path ANDs the project-cloud
        // ids with the base-data filter for orgId. A kind therefore appears only if it is both a
        // matching pmbs_projectkind and allowed for that org.
        proKindIdFilter.and(ctrlStrategyFilter);
        // 组装树的数据
        String queryProperties = String.join(",", "id", "parent", "isleaf", "level");
        DynamicObject[] authorizedProjectKinds = BusinessDataServiceHelper.load("bd_projectkind", queryProperties,
                new QFilter[]{statusFilter, enableFilter, proKindIdFilter});
        // Sorts by localized name with a Collator for the default locale; a kind with no name in
        // the current language compares as an empty string.
        Arrays.sort(authorizedProjectKinds, new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                Collator instance = Collator.getInstance();
                String source = o1.getLocaleString("name").getLocaleValue() != null ? o1.getLocaleString("name").getLocaleValue() :
                        "";
                String target = o2.getLocaleString("name").getLocaleValue() != null ? o2.getLocaleString("name").getLocaleValue() :
                        "";
                return instance.compare(source, target);
            }
        });
        // Arrays.asList wraps the sorted array as a fixed-size list, and the empty check returns
        // an empty string when no kind survives the filters.
        List<DynamicObject> treeData = Arrays.asList(authorizedProjectKinds);
        if (CollectionUtils.isEmpty(treeData)) {
            return "";
        }
        ConstructorTreeDataHelper tree = new ConstructorTreeDataHelper(view, treeKey, ROOT_NODE_ID, rootNodeName, treeData
                .toArray(new DynamicObject[0]));
        return tree.constructorTreeData(showNumber);
    }

    /**
     * Always takes the org-aware path, so a null or empty orgPkList means the current org. Only
     * child nodes are needed, so the helper is built with no tree key or root node. The JSON of
     * the node list is stored in the view's page cache under PROJECT_KIND_LIST_CACHE_KEY; when no
     * kind matches, the cache is left untouched.
     */
    public static void cacheChildNodes(IFormView view, List<QFilter> filterList, boolean showNumber, List<String> orgPkList) {
        List<DynamicObject> treeData = getProjectKinds(filterList, orgPkList);
        if (CollectionUtils.isEmpty(treeData)) {
            return;
        }
        logger.info(String.format("cacheChildNodes for orgs: %s, treeData: %s", orgPkList, treeData));
        ConstructorTreeDataHelper tree = new ConstructorTreeDataHelper(view, null, null, null, treeData
                .toArray(new DynamicObject[0]));
        List<TreeNode> childNodes = tree.getChildNodes(treeData.toArray(new DynamicObject[0]), showNumber);
        view.getPageCache().put("PROJECT_KIND_LIST_CACHE_KEY",
                SerializationUtils.toJsonString(childNodes));
    }

    /**
     * An empty result is replaced by a new, modifiable ArrayList; a non-empty one is returned as
     * the fixed-size list from Arrays.asList, so callers cannot add to it.
     */
    public static List<DynamicObject> getProjectKinds(List<QFilter> filterList, List<String> orgPkList) {
        List<DynamicObject> authorizedProjectKindList = getAuthorizedProjectKindList(filterList, orgPkList);
        if (CollectionUtils.isEmpty(authorizedProjectKindList)) {
            return new ArrayList<DynamicObject>();
        }
        return authorizedProjectKindList;
    }

    /**
     * Same return contract as the org-aware overload, but the kinds come only from
     * getPmbsProjectKindList.
     */
    public static List<DynamicObject> getProjectKinds(List<QFilter> filterList) {
        List<DynamicObject> authorizedProjectKindList = getPmbsProjectKindList(filterList);
        if (CollectionUtils.isEmpty(authorizedProjectKindList)) {
            return new ArrayList<DynamicObject>();
        }
        return authorizedProjectKindList;
    }

    /**
     * 获取项目云的项目分类
     */
    private static List<DynamicObject> getPmbsProjectKindList(List<QFilter> filterList) {
        // Runs two queries. The first loads matching pmbs_projectkind records only to collect
        // their primary keys into a set, and those keys are used as bd_projectkind ids. The second
        // loads bd_projectkind with just id, parent, isleaf and level, reusing the enable and
        // status filters, so a disabled or unchecked bd_projectkind record is dropped even when
        // its id came from the first query.
        if (filterList == null) {
            filterList = new ArrayList<>(10);
        }
        QFilter enableFilter = new QFilter("enable", QCP.equals, EnableEnum.ENABLE.getValue());
        QFilter statusFilter = new QFilter("status", QCP.equals, StatusEnum.CHECKED.getValue());
        filterList.add(enableFilter);
        filterList.add(statusFilter);

        // 查询项目云的项目分类
        DynamicObject[] projectCloudProKinds = BusinessDataServiceHelper.load("pmbs_projectkind", FIELD_NUMBER,
                filterList.toArray(new QFilter[0]));
        Set<Object> projectCloudProKindIdList = Arrays.stream(projectCloudProKinds).map(DataEntityBase::getPkValue).collect(Collectors.toSet());
        QFilter projectCloudProKindIdFilter = new QFilter("id", QCP.in, projectCloudProKindIdList);
        // 组装树的数据
        DynamicObject[] authorizedProjectKinds = BusinessDataServiceHelper.load("bd_projectkind", String.join(",", "id",
                        "parent", "isleaf", "level"),
                new QFilter[]{statusFilter, enableFilter, projectCloudProKindIdFilter});
        Arrays.sort(authorizedProjectKinds, new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                Collator instance = Collator.getInstance();
                String source = o1.getLocaleString("name").getLocaleValue() != null ? o1.getLocaleString("name").getLocaleValue() :
                        "";
                String target = o2.getLocaleString("name").getLocaleValue() != null ? o2.getLocaleString("name").getLocaleValue() :
                        "";
                return instance.compare(source, target);
            }
        });
        return Arrays.asList(authorizedProjectKinds);
    }

    /**
     * 获取用户组织下符合条件的项目分类
     *
     * @param orgPkList-为空则使用当前登陆组织做筛选
     */
    private static List<DynamicObject> getAuthorizedProjectKindList(List<QFilter> filterList, List<String> orgPkList) {
        // 查询项目分类，根据项目组织和项目高级搜索条件组合过滤条件，查出所有项目分类
        if (filterList == null) {
            filterList = new ArrayList<>(10);
        }
        QFilter enableFilter = new QFilter("enable", QCP.equals, EnableEnum.ENABLE.getValue());
        QFilter statusFilter = new QFilter("status", QCP.equals, StatusEnum.CHECKED.getValue());
        filterList.add(enableFilter);
        filterList.add(statusFilter);

        // 查询项目云的项目分类
        long start1 = System.currentTimeMillis();
        DynamicObject[] projectCloudProKinds = BusinessDataServiceHelper.load(
                "pmbs_projectkind", FIELD_NUMBER, filterList.toArray(new QFilter[0]));
        long end1 = System.currentTimeMillis();
        logger.info("查询项目云的项目分类，耗时：{}毫秒", end1 - start1);
        Set<Object> projectCloudProKindIdList = Arrays.stream(projectCloudProKinds).map(DataEntityBase::getPkValue).collect(Collectors.toSet());

        // 查询用户组织的控制该组织使用的项目分类
        if (orgPkList == null) {
            orgPkList = new ArrayList<>();
        }
        // A null list is replaced first so that this check can add the current request's org id;
        // an empty list passed by the caller is filled in place with that id.
        if (CollectionUtils.isEmpty(orgPkList)) {
            orgPkList.add(String.valueOf(RequestContext.get().getOrgId()));
        }
        long start2 = System.currentTimeMillis();
        logger.info("准备开始调用BaseDataServiceHelper.getBaseDataIdInFilter接口，将查询{}个组织下受管控策略控制的项目分类", orgPkList.size());
        // Each non-blank org id must parse as a long, or Long.parseLong throws
        // NumberFormatException out of this method. The value of each org's in-filter is cast to a
        // HashSet and merged into the project-cloud id set. The result is a union: with
        // project-cloud ids {1, 2} and org A allowing {2, 3}, the set becomes {1, 2, 3}. A null
        // filter for an org adds nothing.
        for (String userOrgId : orgPkList) {
            if (StringUtils.isNotBlank(userOrgId)) {
                long startX = System.currentTimeMillis();
                QFilter qFilter = BaseDataServiceHelper.getBaseDataIdInFilter(
                        "bd_projectkind", Long.parseLong(userOrgId));
                long endX = System.currentTimeMillis();
                logger.info("调用基础服务BaseDataServiceHelper.getBaseDataIdInFilter接口查询组织[{}]系统服务云的受管控策略控制的项目分类，耗时：{}毫秒", userOrgId, endX - startX);
                if (qFilter != null) {
                    projectCloudProKindIdList.addAll((HashSet<Object>) qFilter.getValue());
                }
            }
        }
        long end2 = System.currentTimeMillis();
        logger.info("调用基础服务BaseDataServiceHelper.getBaseDataIdInFilter接口查询系统服务云的受管控策略控制的项目分类，总耗时：{}毫秒", end2 - start2);
        QFilter proKindIdFilter = new QFilter("id", QCP.in, projectCloudProKindIdList);
        // 组装树的数据
        long start3 = System.currentTimeMillis();
        // Repeating the enable and status filters against bd_projectkind also drops ids supplied
        // by the base-data service when that record is disabled or unchecked.
        DynamicObject[] authorizedProjectKinds = BusinessDataServiceHelper.load(
                "bd_projectkind", String.join(",", "id", "parent", "isleaf", "level"),
                new QFilter[]{statusFilter, enableFilter, proKindIdFilter});
        Arrays.sort(authorizedProjectKinds, new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                Collator instance = Collator.getInstance();
                String source = o1.getLocaleString("name").getLocaleValue() != null ? o1.getLocaleString("name").getLocaleValue() :
                        "";
                String target = o2.getLocaleString("name").getLocaleValue() != null ? o2.getLocaleString("name").getLocaleValue() :
                        "";
                return instance.compare(source, target);
            }
        });
        long end3 = System.currentTimeMillis();
        logger.info("查询符合条件的项目分类，耗时：{} 毫秒", end3 - start3);
        return Arrays.asList(authorizedProjectKinds);
    }

}
