// Stand-in for the platform's class kd.bos.entity.filter.ControlFilters: the values chosen in a list's filter
// container, by field name.
package kd.bos.entity.filter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ControlFilters {
    private final Map<String, ControlFilter> filters = new LinkedHashMap<>();

    public Map<String, ControlFilter> getFilters() {
        return filters;
    }

    /** The values of a field (empty when the field has none). */
    public List<Object> getFilter(String fieldName) {
        ControlFilter f = filters.get(fieldName);
        return f == null ? new java.util.ArrayList<>() : f.getValue();
    }

    /** Sets the values of a field (for the host). */
    public void setFilter(String fieldName, List<Object> values) {
        ControlFilter f = new ControlFilter();
        f.getValue().addAll(values);
        filters.put(fieldName, f);
    }
}
