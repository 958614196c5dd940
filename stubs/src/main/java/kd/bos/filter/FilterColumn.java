// Stand-in for the platform's class kd.bos.filter.FilterColumn: a column of a filter container (field, caption and
// default values, which filter the list when it loads).
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.control.Control;

public class FilterColumn extends Control {
    private String fieldName;
    private Object defaultValue;
    private List<Object> defaultValues = new ArrayList<>();

    public FilterColumn() {
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
        if (getKey() == null) {
            setKey(fieldName);
        }
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(List<?> values) {
        this.defaultValues = values != null ? new ArrayList<>(values) : new ArrayList<>();
    }

    public void setDefaultValues(Object... values) {
        this.defaultValues = values != null ? new ArrayList<>(Arrays.asList(values)) : new ArrayList<>();
    }

    /** The values this column filters with before any search: the default values, else the default value. */
    public List<Object> effectiveDefaults() {
        if (!defaultValues.isEmpty()) {
            return defaultValues;
        }
        List<Object> one = new ArrayList<>();
        if (defaultValue != null && !"".equals(defaultValue)) {
            one.add(defaultValue);
        }
        return one;
    }
}
