// Stand-in for the platform's class kd.bos.entity.filter.FilterValue: one value of a filter row.
package kd.bos.entity.filter;

public class FilterValue {
    private Object value;

    public FilterValue() {
    }

    public FilterValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
