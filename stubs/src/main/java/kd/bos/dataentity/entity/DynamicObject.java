// Stand-in for the platform's class kd.bos.dataentity.entity.DynamicObject: a data entity holding values by property name.
// Getters convert; a declared reference set to an id loads the referenced object from the stand-in's store when read.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.standin.Store;

public class DynamicObject extends DataEntityBase {
    private DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Object parent;
    private final DataEntityState state = new DataEntityState();

    public DynamicObject() {
        this(new EntityType(""));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type != null ? type : new EntityType("");
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    @Override
    public Object getPkValue() {
        Object pk = values.get(DynamicObjectType.PK);
        return pk != null ? pk : 0L;
    }

    public void setPkValue(Object pk) {
        set(DynamicObjectType.PK, pk);
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null || values.containsKey(key(name));
    }

    /** The names that hold a value, as set. */
    public Map<String, Object> getValues() {
        return values;
    }

    public void set(String name, Object value) {
        String k = key(name);
        if (k.endsWith("_id") && !values.containsKey(k) && type.getProperty(name) == null) {
            String ref = k.substring(0, k.length() - 3);
            if (type.getProperty(ref) instanceof BasedataProp) {
                k = ref;
                name = ref;
            }
        }
        // Assigning a name the type lacks adds it as a property in this stub, whereas the
        // platform's DynamicObject throws for an undefined property.
        DynamicProperty p = type.getOrCreateProperty(name, value);
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection col = (DynamicObjectCollection) value;
            col.setParent(this);
            if (p instanceof EntryProp && col.getDynamicObjectType() == null) {
                col.setDynamicObjectType(((EntryProp) p).getItemType());
            }
        }
        values.put(k, value);
    }

    public Object get(String name) {
        String k = key(name);
        if (values.containsKey(k)) {
            Object v = values.get(k);
            DynamicProperty p = type.getProperty(name);
            if (p instanceof BasedataProp && v != null && !(v instanceof DynamicObject)) {
                DynamicObject ref = Store.get().loadReference(p instanceof ItemClassProp
                        ? ((ItemClassProp) p).getBaseEntityId(this) : ((BasedataProp) p).getBaseEntityId(), v);
                if (ref != null) {
                    values.put(k, ref);
                }
                return ref;
            }
            return v;
        }
        DynamicProperty p = type.getProperty(name);
        if (p instanceof EntryProp || p instanceof MulBasedataProp) {
            return getDynamicObjectCollection(name);
        }
        if (p != null) {
            return p.getDefaultValue();
        }
        if (k.endsWith("_id") && type.getProperty(name.substring(0, name.length() - 3)) instanceof BasedataProp) {
            // the id of a base-data reference ("parent_id"), 0 when none is held
            Object ref = values.get(k.substring(0, k.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref == null ? 0L : ref;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            String rest = name.substring(dot + 1);
            if (head instanceof DynamicObject) {
                DynamicObject o = (DynamicObject) head;
                return "id".equalsIgnoreCase(rest) ? o.getPkValue() : o.get(rest);
            }
            if (head instanceof DynamicObjectCollection && !((DynamicObjectCollection) head).isEmpty()) {
                return ((DynamicObjectCollection) head).get(0).get(rest);
            }
        }
        if ("multilanguagetext".equals(k)) {
            return languageRows();
        }
        // An undefined name gives null in this stub, whereas the platform throws.
        return null;
    }

    /** The language rows of the multi-language texts held: one row per language ("localeid" and each text's value). */
    private LocaleDynamicObjectCollection languageRows() {
        LocaleDynamicObjectCollection rows = new LocaleDynamicObjectCollection();
        Map<String, DynamicObject> byLang = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getValue() instanceof LocaleString) {
                LocaleString text = (LocaleString) e.getValue();
                for (String lang : new String[] {"zh_CN", "en_US", "zh_TW"}) {
                    if (text.get(lang) != null) {
                        DynamicObject row = byLang.computeIfAbsent(lang, l -> {
                            DynamicObject r = new DynamicObject();
                            r.set("localeid", l);
                            return r;
                        });
                        row.set(e.getKey(), text.get(lang));
                    }
                }
            }
        }
        rows.addAll(byLang.values());
        return rows;
    }

    public Object get(int ordinal) {
        return get(type.getProperties().get(ordinal).getName());
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        return v.toString();
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v instanceof LocaleString) {
            return (LocaleString) v;
        }
        return new OrmLocaleValue(v == null ? null : getString(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return toBigDecimal(get(name));
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return toBoolean(get(name));
    }

    public Date getDate(String name) {
        return toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        String k = key(name);
        Object v = values.get(k);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicProperty p = type.getProperty(name);
        DynamicObjectCollection col;
        if (p instanceof MulBasedataProp) {
            col = new MulBasedataDynamicObjectCollection(((MulBasedataProp) p).getDynamicCollectionItemPropertyType(), this);
        } else if (p instanceof EntryProp) {
            col = new DynamicObjectCollection(((EntryProp) p).getItemType(), this);
        } else if (p == null && v == null) {
            col = new DynamicObjectCollection(type.getOrCreateEntryProperty(name).getItemType(), this);
        } else {
            return null;
        }
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) {
                if (o instanceof DynamicObject) {
                    col.add((DynamicObject) o);
                }
            }
        }
        values.put(k, col);
        return col;
    }

    private static String key(String name) {
        return name.toLowerCase();
    }

    // ---- conversions shared by the stand-in ----

    public static BigDecimal toBigDecimal(Object v) {
        if (v == null) {
            return BigDecimal.ZERO;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    public static long toLong(Object v) {
        if (v == null) {
            return 0L;
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return new BigDecimal(s).longValue();
        }
    }

    public static boolean toBoolean(Object v) {
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof LocalDate) {
            return Date.from(((LocalDate) v).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        if (v instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) v).atZone(ZoneId.systemDefault()).toInstant());
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse(s);
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
