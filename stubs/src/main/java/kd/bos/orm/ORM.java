// Stand-in for the platform's class kd.bos.orm.ORM: ids and simple reads and writes on the stand-in's store.
package kd.bos.orm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Query;
import kd.bos.standin.Store;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entity) {
        return Store.get().nextId();
    }

    public long genLongId(DynamicObjectType type) {
        return Store.get().nextId();
    }

    public long[] genLongIds(String entity, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.get().nextId();
        }
        return ids;
    }

    public long[] genLongIds(DynamicObjectType type, int count) {
        return genLongIds(type.getName(), count);
    }

    public boolean exists(String entity, QFilter[] filters) {
        return !Query.load(entity, filters, null).isEmpty();
    }

    public DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return Query.query(entity, selectFields, filters, null, -1);
    }

    public DynamicObjectCollection getByFilter(String entity, QFilter[] filters) {
        List<DynamicObject> all = Query.load(entity, filters, null);
        return new DynamicObjectCollection(all.isEmpty() ? null : all.get(0).getDynamicObjectType(), null, all);
    }

    public void insert(List<DynamicObject> objs) {
        objs.forEach(Store.get()::save);
    }

    public void update(DynamicObjectCollection objs) {
        objs.forEach(Store.get()::save);
    }
}
