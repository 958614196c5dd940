// Stand-in for the platform's interface kd.bos.form.field.events.BeforeF7ViewDetailListener: hears base-data fields
// about to show the details of the referenced object.
package kd.bos.form.field.events;

public interface BeforeF7ViewDetailListener {
    void beforeF7ViewDetail(BeforeF7ViewDetailEvent evt);
}
