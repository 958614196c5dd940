// Stand-in for the platform's class kd.bos.entity.MainEntityType: the type of a stored entity (bill or base data).
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {
    private String alias;
    private String appId;
    private String bizAppNumber;
    private String mainOrg;
    private String inheritPath;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    public String getAlias() {
        return alias != null ? alias : "t_" + getName();
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getBizAppNumber() {
        return bizAppNumber;
    }

    public void setBizAppNumber(String bizAppNumber) {
        this.bizAppNumber = bizAppNumber;
    }

    public String getMainOrg() {
        return mainOrg;
    }

    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg;
    }

    /** The ids of the forms this one extends, comma-separated (a declaration's "inheritPath"); "" when none. */
    public String getInheritPath() {
        return inheritPath != null ? inheritPath : "";
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    /** This type and every entry below it, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        collect(this, all);
        return all;
    }

    /** The fields of every level, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        for (EntityType t : getAllEntities().values()) {
            all.putAll(t.getFields());
        }
        return all;
    }

    private static void collect(EntityType type, Map<String, EntityType> all) {
        all.put(type.getName(), type);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                collect((EntityType) ((EntryProp) p).getItemType(), all);
            }
        }
    }
}
