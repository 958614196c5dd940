// Stand-in for the platform's class kd.bos.form.control.events.SearchClickEvent: a search in a filter container, with
// the values of its filters: by kind ("customfilter", "schemefilter"...) a list of maps of "FieldName", "Compare" and
// "Value" to value lists; and the current common filter (the one just set): "FieldName" and "Value".
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchClickEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Map<String, List<Map<String, List<Object>>>> filterValues;
    private final Map<String, List<Object>> currentCommonFilter;

    public SearchClickEvent(Object source, Map<String, List<Map<String, List<Object>>>> filterValues,
                            Map<String, List<Object>> currentCommonFilter) {
        super(source);
        this.filterValues = filterValues != null ? filterValues : new LinkedHashMap<>();
        this.currentCommonFilter = currentCommonFilter != null ? currentCommonFilter : new LinkedHashMap<>();
    }

    public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
        return filterValues;
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return currentCommonFilter;
    }

    /** The values of the current common filter when it is on that field, else of the first filter on it, else null. */
    public List<Object> getFilterValue(String fieldName) {
        List<Object> current = currentCommonFilter.get("FieldName");
        if (current != null && current.contains(fieldName)) {
            return currentCommonFilter.get("Value");
        }
        for (List<Map<String, List<Object>>> kind : filterValues.values()) {
            if (kind == null) {
                continue;
            }
            for (Map<String, List<Object>> f : kind) {
                List<Object> names = f.get("FieldName");
                if (names != null && names.contains(fieldName)) {
                    return f.get("Value");
                }
            }
        }
        return null;
    }
}
