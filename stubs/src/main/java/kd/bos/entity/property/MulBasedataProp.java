// Stand-in for the platform's class kd.bos.entity.property.MulBasedataProp: a multi-select reference; its rows hold the
// referenced object under "fbasedataid".
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntryType;

public class MulBasedataProp extends DynamicProperty {
    private final String baseEntityId;
    private final DynamicObjectType itemType;

    public MulBasedataProp(String name, String baseEntityId) {
        super(name);
        this.baseEntityId = baseEntityId;
        EntryType t = new EntryType(name);
        t.registerProperty(new BasedataProp("fbasedataid", baseEntityId));
        t.setParent(null);
        this.itemType = t;
        setPropertyType(kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection.class);
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public BasedataEntityType getComplexType() {
        return new BasedataProp(getName(), baseEntityId).getComplexType();
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }
}
