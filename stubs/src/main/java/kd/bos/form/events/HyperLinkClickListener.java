// Stand-in for the platform's interface kd.bos.form.events.HyperLinkClickListener: hears link clicks in grids.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    default void hyperLinkClick(HyperLinkClickEvent evt) {
    }
}
