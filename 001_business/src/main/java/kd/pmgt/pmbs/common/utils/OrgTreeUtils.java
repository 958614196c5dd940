/*
 * Reads the organization hierarchy of one view. It gathers superior organizations through
 * OrgUnitServiceHelper and builds tree nodes from bos_org_structure one level at a time, so they
 * can be expanded lazily. It also looks up a node in an existing tree model.
 */
package kd.pmgt.pmbs.common.utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 组织树工具类。组织结构 bos_org_structure 一行是组织（org）在某个视图（view，视图编码的数值，如 "15" 为 15）下的上级（parent）。
 */
public class OrgTreeUtils {

    /**
     * 组织在视图下的全部上级组织，由近到远，不含组织本身
     */
    public static List<Long> getParentByOrgId(long orgId, String viewType) {
        List<Long> parents = new ArrayList<>(16);
        List<Long> superiors = OrgUnitServiceHelper.getAllSuperiorOrgs(viewType, orgId);
        if (superiors != null) {
            for (Long superior : superiors) {
                // Nulls, the organization itself and repeats are dropped, and the service's order
                // is kept.
                if (superior != null && superior != orgId && !parents.contains(superior)) {
                    parents.add(superior);
                }
            }
        }
        return parents;
    }

    /**
     * 组织本身加上它们在视图下的全部上级组织（去重，组织在前）
     */
    public static List<Long> getParentByOrgIds(List<Long> orgIds, String viewType) {
        // The LinkedHashSet keeps first-seen order: orgIds 5 and 3, with superiors 2, 1 and 1,
        // give 5, 3, 2, 1. A null list or a null element throws.
        Set<Long> orgs = new LinkedHashSet<>(orgIds);
        for (Long orgId : orgIds) {
            orgs.addAll(getParentByOrgId(orgId, viewType));
        }
        return new ArrayList<>(orgs);
    }

    /**
     * 视图下某组织的直接下级组织节点。有下级的节点带空的子节点列表，可以展开加载。
     *
     * @param parentId 上级组织 id
     * @param viewType 组织视图编码
     * @param filter   附加过滤条件（按 bos_org_structure 的字段，如 org.id、isfreeze）
     * @param orderBy  排序，如 sortcode；为空时不排序
     */
    public static List<TreeNode> queryChildNodes(String parentId, String viewType, QFilter filter, String orderBy) {
        // viewType and parentId must be numeric strings, or parseLong throws
        // NumberFormatException.
        QFilter childFilter = new QFilter("view", "=", Long.parseLong(viewType));
        childFilter.and("parent", "=", Long.parseLong(parentId));
        // The extra filter goes in as a second array element beside childFilter rather than being
        // merged into it.
        QFilter[] filters = filter == null ? new QFilter[]{childFilter} : new QFilter[]{childFilter, filter};
        DynamicObjectCollection structures = QueryServiceHelper.query("bos_org_structure", "org.id,org.name,parent",
                filters, StringUtils.isBlank(orderBy) ? null : orderBy);
        List<TreeNode> nodes = new ArrayList<>(structures.size());
        for (DynamicObject structure : structures) {
            String orgId = structure.getString("org.id");
            TreeNode node = new TreeNode(parentId, orgId, structure.getString("org.name"));
            // Each child costs one more exists query in the same view to learn whether it has
            // children of its own.
            QFilter grandChildFilter = new QFilter("view", "=", Long.parseLong(viewType));
            grandChildFilter.and("parent", "=", Long.parseLong(orgId));
            if (QueryServiceHelper.exists("bos_org_structure", new QFilter[]{grandChildFilter})) {
                // The empty list marks the node as expandable, so its children can be loaded later
                // by calling this method again. Nodes without children get no list.
                node.setChildren(new ArrayList<>(0));
            }
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * 树模型中 id 为 nodeId 的节点（含根节点），没有时为空
     */
    public static TreeNode getNode(Object nodeId, TreeListModel treeModel) {
        if (nodeId == null || treeModel == null || treeModel.getRoot() == null) {
            return null;
        }
        // The id is passed in its string form, and the search starts from the root, so the root
        // itself can be returned.
        return treeModel.getRoot().getTreeNode(nodeId.toString());
    }
}
