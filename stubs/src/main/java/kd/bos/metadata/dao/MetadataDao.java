// Stand-in for the platform's class kd.bos.metadata.dao.MetadataDao: design-time metadata. A form's metadata id is the id
// of its bos_formmeta object (number, devtype), or for any other entity (declared by entities/<id>.json or open) its
// number. The entity metadata is built from the entity type and its declaration: entries become EntryEntity, references
// BasedataField, fields declared {"flex": <flex type id>} FlexField, other fields EntityItem; the operations are those of
// EntityMetadataCache.getDataEntityOperate.
package kd.bos.metadata.dao;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.FlexField;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.standin.PlatformData;

public class MetadataDao {
    private static final String FORM_META = "bos_formmeta";

    /** Whether metadata with that number exists. */
    public static boolean checkNumber(String number) {
        return number != null && (PlatformData.rowBy(FORM_META, "number", number) != null
                || EntityMetadataCache.declaration(number) != null);
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        DynamicObject meta = PlatformData.rowBy(FORM_META, "number", number);
        if (meta != null) {
            return String.valueOf(meta.getPkValue());
        }
        return number;
    }

    /** The entity metadata of a form by its metadata id (null for a null id). */
    public static Object readRuntimeMeta(String id, MetaCategory category) {
        if (id == null) {
            return null;
        }
        String number = null;
        String devType = null;
        for (DynamicObject meta : PlatformData.rows(FORM_META)) {
            if (id.equals(String.valueOf(meta.getPkValue()))) {
                number = PlatformData.text(meta, "number");
                devType = PlatformData.text(meta, "devtype");
                break;
            }
        }
        JSONObject decl = EntityMetadataCache.declaration(number != null ? number : id);
        if (number == null) {
            number = id;
        }
        if (devType == null || devType.isEmpty()) {
            devType = decl != null && decl.containsKey("devType") ? decl.getString("devType") : "0";
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(number);
        MainEntity root = new MainEntity(type.getName(), type.getDisplayName());
        addItems(root.getItems(), type, decl == null ? null : decl.getJSONObject("fields"));
        for (Map<String, Object> op : EntityMetadataCache.getDataEntityOperate(number)) {
            Operation operation = new Operation();
            operation.setKey(String.valueOf(op.get("key")));
            operation.setName(name(op.get("name")));
            root.getOperations().add(operation);
        }
        return new EntityMetadata(root, devType);
    }

    private static LocaleString name(Object names) {
        LocaleString ls = new LocaleString();
        if (names instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) names).entrySet()) {
                ls.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        } else if (names != null) {
            ls.setLocaleValue(names.toString());
        }
        return ls;
    }

    private static void addItems(List<EntityItem<?>> items, DynamicObjectType type, JSONObject fields) {
        for (IDataEntityProperty p : type.getProperties()) {
            String key = p.getName();
            if (DynamicObjectType.PK.equalsIgnoreCase(key)) {
                continue;
            }
            Object spec = fields == null ? null : fields.get(key);
            if (p instanceof EntryProp) {
                EntryEntity entry = new EntryEntity(key, p.getDisplayName());
                JSONObject entryFields = spec instanceof JSONObject ? ((JSONObject) spec).getJSONObject("entry") : null;
                addItems(entry.getItems(), ((EntryProp) p).getItemType(), entryFields);
                items.add(entry);
            } else if (p instanceof BasedataProp) {
                items.add(new BasedataField(key, p.getDisplayName(), ((BasedataProp) p).getBaseEntityId()));
            } else if (spec instanceof JSONObject && ((JSONObject) spec).containsKey("flex")) {
                items.add(new FlexField(key, p.getDisplayName(), ((JSONObject) spec).getIntValue("flex")));
            } else {
                items.add(new EntityItem<Object>(key, p.getDisplayName()));
            }
        }
    }
}
