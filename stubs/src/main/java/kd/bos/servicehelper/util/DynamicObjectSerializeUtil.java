// Stand-in for the platform's class kd.bos.servicehelper.util.DynamicObjectSerializeUtil: data entities to JSON and back,
// keeping entries, references (as nested objects with their entity), numbers, dates and multi-language texts.
package kd.bos.servicehelper.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;

public class DynamicObjectSerializeUtil {
    private static final int MAX_DEPTH = 4;

    public static String serialize(DynamicObject[] objs, MainEntityType type) {
        List<Object> list = new ArrayList<>();
        for (DynamicObject o : objs) {
            list.add(values(o, 0));
        }
        return JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static Object[] deserialize(String json, DynamicObjectType type) {
        JSONArray array = (JSONArray) JSON.parse(json, Feature.OrderedField);
        Object[] result = new Object[array.size()];
        for (int i = 0; i < array.size(); i++) {
            DynamicObject o = new DynamicObject(type);
            fill(o, array.getJSONObject(i));
            result[i] = o;
        }
        return result;
    }

    private static Map<String, Object> values(DynamicObject o, int depth) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : o.getValues().entrySet()) {
            Object v = encode(e.getValue(), depth);
            if (v != null || e.getValue() == null) {
                m.put(e.getKey(), v);
            }
        }
        return m;
    }

    private static Object encode(Object v, int depth) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Integer) {
            return v;
        }
        Map<String, Object> tagged = new LinkedHashMap<>();
        if (v instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                rows.add(values(row, depth));
            }
            tagged.put("$rows", rows);
            tagged.put("$mul", v instanceof MulBasedataDynamicObjectCollection);
        } else if (v instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) v;
            tagged.put("$ref", ref.getDataEntityType().getName());
            if (depth < MAX_DEPTH) {
                tagged.put("$values", values(ref, depth + 1));
            } else {
                tagged.put("$id", encode(ref.getPkValue(), depth));
            }
        } else if (v instanceof Long) {
            tagged.put("$l", v.toString());
        } else if (v instanceof BigDecimal || v instanceof Double || v instanceof Float) {
            tagged.put("$d", new BigDecimal(v.toString()).toPlainString());
        } else if (v instanceof Number) {
            return ((Number) v).intValue();
        } else if (v instanceof Date) {
            tagged.put("$t", ((Date) v).getTime());
        } else if (v instanceof ILocaleString) {
            tagged.put("$locale", ((ILocaleString) v).getLocaleValue());
        } else if (v instanceof Character) {
            return v.toString();
        } else {
            return v.toString();
        }
        return tagged;
    }

    private static void fill(DynamicObject o, JSONObject values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String name = e.getKey();
            Object v = e.getValue();
            if (v instanceof JSONObject && ((JSONObject) v).containsKey("$rows")) {
                JSONObject col = (JSONObject) v;
                DynamicObjectCollection rows = collection(o, name, col.getBooleanValue("$mul"));
                rows.clear();
                JSONArray list = col.getJSONArray("$rows");
                for (int i = 0; i < list.size(); i++) {
                    DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
                    fill(row, list.getJSONObject(i));
                    rows.add(row);
                }
            } else {
                o.getValues().put(name, decode(v));
                o.getDynamicObjectType().getOrCreateProperty(name, o.getValues().get(name));
            }
        }
    }

    private static DynamicObjectCollection collection(DynamicObject o, String name, boolean mul) {
        DynamicProperty p = o.getDynamicObjectType().getProperty(name);
        if (p != null || !mul) {
            return o.getDynamicObjectCollection(name);
        }
        DynamicObjectCollection col = new MulBasedataDynamicObjectCollection(new EntryType(name), o);
        o.set(name, col);
        return col;
    }

    private static Object decode(Object v) {
        if (!(v instanceof JSONObject)) {
            return v;
        }
        JSONObject t = (JSONObject) v;
        if (t.containsKey("$l")) {
            return Long.parseLong(t.getString("$l"));
        }
        if (t.containsKey("$d")) {
            return new BigDecimal(t.getString("$d"));
        }
        if (t.containsKey("$t")) {
            return new Date(t.getLongValue("$t"));
        }
        if (t.containsKey("$locale")) {
            return new OrmLocaleValue(t.getString("$locale"));
        }
        if (t.containsKey("$ref")) {
            DynamicObject ref = new DynamicObject(EntityMetadataCache.getDataEntityType(t.getString("$ref")));
            if (t.containsKey("$values")) {
                fill(ref, t.getJSONObject("$values"));
            } else {
                ref.getValues().put("id", decode(t.get("$id")));
            }
            return ref;
        }
        return t;
    }
}
