// Stand-in for the platform's interface kd.bos.form.control.events.RowClickEventListener: hears clicks on entry rows.
package kd.bos.form.control.events;

public interface RowClickEventListener {
    default void entryRowClick(RowClickEvent evt) {
    }
}
