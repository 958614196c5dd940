// Stand-in for the platform's interface kd.bos.form.control.events.CellClickListener: hears clicks on grid cells.
package kd.bos.form.control.events;

public interface CellClickListener {
    default void cellClick(CellClickEvent evt) {
    }

    default void cellDoubleClick(CellClickEvent evt) {
    }
}
