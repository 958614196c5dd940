/*
 * Searches a tree control by node text and steps through the matches with previous and next
 * buttons. The root is not passed in: getCacheRoot reads it from the page cache as JSON under
 * rootCacheKey, so it must be cached before any search. searchMember stores the matching ids and a
 * focus index in the page cache under keys derived from the flag, and getLeftOrRight reads both,
 * moves the index and writes it back. The two calls share state only through that cache. focus
 * then expands, focuses and clicks the match in the control named by treeControlKey.
 */
package kd.pmgt.pmbs.common.tree;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;

/**
 * 树控件搜索：按文本查找节点，并在匹配结果间向前、向后定位
 */
public class TreeSearchUtil {

    /**
     * 上一个 / 下一个匹配节点
     */
    public enum SearchBtnStatus {
        LEFT, RIGHT
    }

    /**
     * 搜索参数：树控件标识、缓存根节点的页面缓存键、区分多棵树的标志（如 "left"、"right"）
     */
    public static class TreeSearchParam {
        private final String treeControlKey;
        private final String rootCacheKey;
        private final String flag;
        /**
         * Null when built with three arguments; getLeftOrRight treats anything other than LEFT as
         * "next".
         */
        private final SearchBtnStatus btnStatus;

        public TreeSearchParam(String treeControlKey, String rootCacheKey, String flag) {
            this(treeControlKey, rootCacheKey, flag, null);
        }

        public TreeSearchParam(String treeControlKey, String rootCacheKey, String flag, SearchBtnStatus btnStatus) {
            this.treeControlKey = treeControlKey;
            this.rootCacheKey = rootCacheKey;
            this.flag = flag;
            this.btnStatus = btnStatus;
        }

        /**
         * Page cache key of the matched node ids: the flag's first letter + "list", e.g. "llist"
         * and "rlist", the keys EventBillFieldAddPlugin declares as LList and RList.
         */
        private String listCacheKey() {
            return flag.substring(0, 1) + "list";
        }

        /**
         * Page cache key of the index of the focused match: "lfocus" / "rfocus".
         */
        private String focusCacheKey() {
            return flag.substring(0, 1) + "focus";
        }
    }

    /**
     * 查找文本包含 searchText 的节点（不区分大小写），缓存匹配结果并定位到第一个
     */
    public static void searchMember(String searchText, IFormView view, IPageCache cache, TreeSearchParam param) {
        // Old matches are dropped first, so a blank, unmatched or rootless search leaves nothing
        // behind, and a later previous/next then asks for a new search.
        cache.remove(param.listCacheKey());
        cache.remove(param.focusCacheKey());
        TreeNode root = getCacheRoot(cache, param);
        if (root == null || StringUtils.isBlank(searchText)) {
            return;
        }
        // Both the node text and the search text are lower-cased, so the match is a
        // case-insensitive substring test.
        String text = searchText.toLowerCase();
        List<String> matchIds = new ArrayList<>(16);
        // getQueue walks in level order and includes the root, so matches run level by level
        // starting from the root itself.
        for (TreeNode node : getQueue(root)) {
            if (node.getText() != null && node.getText().toLowerCase().contains(text)) {
                matchIds.add(node.getId());
            }
        }
        if (matchIds.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("没有找到匹配的节点。", "TreeSearchUtil_0", "pmgt-pmbs-business"));
            return;
        }
        cache.put(param.listCacheKey(), SerializationUtils.toJsonString(matchIds));
        // The focus index is stored as text and starts at the first match.
        cache.put(param.focusCacheKey(), "0");
        // The match is looked up by id in the freshly read cached tree; an id that is not found
        // makes focus return without doing anything.
        focus(view, root, root.getTreeNode(matchIds.get(0)), param);
    }

    /**
     * 在上次搜索的匹配结果中定位上一个（LEFT）或下一个（RIGHT）节点，首尾循环
     */
    public static void getLeftOrRight(IPageCache cache, IFormView view, TreeSearchParam param) {
        String listJson = cache.get(param.listCacheKey());
        if (StringUtils.isBlank(listJson)) {
            view.showTipNotification(ResManager.loadKDString("请先输入搜索内容。", "TreeSearchUtil_1", "pmgt-pmbs-business"));
            return;
        }
        List<String> matchIds = SerializationUtils.fromJsonStringToList(listJson, String.class);
        String focusText = cache.get(param.focusCacheKey());
        // A missing index counts as 0.
        int index = StringUtils.isBlank(focusText) ? 0 : Integer.parseInt(focusText);
        if (param.btnStatus == SearchBtnStatus.LEFT) {
            // The index wraps around at both ends. With 3 matches, LEFT from 0 goes to 2 and RIGHT
            // from 2 goes to 0.
            index = index <= 0 ? matchIds.size() - 1 : index - 1;
        } else {
            index = index >= matchIds.size() - 1 ? 0 : index + 1;
        }
        // The new index is stored before the root is read, so it moves even when the root is no
        // longer cached and nothing gets focused.
        cache.put(param.focusCacheKey(), String.valueOf(index));
        TreeNode root = getCacheRoot(cache, param);
        if (root != null) {
            focus(view, root, root.getTreeNode(matchIds.get(index)), param);
        }
    }

    /**
     * 树的所有节点（含根节点），按层次顺序
     */
    public static Queue<TreeNode> getQueue(TreeNode root) {
        LinkedList<TreeNode> result = new LinkedList<>();
        LinkedList<TreeNode> pending = new LinkedList<>();
        // The root goes first, followed by each level in turn, because children are queued behind
        // every node already pending.
        pending.add(root);
        while (!pending.isEmpty()) {
            TreeNode node = pending.poll();
            result.add(node);
            if (node.getChildren() != null) {
                pending.addAll(node.getChildren());
            }
        }
        return result;
    }

    private static TreeNode getCacheRoot(IPageCache cache, TreeSearchParam param) {
        String rootJson = cache.get(param.rootCacheKey);
        if (StringUtils.isBlank(rootJson)) {
            return null;
        }
        // Deserializes the platform's tree node, not the project's own TreeNode class.
        return SerializationUtils.fromJsonString(rootJson, TreeNode.class);
    }

    /**
     * Expands the ancestors outermost first, then focuses the node and clicks it so that the
     * form's tree click listener sees it as the current node.
     */
    private static void focus(IFormView view, TreeNode root, TreeNode node, TreeSearchParam param) {
        if (node == null) {
            return;
        }
        TreeView treeView = view.getControl(param.treeControlKey);
        LinkedList<String> parentIds = new LinkedList<>();
        TreeNode parent = root.getTreeNode(node.getParentid());
        // The walk stops at a missing parent or at an id already collected, so a loop in the
        // parent ids cannot run forever.
        while (parent != null && !parentIds.contains(parent.getId())) {
            // addFirst puts the outermost ancestor at the front, so the ancestors are expanded
            // from the top down to the match.
            parentIds.addFirst(parent.getId());
            parent = root.getTreeNode(parent.getParentid());
        }
        for (String parentId : parentIds) {
            treeView.expand(parentId);
        }
        treeView.focusNode(node);
        // The click passes the parent id together with the node id, as treeNodeClick takes them.
        treeView.treeNodeClick(node.getParentid(), node.getId());
    }
}
