package kd.pmgt.pmbs.common.tree;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.list.ITreeListView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmgt.pmbs.business.helper.TreeNodeSearchHelper;

/**
 * 组织项目树：组织节点的 id 为组织 id，项目节点的 id 为项目 id（上级为其组织）
 */
public class OrgProjectTreeHelper {

    /**
     * 节点 id 是否为项目（bd_project）
     */
    public static boolean isProjectNode(Object nodeId) {
        Long id = toId(nodeId);
        return id != null && QueryServiceHelper.exists("bd_project", id);
    }

    /**
     * 节点 id 是否为组织（bos_org）
     */
    public static boolean isOrgNode(Object nodeId) {
        Long id = toId(nodeId);
        return id != null && QueryServiceHelper.exists("bos_org", id);
    }

    /**
     * 在树列表的树上搜索文本并定位到匹配节点；再次搜索同一文本时定位到下一个匹配节点。
     * The matches and the position are kept in the view's page cache (the one passed in) by
     * TreeNodeSearchHelper.
     */
    public static void search(IFormView view, IPageCache cache, String searchText) {
        ITreeListView treeListView = ((ListView) view).getTreeListView();
        TreeNodeSearchHelper.searchTreeNode(view, treeListView.getTreeView(), treeListView.getTreeModel().getRoot(), searchText);
    }

    /**
     * Node ids are numeric ids; other ids (such as the "all" node's) are neither org nor project.
     */
    private static Long toId(Object nodeId) {
        if (nodeId == null) {
            return null;
        }
        try {
            return Long.valueOf(nodeId.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
