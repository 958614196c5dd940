// Part of the stand-in for the platform: evaluates QFilters on stored objects (dotted paths through references and entry
// rows, "id" being the primary key, YEAR(field) the year of a date) and turns objects into flat query rows named as
// selected.
package kd.bos.standin;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public final class Query {
    private Query() {
    }

    // ---------------------------------------------------------------- loading whole objects

    /** Copies of the stored objects of an entity that match all filters, ordered. */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        // The filters are read on a copy: reading a stored object may fill it in (a reference loaded, an entry made),
        // and the plug-ins load from several threads at once.
        for (DynamicObject row : Store.get().rows(entity)) {
            DynamicObject copy = Store.get().find(entity, row.getPkValue());
            if (matches(copy, filters, Collections.emptyMap())) {
                result.add(copy);
            }
        }
        sort(result, orderBy, o -> o);
        return result;
    }

    // ---------------------------------------------------------------- flat rows

    /** Flat rows of the selected fields, one a row per entry row when an entry field is selected. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectType headType = EntityMetadataCache.getDataEntityType(entity);
        List<String> fields = selectFields == null || selectFields.trim().isEmpty() || "*".equals(selectFields.trim())
                ? allFields(headType) : splitFields(selectFields);
        List<String> chain = entryChain(headType, fields, filters);
        EntityType rowType = new EntityType(entity);
        List<Object[]> produced = new ArrayList<>();
        for (DynamicObject stored : Store.get().rows(entity)) {
            DynamicObject root = Store.get().find(entity, stored.getPkValue());
            for (Map<String, DynamicObject> ctx : contexts(root, chain)) {
                if (matches(root, filters, ctx)) {
                    produced.add(new Object[] {root, ctx});
                }
            }
        }
        sort(produced, orderBy, p -> (DynamicObject) p[0]);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        for (Object[] p : produced) {
            if (top > 0 && rows.size() >= top) {
                break;
            }
            @SuppressWarnings("unchecked")
            Map<String, DynamicObject> ctx = (Map<String, DynamicObject>) p[1];
            DynamicObject row = new DynamicObject(rowType);
            for (String f : fields) {
                String[] nameAndAlias = alias(f);
                row.set(nameAndAlias[1], plain(first(resolve((DynamicObject) p[0], nameAndAlias[0], ctx))));
            }
            rows.add(row);
        }
        return rows;
    }

    private static List<String> allFields(DynamicObjectType type) {
        List<String> fields = new ArrayList<>();
        fields.add("id");
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : type.getProperties()) {
            if (!(p instanceof EntryProp) && !"id".equalsIgnoreCase(p.getName())) {
                fields.add(p.getName());
            }
        }
        return fields;
    }

    public static List<String> splitFields(String selectFields) {
        List<String> fields = new ArrayList<>();
        for (String f : selectFields.split(",")) {
            String t = f.trim();
            if (!t.isEmpty()) {
                fields.add(t);
            }
        }
        return fields;
    }

    private static String[] alias(String field) {
        String[] parts = field.trim().split("\\s+(?i)as\\s+");
        return parts.length == 2 ? new String[] {parts[0].trim(), parts[1].trim()} : new String[] {field.trim(), field.trim()};
    }

    /** The deepest chain of entry names that a selected field or a filter goes through, e.g. [entryentity, subentry]. */
    private static List<String> entryChain(DynamicObjectType headType, List<String> fields, QFilter[] filters) {
        List<String> best = new ArrayList<>();
        for (String f : fields) {
            List<String> c = chainOf(headType, alias(f)[0]);
            if (c.size() > best.size()) {
                best = c;
            }
        }
        return best;
    }

    private static List<String> chainOf(DynamicObjectType type, String path) {
        List<String> chain = new ArrayList<>();
        String[] segs = path.split("\\.");
        DynamicObjectType t = type;
        for (int i = 0; i < segs.length - 1; i++) {
            DynamicProperty p = t.getProperty(segs[i]);
            if (p instanceof EntryProp) {
                chain.add(segs[i]);
                t = ((EntryProp) p).getItemType();
            } else {
                break;
            }
        }
        return chain;
    }

    private static List<Map<String, DynamicObject>> contexts(DynamicObject root, List<String> chain) {
        List<Map<String, DynamicObject>> result = new ArrayList<>();
        expand(root, chain, 0, "", new HashMap<>(), result);
        return result;
    }

    private static void expand(DynamicObject cur, List<String> chain, int level, String prefix,
                               Map<String, DynamicObject> ctx, List<Map<String, DynamicObject>> out) {
        if (level == chain.size()) {
            out.add(new HashMap<>(ctx));
            return;
        }
        String path = prefix.isEmpty() ? chain.get(level) : prefix + "." + chain.get(level);
        DynamicObjectCollection rows = cur.getDynamicObjectCollection(chain.get(level));
        if (rows == null || rows.isEmpty()) {
            out.add(new HashMap<>(ctx));
            return;
        }
        for (DynamicObject row : rows) {
            ctx.put(path, row);
            expand(row, chain, level + 1, path, ctx, out);
            ctx.remove(path);
        }
    }

    // ---------------------------------------------------------------- filters

    public static boolean matches(DynamicObject root, QFilter[] filters, Map<String, DynamicObject> ctx) {
        if (filters == null) {
            return true;
        }
        for (QFilter f : filters) {
            if (f != null && !matches(root, f, ctx)) {
                return false;
            }
        }
        return true;
    }

    public static boolean matches(DynamicObject root, QFilter f, Map<String, DynamicObject> ctx) {
        boolean r = single(root, f, ctx);
        for (QFilter.QFilterNest n : f.getNests()) {
            r = "OR".equalsIgnoreCase(n.getOp()) ? r || matches(root, n.getFilter(), ctx) : r && matches(root, n.getFilter(), ctx);
        }
        for (QFilter.QFilterNest n : f.getFirstNests()) {
            r = "OR".equalsIgnoreCase(n.getOp()) ? matches(root, n.getFilter(), ctx) || r : matches(root, n.getFilter(), ctx) && r;
        }
        return r;
    }

    private static boolean single(DynamicObject root, QFilter f, Map<String, DynamicObject> ctx) {
        String prop = f.getProperty();
        String cp = f.getCP() == null ? "=" : f.getCP();
        if (prop == null) {
            return true;
        }
        if (prop.matches("\\d+") && f.getValue() != null) {
            return compareTo(prop, f.getValue(), cp);
        }
        List<Object> values = yearOf(prop) != null ? years(resolve(root, yearOf(prop), ctx)) : resolve(root, prop, ctx);
        if (values.isEmpty()) {
            values = Collections.singletonList(null);
        }
        boolean negative = "!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp) || "not like".equals(cp)
                || "is not null".equals(cp);
        for (Object v : values) {
            boolean ok = compareTo(v, f.getValue(), cp);
            if (negative && !ok) {
                return false;
            }
            if (!negative && ok) {
                return true;
            }
        }
        return negative;
    }

    /** The field of a property written as YEAR(field), or null. */
    private static String yearOf(String prop) {
        java.util.regex.Matcher m = Pattern.compile("(?i)year\\((.+)\\)").matcher(prop.trim());
        return m.matches() ? m.group(1).trim() : null;
    }

    /** The years of date values (other values as they are). */
    private static List<Object> years(List<Object> values) {
        List<Object> years = new ArrayList<>();
        for (Object v : values) {
            Date d = plain(v) instanceof Date ? (Date) plain(v) : null;
            if (d == null) {
                years.add(v);
            } else {
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.setTime(d);
                years.add(c.get(java.util.Calendar.YEAR));
            }
        }
        return years;
    }

    public static boolean compareTo(Object v, Object target, String cp) {
        switch (cp) {
            case "=":
                return same(v, target);
            case "!=":
            case "<>":
                return !same(v, target);
            case "in":
                return in(v, target);
            case "not in":
                return !in(v, target);
            case ">":
                return v != null && compare(v, target) > 0;
            case ">=":
                return v != null && compare(v, target) >= 0;
            case "<":
                return v != null && compare(v, target) < 0;
            case "<=":
                return v != null && compare(v, target) <= 0;
            case "is null":
                return isNull(v);
            case "is not null":
                return !isNull(v);
            case "like":
                return like(v, target);
            case "not like":
                return !like(v, target);
            default:
                throw new IllegalArgumentException("operator not known to the stand-in: " + cp);
        }
    }

    private static boolean isNull(Object v) {
        v = plain(v);
        return v == null || (v instanceof String && ((String) v).trim().isEmpty());
    }

    private static boolean like(Object v, Object target) {
        if (v == null || target == null) {
            return false;
        }
        String regex = Pattern.quote(target.toString()).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        return Pattern.compile(regex, Pattern.DOTALL).matcher(plain(v).toString()).matches();
    }

    private static boolean in(Object v, Object target) {
        for (Object t : asList(target)) {
            if (same(v, t)) {
                return true;
            }
        }
        return false;
    }

    public static List<Object> asList(Object target) {
        if (target == null) {
            return Collections.emptyList();
        }
        if (target instanceof Collection) {
            return new ArrayList<>((Collection<?>) target);
        }
        if (target.getClass().isArray()) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < Array.getLength(target); i++) {
                l.add(Array.get(target, i));
            }
            return l;
        }
        return Collections.singletonList(target);
    }

    /** Plain comparable value: an object becomes its key, a text its current language value, a char a string. */
    public static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof Character) {
            return v.toString();
        }
        if (v instanceof Enum) {
            return v.toString();
        }
        return v;
    }

    public static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            Object other = a == null ? b : a;
            if (other == null) {
                return true;
            }
            BigDecimal n = number(other);
            return (n != null && n.signum() == 0) || (other instanceof String && ((String) other).trim().isEmpty())
                    || Boolean.FALSE.equals(other);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return DynamicObject.toBoolean(a) == DynamicObject.toBoolean(b);
        }
        if (a instanceof Date || b instanceof Date) {
            Date da = DynamicObject.toDate(a);
            Date db = DynamicObject.toDate(b);
            return da != null && db != null && da.getTime() == db.getTime();
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb) == 0;
        }
        return a.toString().equals(b.toString());
    }

    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            Date da = DynamicObject.toDate(a);
            Date db = DynamicObject.toDate(b);
            if (da != null && db != null) {
                return da.compareTo(db);
            }
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(DynamicObject.toBoolean(a), DynamicObject.toBoolean(b));
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (s.matches("-?\\d+(\\.\\d+)?")) {
                return new BigDecimal(s);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- paths

    /** The values a dotted path reaches from an object; entry rows bound in ctx stand for their entry. */
    public static List<Object> resolve(DynamicObject root, String path, Map<String, DynamicObject> ctx) {
        String[] segs = path.trim().split("\\.");
        List<Object> cur = new ArrayList<>();
        cur.add(root);
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < segs.length; i++) {
            String seg = segs[i];
            if (prefix.length() > 0) {
                prefix.append('.');
            }
            prefix.append(seg);
            DynamicObject bound = ctx.get(prefix.toString());
            if (bound != null && i < segs.length - 1) {
                cur = new ArrayList<>();
                cur.add(bound);
                continue;
            }
            List<Object> next = new ArrayList<>();
            for (Object o : cur) {
                if (!(o instanceof DynamicObject)) {
                    continue;
                }
                DynamicObject d = (DynamicObject) o;
                Object v = step(d, seg);
                if (v instanceof MulBasedataDynamicObjectCollection && i < segs.length - 1
                        && !"fbasedataid".equalsIgnoreCase(segs[i + 1]) && !"pkid".equalsIgnoreCase(segs[i + 1])) {
                    for (DynamicObject row : (DynamicObjectCollection) v) {
                        next.add(row.get("fbasedataid"));
                    }
                } else if (v instanceof MulBasedataDynamicObjectCollection) {
                    if (i == segs.length - 1) {
                        for (DynamicObject row : (DynamicObjectCollection) v) {
                            next.add(row.get("fbasedataid"));
                        }
                    } else {
                        next.addAll((DynamicObjectCollection) v);
                    }
                } else if (v instanceof DynamicObjectCollection && i < segs.length - 1) {
                    next.addAll((DynamicObjectCollection) v);
                } else {
                    next.add(v);
                }
            }
            cur = next;
        }
        return cur;
    }

    private static Object step(DynamicObject d, String seg) {
        if ("id".equalsIgnoreCase(seg)) {
            return d.getPkValue();
        }
        if (seg.toLowerCase().endsWith("_id") && d.getDynamicObjectType().getProperty(seg) == null) {
            Object ref = d.get(seg.substring(0, seg.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        if (d.getValues().containsKey(seg.toLowerCase()) || d.getDynamicObjectType().getProperty(seg) != null) {
            return d.get(seg);
        }
        return d.getValues().get(seg.toLowerCase());
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    // ---------------------------------------------------------------- order by

    private interface RootOf<T> {
        DynamicObject root(T item);
    }

    @SuppressWarnings("unchecked")
    private static <T> void sort(List<T> items, String orderBy, RootOf<T> rootOf) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<T> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] w = part.trim().split("\\s+");
            if (w[0].isEmpty()) {
                continue;
            }
            String path = w[0];
            boolean desc = w.length > 1 && "desc".equalsIgnoreCase(w[1]);
            Comparator<T> c = (x, y) -> {
                Map<String, DynamicObject> cx = x instanceof Object[] ? (Map<String, DynamicObject>) ((Object[]) x)[1] : Collections.emptyMap();
                Map<String, DynamicObject> cy = y instanceof Object[] ? (Map<String, DynamicObject>) ((Object[]) y)[1] : Collections.emptyMap();
                return compare(first(resolve(rootOf.root(x), path, cx)), first(resolve(rootOf.root(y), path, cy)));
            };
            if (desc) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        if (cmp != null) {
            items.sort(cmp);
        }
    }
}
