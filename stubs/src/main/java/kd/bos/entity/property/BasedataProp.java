// Stand-in for the platform's class kd.bos.entity.property.BasedataProp: a reference to one object of another entity.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class BasedataProp extends DynamicProperty {
    private String baseEntityId;
    /** The entities whose references led to this one, when it is a field of another reference's complex type. */
    private List<String> path = Collections.emptyList();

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

    /**
     * The referenced entity's type as the reference holds it: its fields, whose own references lead on until they come
     * back to an entity already on the way (those have none: null), so that walking references of references ends.
     */
    public BasedataEntityType getComplexType() {
        if (path.contains(baseEntityId)) {
            return null;
        }
        MainEntityType t = EntityMetadataCache.getDataEntityType(baseEntityId);
        if (!(t instanceof BasedataEntityType)) {
            return new BasedataEntityType(baseEntityId);
        }
        BasedataEntityType c = new BasedataEntityType(baseEntityId);
        c.setDisplayName(t.getDisplayName());
        c.setNameProperty(((BasedataEntityType) t).getNameProperty());
        c.setNumberProperty(((BasedataEntityType) t).getNumberProperty());
        List<String> inner = new ArrayList<>(path);
        inner.add(baseEntityId);
        for (IDataEntityProperty p : t.getProperties()) {
            DynamicProperty copy = ((DynamicProperty) p).copy();
            if (copy instanceof BasedataProp) {
                ((BasedataProp) copy).path = inner;
            }
            c.registerProperty(copy);
        }
        return c;
    }

    /** Whether the referenced entity shares its master data with the given one. */
    public boolean isFromSampleMaster(Object other) {
        return other instanceof BasedataProp && baseEntityId != null
                && baseEntityId.equals(((BasedataProp) other).getBaseEntityId());
    }
}
