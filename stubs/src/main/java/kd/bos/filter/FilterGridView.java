// Stand-in for the platform's class kd.bos.filter.FilterGridView: the common filter columns of a filter container.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class FilterGridView extends Control {
    private final List<Control> items = new ArrayList<>();

    public FilterGridView() {
    }

    public FilterGridView(String key) {
        super(key);
    }

    public List<Control> getItems() {
        return items;
    }
}
