/*
 * Holds one node of a tree that is built from a flat list. id and pid link it to its parent, data
 * carries the row the node stands for, and Tree.buildTreeByPid fills in level and the child list.
 * Nodes are mutable, and BudgetEntryOperateHelper moves them between child lists before writing
 * rows back.
 */
package kd.pmgt.pmbs.common.tree;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 树节点：节点间通过 id 和 pid（上级 id）关联，data 为节点对应的数据行
 */
public class TreeNode {
    /**
     * 节点 id
     */
    private String id;

    /**
     * 上级节点 id
     */
    private String pid;

    /**
     * 节点名称
     */
    private String name;

    /**
     * 节点数据
     */
    private DynamicObject data;

    /**
     * 层级，根节点为 1
     */
    private int level = 1;

    /**
     * 下级节点；没有下级时为 null
     */
    private List<TreeNode> child;

    public TreeNode(String id, String pid, String name, DynamicObject data) {
        this.id = id;
        this.pid = pid;
        this.name = name;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public DynamicObject getData() {
        return data;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<TreeNode> getChild() {
        return child;
    }

    public void setChild(List<TreeNode> child) {
        this.child = child;
    }

    /**
     * Appends a child node, creating the child list on first use.
     */
    public void addChild(TreeNode node) {
        // The list is created only for the first child, so leaf nodes keep a null child list,
        // which every traversal checks before looping.
        if (child == null) {
            child = new ArrayList<>(16);
        }
        child.add(node);
    }
}
