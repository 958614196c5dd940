// Stand-in for the platform's class kd.bos.entity.datamodel.events.PackageDataEvent: one cell about to be shown (the
// source is its column or field control); the listener may change the shown value or drop its link.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final DynamicObject rowData;
    private final int rowIndex;
    private Object formatValue;
    private final Set<String> noLinkKey;
    private final Set<String> noMergeKey;

    public PackageDataEvent(Object source, DynamicObject rowData, int rowIndex, Object formatValue,
                            Set<String> noLinkKey, Set<String> noMergeKey) {
        super(source);
        this.rowData = rowData;
        this.rowIndex = rowIndex;
        this.formatValue = formatValue;
        this.noLinkKey = noLinkKey != null ? noLinkKey : new HashSet<>();
        this.noMergeKey = noMergeKey != null ? noMergeKey : new HashSet<>();
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }

    public Set<String> getNoLinkKey() {
        return noLinkKey;
    }

    public Set<String> getNoMergeKey() {
        return noMergeKey;
    }
}
