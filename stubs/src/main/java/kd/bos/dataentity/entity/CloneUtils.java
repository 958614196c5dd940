// Stand-in for the platform's class kd.bos.dataentity.entity.CloneUtils: deep copy of a data entity.
package kd.bos.dataentity.entity;

import kd.bos.standin.Store;

public class CloneUtils {
    private final boolean onlyDbProperty;
    private final boolean clearPrimaryKeyValue;

    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        this.onlyDbProperty = onlyDbProperty;
        this.clearPrimaryKeyValue = clearPrimaryKeyValue;
    }

    /**
     * This clone never reads onlyDbProperty; it is only stored. In the platform, true limits the
     * copy to the properties kept in the database.
     */
    public Object clone(Object data) {
        if (!(data instanceof DynamicObject)) {
            return data;
        }
        DynamicObject copy = Store.copy((DynamicObject) data);
        if (clearPrimaryKeyValue) {
            clearIds(copy);
        }
        return copy;
    }

    public boolean isOnlyDbProperty() {
        return onlyDbProperty;
    }

    private static void clearIds(DynamicObject obj) {
        obj.getValues().remove("id");
        for (Object v : obj.getValues().values()) {
            if (v instanceof DynamicObjectCollection && !(v instanceof MulBasedataDynamicObjectCollection)) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    clearIds(row);
                }
            }
        }
    }
}
