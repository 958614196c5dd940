// Stand-in for the platform's class kd.bos.entity.property.BasedataProp: a reference to one object of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class BasedataProp extends DynamicProperty {
    private String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name);
        this.baseEntityId = baseEntityId;
        setPropertyType(kd.bos.dataentity.entity.DynamicObject.class);
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public BasedataEntityType getComplexType() {
        MainEntityType t = EntityMetadataCache.getDataEntityType(baseEntityId);
        return t instanceof BasedataEntityType ? (BasedataEntityType) t : new BasedataEntityType(baseEntityId);
    }

    /** Whether the referenced entity shares its master data with the given one. */
    public boolean isFromSampleMaster(Object other) {
        return other instanceof BasedataProp && baseEntityId != null
                && baseEntityId.equals(((BasedataProp) other).getBaseEntityId());
    }
}
