// Stand-in for the platform's class kd.bos.mvc.list.TreeListModel: the tree of a tree list: its root, the current
// node, the tree filter (which stored objects the next load of a node's children shows as nodes), and that loading.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

public class TreeListModel {
    private TreeNode root;
    private Object currentNodeId;
    private final List<QFilter> treeFilter = new ArrayList<>();
    private Function<String, List<TreeNode>> childLoader;

    public TreeListModel(TreeNode root) {
        this.root = root;
    }

    public TreeNode getRoot() {
        return root;
    }

    /** The root of a loaded tree: its children are a list, empty if it has none. */
    public void setRoot(TreeNode root) {
        this.root = root;
        if (root != null && root.getChildren() == null) {
            root.setChildren(new ArrayList<>());
        }
    }

    public Object getCurrentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(Object currentNodeId) {
        this.currentNodeId = currentNodeId;
    }

    public List<QFilter> getTreeFilter() {
        return treeFilter;
    }

    public void setChildLoader(Function<String, List<TreeNode>> childLoader) {
        this.childLoader = childLoader;
    }

    /**
     * Asks the plug-ins for the children of a node, hangs them under the node in the tree (a node no plug-in answers for
     * gets an empty list) and returns the node.
     */
    public TreeNode refreshNode(Object nodeId) {
        String id = nodeId == null ? null : nodeId.toString();
        TreeNode node = root == null ? null : root.getTreeNode(id);
        List<TreeNode> children = childLoader == null ? null : childLoader.apply(id);
        if (node != null && children != null) {
            node.setChildren(new ArrayList<>(children));
        } else if (node != null && node.getChildren() == null) {
            node.setChildren(new ArrayList<>());
        }
        return node;
    }
}
