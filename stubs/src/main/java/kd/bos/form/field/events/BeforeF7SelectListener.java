// Stand-in for the platform's interface kd.bos.form.field.events.BeforeF7SelectListener: hears base-data fields about
// to open their picker.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
