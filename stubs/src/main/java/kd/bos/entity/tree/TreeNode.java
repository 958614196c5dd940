// Stand-in for the platform's class kd.bos.entity.tree.TreeNode: a node of a tree view (id, parent id, text, data,
// children). A plain bean, so that it also goes through JSON (page cache) and back: untyped map data read from JSON
// comes back as a plain map, as the platform's JSON reader gives it.
package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class TreeNode implements Serializable {
    private static final long serialVersionUID = 1L;
    private String parentid;
    private String id;
    private String text;
    private Object data;
    private String longNumber;
    private boolean isOpened;
    private boolean expend;
    private List<TreeNode> children;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public TreeNode(String parentid, String id, String text, boolean isOpened) {
        this(parentid, id, text);
        this.isOpened = isOpened;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data instanceof Map && !(data instanceof HashMap) ? new LinkedHashMap<>((Map<?, ?>) data) : data;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public boolean isExpend() {
        return expend;
    }

    public void setExpend(boolean expend) {
        this.expend = expend;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    public void addChildren(List<TreeNode> nodes) {
        if (nodes == null) {
            return;
        }
        if (children == null) {
            children = new ArrayList<>();
        }
        children.addAll(nodes);
    }

    /** This node or the first node below it with that id, or null. */
    public TreeNode getTreeNode(String nodeId) {
        return getTreeNode(nodeId, Integer.MAX_VALUE);
    }

    /** This node or a node at most depth levels below it with that id, or null. */
    public TreeNode getTreeNode(String nodeId, int depth) {
        if (nodeId == null) {
            return null;
        }
        if (nodeId.equals(id)) {
            return this;
        }
        if (depth <= 0 || children == null) {
            return null;
        }
        for (TreeNode c : children) {
            TreeNode found = c.getTreeNode(nodeId, depth - 1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Adds to result the nodes below this one (at most depth levels) whose text contains the search text; loader is
     * called on each node before its children are looked at, so that it can load them.
     */
    public List<TreeNode> getTreeNodeListByText(List<TreeNode> result, String search, Consumer<TreeNode> loader, int depth) {
        if (loader != null) {
            loader.accept(this);
        }
        if (depth <= 0 || children == null) {
            return result;
        }
        for (TreeNode c : new ArrayList<>(children)) {
            if (c.text != null && search != null && c.text.contains(search)) {
                result.add(c);
            }
            c.getTreeNodeListByText(result, search, loader, depth - 1);
        }
        return result;
    }

    @Override
    public String toString() {
        return id + ":" + text;
    }
}
