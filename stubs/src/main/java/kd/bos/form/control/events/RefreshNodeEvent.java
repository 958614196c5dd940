// Stand-in for the platform's class kd.bos.form.control.events.RefreshNodeEvent: a tree node whose children are asked
// for; the listener hands them back with setChildNodes.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class RefreshNodeEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String nodeId;
    private List<TreeNode> childNodes;

    public RefreshNodeEvent(Object source, String nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public List<TreeNode> getChildNodes() {
        return childNodes;
    }

    public void setChildNodes(List<TreeNode> childNodes) {
        this.childNodes = childNodes;
    }
}
