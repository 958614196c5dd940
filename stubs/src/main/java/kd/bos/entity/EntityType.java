// Stand-in for the platform's class kd.bos.entity.EntityType: a header or entry type with its fields.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class EntityType extends DynamicObjectType {
    public EntityType() {
    }

    public EntityType(String name) {
        super(name);
    }

    /** The fields of this level (entries left out), by name. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties()) {
            if (!(p instanceof EntryProp)) {
                fields.put(p.getName(), p);
            }
        }
        return fields;
    }

    /** A property of this level or of any entry below it. */
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty p = getProperty(name);
        if (p != null) {
            return p;
        }
        for (IDataEntityProperty child : getProperties()) {
            if (child instanceof EntryProp) {
                IDataEntityProperty found = ((EntityType) ((EntryProp) child).getItemType()).findProperty(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
