// Stand-in for the platform's interface kd.bos.form.field.events.BeforeFilterF7SelectListener: hears filter fields
// about to open their picker.
package kd.bos.form.field.events;

public interface BeforeFilterF7SelectListener {
    default void beforeF7Select(BeforeFilterF7SelectEvent evt) {
    }

    default void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent evt) {
    }
}
