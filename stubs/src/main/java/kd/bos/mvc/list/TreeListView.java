// Stand-in for the platform's tree side of a tree list view (kd.bos.list.ITreeListView): the tree model and the tree
// control of a view. A click on a node tells the tree-list plug-ins (treeNodeClick), makes it the current node, asks
// them for its filter (buildTreeListFilter) and reloads the list.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.form.FormView;

public class TreeListView implements ITreeListView {
    public static final String TREE_KEY = "treeview";
    private final FormView view;
    private final TreeListModel model;
    private final TreeView treeView;

    public TreeListView(FormView view) {
        this.view = view;
        String caption = view.getFormShowParameter().getFormName();
        this.model = new TreeListModel(new TreeNode("", "root", caption, true));
        this.treeView = (TreeView) view.getOrAddControl(TREE_KEY, TreeView.class);
        model.setChildLoader(this::loadChildren);
        treeView.setChildLoader(this::loadChildren);
        treeView.setClickHook(this::afterClick);
    }

    @Override
    public TreeListModel getTreeModel() {
        return model;
    }

    @Override
    public TreeView getTreeView() {
        return treeView;
    }

    @Override
    public void focusRootNode() {
        TreeNode root = model.getRoot();
        if (root != null) {
            treeView.focusNode(root);
            model.setCurrentNodeId(root.getId());
        }
    }

    private List<AbstractTreeListPlugin> plugins() {
        List<AbstractTreeListPlugin> list = new ArrayList<>();
        for (AbstractFormPlugin p : view.getPlugins()) {
            if (p instanceof AbstractTreeListPlugin) {
                list.add((AbstractTreeListPlugin) p);
            }
        }
        return list;
    }

    /** Builds the tree when the view opens: initializeTree, then the root is shown, focused and its children loaded. */
    public void initialize() {
        EventObject e = new EventObject(view);
        for (AbstractTreeListPlugin p : plugins()) {
            p.initializeTree(e);
        }
        TreeNode root = model.getRoot();
        if (root != null) {
            treeView.addNode(root);
            focusRootNode();
            model.refreshNode(root.getId());
            applyNodeFilter(root.getId());
        }
    }

    private List<TreeNode> loadChildren(String nodeId) {
        RefreshNodeEvent e = new RefreshNodeEvent(treeView, nodeId);
        for (AbstractTreeListPlugin p : plugins()) {
            p.refreshNode(e);
        }
        return e.getChildNodes();
    }

    /** The host expands a node: expendTreeNode, then its children are loaded. */
    public void expandNode(String nodeId) {
        TreeNode node = model.getRoot() == null ? null : model.getRoot().getTreeNode(nodeId);
        TreeNodeEvent e = new TreeNodeEvent(treeView, node == null ? null : node.getParentid(), nodeId);
        for (AbstractTreeListPlugin p : plugins()) {
            p.expendTreeNode(e);
        }
        TreeNode expanded = model.refreshNode(nodeId);
        if (e.getExpandedNode() != null && expanded != null && e.getExpandedNode() != expanded) {
            expanded.setChildren(e.getExpandedNode().getChildren());
        }
        treeView.expand(nodeId);
    }

    /** The host clicks the tree's toolbar. */
    public void toolbarClick(String itemKey) {
        EventObject e = new EventObject(itemKey);
        for (AbstractTreeListPlugin p : plugins()) {
            p.treeToolbarClick(e);
        }
    }

    private void afterClick(TreeNodeEvent e) {
        for (AbstractTreeListPlugin p : plugins()) {
            if (!treeView.hasClickListener(p)) {
                p.treeNodeClick(e);
            }
        }
        Object nodeId = e.getNodeId();
        model.setCurrentNodeId(nodeId);
        applyNodeFilter(nodeId);
        if (view instanceof ListView) {
            ((ListView) view).refresh();
        }
    }

    private void applyNodeFilter(Object nodeId) {
        BuildTreeListFilterEvent e = new BuildTreeListFilterEvent(treeView, nodeId);
        for (AbstractTreeListPlugin p : plugins()) {
            p.buildTreeListFilter(e);
        }
        model.getTreeFilter().clear();
        if (!e.isCancel()) {
            model.getTreeFilter().addAll(e.getQFilters());
        }
    }
}
