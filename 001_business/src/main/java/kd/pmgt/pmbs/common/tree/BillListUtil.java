/*
 * Reads every record of the registration tree entity in one query and links them into TreeNode
 * objects in memory. getUserBillTree builds a data map per node and attaches each node to its
 * parent by id. It then returns either the single stored top of type all or a made root with id
 * "0". getFirstBillNode walks that tree depth first to pick a bill node, and both methods rely on
 * getBillType reading the billType key of the data map. queryFieldTableByID works apart from these
 * and loads one record with its fieldtable column.
 */
package kd.pmgt.pmbs.common.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmgt.pmbs.common.enums.budgetreg.EventBillTreeTypeEnum;

/**
 * 控制单据注册树（pmbs_structofbill）：根 → 云 → 应用 → 单据
 */
public class BillListUtil {

    private static final String ENTITY_STRUCTOFBILL = "pmbs_structofbill";

    private static final String SELECT_FIELDS = "id,number,name,billtype,parent,isfromouter,formulajson,controltarget";

    /**
     * Id of the "all" node made when the stored nodes have no single "all" record at the top.
     */
    private static final String ALL_NODE_ID = "0";

    /**
     * 构建注册单据树。节点数据为 Map：id、number、name、billType（EventBillTreeTypeEnum 编码）、
     * isFromOuter（"true"/"false"）、formulajson、controltarget、parent；空值记为 ""。
     * Records whose parent is not a stored record are tops. One top of type "all" is the root;
     * otherwise the tops hang under an "all" node with id "0". No record gives null.
     */
    public TreeNode getUserBillTree() {
        // An empty QFilter array means no condition, so every record is read; the whole tree is
        // built from this one query.
        DynamicObjectCollection rows = QueryServiceHelper.query(ENTITY_STRUCTOFBILL, SELECT_FIELDS, new QFilter[0]);
        if (rows.isEmpty()) {
            return null;
        }
        // LinkedHashMap keeps query order, so children and tops are attached in the order the
        // records came back.
        Map<String, TreeNode> nodeMap = new LinkedHashMap<>(rows.size());
        for (DynamicObject row : rows) {
            String id = row.getString("id");
            // A missing parent is stored as "", so a top record's parentid is empty, never null.
            String parentId = nullToEmpty(row.getString("parent"));
            TreeNode node = new TreeNode(parentId, id, nullToEmpty(row.getString("name")));
            Map<String, String> data = new HashMap<>(16);
            data.put("id", id);
            data.put("number", nullToEmpty(row.getString("number")));
            data.put("name", nullToEmpty(row.getString("name")));
            data.put("billType", nullToEmpty(row.getString("billtype")));
            // getBoolean yields a primitive, so isFromOuter is always "true" or "false".
            data.put("isFromOuter", String.valueOf(row.getBoolean("isfromouter")));
            data.put("formulajson", nullToEmpty(row.getString("formulajson")));
            data.put("controltarget", nullToEmpty(row.getString("controltarget")));
            data.put("parent", parentId);
            node.setData(data);
            nodeMap.put(id, node);
        }
        List<TreeNode> tops = new ArrayList<>(4);
        for (TreeNode node : nodeMap.values()) {
            // A node that names itself as parent is treated as a top, which prevents a self-loop;
            // an empty or unknown parent id also gives null and makes a top.
            TreeNode parent = node.getId().equals(node.getParentid()) ? null : nodeMap.get(node.getParentid());
            if (parent == null) {
                tops.add(node);
            } else {
                parent.addChild(node);
            }
        }
        // Example: records all (parent "") and cloud (parent all) give one top of type all, which
        // is returned unchanged.
        if (tops.size() == 1 && EventBillTreeTypeEnum.ALL.getNumber().equals(getBillType(tops.get(0)))) {
            return tops.get(0);
        }
        // Several tops, or a single top not of type all, go under a made node, so the result
        // always has a single root.
        TreeNode root = new TreeNode("", ALL_NODE_ID, ResManager.loadKDString("全部", "BillListUtil_0", "pmgt-pmbs-business"));
        Map<String, String> rootData = new HashMap<>(4);
        rootData.put("id", ALL_NODE_ID);
        rootData.put("billType", EventBillTreeTypeEnum.ALL.getNumber());
        root.setData(rootData);
        for (TreeNode top : tops) {
            // Reparented to "0" so that each top's parentid matches the made root's id.
            top.setParentid(ALL_NODE_ID);
            root.addChild(top);
        }
        return root;
    }

    /**
     * 深度优先找到的第一个单据节点，没有时为 null
     */
    public static TreeNode getFirstBillNode(TreeNode root) {
        if (root == null) {
            return null;
        }
        if (EventBillTreeTypeEnum.BILL.getNumber().equals(getBillType(root))) {
            return root;
        }
        // getChildren may be null for a leaf, so it is checked before the loop.
        if (root.getChildren() != null) {
            for (TreeNode child : root.getChildren()) {
                TreeNode bill = getFirstBillNode(child);
                if (bill != null) {
                    return bill;
                }
            }
        }
        return null;
    }

    /**
     * 按 id 查询一条注册树记录（id、number、name、billtype、parent 为上级 id、fieldtable）
     */
    public DynamicObject queryFieldTableByID(Long id) {
        return QueryServiceHelper.queryOne(ENTITY_STRUCTOFBILL, "id,number,name,billtype,parent,fieldtable",
                new QFilter[]{new QFilter("id", "=", id)});
    }

    private static String getBillType(TreeNode node) {
        Object data = node.getData();
        // Data that is not a Map gives null, so such a node matches neither ALL nor BILL.
        return data instanceof Map ? (String) ((Map<?, ?>) data).get("billType") : null;
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
