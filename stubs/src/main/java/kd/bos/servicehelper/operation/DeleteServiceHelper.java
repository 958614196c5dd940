// Stand-in for the platform's class kd.bos.servicehelper.operation.DeleteServiceHelper: removes objects from the store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Query;
import kd.bos.standin.Store;

public class DeleteServiceHelper {
    public static int delete(String entity, QFilter[] filters) {
        int n = 0;
        for (DynamicObject o : Query.load(entity, filters, null)) {
            if (Store.get().delete(entity, o.getPkValue())) {
                n++;
            }
        }
        return n;
    }

    public static int delete(DynamicObjectType type, Object[] pks) {
        int n = 0;
        for (Object pk : pks) {
            if (Store.get().delete(type.getName(), pk)) {
                n++;
            }
        }
        return n;
    }
}
