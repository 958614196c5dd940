// Stand-in for the platform's field of a filter column (kd.bos.filter.FilterField): its field name and, for a
// reference, the referenced entity.
package kd.bos.filter;

public class FilterField {
    private final String fieldName;
    private final String refEntityId;

    public FilterField(String fieldName, String refEntityId) {
        this.fieldName = fieldName;
        this.refEntityId = refEntityId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getRefEntityId() {
        return refEntityId;
    }
}
