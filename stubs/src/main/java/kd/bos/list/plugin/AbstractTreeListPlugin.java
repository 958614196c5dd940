// Stand-in for the platform's class kd.bos.list.plugin.AbstractTreeListPlugin: the base of tree list plug-ins (the
// tree on the left of a list: its nodes, clicks, expansion and the filter a node puts on the list).
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.TreeListModel;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {
    public ITreeListView getTreeListView() {
        return getView() instanceof FormView ? ((FormView) getView()).getTreeListView() : null;
    }

    public TreeListModel getTreeModel() {
        ITreeListView v = getTreeListView();
        return v == null ? null : v.getTreeModel();
    }

    public void initializeTree(EventObject e) {
    }

    public void refreshNode(RefreshNodeEvent e) {
    }

    public void treeNodeClick(TreeNodeEvent e) {
    }

    public void expendTreeNode(TreeNodeEvent e) {
    }

    public void treeToolbarClick(EventObject e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    public void search(SearchEnterEvent e) {
    }

    public void entryRowClick(RowClickEvent e) {
    }
}
