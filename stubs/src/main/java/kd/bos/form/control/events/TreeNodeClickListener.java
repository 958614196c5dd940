// Stand-in for the platform's interface kd.bos.form.control.events.TreeNodeClickListener: hears clicks on tree nodes.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
    default void treeNodeClick(TreeNodeEvent evt) {
    }
}
