// Stand-in for the platform's tree side of a tree list view (kd.bos.list.ITreeListView): the tree model and the tree
// control of a view. A node's children come from the plug-ins (refreshNode), else from the stored objects that the form
// file's "tree" names, kept to the model's tree filter (which each load uses up). A click on a node makes it the current
// node, tells the tree-list plug-ins (treeNodeClick), asks them for its filter on the list (buildTreeListFilter) and
// reloads the list.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormFile;
import kd.bos.standin.PlatformData;
import kd.bos.standin.Query;

public class TreeListView implements ITreeListView {
    public static final String TREE_KEY = "treeview";
    private final FormView view;
    private final TreeListModel model;
    private final TreeView treeView;
    private final List<QFilter> nodeFilter = new ArrayList<>();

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

    /** The filter the current node puts on the list. */
    public List<QFilter> getNodeFilter() {
        return nodeFilter;
    }

    private JSONObject storedTree() {
        FormFile file = FormFile.find(view.getFormId());
        return file == null ? null : file.getTree();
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
        JSONObject tree = storedTree();
        // the tree filter (of initializeTree, then of refreshNode) holds for this one load, as for one request
        QFilter[] treeFilter = model.getTreeFilter().toArray(new QFilter[0]);
        model.getTreeFilter().clear();
        if (e.getChildNodes() != null || tree == null) {
            return e.getChildNodes();
        }
        boolean root = model.getRoot() != null && model.getRoot().getId().equals(nodeId);
        List<TreeNode> children = new ArrayList<>();
        for (DynamicObject o : Query.load(tree.getString("entity"), treeFilter, null)) {
            long parent = PlatformData.id(o, "parent");
            if (root ? parent == 0L : String.valueOf(parent).equals(nodeId)) {
                children.add(new TreeNode(nodeId, String.valueOf(o.getPkValue()), PlatformData.text(o, "name")));
            }
        }
        return children;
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
        model.setCurrentNodeId(e.getNodeId());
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
        JSONObject tree = storedTree();
        if (tree != null && nodeId != null && model.getRoot() != null && !model.getRoot().getId().equals(nodeId)) {
            e.getQFilters().add(new QFilter(tree.getString("field") + ".id", "=", Long.parseLong(nodeId.toString())));
        }
        for (AbstractTreeListPlugin p : plugins()) {
            p.buildTreeListFilter(e);
        }
        nodeFilter.clear();
        if (!e.isCancel()) {
            nodeFilter.addAll(e.getQFilters());
        }
    }
}
