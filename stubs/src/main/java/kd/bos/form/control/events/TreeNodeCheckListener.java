// Stand-in for the platform's interface kd.bos.form.control.events.TreeNodeCheckListener: hears checks of tree nodes.
package kd.bos.form.control.events;

public interface TreeNodeCheckListener {
    default void treeNodeCheck(TreeNodeCheckEvent evt) {
    }
}
