// Stand-in for the platform's class kd.bos.dataentity.entity.DataEntityState: tracks whether an object came from the store.
package kd.bos.dataentity.entity;

import java.util.HashSet;
import java.util.Set;

public class DataEntityState {
    private boolean fromDatabase;
    private final Set<String> bizChanged = new HashSet<>();

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public void setBizChanged(Object property, boolean changed) {
        String name = property instanceof kd.bos.dataentity.metadata.IDataEntityProperty
                ? ((kd.bos.dataentity.metadata.IDataEntityProperty) property).getName() : String.valueOf(property);
        if (changed) {
            bizChanged.add(name);
        } else {
            bizChanged.remove(name);
        }
    }

    public boolean isBizChanged(String property) {
        return bizChanged.contains(property);
    }
}
