// Stand-in for the platform's class kd.bos.list.plugin.StandardTreeListPlugin: a tree list plug-in that keeps its tree
// list view in the field treeListView.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ITreeListView;

public class StandardTreeListPlugin extends AbstractTreeListPlugin {
    protected ITreeListView treeListView;

    @Override
    public void setView(IFormView view) {
        super.setView(view);
        treeListView = getTreeListView();
    }

    @Override
    public void initializeTree(EventObject e) {
        treeListView = getTreeListView();
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        if (treeListView == null) {
            treeListView = getTreeListView();
        }
    }
}
