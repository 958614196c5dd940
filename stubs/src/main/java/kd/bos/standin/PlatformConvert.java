// Part of the stand-in for the platform: conversion of bills (push). A conversion rule is JSON, registered by the host
// (ServiceHost.registerConvertRule) or found on the classpath as convertrules/<rule id>.json or
// convertrules/<source>_<target>.json:
//   {"id": "...", "source": "<entity>", "target": "<entity>",
//    "group": "each" (one target a source bill, the default) | "all" (one target for all),
//    "fields": {"<target field>": "<source path>"}, "constants": {"<target field>": value},
//    "entries": [{"target": "<target entry>", "source": "<source entry>" (optional: else one row a source bill),
//                 "fields": {"<row field>": "<source path>"}, "constants": {...}}],
//    "plugins": ["<convert plug-in class>", ...]}
// Source paths are dotted (through references; "<source entry>.<field>" reads the entry row being converted). The plug-ins
// get afterConvert with the targets. Each target is linked to its sources (store entity botp_link: targetentity,
// targetid, sourceentity, sourceid), which BFTrackerServiceHelper reads.
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDException;

public final class PlatformConvert {
    public static final String LINK_ENTITY = "botp_link";
    private static final Map<String, JSONObject> RULES = new ConcurrentHashMap<>();

    private PlatformConvert() {
    }

    /** Registers a rule (JSON as above); returns its id. */
    public static String register(String json) {
        JSONObject rule = JSON.parseObject(json, Feature.OrderedField);
        String id = rule.getString("id");
        if (id == null || id.isEmpty()) {
            id = rule.getString("source") + "_" + rule.getString("target");
            rule.put("id", id);
        }
        RULES.put(id, rule);
        return id;
    }

    public static void clearRules() {
        RULES.clear();
    }

    /** Every registered rule. */
    public static List<JSONObject> rules() {
        return new ArrayList<>(RULES.values());
    }

    /** The rule for a push: by id when one is given, else the one from source to target; null if none. */
    public static JSONObject rule(String ruleId, String source, String target) {
        if (ruleId != null && !ruleId.isEmpty()) {
            JSONObject r = RULES.get(ruleId);
            return r != null ? r : resource(ruleId);
        }
        for (JSONObject r : RULES.values()) {
            if (source != null && source.equalsIgnoreCase(r.getString("source"))
                    && target != null && target.equalsIgnoreCase(r.getString("target"))) {
                return r;
            }
        }
        return resource(source + "_" + target);
    }

    private static JSONObject resource(String name) {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("convertrules/" + name + ".json")) {
            if (in == null) {
                return null;
            }
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read convertrules/" + name + ".json", e);
        }
    }

    public static ConvertOperationResult push(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        String source = args.getSourceEntityNumber();
        JSONObject rule = rule(args.getRuleId(), source, args.getTargetEntityNumber());
        if (rule == null) {
            result.setSuccess(false);
            result.setMessage("No conversion rule from " + source + " to " + args.getTargetEntityNumber() + ".");
            return result;
        }
        if (source == null || source.isEmpty()) {
            source = rule.getString("source");
        }
        String target = args.getTargetEntityNumber() != null ? args.getTargetEntityNumber() : rule.getString("target");
        List<DynamicObject> sources = new ArrayList<>();
        List<Object> seen = new ArrayList<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            Object pk = row.getPrimaryKeyValue();
            if (seen.contains(Store.key(pk))) {
                continue;
            }
            seen.add(Store.key(pk));
            DynamicObject src = Store.get().find(source, pk);
            if (src == null) {
                result.getBillReports().add(new SourceBillReport(pk, "The source bill " + pk + " does not exist."));
            } else {
                sources.add(src);
            }
        }
        if (sources.isEmpty() || !result.getBillReports().isEmpty()) {
            result.setSuccess(false);
            result.setMessage("The push from " + source + " to " + target + " failed.");
            return result;
        }
        List<List<DynamicObject>> groups = new ArrayList<>();
        if ("all".equalsIgnoreCase(rule.getString("group"))) {
            groups.add(sources);
        } else {
            for (DynamicObject s : sources) {
                groups.add(Collections.singletonList(s));
            }
        }
        MainEntityType srcType = EntityMetadataCache.getDataEntityType(source);
        MainEntityType tgtType = EntityMetadataCache.getDataEntityType(target);
        ExtendedDataEntitySet set = new ExtendedDataEntitySet();
        Map<DynamicObject, List<DynamicObject>> sourcesOf = new LinkedHashMap<>();
        for (List<DynamicObject> group : groups) {
            DynamicObject t = convert(rule, group, tgtType);
            result.getTargets().add(t);
            sourcesOf.put(t, group);
            set.add(tgtType.getName(), new ExtendedDataEntity(t, result.getTargets().size() - 1));
        }
        try {
            for (String className : plugins(rule)) {
                AbstractConvertPlugIn plugIn = createPlugIn(className);
                plugIn.setContext(srcType, tgtType);
                plugIn.afterConvert(new AfterConvertEventArgs(set));
            }
        } catch (KDException e) {
            result.getTargets().clear();
            result.setSuccess(false);
            result.setMessage(e.getMessage());
            return result;
        }
        for (Map.Entry<DynamicObject, List<DynamicObject>> e : sourcesOf.entrySet()) {
            for (DynamicObject s : e.getValue()) {
                DynamicObject link = Store.newObject(LINK_ENTITY);
                link.set("targetentity", tgtType.getName());
                link.set("targetid", PlatformData.id(e.getKey().getPkValue()));
                link.set("sourceentity", srcType.getName());
                link.set("sourceid", PlatformData.id(s.getPkValue()));
                Store.get().save(link);
            }
            result.getBillReports().add(new SourceBillReport(e.getValue().get(0).getPkValue(), null));
        }
        return result;
    }

    /** Creates a convert plug-in from its class name. */
    public static AbstractConvertPlugIn createPlugIn(String className) {
        try {
            Object o = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
            if (!(o instanceof AbstractConvertPlugIn)) {
                throw new KDException(className + " is not a convert plug-in");
            }
            return (AbstractConvertPlugIn) o;
        } catch (ReflectiveOperationException e) {
            throw new KDException("cannot create convert plug-in " + className + ": " + e);
        }
    }

    /** The plug-in classes of a rule. */
    public static List<String> plugins(JSONObject rule) {
        List<String> names = new ArrayList<>();
        JSONArray list = rule.getJSONArray("plugins");
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                names.add(list.getString(i));
            }
        }
        return names;
    }

    private static DynamicObject convert(JSONObject rule, List<DynamicObject> group, MainEntityType tgtType) {
        DynamicObject t = new DynamicObject(tgtType);
        t.set("id", Store.get().nextId());
        DynamicObject first = group.get(0);
        map(t, first, rule.getJSONObject("fields"), rule.getJSONObject("constants"), new HashMap<>());
        JSONArray entries = rule.getJSONArray("entries");
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                JSONObject spec = entries.getJSONObject(i);
                DynamicObjectCollection rows = t.getDynamicObjectCollection(spec.getString("target"));
                String srcEntry = spec.getString("source");
                for (DynamicObject src : group) {
                    if (srcEntry == null || srcEntry.isEmpty()) {
                        map(rows.addNew(), src, spec.getJSONObject("fields"), spec.getJSONObject("constants"), new HashMap<>());
                        continue;
                    }
                    for (DynamicObject srcRow : src.getDynamicObjectCollection(srcEntry)) {
                        Map<String, DynamicObject> ctx = new HashMap<>();
                        ctx.put(srcEntry, srcRow);
                        map(rows.addNew(), src, spec.getJSONObject("fields"), spec.getJSONObject("constants"), ctx);
                    }
                }
            }
        }
        return t;
    }

    private static void map(DynamicObject target, DynamicObject src, JSONObject fields, JSONObject constants,
                            Map<String, DynamicObject> ctx) {
        if (fields != null) {
            for (String field : fields.keySet()) {
                List<Object> values = Query.resolve(src, fields.getString(field), ctx);
                Object v = values.isEmpty() ? null : values.get(0);
                if (v instanceof DynamicObjectCollection) {
                    continue;
                }
                if (v != null) {
                    target.set(field, v instanceof DynamicObject ? Store.copy((DynamicObject) v) : v);
                }
            }
        }
        if (constants != null) {
            for (String field : constants.keySet()) {
                target.set(field, constants.get(field));
            }
        }
    }

    /** The sources each target was made from: source entity to source ids. */
    public static Map<String, List<Long>> sourcesOf(String targetEntity, long targetId) {
        Map<String, List<Long>> result = new LinkedHashMap<>();
        for (DynamicObject link : PlatformData.rows(LINK_ENTITY)) {
            if (PlatformData.matches(link, "targetentity", targetEntity, false) && PlatformData.id(link, "targetid") == targetId) {
                result.computeIfAbsent(PlatformData.text(link, "sourceentity"), k -> new ArrayList<>())
                        .add(PlatformData.id(link, "sourceid"));
            }
        }
        return result;
    }
}
