// Stand-in for the platform's class kd.bos.form.control.TreeView: a tree control: its nodes, its state (focus, selected,
// checked and expanded nodes) and the click and check listeners, fired when the host or the code clicks a node.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private final TreeState treeState = new TreeState();
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final List<TreeNodeCheckListener> checkListeners = new ArrayList<>();
    private final Set<String> expandedNodeIds = new LinkedHashSet<>();
    private final Set<String> shownNodeIds = new LinkedHashSet<>();
    private Function<String, List<TreeNode>> childLoader;
    private Consumer<TreeNodeEvent> clickHook;

    public TreeView() {
    }

    public TreeView(String key) {
        super(key);
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        addOnce(clickListeners, listener);
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        addOnce(checkListeners, listener);
    }

    public TreeState getTreeState() {
        return treeState;
    }

    /** The root nodes shown. */
    public List<TreeNode> getNodes() {
        return nodes;
    }

    public void addNode(TreeNode node) {
        TreeNode old = findNode(node.getId());
        if (old != null && nodes.contains(old)) {
            nodes.set(nodes.indexOf(old), node);
        } else {
            nodes.add(node);
        }
    }

    public void deleteAllNodes() {
        nodes.clear();
    }

    /** Replaces the node of the same id (wherever it is), or adds it as a root. */
    public void updateNode(TreeNode node) {
        for (int i = 0; i < nodes.size(); i++) {
            if (same(nodes.get(i).getId(), node.getId())) {
                nodes.set(i, node);
                return;
            }
            if (replace(nodes.get(i), node)) {
                return;
            }
        }
        TreeNode parent = findNode(node.getParentid());
        if (parent != null) {
            parent.addChild(node);
        } else {
            nodes.add(node);
        }
    }

    private static boolean replace(TreeNode parent, TreeNode node) {
        if (parent.getChildren() == null) {
            return false;
        }
        List<TreeNode> children = parent.getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (same(children.get(i).getId(), node.getId())) {
                children.set(i, node);
                return true;
            }
            if (replace(children.get(i), node)) {
                return true;
            }
        }
        return false;
    }

    /** The node of that id among the nodes shown, or null. */
    public TreeNode findNode(String id) {
        if (id == null) {
            return null;
        }
        for (TreeNode n : nodes) {
            TreeNode found = n.getTreeNode(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void expand(String nodeId) {
        expandedNodeIds.add(nodeId);
    }

    public Set<String> getExpandedNodeIds() {
        return expandedNodeIds;
    }

    public void showNode(String nodeId) {
        shownNodeIds.add(nodeId);
    }

    public void focusNode(TreeNode node) {
        treeState.focus(node);
    }

    public void checkNode(TreeNode node) {
        if (!treeState.checkedNodeIds.contains(node.getId())) {
            treeState.checkedNodeIds.add(node.getId());
        }
    }

    /** Loads the children of a node (a tree list asks its plug-ins) and hangs them under it. */
    public void queryTreeNodeChildren(String parentId, String nodeId) {
        if (childLoader == null) {
            return;
        }
        List<TreeNode> children = childLoader.apply(nodeId);
        TreeNode node = findNode(nodeId);
        if (node != null && children != null) {
            node.setChildren(new ArrayList<>(children));
        }
    }

    public void setChildLoader(Function<String, List<TreeNode>> childLoader) {
        this.childLoader = childLoader;
    }

    /** What runs after the click listeners on a click (a tree list: its plug-ins, then its list's filter). */
    public void setClickHook(Consumer<TreeNodeEvent> clickHook) {
        this.clickHook = clickHook;
    }

    /** Whether that object is a registered click listener. */
    public boolean hasClickListener(Object listener) {
        for (TreeNodeClickListener l : clickListeners) {
            if (l == listener) {
                return true;
            }
        }
        return false;
    }

    /** A click on a node (by the code or the host): the node gets the focus and the click listeners hear it. */
    public void treeNodeClick(String parentId, String nodeId) {
        TreeNode node = findNode(nodeId);
        treeState.focus(node != null ? node : new TreeNode(parentId, nodeId, null));
        if (treeState.focusNode.get("parentid") == null) {
            // a node hung under another by the code (its parent id not set) has that node as its parent on the page
            TreeNode parent = parentOf(nodeId);
            treeState.focusNode.put("parentid", parent == null ? parentId : parent.getId());
        }
        treeState.selectedNodeIds.clear();
        treeState.selectedNodeIds.add(nodeId);
        TreeNodeEvent e = new TreeNodeEvent(this, parentId, nodeId);
        for (TreeNodeClickListener l : new ArrayList<>(clickListeners)) {
            l.treeNodeClick(e);
        }
        if (clickHook != null) {
            clickHook.accept(e);
        }
    }

    /** The host checks or unchecks a node. */
    public void treeNodeCheck(String parentId, String nodeId, boolean checked) {
        if (checked) {
            if (!treeState.checkedNodeIds.contains(nodeId)) {
                treeState.checkedNodeIds.add(nodeId);
            }
        } else {
            treeState.checkedNodeIds.remove(nodeId);
        }
        TreeNodeCheckEvent e = new TreeNodeCheckEvent(this, parentId, nodeId, checked);
        for (TreeNodeCheckListener l : new ArrayList<>(checkListeners)) {
            l.treeNodeCheck(e);
        }
    }

    private TreeNode parentOf(String id) {
        for (TreeNode n : nodes) {
            TreeNode p = parentOf(n, id);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    private static TreeNode parentOf(TreeNode n, String id) {
        if (n.getChildren() == null) {
            return null;
        }
        for (TreeNode c : n.getChildren()) {
            if (same(c.getId(), id)) {
                return n;
            }
            TreeNode p = parentOf(c, id);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Stand-in for the platform's class kd.bos.form.control.TreeView.TreeState: focus, selected and checked nodes. */
    public static class TreeState {
        private Map<String, Object> focusNode = new LinkedHashMap<>();
        private final List<String> selectedNodeIds = new ArrayList<>();
        private final List<String> checkedNodeIds = new ArrayList<>();

        void focus(TreeNode node) {
            focusNode = new LinkedHashMap<>();
            if (node != null) {
                focusNode.put("id", node.getId());
                focusNode.put("parentid", node.getParentid());
                focusNode.put("text", node.getText());
                focusNode.put("longnumber", node.getLongNumber());
            }
        }

        /** The focused node, or null when no node has the focus. */
        public Map<String, Object> getFocusNode() {
            return focusNode.isEmpty() ? null : focusNode;
        }

        public String getFocusNodeId() {
            Object id = focusNode.get("id");
            return id == null ? null : id.toString();
        }

        public List<String> getSelectedNodeId() {
            return selectedNodeIds;
        }

        public List<String> getCheckedNodeIds() {
            return checkedNodeIds;
        }
    }
}
