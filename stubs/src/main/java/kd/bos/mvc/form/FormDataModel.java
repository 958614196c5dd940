// Stand-in for the platform's class kd.bos.mvc.form.FormDataModel: the model of a form: header values and entry rows
// over one data entity of the form's entity. A field belongs to the entry whose row type has it (declared, or added by
// a value set on a row), else to the header; a field of an entry read or set without a row uses the entry's current
// row. setValue tells the view (propertyChanged on its plug-ins) when the value changes, except between beginInit and
// endInit.
package kd.bos.mvc.form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.standin.Operations;
import kd.bos.standin.Query;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

public class FormDataModel implements IDataModel, IEntryOperate {
    private final MainEntityType type;
    private DynamicObject data;
    private int initDepth;
    private boolean dataChanged;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Set<String> treeEntries = new HashSet<>();
    private Consumer<PropertyChangedArgs> changeListener;

    public FormDataModel(String entityId) {
        this.type = EntityMetadataCache.getDataEntityType(entityId);
        this.data = newDataEntity();
    }

    /** A new data entity of the form's entity, with the defaults the platform gives a new bill or base data. */
    public DynamicObject newDataEntity() {
        DynamicObject d = new DynamicObject(type);
        String status = Operations.statusField(type);
        if (type.getProperty(status) != null) {
            d.set(status, "A");
        }
        if (type.getProperty("creator") != null && Session.userId() != 0L) {
            d.set("creator", Session.userId());
        }
        if (type.getProperty("createtime") != null) {
            d.set("createtime", new Date());
        }
        for (String org : new String[] {"createorg", "useorg"}) {
            if (type instanceof BasedataEntityType && type.getProperty(org) != null && Session.orgId() != 0L) {
                d.set(org, Session.orgId());
            }
        }
        return d;
    }

    public void setDataEntity(DynamicObject data) {
        this.data = data;
        currentRows.clear();
        dataChanged = false;
    }

    /** Where value changes go (the view). */
    public void setChangeListener(Consumer<PropertyChangedArgs> changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * The includeEntry argument is ignored in this stub, which always returns the same data entity
     * with every entry row it holds; the platform's model can hand back entry rows only when
     * includeEntry is true.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return data.getDynamicObjectType() instanceof MainEntityType ? (MainEntityType) data.getDynamicObjectType() : type;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        IDataEntityProperty p = getDataEntityType().findProperty(key);
        if (p == null) {
            String entry = entryOf(key, -1);
            p = entry == null ? data.getDynamicObjectType().getProperty(key) : itemType(entry).getProperty(key);
        }
        return p;
    }

    // ---------------------------------------------------------------- values

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key, -1);
        if (entry == null) {
            return data.get(key);
        }
        return getValue(key, getEntryCurrentRowIndex(entry));
    }

    @Override
    public Object getValue(String key, int row) {
        String entry = entryOf(key, row);
        if (entry == null) {
            return data.get(key);
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        return row >= 0 && row < rows.size() ? rows.get(row).get(key) : null;
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOf(key, -1);
        if (entry == null) {
            set(data, key, value, -1);
        } else {
            setValue(key, value, getEntryCurrentRowIndex(entry));
        }
    }

    @Override
    public void setValue(String key, Object value, int row) {
        int dot = key == null ? -1 : key.indexOf('.');
        if (dot > 0 && findEntryProp(data.getDynamicObjectType(), key.substring(0, dot)) != null) {
            // "entry.field", e.g. "treeentryentity.id": that field of the entry's row
            set(getEntryEntity(key.substring(0, dot)).get(row), key.substring(dot + 1), value, row);
            return;
        }
        String entry = entryOf(key, row);
        if (entry == null) {
            set(data, key, value, -1);
            return;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        if (row < 0 || row >= rows.size()) {
            throw new IndexOutOfBoundsException("entry " + entry + " has no row " + row);
        }
        set(rows.get(row), key, value, row);
    }

    private void set(DynamicObject target, String key, Object value, int row) {
        Object old = target.get(key);
        DynamicProperty p = target.getDynamicObjectType().getProperty(key);
        Object v = convert(target, p, value);
        target.set(key, v);
        Object now = target.get(key);
        if (sameValue(old, now)) {
            return;
        }
        dataChanged = true;
        if (initDepth > 0 || changeListener == null) {
            return;
        }
        IDataEntityProperty prop = target.getDynamicObjectType().getProperty(key);
        changeListener.accept(new PropertyChangedArgs(prop,
                new ChangeData[] {new ChangeData(row < 0 ? 0 : row, target, old, now)}));
    }

    private static Object convert(DynamicObject target, DynamicProperty p, Object value) {
        if (p instanceof MulBasedataProp && !(value instanceof DynamicObjectCollection)) {
            MulBasedataProp mp = (MulBasedataProp) p;
            MulBasedataDynamicObjectCollection col = new MulBasedataDynamicObjectCollection(
                    mp.getDynamicCollectionItemPropertyType(), target);
            List<Object> items = new ArrayList<>();
            if (value instanceof Object[]) {
                items.addAll(Arrays.asList((Object[]) value));
            } else if (value instanceof Collection) {
                items.addAll((Collection<?>) value);
            } else if (value != null) {
                items.add(value);
            }
            for (Object item : items) {
                DynamicObject ref = item instanceof DynamicObject ? (DynamicObject) item
                        : Store.get().loadReference(mp.getBaseEntityId(), item);
                if (ref != null) {
                    DynamicObject row = col.addNew();
                    row.set("fbasedataid", ref);
                }
            }
            return col;
        }
        if (p instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            Object pk = Store.key(value);
            if (pk instanceof Long && (Long) pk == 0L) {
                return null;
            }
            return pk;
        }
        if (p != null && p.getPropertyType() == OrmLocaleValue.class && value instanceof String) {
            return new OrmLocaleValue((String) value);
        }
        if (value == null || value instanceof String && ((String) value).trim().isEmpty()) {
            return p instanceof AmountProp ? BigDecimal.ZERO : value;
        }
        if (p instanceof AmountProp) {
            return DynamicObject.toBigDecimal(value);
        }
        if (p instanceof DateProp || p instanceof DateTimeProp) {
            return DynamicObject.toDate(value);
        }
        if (p != null && Boolean.FALSE.equals(p.getDefaultValue())) {
            return DynamicObject.toBoolean(value);
        }
        return value;
    }

    private static boolean sameValue(Object a, Object b) {
        if (a instanceof DynamicObject || b instanceof DynamicObject) {
            Object pa = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
            Object pb = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
            return pa == null ? pb == null : pb != null && Query.same(pa, pb);
        }
        if (a instanceof DynamicObjectCollection || b instanceof DynamicObjectCollection) {
            return a == b;
        }
        if (a == null || b == null) {
            return a == b;
        }
        return Query.same(a, b) && a.getClass() == b.getClass() || a.equals(b);
    }

    // ---------------------------------------------------------------- where a field lives

    /** The entry whose rows hold that field, or null for the header. */
    private String entryOf(String key, int row) {
        if (key == null) {
            return null;
        }
        DynamicObjectType head = data.getDynamicObjectType();
        DynamicProperty hp = head.getProperty(key);
        if (hp != null && !(hp instanceof EntryProp)) {
            return null;
        }
        String found = findEntry(head, key);
        if (found != null || data.getValues().containsKey(key.toLowerCase())) {
            return found;
        }
        if (row >= 0) {
            List<String> candidates = new ArrayList<>();
            for (String e : entryNames(head)) {
                if (getEntryEntity(e).size() > row) {
                    candidates.add(e);
                }
            }
            if (candidates.size() == 1) {
                return candidates.get(0);
            }
            for (String e : candidates) {
                if (getEntryCurrentRowIndex(e) == row) {
                    return e;
                }
            }
        }
        return null;
    }

    private static String findEntry(DynamicObjectType type, String key) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                DynamicObjectType item = ((EntryProp) p).getItemType();
                DynamicProperty ip = item.getProperty(key);
                if (ip != null && !(ip instanceof EntryProp)) {
                    return p.getName();
                }
                String deeper = findEntry(item, key);
                if (deeper != null) {
                    return deeper;
                }
            }
        }
        return null;
    }

    private static List<String> entryNames(DynamicObjectType type) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                names.add(p.getName());
                names.addAll(entryNames(((EntryProp) p).getItemType()));
            }
        }
        return names;
    }

    /** The entry that holds the entry of that name, or null when it hangs on the header. */
    private String parentEntry(String entry) {
        return parentEntry(data.getDynamicObjectType(), entry, null);
    }

    private static String parentEntry(DynamicObjectType type, String entry, String parent) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                if (p.getName().equalsIgnoreCase(entry)) {
                    return parent;
                }
                String found = parentEntry(((EntryProp) p).getItemType(), entry, p.getName());
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private DynamicObjectType itemType(String entry) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        return rows.getDynamicObjectType() != null ? rows.getDynamicObjectType() : new EntityType(entry);
    }

    // ---------------------------------------------------------------- entries

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        String parent = parentEntry(entryKey);
        if (parent == null) {
            return data.getDynamicObjectCollection(entryKey);
        }
        DynamicObjectCollection parentRows = getEntryEntity(parent);
        int r = getEntryCurrentRowIndex(parent);
        if (r < 0 || r >= parentRows.size()) {
            DynamicProperty p = findEntryProp(data.getDynamicObjectType(), entryKey);
            return new DynamicObjectCollection(p instanceof EntryProp ? ((EntryProp) p).getItemType() : null, null);
        }
        return parentRows.get(r).getDynamicObjectCollection(entryKey);
    }

    private static DynamicProperty findEntryProp(DynamicObjectType type, String entry) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                if (p.getName().equalsIgnoreCase(entry)) {
                    return (DynamicProperty) p;
                }
                DynamicProperty found = findEntryProp(((EntryProp) p).getItemType(), entry);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer r = currentRows.get(entryKey.toLowerCase());
        int size = getEntryEntity(entryKey).size();
        if (r == null || r >= size) {
            return size > 0 ? 0 : -1;
        }
        return r;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey.toLowerCase(), row);
    }

    /** Marks an entry as a tree entry (its rows link to their parent row by "pid"). */
    public void markTreeEntry(String entryKey) {
        treeEntries.add(entryKey.toLowerCase());
    }

    private boolean isTreeEntry(String entryKey, DynamicObjectCollection rows) {
        return treeEntries.contains(entryKey.toLowerCase())
                || rows.getDynamicObjectType() != null && rows.getDynamicObjectType().getProperty("pid") != null;
    }

    private static DynamicObject newRow(DynamicObjectCollection rows) {
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        row.set("id", Store.get().nextId());
        return row;
    }

    /** A new row at the end (a new row gets its id at once, as tree entries link rows by id). */
    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.add(newRow(rows));
        dataChanged = true;
        int row = rows.size() - 1;
        setEntryCurrentRowIndex(entryKey, row);
        return row;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    /**
     * A new row at that index; in a tree entry a new child of that row instead: placed after the row's last descendant,
     * its "pid" set to the row's id.
     */
    @Override
    public int insertEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject added = newRow(rows);
        int at;
        if (isTreeEntry(entryKey, rows) && row >= 0 && row < rows.size()) {
            Object parentId = rows.get(row).getPkValue();
            Set<Object> family = new HashSet<>();
            family.add(Store.key(parentId));
            at = row + 1;
            while (at < rows.size() && family.contains(Store.key(rows.get(at).get("pid")))) {
                family.add(Store.key(rows.get(at).getPkValue()));
                at++;
            }
            added.set("pid", parentId);
        } else {
            at = row < 0 || row > rows.size() ? rows.size() : row;
        }
        rows.add(at, added);
        dataChanged = true;
        setEntryCurrentRowIndex(entryKey, at);
        return at;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey.toLowerCase());
        dataChanged = true;
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection col = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < col.size()) {
                col.remove(sorted[i]);
            }
        }
        dataChanged = true;
    }

    @Override
    public void moveEntryRowsUp(String entryKey, int[] rows) {
        DynamicObjectCollection col = getEntryEntity(entryKey);
        if (isTreeEntry(entryKey, col) && rows.length == 1) {
            moveTreeRow(col, rows[0], true);
            dataChanged = true;
            return;
        }
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int r : sorted) {
            if (r > 0 && r < col.size()) {
                DynamicObject row = col.remove(r);
                col.add(r - 1, row);
            }
        }
        dataChanged = true;
    }

    @Override
    public void moveEntryRowsDown(String entryKey, int[] rows) {
        DynamicObjectCollection col = getEntryEntity(entryKey);
        if (isTreeEntry(entryKey, col) && rows.length == 1) {
            moveTreeRow(col, rows[0], false);
            dataChanged = true;
            return;
        }
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            int r = sorted[i];
            if (r >= 0 && r < col.size() - 1) {
                DynamicObject row = col.remove(r);
                col.add(r + 1, row);
            }
        }
        dataChanged = true;
    }

    /** In a tree entry a row moves, with its descendants, before the sibling before it (up) or after the one after it. */
    private static void moveTreeRow(DynamicObjectCollection col, int row, boolean up) {
        if (row < 0 || row >= col.size()) {
            return;
        }
        Object pid = parentKey(col.get(row));
        if (up) {
            for (int i = row - 1; i >= 0 && !Store.key(col.get(i).getPkValue()).equals(pid); i--) {
                if (parentKey(col.get(i)).equals(pid)) {
                    moveBlock(col, row, i);
                    return;
                }
            }
        } else {
            int next = blockEnd(col, row);
            if (next < col.size() && parentKey(col.get(next)).equals(pid)) {
                moveBlock(col, next, row);
            }
        }
    }

    private static Object parentKey(DynamicObject row) {
        Object k = Store.key(row.get("pid"));
        return k == null || "".equals(k) ? Long.valueOf(0L) : k;
    }

    /** The index after a row's last descendant. */
    private static int blockEnd(DynamicObjectCollection col, int row) {
        Set<Object> family = new HashSet<>();
        family.add(Store.key(col.get(row).getPkValue()));
        int end = row + 1;
        while (end < col.size() && family.contains(parentKey(col.get(end)))) {
            family.add(Store.key(col.get(end).getPkValue()));
            end++;
        }
        return end;
    }

    /** Moves the rows from a row to its block's end to the index before. */
    private static void moveBlock(DynamicObjectCollection col, int from, int to) {
        int end = blockEnd(col, from);
        List<DynamicObject> block = new ArrayList<>(col.subList(from, end));
        col.subList(from, end).clear();
        for (int i = 0; i < block.size(); i++) {
            col.add(to + i, block.get(i));
        }
    }

    // ---------------------------------------------------------------- state

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        if (initDepth > 0) {
            initDepth--;
        }
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    /** The model is the data entity itself, so there is no separate cache to bring up to date. */
    @Override
    public void updateCache() {
    }

    /** Makes the entry that the rows belong to (by their row type's name) hold exactly those rows. */
    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
        String entry = rows.getDynamicObjectType() != null ? rows.getDynamicObjectType().getName() : null;
        if (entry == null || findEntryProp(data.getDynamicObjectType(), entry) == null) {
            return;
        }
        DynamicObjectCollection current = getEntryEntity(entry);
        if (current == rows) {
            return;
        }
        List<DynamicObject> copy = new ArrayList<>(rows);
        current.clear();
        current.addAll(copy);
    }
}
