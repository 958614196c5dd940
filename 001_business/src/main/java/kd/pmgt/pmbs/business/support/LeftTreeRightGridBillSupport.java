/*
 * Maps row indexes from a page with a tree on the left and a grid on the right back to indexes in
 * the full entry collection. The grid shows only entries whose targetMetaDataCode reference
 * matches the selected tree node. With containLower, an entry that references a descendant of that
 * node also matches. View index n is therefore the n-th matching entry. For node "001" the view
 * index is returned unchanged. The view state is passed once to a constructor and is not changed
 * afterwards, so the switch methods can be called in any order.
 */
package kd.pmgt.pmbs.business.support;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 左树右表单据工具类
 */
public class LeftTreeRightGridBillSupport {
    private static final Log logger = LogFactory.getLog(LeftTreeRightGridBillSupport.class);

    /**
     * 左树标签属性
     */
    String targetMetaDataCode;
    TreeNode treeNode;

    /**
     * 单据体分录数据
     */
    DynamicObjectCollection gridData;
    /**
     * 当前选中行索引, 多选选中的行索引
     */
    int[] viewSelectedIndexes;
    /**
     * 当前/选中页签对应索引
     */
    int viewCurrentIndex;
    /**
     * 当前树节点
     */
    String currentTreeNode;

    /**
     *  是否包含下级
     */
    boolean containLower = false;


    /**
     * The single-index overloads wrap the index in a one-element array. The overloads without
     * containLower leave it false, so only entries that point exactly at the current node match.
     */
    public LeftTreeRightGridBillSupport(String targetMetaDataCode, TreeNode treeNode, int viewSelectedIndex,
                                        DynamicObjectCollection gridData, String currentTreeNode) {
        this(targetMetaDataCode, treeNode, new int[]{viewSelectedIndex}, gridData, currentTreeNode, false);
    }

    public LeftTreeRightGridBillSupport(String targetMetaDataCode, TreeNode treeNode, int viewSelectedIndex,
                                        DynamicObjectCollection gridData, String currentTreeNode, boolean containLower) {
        this(targetMetaDataCode, treeNode, new int[]{viewSelectedIndex}, gridData, currentTreeNode, containLower);
    }

    public LeftTreeRightGridBillSupport(String targetMetaDataCode, TreeNode treeNode, int[] viewSelectedIndexes,
                                        DynamicObjectCollection gridData, String currentTreeNode) {
        this(targetMetaDataCode, treeNode, viewSelectedIndexes, gridData, currentTreeNode, false);
    }

    /**
     * Every other constructor delegates here. The field viewCurrentIndex is never assigned, so it
     * keeps its default of 0.
     */
    public LeftTreeRightGridBillSupport(String targetMetaDataCode, TreeNode treeNode, int[] viewSelectedIndexes,
                                        DynamicObjectCollection gridData, String currentTreeNode, boolean containLower) {
        this.targetMetaDataCode = targetMetaDataCode;
        this.gridData = gridData;
        this.currentTreeNode = currentTreeNode;
        this.treeNode = treeNode;
        this.viewSelectedIndexes = viewSelectedIndexes;
        this.containLower = containLower;
    }

    /**
     * 将页面组织索引转换为单据数据原始索引(注意: 此方法会过滤子页签不相关分录数据)
     * @return 返回索引在页面视图, 与原始分录多行数据时, 实际的索引
     */
    public int[] switchSelectedViewIndex2GridIndex(){
        logger.info("LeftTreeRightGridBillSupport#switchSelectedViewIndex2GridIndex viewSelectedIndexes: {}", viewSelectedIndexes);
        // Each selected view index is converted on its own, so every index costs a full pass over
        // gridData. viewSelectedIndexes must be non-null here, because Arrays.stream rejects null.
        return Arrays.stream(viewSelectedIndexes)
                .map(this::switchViewIndex2GridIndex)
                .boxed()
                .mapToInt(Integer::valueOf)
                .toArray();
    }

    /**
     * Only the first selected index is converted. A null or empty selection returns 0 instead of
     * throwing.
     */
    public int switchCurrentViewIndex2GridIndex(){
        if (null != viewSelectedIndexes && viewSelectedIndexes.length > 0){
            return switchViewIndex2GridIndex(viewSelectedIndexes[0]);
        }
        return 0;
    }

    /**
     * 将页面组织索引转换为单据数据原始索引(注意: 此方法会过滤子页签不相关分录数据)
     * @return 返回索引在页面视图, 与原始分录多行数据时, 实际的索引
     */
    protected int switchViewIndex2GridIndex(int viewIndex){
        // gridIndex stays 0 when no matching entry reaches viewIndex, or when gridData is empty.
        // An out-of-range view index therefore maps to the first data row.
        int gridIndex = 0;
        int findIndex = 0;
        int dataIndex = 0;
        // The loop never breaks, so entries after a match still advance findIndex and dataIndex.
        // Example: targets [A, B, A, C], node A, viewIndex 1. A at data 0 is findIndex 0 and A at
        // data 2 is findIndex 1, so the result is 2.
        for (DynamicObject entry : gridData) {
            DynamicObject targetObject = entry.getDynamicObject(targetMetaDataCode);
            // For node "001" every entry counts as visible, so the data index equals the view
            // index. StringUtils.equals also accepts a null currentTreeNode.
            if (StringUtils.equals(currentTreeNode, "001")) {
                gridIndex = viewIndex;
            } else {
                if (belongToCurrentTreeNode(targetObject)) {
                    if (viewIndex == findIndex) {
                        gridIndex = dataIndex;
                    }
                    findIndex++;
                }
            }
            dataIndex++;
        }
        logger.info("LeftTreeRightGridBillSupport#switchViewIndex2GridIndex viewIndex:{}, gridIndex:{}", viewIndex, gridIndex);
        return gridIndex;
    }

    /**
     * An entry with no referenced object never counts as visible. Matching compares the referenced
     * object's primary key as a string.
     */
    private boolean belongToCurrentTreeNode(DynamicObject targetObject) {
        if (targetObject == null) {
            return false;
        }
        boolean isTarget;
        String targetPk = targetObject.getPkValue().toString();
        if (containLower) {
            // The current node is fetched from the tree and its subtree is searched, so a key on
            // any descendant of the selected node also matches.
            isTarget = belongToCurrentTreeNode(treeNode.getTreeNode(currentTreeNode, 100), targetPk);
        } else {
            isTarget = currentTreeNode.equals(targetPk);
        }
        return isTarget;
    }

    /**
     * Depth-first search of the given node and its descendants for an id equal to the second
     * argument. Here that argument is the entry's key, not the field of the same name. A null
     * children list is treated as a leaf.
     */
    private boolean belongToCurrentTreeNode(TreeNode treeNode, String currentTreeNode){
        if (StringUtils.equals(treeNode.getId(), currentTreeNode)){
            return true;
        }
        if (treeNode.getChildren() != null){
            for (TreeNode child : treeNode.getChildren()) {
                if (belongToCurrentTreeNode(child, currentTreeNode)){
                    return true;
                }
            }
        }
        return false;
    }

}
