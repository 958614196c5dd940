// Stand-in for the platform's class kd.bos.form.control.FilterGrid: a grid where the user builds a filter condition on
// the fields of an entity; its columns are the entity's fields (or the keys set), with their compare types.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;

public class FilterGrid extends Control {
    private String entityNumber;
    private List<String> filterFieldKeys;
    private List<Map<String, Object>> filterColumns;
    private final FilterGridState filterGridState = new FilterGridState();
    private final List<BeforeFilterF7SelectListener> f7Listeners = new ArrayList<>();

    public FilterGrid() {
    }

    public FilterGrid(String key) {
        super(key);
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
        this.filterColumns = null;
    }

    public void setFilterFieldKeys(List<String> keys) {
        this.filterFieldKeys = keys;
        this.filterColumns = null;
    }

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        addOnce(f7Listeners, listener);
    }

    public List<BeforeFilterF7SelectListener> getBeforeF7SelectListeners() {
        return f7Listeners;
    }

    /** The host opens the picker of a filter field of the grid: the listeners hear beforeF7Select. */
    public BeforeFilterF7SelectEvent f7Select(String fieldName) {
        String ref = null;
        for (Map<String, Object> col : getFilterColumns()) {
            if (fieldName.equals(col.get("fieldName")) && col.get("entityId") != null) {
                ref = col.get("entityId").toString();
            }
        }
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(this, fieldName, ref);
        for (BeforeFilterF7SelectListener l : new ArrayList<>(f7Listeners)) {
            l.beforeF7Select(e);
        }
        return e;
    }

    public FilterGridState getFilterGridState() {
        return filterGridState;
    }

    public void SetValue(FilterCondition condition) {
        filterGridState.setFilterCondition(condition);
    }

    /**
     * The columns: one map per field with "fieldName", "fieldCaption", "type" (basedata, mulbasedata, number, date or
     * text), "entityId" for references, and "compareTypes" (a list of CompareTypeDto). The list is kept, so changes
     * made to it stay.
     */
    public List<Map<String, Object>> getFilterColumns() {
        if (filterColumns != null) {
            return filterColumns;
        }
        filterColumns = new ArrayList<>();
        if (entityNumber == null) {
            return filterColumns;
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp || "id".equalsIgnoreCase(p.getName())) {
                continue;
            }
            // a key "field.name" shows a reference field by the name of the object it refers to
            boolean byName = filterFieldKeys != null && filterFieldKeys.contains(p.getName() + ".name");
            if (filterFieldKeys != null && !filterFieldKeys.contains(p.getName()) && !byName) {
                continue;
            }
            Map<String, Object> col = new LinkedHashMap<>();
            String kind;
            if (p instanceof MulBasedataProp) {
                kind = "mulbasedata";
                col.put("entityId", ((MulBasedataProp) p).getBaseEntityId());
            } else if (p instanceof BasedataProp) {
                kind = "basedata";
                col.put("entityId", ((BasedataProp) p).getBaseEntityId());
            } else if (p instanceof AmountProp) {
                kind = "number";
            } else if (p instanceof DateProp || p instanceof DateTimeProp) {
                kind = "date";
            } else {
                kind = "text";
            }
            col.put("fieldName", byName ? p.getName() + ".name" : p.getName());
            col.put("fieldCaption", p.getDisplayName().toString() + (byName ? ".名称" : ""));
            col.put("type", kind);
            List<CompareTypeDto> compareTypes = new ArrayList<>();
            for (CompareTypeEnum c : CompareTypeEnum.values()) {
                boolean fits = "text".equals(kind) || c != CompareTypeEnum.LIKE;
                if ("basedata".equals(kind) || "mulbasedata".equals(kind)) {
                    fits = c == CompareTypeEnum.EQUAL || c == CompareTypeEnum.NOTEQUAL || c == CompareTypeEnum.IN
                            || c == CompareTypeEnum.NOTIN || c == CompareTypeEnum.ISNULL || c == CompareTypeEnum.ISNOTNULL;
                }
                if (fits) {
                    compareTypes.add(new CompareTypeDto(c.getId(), c.getName()));
                }
            }
            col.put("compareTypes", compareTypes);
            filterColumns.add(col);
        }
        return filterColumns;
    }
}
