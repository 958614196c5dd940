// Stand-in for the platform's class kd.bos.entity.property.ItemClassTypeProp: the property that names the entity of an
// item-class field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ItemClassTypeProp extends DynamicProperty {
    private Object itemType;

    public ItemClassTypeProp(String name) {
        super(name);
    }

    public void setItemType(Object itemType) {
        this.itemType = itemType;
    }

    public Object getItemType() {
        return itemType;
    }
}
