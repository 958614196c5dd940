// Stand-in for the platform's class kd.bos.metadata.entity.EntityItem: an item of design-time entity metadata (a field or
// an entity), with its key and name.
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.LocaleString;

public class EntityItem<T> {
    private String key;
    private LocaleString name;

    public EntityItem() {
    }

    public EntityItem(String key, LocaleString name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return key;
    }
}
