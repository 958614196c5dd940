// Stand-in for the platform's class kd.bos.entity.property.ItemClassProp: an item-class field, a reference to one object
// of the entity that another field of the object (or of its header), an ItemClassTypeProp, names.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;

public class ItemClassProp extends BasedataProp {
    private final String typePropName;

    public ItemClassProp(String name, String typePropName) {
        super(name, null);
        this.typePropName = typePropName;
    }

    public String getTypePropName() {
        return typePropName;
    }

    /** The entity named by the type field on that object, or on the nearest of its parents that has it. */
    public String getBaseEntityId(DynamicObject owner) {
        Object o = owner;
        while (o instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) o;
            if (d.getDynamicObjectType().getProperty(typePropName) != null || d.getValues().containsKey(typePropName)) {
                return d.getString(typePropName);
            }
            o = d.getParent();
        }
        return null;
    }
}
