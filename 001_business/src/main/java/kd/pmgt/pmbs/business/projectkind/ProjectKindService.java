/*
 * Builds the project kinds a user may pick and turns them into a tree of TreeNode roots.
 * getAuthorizedProjectKindList first collects the ids of enabled, checked pmbs_projectkind
 * records. It then loads the matching bd_projectkind rows, narrowing them by the organisation's
 * control-strategy filter only when ProjectKindCtrlService reports that a strategy tree is needed,
 * and sorts them by name. getNodes groups those rows by parent id and recursively builds one
 * subtree for each row whose parent is missing from the same array.
 */
package kd.pmgt.pmbs.business.projectkind;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;

public class ProjectKindService {
    public static final String ROOT_NODE_ID = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
    /**
     * Decides, through needCtrlStrategyTree, whether getAuthorizedProjectKindList adds the org
     * control-strategy filter.
     */
    protected ProjectKindCtrlService projectKindCtrlService = new ProjectKindCtrlService();
    private static final Log logger = LogFactory.getLog(ProjectKindService.class);

    /**
     * 判断项目类型引用是否需要控制视图
     */
    public boolean needCtrlStrategyTree() {
        return projectKindCtrlService.needCtrlStrategyTree();
    }

    /**
     * 获取授权的项目类型列表，返回节点列表
     *
     * @param orgId 主数据对应的管理组织
     */
    public List<TreeNode> getAuthorizedProjectKindNodeList(Long orgId) {
        // Passing null makes getAuthorizedProjectKindList start from an empty filter list, so only
        // the enable and status filters restrict pmbs_projectkind.
        return getNodes(getAuthorizedProjectKindList(null, orgId));
    }

    public List<TreeNode> getNodes(DynamicObject[] kinds) {
        // Built once for the whole array, so each recursive constructTreeNode call finds its
        // children by parent id without rescanning kinds.
        Map<Long, DynamicObjectCollection> childMap = getChildMap(kinds);
        List<TreeNode> treeNodeList = new ArrayList<>(10);
        for (DynamicObject treeData : kinds) {
            //父节点
            boolean hasParent = treeData.get("parent") != null;
            // A row is a root when it has no parent or its parent is not in kinds, compared by
            // primary key text. For rows A, B (parent A) and C (parent X, not loaded), A and C
            // become roots and B appears only under A.
            hasParent = hasParent && Arrays.stream(kinds).anyMatch(entry -> StringUtils.equals(((DynamicObject) treeData.get("parent")).getPkValue().toString(), entry.getPkValue().toString()));
            if (!hasParent) {
                TreeNode treeNode = constructTreeNode(treeData, childMap, null);
                treeNodeList.add(treeNode);
            }
        }
        return treeNodeList;

    }


    /**
     * 构造TreeNode树形节点数据
     *
     * @param treeData 节点数据
     * @param childMap 子节点信息列表
     * @param parentId 上级节点树形ID
     * @return TreeNode树形数据
     */
    private TreeNode constructTreeNode(DynamicObject treeData, Map<Long, DynamicObjectCollection> childMap, String parentId) {
        // The display field comes from the bd_projectkind metadata and falls back to name when
        // blank; this lookup is repeated for every node.
        MainEntityType refMainType = EntityMetadataCache.getDataEntityType("bd_projectkind");
        String nameProperty = ((BasedataEntityType) refMainType).getNameProperty();
        nameProperty = StringUtils.isBlank(nameProperty) ? "name" : nameProperty;
        String treeNodeName = treeData.get(nameProperty).toString();
        // Node id is the primary key as text, and parentId links it to the caller's node; roots
        // get null.
        TreeNode treeNode = new TreeNode(parentId, treeData.getPkValue().toString(), treeNodeName, true);
        // The cast needs a Long primary key, matching the Long keys that getChildMap stores.
        Long dataId = (Long) treeData.getPkValue();
        //没有下级节点
        if (null == childMap.get(dataId)) {
            // Leaves get null children, not an empty list.
            treeNode.setChildren(null);
            return treeNode;
        }
        DynamicObjectCollection childDataCol = childMap.get(dataId);
        for (DynamicObject childData : childDataCol) {
            // Recursion depth equals the length of the parent chain within the loaded rows.
            TreeNode childNode = constructTreeNode(childData, childMap, treeNode.getId());
            treeNode.addChild(childNode);
        }
        return treeNode;
    }

    private Map<Long, DynamicObjectCollection> getChildMap(DynamicObject[] allNodes) {
        Map<Long, DynamicObjectCollection> childMap = new HashMap<>();
        for (DynamicObject treeData : allNodes) {
            // Rows without a parent are roots and add no map entry.
            if (treeData.get("parent") == null) {
                continue;
            }
            DynamicObject parent = (DynamicObject) treeData.get("parent");
            Long parentId = (Long) parent.getPkValue();
            DynamicObjectCollection col;
            if (childMap.get(parentId) == null) {
                col = new DynamicObjectCollection();
            } else {
                col = childMap.get(parentId);
            }
            // Children keep the order of allNodes, so when the array comes from
            // getAuthorizedProjectKindList the siblings are already sorted by name.
            col.add(treeData);
            childMap.put((Long) parent.getPkValue(), col);
        }
        return childMap;
    }

    /**
     * 获取授权的项目类型列表，启用、且已审核
     */
    public DynamicObject[] getAuthorizedProjectKindList(List<QFilter> filterList, Long orgId) {
        // A non-null list is appended to, so after the call the caller's list also holds the
        // enable and status filters.
        if (filterList == null) {
            filterList = new ArrayList<>(10);
        }
        QFilter enableFilter = new QFilter("enable", "=", EnableEnum.ENABLE.getValue());
        QFilter statusFilter = new QFilter("status", "=", StatusEnum.CHECKED.getValue());
        filterList.add(enableFilter);
        filterList.add(statusFilter);
        // 先取项目管理侧的项目类型id
        List<Object> pmgtProKindIdList = new ArrayList<>(10);
        // Only the primary keys of these records are used; they decide which bd_projectkind ids
        // are eligible in the id filter below.
        DynamicObject[] pmgtProKinds = BusinessDataServiceHelper.load("pmbs_projectkind", "number", filterList.toArray(new QFilter[0]));
        for (DynamicObject pmgtProKind : pmgtProKinds) {
            pmgtProKindIdList.add(pmgtProKind.getPkValue());
        }
        QFilter proKindIdFilter = new QFilter("id", "in", pmgtProKindIdList);
        boolean needCtrlStrategyTree = needCtrlStrategyTree();


        if (needCtrlStrategyTree) {
            // Restricts the rows to the ids the given org may use under its control strategy. When
            // no strategy tree is needed this step is skipped and orgId plays no part.
            QFilter ctrlStrategyFilter = BaseDataServiceHelper.getBaseDataIdInFilter("bd_projectkind", orgId);
            proKindIdFilter.and(ctrlStrategyFilter);
            logger.info("getAuthorizedProjectKindList_ctrlStrategyFilter: {}", ctrlStrategyFilter);
        }
        logger.info("getAuthorizedProjectKindList_proKindIdFilter: {}", proKindIdFilter);
        // 查询项目类型
        String queryProperties = String.join(",", "id", "name", "parent", "isleaf", "level");
        // The enable and status filters apply again on bd_projectkind itself, so a kind must be
        // enabled and checked on both entities.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bd_projectkind", queryProperties,
                new QFilter[]{statusFilter, enableFilter, proKindIdFilter});

        // 按名称排序
        Arrays.sort(dynamicObjects, new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                // Null names compare as empty strings and therefore sort first; the Collator
                // orders by the default locale's rules.
                Collator instance = Collator.getInstance();
                String source = o1.getLocaleString("name").getLocaleValue() != null
                        ? o1.getLocaleString("name").getLocaleValue() : "";
                String target = o2.getLocaleString("name").getLocaleValue() != null
                        ? o2.getLocaleString("name").getLocaleValue() : "";
                return instance.compare(source, target);
            }
        });
        return dynamicObjects;
    }
}
