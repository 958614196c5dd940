// Part of the stand-in for the platform: the layout of a form, read from the classpath resource forms/<form id>.json,
// which ships with the main code of the module whose plug-ins the form runs. The format (every key optional):
//   {
//     "kind": "form" | "bill" | "list" | "treelist" | "report",   the view to build (default "form")
//     "entity": "pmbs_x",                the entity of the form's model (default: the form id)
//     "billFormId": "pmbs_x",            a list: the entity it lists (default: entity)
//     "caption": "...", "appId": "...",  the form's name and application
//     "plugins": ["a.b.CPlugin", ...],   form plug-ins (AbstractFormPlugin subclasses), created with no arguments
//     "menuParams": {"k": "v"},          the custom parameters that the application's menu passes when a user opens
//                                        the form (FormHost.open; the caller's parameters override them)
//     "query": "a.b.QPlugin",            a report: its query plug-in (an AbstractReportListDataPlugin)
//     "queryEntity": {"entity": "pmas_x", "select": "a,b"}
//                                        a report whose data source is an entity (no query plug-in): the stored
//                                        objects that match its custom filters, as rows of the selected fields; with
//                                        "join": {"entity": "pmas_y", "on": "a,b", "thisYear": "year", "select": "c as d"}
//                                        each row also gets the selected fields of the first pmas_y object with the
//                                        same a and b (and "year" in the current year), else nulls
//     "rowEntity": "pmbs_x_row",         a report: the entity whose declared fields type its rows (a row's reference
//                                        holds its object, as the report list's columns do); default: open rows
//     "controls": {"key": "EntryGrid", "btnok": "Control", "x": "a.b.MyControl", ...},
//                                        the controls the plug-ins look up: key -> control class (a simple name of a
//                                        stand-in control, or a full class name)
//     "filters": [{"field": "org.id", "entity": "bos_org", "caption": "...", "type": "basedata", "multi": true,
//                  "defaults": [1, 2]}, ...],   a list: the common filter columns of its filter container
//     "fastFilters": ["number", "name"], a list: the fast filter columns
//     "operations": {"pushx": {"push": "target_entity", "rule": "rule id"}}
//                                        a list: operations that push the selected rows into target bills (a
//                                        conversion, see PlatformConvert; the rule id is optional) and show them
//     "operations": {"dodelete": {"type": "delete"}}
//                                        a form: an operation of its own key that does the built-in work of that type
//     "tree": {"entity": "pmbs_x", "field": "group"}
//                                        a tree list whose tree is made of stored objects of that entity (children by
//                                        their "parent", kept to the tree filters); a click on a node other than the
//                                        root filters the list on <field>.id = the node's id
//     "columns": "id,billno,entryentity.id,entryentity.filename"
//                                        a list: the fields its rows show (default: the header fields); with entry
//                                        fields, one row an entry row, whose selection holds the entry row's id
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

import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;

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

    /**
     * The form file that a show parameter opens: its form's; else, for a list of an entity whose declaration
     * (entities/<id>.json) names the entity's list form under "listForm" (a picker bos_listf7, say), that form's.
     */
    public static FormFile forShow(FormShowParameter p) {
        FormFile f = find(p.getFormId());
        if (f == null && p instanceof ListShowParameter) {
            JSONObject decl = EntityMetadataCache.declaration(((ListShowParameter) p).getBillFormId());
            f = decl == null ? null : find(decl.getString("listForm"));
        }
        return f;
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

    /** The custom parameters that the application's menu passes (see "menuParams" above), or null. */
    public Map<String, Object> getMenuParams() {
        return json.getJSONObject("menuParams");
    }

    /** The entity data source of a report (see "queryEntity" above), or null. */
    public JSONObject getQueryEntity() {
        return json.getJSONObject("queryEntity");
    }

    /** The entity that types a report's rows (see "rowEntity" above), or null. */
    public String getRowEntity() {
        return json.getString("rowEntity");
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

    /** The declared operation of that key (see "operations" above), or null. */
    public JSONObject getOperation(String key) {
        JSONObject ops = json.getJSONObject("operations");
        return ops == null || key == null ? null : ops.getJSONObject(key);
    }

    /** The fields a list's rows show (see "columns" above), or null. */
    public String getColumns() {
        return json.getString("columns");
    }

    /** The tree made of stored objects (see "tree" above), or null. */
    public JSONObject getTree() {
        return json.getJSONObject("tree");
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
