// Stand-in for the platform's class kd.bos.form.control.Search: a search box; text entered is heard by its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    private final List<SearchEnterListener> enterListeners = new ArrayList<>();
    private String searchKey;

    public Search() {
    }

    public Search(String key) {
        super(key);
    }

    public void addEnterListener(SearchEnterListener listener) {
        addOnce(enterListeners, listener);
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public String getSearchKey() {
        return searchKey;
    }

    /** The host enters text in the box. */
    public void enter(String text) {
        searchKey = text;
        SearchEnterEvent e = new SearchEnterEvent(this, text);
        for (SearchEnterListener l : new ArrayList<>(enterListeners)) {
            l.search(e);
        }
    }
}
