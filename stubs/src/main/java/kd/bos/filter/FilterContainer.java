// Stand-in for the platform's class kd.bos.filter.FilterContainer: the filter panel of a list: its common filter
// columns (in a FilterGridView), its fast filter columns, and the listeners for its set-up, searches and pickers.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;

public class FilterContainer extends Control {
    private String entityId;
    private final FilterGridView gridView = new FilterGridView("filtergridview");
    private final Control fastFilterView = new Control("fastfilterview");
    private final List<FilterColumn> fastFilterColumns = new ArrayList<>();
    private final List<BeforeFilterF7SelectListener> f7Listeners = new ArrayList<>();
    private final List<SearchClickListener> searchListeners = new ArrayList<>();
    private final List<FilterContainerInitListener> initListeners = new ArrayList<>();

    public FilterContainer() {
    }

    public FilterContainer(String key) {
        super(key);
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /** The controls of the panel: the fast filter (index 0) and the common filter grid view (index 1). */
    public List<Control> getItems() {
        List<Control> items = new ArrayList<>();
        items.add(fastFilterView);
        items.add(gridView);
        return items;
    }

    public FilterGridView getFilterGridView() {
        return gridView;
    }

    public List<FilterColumn> getFastFilterColumns() {
        return fastFilterColumns;
    }

    /** The common filter columns (the grid view's items that are filter columns). */
    public List<FilterColumn> getCommonFilterColumns() {
        List<FilterColumn> cols = new ArrayList<>();
        for (Control c : gridView.getItems()) {
            if (c instanceof FilterColumn) {
                cols.add((FilterColumn) c);
            }
        }
        return cols;
    }

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        addOnce(f7Listeners, listener);
    }

    public List<BeforeFilterF7SelectListener> getBeforeF7SelectListeners() {
        return f7Listeners;
    }

    public void addClickListener(SearchClickListener listener) {
        addOnce(searchListeners, listener);
    }

    public List<SearchClickListener> getSearchClickListeners() {
        return searchListeners;
    }

    public void addFilterContainerInitListener(FilterContainerInitListener listener) {
        addOnce(initListeners, listener);
    }

    public List<FilterContainerInitListener> getInitListeners() {
        return initListeners;
    }
}
