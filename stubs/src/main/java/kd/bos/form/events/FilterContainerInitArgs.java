// Stand-in for the platform's class kd.bos.form.events.FilterContainerInitArgs: a list's filter container is set up.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.events.FilterContainerInitEvent;

public class FilterContainerInitArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final FilterContainerInitEvent filterContainerInitEvent;

    public FilterContainerInitArgs(FilterContainerInitEvent event) {
        super(event.getSource());
        this.filterContainerInitEvent = event;
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return filterContainerInitEvent;
    }
}
