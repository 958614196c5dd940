// Stand-in for the platform's interface kd.bos.list.ITreeListView: the tree of a tree list (model and tree control).
package kd.bos.list;

import kd.bos.form.control.TreeView;
import kd.bos.mvc.list.TreeListModel;

public interface ITreeListView {
    TreeListModel getTreeModel();

    TreeView getTreeView();

    void focusRootNode();
}
