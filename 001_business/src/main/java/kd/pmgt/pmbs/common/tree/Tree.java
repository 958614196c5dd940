/*
 * Turns a flat list of TreeNode objects linked by id and pid into a forest, and hands out either
 * its roots or all nodes in pre-order. buildTreeByPid is the only way to get a Tree. It indexes
 * the nodes by id, hangs each node on its parent's child list in input order, and then sets levels
 * from each root downward. Both walks keep a visited set, so a node that is reached twice is
 * handled only once.
 */
package kd.pmgt.pmbs.common.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 树：由 id/pid 关联的节点构成，上级不在节点集合中的节点作为根节点
 */
public class Tree {

    /**
     * 根节点，按节点传入的顺序
     */
    private final List<TreeNode> rootNodes;

    /**
     * Private, so a Tree only comes from buildTreeByPid, with roots already linked and levelled.
     */
    private Tree(List<TreeNode> rootNodes) {
        this.rootNodes = rootNodes;
    }

    /**
     * 按 pid 把节点挂到上级节点下并设置层级（根节点为 1）。同级节点保持传入顺序。
     * A node whose pid is blank, equal to its own id, or not the id of another node in the list
     * becomes a root.
     */
    public static Tree buildTreeByPid(List<TreeNode> nodes) {
        Map<String, TreeNode> nodeMap = new LinkedHashMap<>(nodes.size());
        for (TreeNode node : nodes) {
            // With duplicate ids the first node is the one that children attach to; later
            // duplicates are still placed, as roots or as children.
            nodeMap.putIfAbsent(node.getId(), node);
        }
        List<TreeNode> roots = new ArrayList<>(16);
        for (TreeNode node : nodes) {
            String pid = node.getPid();
            // A null pid or a pid equal to the node's own id makes a root, and so does a pid that
            // no node carries, because nodeMap.get returns null.
            TreeNode parent = pid == null || pid.equals(node.getId()) ? null : nodeMap.get(pid);
            if (parent == null) {
                roots.add(node);
            } else {
                parent.addChild(node);
            }
        }
        // Guards the level walk, so a node that can be reached on two paths keeps the level of the
        // first path.
        Set<TreeNode> visited = new HashSet<>(nodes.size());
        for (TreeNode root : roots) {
            // Levels count from 1. A root is 1, its children are 2 and its grandchildren are 3.
            setLevel(root, 1, visited);
        }
        return new Tree(roots);
    }

    private static void setLevel(TreeNode node, int level, Set<TreeNode> visited) {
        if (!visited.add(node)) {
            return;
        }
        node.setLevel(level);
        if (node.getChild() != null) {
            for (TreeNode child : node.getChild()) {
                setLevel(child, level + 1, visited);
            }
        }
    }

    /**
     * 所有根节点
     */
    public List<TreeNode> getAllRootNode() {
        return rootNodes;
    }

    /**
     * 所有节点按先序排列：上级在前，下级紧随其后，同级按传入顺序
     */
    public List<TreeNode> getList() {
        List<TreeNode> list = new ArrayList<>(16);
        Set<TreeNode> visited = new HashSet<>(16);
        for (TreeNode root : rootNodes) {
            addPreOrder(root, list, visited);
        }
        return list;
    }

    private static void addPreOrder(TreeNode node, List<TreeNode> list, Set<TreeNode> visited) {
        // Same guard as in setLevel, so each node appears in the list at most once.
        if (!visited.add(node)) {
            return;
        }
        list.add(node);
        if (node.getChild() != null) {
            for (TreeNode child : node.getChild()) {
                addPreOrder(child, list, visited);
            }
        }
    }
}
