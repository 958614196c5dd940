// Stand-in for the platform's interface kd.bos.form.control.events.FilterContainerInitListener: hears the set-up of a
// filter container.
package kd.bos.form.control.events;

public interface FilterContainerInitListener {
    default void filterContainerInit(FilterContainerInitEvent evt) {
    }
}
