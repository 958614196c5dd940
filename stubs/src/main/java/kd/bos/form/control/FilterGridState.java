// Stand-in for the platform's state of a filter grid (kd.bos.form.control.FilterGridState): its condition.
package kd.bos.form.control;

import kd.bos.entity.filter.FilterCondition;

public class FilterGridState {
    private FilterCondition filterCondition = new FilterCondition();

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition != null ? filterCondition : new FilterCondition();
    }
}
