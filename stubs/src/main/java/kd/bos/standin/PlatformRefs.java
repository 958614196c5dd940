// Part of the stand-in for the platform: finds the stored objects that refer to a base data object. A place refers to it
// when a declared reference (BasedataProp, MulBasedataProp) to its entity holds its id or the object, or when any value
// holds an object of its entity with its id; headers, entry rows and sub-entry rows are searched.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;

public final class PlatformRefs {
    private PlatformRefs() {
    }

    /**
     * The places that refer to one object of a base data entity.
     *
     * @param only        when not empty, only these entities are searched
     * @param ignore      entities left out
     * @param draftsCount whether bills in draft (status A) count
     * @param otherOnly   whether objects of the base data entity itself are left out
     */
    public static List<BaseDataRefenceKey> refs(String baseEntity, Object pk, Collection<String> only,
                                                Collection<String> ignore, boolean draftsCount, boolean otherOnly) {
        Set<BaseDataRefenceKey> found = new LinkedHashSet<>();
        long id = PlatformData.id(pk);
        String target = baseEntity.toLowerCase();
        for (String entity : entityNames()) {
            if (otherOnly && entity.equalsIgnoreCase(target)) {
                continue;
            }
            if (only != null && !only.isEmpty() && !containsIgnoreCase(only, entity)) {
                continue;
            }
            if (ignore != null && containsIgnoreCase(ignore, entity)) {
                continue;
            }
            for (DynamicObject obj : Store.get().rows(entity)) {
                if (!draftsCount && isDraft(obj)) {
                    continue;
                }
                Set<String> props = new LinkedHashSet<>();
                collect(obj, "", target, id, props);
                for (String prop : props) {
                    found.add(new BaseDataRefenceKey(baseEntity, obj.getDataEntityType().getName(), prop));
                }
            }
        }
        return new ArrayList<>(found);
    }

    private static boolean containsIgnoreCase(Collection<String> names, String name) {
        for (String n : names) {
            if (n != null && n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDraft(DynamicObject obj) {
        DynamicObjectType type = obj.getDataEntityType();
        if (!(type instanceof BillEntityType)) {
            return false;
        }
        String status = PlatformData.text(obj, Operations.statusField(type));
        return "A".equals(status);
    }

    private static void collect(DynamicObject obj, String prefix, String target, long id, Set<String> props) {
        DynamicObjectType type = obj.getDataEntityType();
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            String name = e.getKey();
            Object v = e.getValue();
            DynamicProperty p = type.getProperty(name);
            String path = prefix.isEmpty() ? name : prefix + "." + name;
            if (p instanceof BasedataProp && target.equalsIgnoreCase(((BasedataProp) p).getBaseEntityId())) {
                if (v != null && PlatformData.id(v) == id && id != 0L) {
                    props.add(path);
                }
                continue;
            }
            if (p instanceof MulBasedataProp && target.equalsIgnoreCase(((MulBasedataProp) p).getBaseEntityId())
                    && v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    if (PlatformData.id(PlatformData.raw(row, "fbasedataid")) == id && id != 0L) {
                        props.add(path);
                    }
                }
                continue;
            }
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    collect(row, path, target, id, props);
                }
            } else if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                if (target.equalsIgnoreCase(ref.getDataEntityType().getName()) && PlatformData.id(ref.getPkValue()) == id) {
                    props.add(path);
                }
            }
        }
    }

    /** The entities the store holds objects of. */
    static List<String> entityNames() {
        return new ArrayList<>(Store.get().entityNames());
    }
}
