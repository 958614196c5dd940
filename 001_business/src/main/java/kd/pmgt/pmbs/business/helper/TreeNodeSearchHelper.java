/*
 * Builds and searches trees of DynamicObject rows that point to each other through their "parent"
 * reference, and runs keyword search over a TreeView. getChildMap indexes rows by their parent's
 * primary key. getTreeNodes and findChildTreeNode build on that index to create TreeNode
 * hierarchies or collect descendants, while findParentNode climbs the parent chain by scanning the
 * array. searchTreeNode keeps search state in the page cache under keys prefixed with the page id,
 * so repeated searches for the same text step through the matches one at a time, expanding and
 * focusing each one.
 */
package kd.pmgt.pmbs.business.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class TreeNodeSearchHelper {

    private static final Log logger = LogFactory.getLog(TreeNodeSearchHelper.class);

    private static final String FIELD_PARENT = "parent";

    /*
    功能: 根据树列表数据生成childMap
    参数: [allNodes 树列表数据]
    返回值: 树列表数据代表的childMap
     */
    public static Map<Long, DynamicObjectCollection> getChildMap(DynamicObject[] allNodes) {
        Map<Long, DynamicObjectCollection> childMap = new HashMap<>();
        for (DynamicObject treeData : allNodes) {
            // Rows without a parent are not indexed here; getTreeNodes treats them as roots.
            if (null != treeData.get(FIELD_PARENT)) {
                DynamicObject parent = (DynamicObject) treeData.get(FIELD_PARENT);
                // Parent keys are cast to Long, so a row whose parent has a key of another type
                // throws ClassCastException.
                Long parentId = (Long)parent.getPkValue();
                DynamicObjectCollection col;
                if (null != childMap.get(parentId)) {
                    col = childMap.get(parentId);
                }
                else {
                    col= new DynamicObjectCollection();
                }

                col.add(treeData);
                // The first child of a parent creates its collection, and later children reuse it;
                // for rows A (root), B and C (both under A) the map becomes {A: [B, C]}.
                childMap.put((Long)parent.getPkValue(), col);
            }
        }
        return childMap;
    }

    /*
    功能: 根据树列表数据生成树节点数据
    参数: [dynamicObjects 树列表数据]
    返回值: 树节点数据
     */
    public static List<TreeNode> getTreeNodes(DynamicObject[] dynamicObjects) {
        Map<Long, DynamicObjectCollection> childMap = TreeNodeSearchHelper.getChildMap(dynamicObjects);
        List<TreeNode> treeNodeList = new ArrayList<>(10);
        // 遍历树列表数据
        for (DynamicObject treeData : dynamicObjects) {
            // 判断是否存在parent
            boolean hasParent = treeData.get(FIELD_PARENT) != null;
            // A row whose parent is missing from the array also counts as a root, so a filtered
            // subset of rows still yields a forest; keys are compared as strings, and each row
            // scans the whole array.
            hasParent = hasParent && Arrays.stream(dynamicObjects)
                    .anyMatch(entry -> StringUtils.equals(((DynamicObject) treeData.get(FIELD_PARENT)).getPkValue().toString(), entry.getPkValue().toString()));
            if (!hasParent) {
                // 生成树节点
                TreeNode treeNode = TreeNodeSearchHelper.constructTreeNode(treeData, childMap, null);
                treeNodeList.add(treeNode);
            }
        }
        return treeNodeList;
    }

    /*
    功能: 构造树节点
    参数: [treeData 树列表数据, childMap, parentId 父id]
    返回值: 树节点
     */
    public static TreeNode constructTreeNode(DynamicObject treeData, Map<Long, DynamicObjectCollection> childMap, String parentId) {
        // The name property always comes from bd_projectkind metadata, whatever the row's own
        // entity type, and falls back to "name" when that property is blank.
        MainEntityType refMainType = EntityMetadataCache.getDataEntityType("bd_projectkind");
        String nameProperty = ((BasedataEntityType) refMainType).getNameProperty();
        nameProperty = StringUtils.isBlank(nameProperty) ? "name" : nameProperty;
        String treeNodeName = treeData.get(nameProperty).toString();
        // 树节点构建
        TreeNode treeNode = new TreeNode(parentId,treeData.getPkValue().toString(), treeNodeName, true);
        Long dataId = (Long)treeData.getPkValue();
        // 判断是否还有子节点数据
        if (null == childMap.get(dataId)) {
            // 没有下级，返回树节点
            treeNode.setChildren(null);
            return treeNode;
        }
        else {
            DynamicObjectCollection childDataCol = childMap.get(dataId);
            // 构造子节点
            for (DynamicObject childData : childDataCol) {
                // Each child receives this node's id string as its parent id; parent links must
                // not form a cycle, because recursion follows childMap without tracking visited
                // rows.
                TreeNode childNode = constructTreeNode(childData, childMap, treeNode.getId());
                treeNode.addChild(childNode);
            }
            return treeNode;
        }
    }

    /*
    功能: 查询子树节点
    参数: [allNodes 树列表数据, currentNode 当前树节点]
    返回值: 子树列表节点
     */
    public static List<DynamicObject> findChildTreeNode(DynamicObject[] allNodes, DynamicObject currentNode) {
        List<DynamicObject> childTreeNodes = new ArrayList<>(10);
        Map<Long, DynamicObjectCollection> childMap = TreeNodeSearchHelper.getChildMap(allNodes);
        // The lookup uses the raw primary key object, so it finds entries only when that key is a
        // Long equal to a map key.
        DynamicObjectCollection childNodes = childMap.get(currentNode.getPkValue());
        if (childNodes == null) {
            return childTreeNodes;
        }
        for (DynamicObject childNode : childNodes) {
            childTreeNodes.add(childNode);
            // Descendants are collected depth-first, each child followed by its own subtree; with
            // A→[B, C] and B→[D], searching from A yields B, D, C.
            addChildNodes(childMap, childNode, childTreeNodes);
        }
        return childTreeNodes;
    }

    private static void addChildNodes(Map<Long, DynamicObjectCollection> childMap, DynamicObject node, List<DynamicObject> childTreeNodes) {
        DynamicObjectCollection childNodes = childMap.get(node.getPkValue());
        if (childNodes == null) {
            return;
        }
        for (DynamicObject childNode : childNodes) {
            childTreeNodes.add(childNode);
            if (childMap.containsKey(childNode.getPkValue())) {
                addChildNodes(childMap, childNode, childTreeNodes);
            }
        }
    }

    /*
    功能: 查询父树节点
    参数: [allNodes 树列表数据, currentNode 当前树节点]
    返回值: 父树列表节点
     */
    public static List<DynamicObject> findParentNode(DynamicObject[] allNodes, DynamicObject currentNode) {
        List<DynamicObject> parentNodes = new ArrayList<>(10);

        // The parent is the same on every pass; the loop only looks for the row whose key matches
        // it.
        for (DynamicObject node : allNodes) {
            DynamicObject parent = currentNode.getDynamicObject(FIELD_PARENT);
            // A current node with no parent returns an empty list on the first pass.
            if (parent == null) {
                return parentNodes;
            } else if (parent.getPkValue().equals(node.getPkValue())) {
                parentNodes.add(node);
                // The result runs from the immediate parent up to the highest ancestor found in
                // allNodes.
                addParentNode(allNodes, node, parentNodes);
            }
        }
        return parentNodes;
    }

    private static void addParentNode(DynamicObject[] allNodes, DynamicObject currentNode, List<DynamicObject> parentNodes) {
        DynamicObject parent = currentNode.getDynamicObject(FIELD_PARENT);
        if (parent == null) {
            return;
        }
        for (DynamicObject node : allNodes) {
            // Every level rescans the whole array, and climbing stops once an ancestor has no
            // parent or is missing from allNodes.
            if (parent.getPkValue().equals(node.getPkValue())) {
                parentNodes.add(node);
                addParentNode(allNodes, node, parentNodes);
            }
        }
    }


    public static TreeNode searchTreeNode(IFormView view, TreeView treeView, TreeNode rootNode, String searchText) {
        IPageCache pageCache = view.getService(IPageCache.class);
        // Scoping the four cache keys by page id keeps searches on different pages separate.
        String searchNodesCacheKey = view.getPageId() + "_searchNodes";
        String matchNodesCacheKey = view.getPageId() + "_matchNodes";
        String oldSearchTextCacheKey = view.getPageId() + "_oldSearchText";
        String searchIndexCacheKey = view.getPageId() + "_searchIndex";

        String oldSearchText = pageCache.get(oldSearchTextCacheKey);
        // The new text is stored before the comparison below, so the next call sees it as the old
        // text.
        pageCache.put(oldSearchTextCacheKey, searchText);

        String matchNodesCache = pageCache.get(matchNodesCacheKey);

        List<TreeNode> treeNodes;

        // Cached matches are reused only when the text is unchanged, or no earlier text exists,
        // and a match list is cached; anything else triggers a fresh search.
        if ((oldSearchText == null || oldSearchText.equals(searchText)) && !StringUtils.isBlank(matchNodesCache)) {
            String searchNodesCache = pageCache.get(searchNodesCacheKey);
            if (StringUtils.isBlank(searchNodesCache)) {
                treeNodes = SerializationUtils.fromJsonStringToList(matchNodesCache, TreeNode.class);
            } else {
                treeNodes = SerializationUtils.fromJsonStringToList(searchNodesCache, TreeNode.class);
            }
        } else {
            // 分层加载
            treeNodes = rootNode.getTreeNodeListByText(new LinkedList<>(), searchText,
                    TreeNodeSearchHelper::loadChildNodes,
                    16);
            // A fresh result becomes both the match list and the current list, and the index is
            // reset to start again from the first match.
            pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchIndexCacheKey, String.valueOf(0));
        }

        TreeNode targetTreeNode = null;

        // An empty result runs the search once more, resets the cache and shows a "search
        // completed, nothing found" tip, returning null.
        if (treeNodes.isEmpty()) {
            // 分层加载
            treeNodes = rootNode.getTreeNodeListByText(new LinkedList<>(), searchText,
                    TreeNodeSearchHelper::loadChildNodes,
                    16);
            pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchIndexCacheKey, String.valueOf(0));

            view.showTipNotification(ResManager.loadKDString("已完成搜索，没有找到搜索项。", "TreeNodeSearchHelper_0", "pmgt-pmbs-business", new Object[0]));
        } else {
            // The cached index is the position of the next match to focus; when it reaches the
            // list size it wraps to 0, so with 3 matches successive calls focus 0, 1, 2, 0, and so
            // on.
            int indexCache = Integer.parseInt(pageCache.get(searchIndexCacheKey));

            if (StringUtils.isNotEmpty(pageCache.get(searchIndexCacheKey))) {
                if (indexCache == treeNodes.size()) {
                    indexCache = 0;
                }

                TreeNodeSearchHelper.focusNode(treeView, rootNode, treeNodes.get(indexCache));
                // The index advances after focusing and is saved for the next call.
                indexCache++;
                pageCache.put(searchIndexCacheKey, String.valueOf(indexCache));
            } else {
                TreeNodeSearchHelper.focusNode(treeView, rootNode, treeNodes.get(0));
                pageCache.put(searchIndexCacheKey, String.valueOf(0));
            }

            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            // After the increment, indexCache - 1 is the match that was just focused.
            targetTreeNode = treeNodes.get(indexCache - 1);
            treeView.focusNode(targetTreeNode);
        }

        return targetTreeNode;
    }

    // 无需加载子节点
    private static void loadChildNodes(TreeNode node) {
    }

    /**
     * Ancestors are expanded first so the target is visible, then the parent is shown, the node is
     * focused and a click on it is issued.
     */
    private static void focusNode(TreeView treeView, TreeNode rootNode, TreeNode treeNode) {
        TreeNodeSearchHelper.expandParents(treeView, rootNode, treeNode);
        treeView.showNode(treeNode.getParentid());
        treeView.focusNode(treeNode);
        treeView.treeNodeClick(treeNode.getParentid(), treeNode.getId());
    }

    private static void expandParents(TreeView treeView, TreeNode rootNode, TreeNode node) {
        // The recursion reaches the topmost ancestor before expanding anything, so outer levels
        // open before inner ones on the way back down.
        String parentId = node.getParentid();
        if (StringUtils.isNotBlank(parentId)) {
            TreeNode p = rootNode.getTreeNode(parentId, 20);
            if (p != null) {
                TreeNodeSearchHelper.expandParents(treeView, rootNode, p);
                treeView.expand(parentId);

                if (p == rootNode) {
                    treeView.updateNode(node);
                }
            } else {
                treeView.updateNode(node);
            }
        } else {
            treeView.updateNode(node);
        }
    }

    // 强制指定ID RootNode
    public static TreeNode rebuildProjectKindTreeRoot(String rootName) {
        // A fixed id keeps the root's identity the same on every call.
        TreeNode root = new TreeNode();
        // 根节点ID
        root.setId("8609760E-EF83-4775-A9FF-CCDEC7C0B689");
        root.setText(rootName);
        return root;
    }
}
