// Stand-in for the platform's class kd.bos.form.events.FilterContainerSearchClickArgs: a search in a list's filter
// container.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.SearchClickEvent;

public class FilterContainerSearchClickArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final SearchClickEvent searchClickEvent;

    public FilterContainerSearchClickArgs(SearchClickEvent event) {
        super(event.getSource());
        this.searchClickEvent = event;
    }

    public SearchClickEvent getSearchClickEvent() {
        return searchClickEvent;
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return searchClickEvent.getCurrentCommonFilter();
    }
}
