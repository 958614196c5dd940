// Stand-in for the platform's class kd.bos.entity.report.FilterInfo: the filters of a report query (filter items and
// a fast filter).
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

public class FilterInfo {
    private final List<FilterItemInfo> filterItems = new ArrayList<>();
    private FastFilter fastFilter;

    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    public FastFilter getFastFilter() {
        return fastFilter;
    }

    public void setFastFilter(FastFilter fastFilter) {
        this.fastFilter = fastFilter;
    }

    public void addFilterItem(String propName, Object value) {
        filterItems.add(new FilterItemInfo(propName, value, value instanceof java.util.Collection ? "in" : "="));
    }
}
