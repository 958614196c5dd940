// Stand-in for the platform's class kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType: the type of a data entity.
// Types are open: a property that is set or asked for and not declared is added on first use.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;

public class DynamicObjectType implements IDataEntityType {
    public static final String PK = "id";
    protected String name;
    protected String extendName;
    protected LocaleString displayName;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, DynamicProperty> byName = new LinkedHashMap<>();
    private final java.util.Set<String> learned = new java.util.HashSet<>();
    private IDataEntityType parent;

    public DynamicObjectType() {
        this("");
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtendName() {
        return extendName != null ? extendName : name;
    }

    public void setExtendName(String extendName) {
        this.extendName = extendName;
    }

    public LocaleString getDisplayName() {
        return displayName != null ? displayName : new LocaleString(name);
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** The declared or already added property of that name, else null. */
    public DynamicProperty getProperty(String name) {
        return name == null ? null : byName.get(name.toLowerCase());
    }

    public DynamicProperty getPrimaryKey() {
        DynamicProperty pk = getProperty(PK);
        if (pk == null) {
            pk = new DynamicProperty(PK);
            pk.setPropertyType(Long.class);
            pk.setAlias("fid");
            registerProperty(pk);
        }
        return pk;
    }

    public void registerProperty(DynamicProperty property) {
        DynamicProperty old = byName.get(property.getName().toLowerCase());
        if (old != null) {
            properties.remove(old);
        }
        property.setParent(this);
        property.setOrdinal(properties.size());
        properties.add(property);
        byName.put(property.getName().toLowerCase(), property);
    }

    /** Adds an undeclared property on first use; its kind follows the value that is set. */
    public DynamicProperty getOrCreateProperty(String name, Object sample) {
        DynamicProperty p = getProperty(name);
        if (p == null) {
            if (sample instanceof DynamicObjectCollection) {
                DynamicObjectType itemType = ((DynamicObjectCollection) sample).getDynamicObjectType();
                p = new EntryProp(name, itemType != null ? itemType : new EntryType(name));
            } else {
                p = new DynamicProperty(name);
                if (sample != null) {
                    p.setPropertyType(sample.getClass());
                }
            }
            registerProperty(p);
            learned.add(name.toLowerCase());
        }
        return p;
    }

    /** The entry property of that name, added as an entry when it is not there yet. */
    public EntryProp getOrCreateEntryProperty(String name) {
        DynamicProperty p = getProperty(name);
        if (p instanceof EntryProp) {
            return (EntryProp) p;
        }
        EntryType itemType = new EntryType(name);
        EntryProp entry = new EntryProp(name, itemType);
        registerProperty(entry);
        learned.add(name.toLowerCase());
        return entry;
    }

    /** Drops the properties added on first use (not the declared ones), here and in the declared entries. */
    public void forgetLearned() {
        for (String name : learned) {
            properties.remove(byName.remove(name));
        }
        learned.clear();
        for (int i = 0; i < properties.size(); i++) {
            ((DynamicProperty) properties.get(i)).setOrdinal(i);
            if (properties.get(i) instanceof EntryProp) {
                ((EntryProp) properties.get(i)).getItemType().forgetLearned();
            }
        }
    }

    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }

    public boolean isEntryProperty(String name) {
        IDataEntityProperty p = getProperty(name);
        return p instanceof EntryProp;
    }

    @Override
    public String toString() {
        return name;
    }
}
