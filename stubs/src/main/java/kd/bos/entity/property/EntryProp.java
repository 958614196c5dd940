// Stand-in for the platform's class kd.bos.entity.property.EntryProp: an entry (a collection of rows) of an entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {
    private final DynamicObjectType itemType;

    public EntryProp(String name, DynamicObjectType itemType) {
        super(name);
        this.itemType = itemType;
        setPropertyType(null);
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    @Override
    public void setParent(IDataEntityType parent) {
        super.setParent(parent);
        if (itemType.getParent() == null) {
            itemType.setParent(parent);
        }
    }
}
