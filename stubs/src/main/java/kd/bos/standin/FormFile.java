// Part of the stand-in for the platform: the layout of a form, read from the classpath resource forms/<form id>.json,
// which ships with the main code of the module whose plug-ins the form runs. The format (every key optional):
//   {
//     "kind": "form" | "bill" | "list" | "treelist" | "report",   the view to build (default "form")
//     "entity": "pmbs_x",                the entity of the form's model (default: the form id)
//     "billFormId": "pmbs_x",            a list: the entity it lists (default: entity)
//     "caption": "...", "appId": "...",  the form's name and application
//     "plugins": ["a.b.CPlugin", ...],   form plug-ins (AbstractFormPlugin subclasses), created with no arguments
//     "query": "a.b.QPlugin",            a report: its query plug-in (an AbstractReportListDataPlugin)
//     "controls": {"key": "EntryGrid", "btnok": "Control", "x": "a.b.MyControl", ...},
//                                        the controls the plug-ins look up: key -> control class (a simple name of a
//                                        stand-in control, or a full class name)
//     "filters": [{"field": "org.id", "entity": "bos_org", "caption": "...", "type": "basedata", "multi": true,
//                  "defaults": [1, 2]}, ...],   a list: the common filter columns of its filter container
//     "fastFilters": ["number", "name"]  a list: the fast filter columns
//   }
// Lists get the controls billlistap (BillList), filtercontainerap (FilterContainer) and toolbarap (Toolbar); tree
// lists also treeview (TreeView); reports reportlistap (ReportList); bills tbmain (Toolbar).
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public final class FormFile {
    private static final Map<String, FormFile> CACHE = new ConcurrentHashMap<>();
    private static final FormFile NONE = new FormFile("", new JSONObject());
    private final String formId;
    private final JSONObject json;

    private FormFile(String formId, JSONObject json) {
        this.formId = formId;
        this.json = json;
    }

    /** The form file of a form, or null when the class path has none. */
    public static FormFile find(String formId) {
        if (formId == null || formId.isEmpty()) {
            return null;
        }
        FormFile f = CACHE.computeIfAbsent(formId.toLowerCase(), FormFile::read);
        return f == NONE ? null : f;
    }

    private static FormFile read(String id) {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("forms/" + id + ".json")) {
            if (in == null) {
                return NONE;
            }
            JSONObject json = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            return new FormFile(id, json);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read forms/" + id + ".json", e);
        }
    }

    public String getFormId() {
        return formId;
    }

    public String getKind() {
        String k = json.getString("kind");
        return k == null ? "form" : k.toLowerCase();
    }

    public String getEntity() {
        String e = json.getString("entity");
        return e == null ? formId : e;
    }

    public String getBillFormId() {
        String b = json.getString("billFormId");
        return b == null ? getEntity() : b;
    }

    public String getCaption() {
        return json.getString("caption");
    }

    public String getAppId() {
        return json.getString("appId");
    }

    public List<String> getPlugins() {
        List<String> list = new ArrayList<>();
        JSONArray a = json.getJSONArray("plugins");
        if (a != null) {
            for (Object o : a) {
                list.add(o.toString());
            }
        }
        return list;
    }

    public String getQuery() {
        return json.getString("query");
    }

    /** Control key -> class name, in file order. */
    public Map<String, String> getControls() {
        Map<String, String> map = new LinkedHashMap<>();
        JSONObject c = json.getJSONObject("controls");
        if (c != null) {
            for (String k : c.keySet()) {
                map.put(k, c.getString(k));
            }
        }
        return map;
    }

    public List<JSONObject> getFilters() {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = json.getJSONArray("filters");
        if (a != null) {
            for (int i = 0; i < a.size(); i++) {
                list.add(a.getJSONObject(i));
            }
        }
        return list;
    }

    public List<String> getFastFilters() {
        List<String> list = new ArrayList<>();
        JSONArray a = json.getJSONArray("fastFilters");
        if (a != null) {
            for (Object o : a) {
                list.add(o.toString());
            }
        }
        return list;
    }
}
