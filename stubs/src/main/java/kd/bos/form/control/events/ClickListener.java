// Stand-in for the platform's interface kd.bos.form.control.events.ClickListener: hears clicks on a button-like control.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    default void click(EventObject evt) {
    }
}
