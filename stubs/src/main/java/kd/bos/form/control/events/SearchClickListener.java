// Stand-in for the platform's interface kd.bos.form.control.events.SearchClickListener: hears searches of a filter
// container.
package kd.bos.form.control.events;

public interface SearchClickListener {
    default void click(SearchClickEvent evt) {
    }
}
