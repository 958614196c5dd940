// Stand-in for the platform's class kd.bos.entity.property.ComboProp: a drop-down field with its items (value to caption).
package kd.bos.entity.property;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ComboProp extends DynamicProperty {
    private final Map<String, String> items = new LinkedHashMap<>();

    public ComboProp(String name) {
        super(name);
        setPropertyType(String.class);
    }

    /** Value to caption, in declared order. */
    public Map<String, String> getItems() {
        return items;
    }

    public String getItemByName(String value) {
        return items.get(value);
    }
}
