// Part of the stand-in for the platform: the in-memory store behind the data services (one table per entity, ids from one
// counter). Objects go in and come out as copies, so a caller's object changes the store only when it is saved.
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.tx.TX;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public final class Store {
    private static final Store INSTANCE = new Store();
    private static final long FIRST_ID = 1_000_000_000L;
    private final Map<String, Map<Object, DynamicObject>> tables = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(FIRST_ID);

    private Store() {
    }

    public static Store get() {
        return INSTANCE;
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    /** Empties every table (the ids go on counting) and lets the entity types forget the properties they learned. */
    public void clear() {
        tables.clear();
        EntityMetadataCache.forgetLearned();
    }

    public static Object key(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof CharSequence) {
            String s = pk.toString().trim();
            if (!s.isEmpty() && s.chars().allMatch(Character::isDigit) && s.length() < 19) {
                return Long.parseLong(s);
            }
            return s;
        }
        return pk;
    }

    private static boolean isEmptyPk(Object pk) {
        return pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L)
                || (pk instanceof String && (((String) pk).isEmpty() || "0".equals(pk)));
    }

    private Map<Object, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity.toLowerCase(), k -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** The entities that have a table. */
    public java.util.Set<String> entityNames() {
        return new java.util.TreeSet<>(tables.keySet());
    }

    /** The stored objects of an entity, in insertion order (not copies: callers only read them). */
    public List<DynamicObject> rows(String entity) {
        Map<Object, DynamicObject> t = table(entity);
        synchronized (t) {
            return new ArrayList<>(t.values());
        }
    }

    public boolean contains(String entity, Object pk) {
        return pk != null && table(entity).containsKey(key(pk));
    }

    /** A copy of a stored object, or null. */
    public DynamicObject find(String entity, Object pk) {
        if (entity == null || pk == null) {
            return null;
        }
        DynamicObject stored = table(entity).get(key(pk));
        return stored == null ? null : copyOut(stored);
    }

    /** The object a reference to that entity and id stands for, or null when there is none. */
    public DynamicObject loadReference(String entity, Object pk) {
        return find(entity, pk);
    }

    /** Saves a copy of the object under its entity; gives the object and its entry rows new ids where they have none. */
    public DynamicObject save(DynamicObject obj) {
        String entity = obj.getDataEntityType().getName();
        assignIds(obj);
        Object pk = key(obj.getPkValue());
        Map<Object, DynamicObject> t = table(entity);
        DynamicObject before = t.get(pk);
        t.put(pk, copy(obj));
        obj.getDataEntityState().setFromDatabase(true);
        TX.recordUndo(() -> {
            if (before == null) {
                t.remove(pk);
            } else {
                t.put(pk, before);
            }
        });
        return obj;
    }

    public boolean delete(String entity, Object pk) {
        Map<Object, DynamicObject> t = table(entity);
        Object k = key(pk);
        DynamicObject before = t.remove(k);
        if (before != null) {
            TX.recordUndo(() -> t.put(k, before));
        }
        return before != null;
    }

    private void assignIds(DynamicObject obj) {
        if (isEmptyPk(obj.getValues().get("id"))) {
            obj.set("id", nextId());
        }
        for (Object v : obj.getValues().values()) {
            if (v instanceof DynamicObjectCollection && !(v instanceof MulBasedataDynamicObjectCollection)) {
                int seq = 1;
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    assignIds(row);
                    if (row.getDynamicObjectType().getProperty("seq") != null || row.getValues().containsKey("seq")) {
                        if (row.getInt("seq") == 0) {
                            row.set("seq", seq);
                        }
                    }
                    seq++;
                }
            }
        }
    }

    /** Deep copy of an object, its entries and its references. */
    public static DynamicObject copy(DynamicObject src) {
        return copy(src, 0, false);
    }

    private DynamicObject copyOut(DynamicObject stored) {
        DynamicObject c = copy(stored, 0, true);
        c.getDataEntityState().setFromDatabase(true);
        return c;
    }

    private static DynamicObject copy(DynamicObject src, int depth, boolean refresh) {
        DynamicObject c = new DynamicObject(src.getDynamicObjectType());
        for (Map.Entry<String, Object> e : src.getValues().entrySet()) {
            c.getValues().put(e.getKey(), copyValue(e.getValue(), c, depth, refresh));
        }
        c.getDataEntityState().setFromDatabase(src.getDataEntityState().getFromDatabase());
        return c;
    }

    private static Object copyValue(Object v, DynamicObject owner, int depth, boolean refresh) {
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            DynamicObjectCollection col = src instanceof MulBasedataDynamicObjectCollection
                    ? new MulBasedataDynamicObjectCollection(src.getDynamicObjectType(), owner)
                    : new DynamicObjectCollection(src.getDynamicObjectType(), owner);
            for (DynamicObject row : src) {
                col.add(copy(row, depth, refresh));
            }
            return col;
        }
        if (v instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) v;
            DynamicObjectType t = ref.getDynamicObjectType();
            if (refresh && depth < 3 && t instanceof MainEntityType) {
                DynamicObject stored = INSTANCE.table(t.getName()).get(key(ref.getPkValue()));
                if (stored != null && stored != ref) {
                    return copy(stored, depth + 1, true);
                }
            }
            return depth < 6 ? copy(ref, depth + 1, refresh) : ref;
        }
        if (v instanceof Collection || v instanceof Map || v instanceof BigDecimal) {
            return v;
        }
        return v;
    }

    /** Creates a new object of an entity, sets the given fields (field, value, field, value, ...) and saves it. */
    public static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject o = newObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            o.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return INSTANCE.save(o);
    }

    /** Creates a new object of an entity with its declared defaults. */
    public static DynamicObject newObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }
}
