// Stand-in for the platform's class kd.bos.entity.EntityMetadataCache: entity types by id. It never fails: an entity that
// no file declares is open (its properties are added on first use). An entity is declared by the classpath resource
// entities/<id>.json (see README, "Entity files").
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.UserProp;

public final class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> DECLARATIONS = new ConcurrentHashMap<>();
    private static final String[][] DEFAULT_OPERATIONS = {
        {"new", "新增"}, {"save", "保存"}, {"submit", "提交"}, {"unsubmit", "撤销"}, {"audit", "审核"},
        {"unaudit", "反审核"}, {"delete", "删除"}, {"enable", "启用"}, {"disable", "禁用"}};

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityId) {
        if (entityId == null) {
            entityId = "";
        }
        return TYPES.computeIfAbsent(entityId.toLowerCase(), EntityMetadataCache::build);
    }

    /** Drops what the cached types learned on first use, so that the next run sees only the declarations. */
    public static void forgetLearned() {
        TYPES.values().forEach(DynamicObjectType::forgetLearned);
    }

    /** The operations of an entity: maps with "key" and "name" (a map of language to name). */
    public static List<Map<String, Object>> getDataEntityOperate(String entityId) {
        List<Map<String, Object>> ops = new ArrayList<>();
        JSONObject decl = declaration(entityId);
        JSONObject declared = decl == null ? null : decl.getJSONObject("operations");
        if (declared != null) {
            for (String key : declared.keySet()) {
                ops.add(operation(key, declared.getString(key)));
            }
        } else {
            // An entity whose declaration names no operations gets this fixed list of nine, in
            // this order, each with only a zh_CN name; the platform instead returns the operations
            // configured in the entity's own form metadata.
            for (String[] op : DEFAULT_OPERATIONS) {
                ops.add(operation(op[0], op[1]));
            }
        }
        return ops;
    }

    private static Map<String, Object> operation(String key, String name) {
        Map<String, Object> op = new LinkedHashMap<>();
        op.put("key", key);
        LinkedHashMap<String, String> names = new LinkedHashMap<>();
        names.put("zh_CN", name);
        op.put("name", names);
        return op;
    }

    /** The declaration file of an entity, or null when it has none. */
    public static JSONObject declaration(String entityId) {
        if (entityId == null) {
            return null;
        }
        String id = entityId.toLowerCase();
        JSONObject decl = DECLARATIONS.get(id);
        if (decl != null) {
            return decl;
        }
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("entities/" + id + ".json")) {
            if (in == null) {
                return null;
            }
            decl = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            DECLARATIONS.put(id, decl);
            return decl;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read entities/" + id + ".json", e);
        }
    }

    private static MainEntityType build(String id) {
        JSONObject decl = declaration(id);
        String kind = decl == null ? null : decl.getString("kind");
        // With no declared kind, the kind is guessed from the declaration's bill fields and then
        // from the id prefix, so an undeclared "bd_x" becomes base data and an undeclared "sal_x"
        // a bill; the platform takes an entity's kind from its stored metadata rather than from
        // its id.
        if (kind == null) {
            kind = decl != null && (decl.containsKey("billNo") || fields(decl).containsKey("billstatus")) ? "bill"
                    : id.startsWith("bd_") || id.startsWith("bos_") || id.startsWith("perm_") ? "basedata" : "bill";
        }
        MainEntityType type;
        if ("basedata".equals(kind)) {
            BasedataEntityType b = new BasedataEntityType(id);
            if (decl != null && decl.containsKey("nameProperty")) {
                b.setNameProperty(decl.getString("nameProperty"));
            }
            if (decl != null && decl.containsKey("numberProperty")) {
                b.setNumberProperty(decl.getString("numberProperty"));
            }
            type = b;
        } else {
            BillEntityType b = new BillEntityType(id);
            if (decl != null && decl.containsKey("billNo")) {
                b.setBillNo(decl.getString("billNo"));
            }
            if (decl != null && decl.containsKey("billStatus")) {
                b.setBillStatus(decl.getString("billStatus"));
            }
            type = b;
        }
        type.getPrimaryKey();
        if (decl != null) {
            if (decl.containsKey("caption")) {
                type.setDisplayName(new LocaleString(decl.getString("caption")));
            }
            type.setAlias(decl.getString("alias"));
            type.setAppId(decl.getString("app"));
            type.setBizAppNumber(decl.getString("app"));
            type.setMainOrg(decl.getString("mainOrg"));
            type.setInheritPath(decl.getString("inheritPath"));
            declareFields(type, fields(decl));
        }
        return type;
    }

    private static JSONObject fields(JSONObject decl) {
        JSONObject f = decl.getJSONObject("fields");
        return f != null ? f : new JSONObject();
    }

    private static void declareFields(DynamicObjectType type, JSONObject fields) {
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            type.registerProperty(property(e.getKey(), e.getValue()));
        }
    }

    /**
     * One field of a declaration: "amount", "date", "datetime", "currency", "user", "attachment", "boolean", "long"
     * (an integer field, 0 by default, such as the "pid" of a tree entry's rows), "multilang" (a multi-language text,
     * held as an OrmLocaleValue), "text" or any other
     * word for a plain field, "itemclasstype" (the field naming the entity of an item-class field); or an object
     * {"ref": entity} | {"mulref": entity} | {"itemclass": type field} | {"entry": {fields}} |
     * {"combo": {value: caption}}, each with an optional "caption" and "tableGroup" (the group of the extension table
     * that holds the field, named alias_group).
     */
    private static DynamicProperty property(String name, Object spec) {
        DynamicProperty p;
        String caption = null;
        if (spec instanceof JSONObject) {
            JSONObject o = (JSONObject) spec;
            caption = o.getString("caption");
            if (o.containsKey("ref")) {
                p = new BasedataProp(name, o.getString("ref"));
            } else if (o.containsKey("itemclass")) {
                p = new ItemClassProp(name, o.getString("itemclass"));
            } else if (o.containsKey("mulref")) {
                p = new MulBasedataProp(name, o.getString("mulref"));
            } else if (o.containsKey("entry")) {
                EntryType itemType = new EntryType(name);
                itemType.getPrimaryKey();
                declareFields(itemType, o.getJSONObject("entry"));
                p = new EntryProp(name, itemType);
            } else if (o.containsKey("combo")) {
                ComboProp combo = new ComboProp(name);
                JSONObject items = o.getJSONObject("combo");
                for (String value : items.keySet()) {
                    combo.getItems().put(value, items.getString(value));
                }
                p = combo;
            } else {
                p = simple(name, o.getString("type"));
            }
        } else {
            p = simple(name, spec == null ? "text" : spec.toString());
        }
        if (caption != null) {
            p.setDisplayName(new LocaleString(caption));
        }
        if (spec instanceof JSONObject) {
            p.setTableGroup(((JSONObject) spec).getString("tableGroup"));
        }
        return p;
    }

    private static DynamicProperty simple(String name, String kind) {
        switch (kind == null ? "text" : kind) {
            case "amount":
                return new AmountProp(name);
            case "date":
                return new DateProp(name);
            case "datetime":
                return new DateTimeProp(name);
            case "currency":
                return new CurrencyProp(name);
            case "user":
                return new UserProp(name);
            case "attachment":
                return new AttachmentProp(name);
            case "itemclasstype": {
                ItemClassTypeProp p = new ItemClassTypeProp(name);
                p.setPropertyType(String.class);
                return p;
            }
            case "multilang": {
                DynamicProperty p = new DynamicProperty(name);
                p.setPropertyType(OrmLocaleValue.class);
                return p;
            }
            case "long": {
                DynamicProperty p = new DynamicProperty(name) {
                    @Override
                    public Object getDefaultValue() {
                        return 0L;
                    }
                };
                p.setPropertyType(Long.class);
                return p;
            }
            case "boolean": {
                DynamicProperty p = new DynamicProperty(name) {
                    @Override
                    public Object getDefaultValue() {
                        return Boolean.FALSE;
                    }
                };
                p.setPropertyType(Boolean.class);
                return p;
            }
            default: {
                DynamicProperty p = new DynamicProperty(name);
                p.setPropertyType(String.class);
                return p;
            }
        }
    }
}
