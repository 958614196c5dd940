// Stand-in for the platform's interface kd.bos.form.control.events.ItemClickListener: hears clicks on toolbar items.
package kd.bos.form.control.events;

public interface ItemClickListener {
    default void itemClick(ItemClickEvent evt) {
    }
}
