// Part of the stand-in for the platform: small readers over stored objects, shared by the platform services (raw field
// values without loading references, ids, texts, flags).
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.function.FunctionType;
import kd.bos.entity.function.FunctionTypes;

public final class PlatformData {
    private PlatformData() {
    }

    /** The value held under a name, as stored (a reference may be an object or an id). */
    public static Object raw(DynamicObject obj, String name) {
        return obj == null || name == null ? null : obj.getValues().get(name.toLowerCase());
    }

    /** A value as an id: an object gives its key, a text of digits its number, empty gives 0. */
    public static long id(Object value) {
        if (value instanceof ILocaleString) {
            value = ((ILocaleString) value).getLocaleValue();
        }
        try {
            return DynamicObject.toLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static long id(DynamicObject obj, String name) {
        return id(raw(obj, name));
    }

    /** A value as text: an object gives its key, a multi-language text its current value, null gives "". */
    public static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof ILocaleString) {
            String s = ((ILocaleString) value).getLocaleValue();
            return s == null ? "" : s;
        }
        return value.toString();
    }

    public static String text(DynamicObject obj, String name) {
        return text(raw(obj, name));
    }

    public static boolean flag(DynamicObject obj, String name) {
        return DynamicObject.toBoolean(raw(obj, name));
    }

    /** Whether a stored text equals the given one, ignoring case; an empty stored text matches everything when wild. */
    public static boolean matches(DynamicObject obj, String name, String wanted, boolean emptyIsWild) {
        String v = text(obj, name).trim();
        if (v.isEmpty()) {
            return emptyIsWild || wanted == null || wanted.isEmpty();
        }
        return wanted != null && v.equalsIgnoreCase(wanted.trim());
    }

    /** The stored objects of an entity (not copies: read only). */
    public static List<DynamicObject> rows(String entity) {
        return new ArrayList<>(Store.get().rows(entity));
    }

    /** The stored object of an entity with that id, not copied, or null. */
    public static DynamicObject row(String entity, long id) {
        for (DynamicObject o : Store.get().rows(entity)) {
            if (id(o.getPkValue()) == id) {
                return o;
            }
        }
        return null;
    }

    /** The formula functions stored as bos_functiontype objects (number, name, group) with that scope. */
    public static FunctionTypes functions(String scope) {
        FunctionTypes types = new FunctionTypes();
        for (DynamicObject f : rows("bos_functiontype")) {
            if (!text(f, "scope").equalsIgnoreCase(scope)) {
                continue;
            }
            String group = text(f, "group");
            if (!group.isEmpty() && !types.getFunctionGroups().contains(group)) {
                types.getFunctionGroups().add(group);
            }
            types.getFunctionTypes().add(new FunctionType(text(f, "number"), text(f, "name"), group));
        }
        return types;
    }

    /** The first stored object of an entity whose field holds that text, or null. */
    public static DynamicObject rowBy(String entity, String field, String value) {
        for (DynamicObject o : Store.get().rows(entity)) {
            if (value != null && value.equals(text(o, field))) {
                return o;
            }
        }
        return null;
    }
}
