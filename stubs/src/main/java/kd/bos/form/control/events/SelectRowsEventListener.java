// Stand-in for the platform's interface kd.bos.form.control.events.SelectRowsEventListener: hears row selections of an
// entry (the rows selected, through the entry control's state).
package kd.bos.form.control.events;

public interface SelectRowsEventListener {
    default void selectRows(RowClickEvent evt) {
    }
}
