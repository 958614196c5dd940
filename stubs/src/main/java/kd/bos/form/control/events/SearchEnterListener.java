// Stand-in for the platform's interface kd.bos.form.control.events.SearchEnterListener: hears text entered in a
// search box.
package kd.bos.form.control.events;

public interface SearchEnterListener {
    void search(SearchEnterEvent evt);
}
