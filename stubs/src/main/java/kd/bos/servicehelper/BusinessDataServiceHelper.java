// Stand-in for the platform's class kd.bos.servicehelper.BusinessDataServiceHelper: whole objects from the stand-in's store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Query;
import kd.bos.standin.Store;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return load(entity, selectProperties, filters, null);
    }

    /**
     * In this and the other overloads, selectProperties is ignored and every object comes back
     * with all its properties, unlike the platform, which loads only the listed properties.
     */
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters, String orderBy) {
        return Query.load(entity, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> all = Query.load(entity, filters, orderBy);
        return all.subList(0, Math.min(top, all.size())).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> result = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject o = Store.get().find(type.getName(), pk);
            if (o != null) {
                result.add(o);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    /**
     * Each call reads the store directly with no cache behind it, unlike the platform's
     * loadFromCache.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject o : load(entity, selectProperties, filters)) {
            map.put(o.getPkValue(), o);
        }
        return map;
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entity) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (Object pk : pks) {
            DynamicObject o = Store.get().find(entity, pk);
            if (o != null) {
                map.put(o.getPkValue(), o);
            }
        }
        return map;
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.get().find(entity, pk);
    }

    public static DynamicObject loadSingle(Object pk, String entity, String selectProperties) {
        return Store.get().find(entity, pk);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return Store.get().find(type.getName(), pk);
    }

    public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) {
        List<DynamicObject> all = Query.load(entity, filters, null);
        return all.isEmpty() ? null : all.get(0);
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        return loadSingle(entity, "", filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return Store.get().find(entity, pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
        return Store.get().find(type.getName(), pk);
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        return loadSingle(entity, filters);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return Store.newObject(entity);
    }
}
