// Part of the stand-in for the platform: opens a form from its form file (see FormFile): builds the view, the model and
// the controls, creates the plug-ins and runs their life cycle in the platform's order: initialize, registerListener,
// (a list: its filter container is set up), then for a new object createNewData and afterCreateNewData or for a
// stored one the load and afterLoadData, (a tree: initializeTree and the root's children), beforeBindData, for a
// list the loading of its rows as its grid binds (setFilter, beforePackageData, packageData), and afterBindData.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListView;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;

public final class FormRuntime {
    private static final Map<String, String> CONTROL_CLASSES = new HashMap<>();

    static {
        String[] classes = {
            "kd.bos.form.control.Control", "kd.bos.form.control.EntryGrid", "kd.bos.form.control.TreeEntryGrid",
            "kd.bos.form.cardentry.CardEntry", "kd.bos.form.control.TreeView", "kd.bos.form.control.Toolbar",
            "kd.bos.form.control.FilterGrid", "kd.bos.form.control.Html", "kd.bos.form.control.IFrame",
            "kd.bos.form.control.Search", "kd.bos.form.control.AttachmentPanel", "kd.bos.form.container.Tab",
            "kd.bos.form.field.FieldEdit", "kd.bos.form.field.TextEdit", "kd.bos.form.field.AmountEdit",
            "kd.bos.form.field.BasedataEdit", "kd.bos.form.field.MulBasedataEdit", "kd.bos.form.field.ItemClassEdit",
            "kd.bos.form.field.ItemClassTypeEdit", "kd.bos.filter.FilterContainer", "kd.bos.filter.FilterGridView",
            "kd.bos.list.BillList", "kd.bos.report.ReportList"};
        for (String c : classes) {
            CONTROL_CLASSES.put(c.substring(c.lastIndexOf('.') + 1), c);
        }
    }

    private FormRuntime() {
    }

    /** Opens a form from its form file, as a child of parent (may be null); fails when the form has no file. */
    public static FormView open(FormShowParameter param, FormView parent) {
        FormFile file = FormFile.forShow(param);
        if (file == null) {
            throw new IllegalArgumentException("no form file forms/" + param.getFormId() + ".json on the class path");
        }
        if (param.getAppId() == null) {
            param.setAppId(file.getAppId());
        }
        if (param.getCaption() == null) {
            param.setCaption(file.getCaption());
        }
        String kind = file.getKind();
        FormView view;
        switch (kind) {
            case "list":
            case "treelist": {
                ListView lv = new ListView(param);
                lv.setBillFormId(file.getBillFormId());
                // a list form that names the entity it lists shows that entity, also when a picker of another opened it
                if (param instanceof ListShowParameter && (param.getFormId().equals(((ListShowParameter) param).getBillFormId())
                        || FormFile.find(param.getFormId()) == null && !file.getFormId().equals(file.getBillFormId()))) {
                    ((ListShowParameter) param).setBillFormId(file.getBillFormId());
                }
                view = lv;
                break;
            }
            case "bill":
                view = new BillView(param);
                break;
            case "report":
                view = new ReportView(param);
                break;
            default:
                view = new FormView(param);
                break;
        }
        view.setEntityId(file.getEntity());
        view.setParentView(parent);
        FormDataModel model = new FormDataModel(file.getEntity());
        view.setModel(model);
        addControls(view, file, kind);
        for (Control c : view.getControls().values()) {
            if (c instanceof TreeEntryGrid) {
                model.markTreeEntry(c.getKey());
            }
        }
        List<AbstractFormPlugin> plugins = new ArrayList<>();
        for (String className : file.getPlugins()) {
            Object p = create(className);
            if (!(p instanceof AbstractFormPlugin)) {
                throw new IllegalArgumentException(className + " in forms/" + file.getFormId() + ".json is no form plug-in");
            }
            plugins.add((AbstractFormPlugin) p);
        }
        for (AbstractFormPlugin p : plugins) {
            view.addPlugin(p);
        }
        if (view instanceof ReportView && file.getQuery() != null) {
            ((ReportView) view).setQueryPlugin((AbstractReportListDataPlugin) create(file.getQuery()));
        } else if (view instanceof ReportView && file.getQueryEntity() != null) {
            ((ReportView) view).setQueryPlugin(new EntityReportQuery(file.getQueryEntity().getString("entity"),
                    file.getQueryEntity().getString("select"), file.getQueryEntity().getJSONObject("join")));
        }
        run(view, model, param);
        return view;
    }

    private static void addControls(FormView view, FormFile file, String kind) {
        if ("list".equals(kind) || "treelist".equals(kind)) {
            view.addControl(new BillList(ListView.BILL_LIST_KEY));
            view.addControl(new FilterContainer(ListView.FILTER_CONTAINER_KEY));
            view.addControl(new Toolbar("toolbarap"));
        }
        if ("treelist".equals(kind)) {
            view.addControl(new TreeView(TreeListView.TREE_KEY));
        }
        if ("report".equals(kind)) {
            view.addControl(new ReportList(ReportView.REPORT_LIST_KEY));
        }
        if ("bill".equals(kind)) {
            view.addControl(new Toolbar("tbmain"));
        }
        for (Map.Entry<String, String> c : file.getControls().entrySet()) {
            String className = CONTROL_CLASSES.getOrDefault(c.getValue(), c.getValue());
            Object o = create(className);
            if (!(o instanceof Control)) {
                throw new IllegalArgumentException(className + " in forms/" + file.getFormId() + ".json is no control");
            }
            Control control = (Control) o;
            control.setKey(c.getKey());
            view.addControl(control);
        }
        FilterContainer container = view.getControl(ListView.FILTER_CONTAINER_KEY);
        if (container != null) {
            container.setEntityId(file.getBillFormId());
            for (JSONObject f : file.getFilters()) {
                CommonFilterColumn col = new CommonFilterColumn();
                col.setFieldName(f.getString("field"));
                col.setRefEntityId(f.getString("entity"));
                col.setType(f.getString("type"));
                col.setMulti(Boolean.TRUE.equals(f.getBoolean("multi")));
                if (f.getString("caption") != null) {
                    col.setCaption(new LocaleString(f.getString("caption")));
                }
                JSONArray defaults = f.getJSONArray("defaults");
                if (defaults != null) {
                    col.setDefaultValues(new ArrayList<Object>(defaults));
                }
                col.setView(view);
                container.getFilterGridView().getItems().add(col);
            }
            for (String f : file.getFastFilters()) {
                FilterColumn col = new FilterColumn();
                col.setFieldName(f);
                col.setView(view);
                container.getFastFilterColumns().add(col);
            }
        }
    }

    private static void run(FormView view, FormDataModel model, FormShowParameter param) {
        EventObject e = new EventObject(view);
        view.fire(AbstractFormPlugin.class, AbstractFormPlugin::initialize);
        view.fire(AbstractFormPlugin.class, p -> p.registerListener(e));
        Toolbar main = view.getControl(view instanceof ListView ? "toolbarap" : "tbmain");
        if (main != null) {
            for (AbstractFormPlugin p : view.getPlugins()) {
                main.addItemClickListener(p);
            }
        }
        if (view instanceof ListView) {
            ((ListView) view).initFilterContainer();
        }
        Object pk = param instanceof BillShowParameter ? ((BillShowParameter) param).getPkId() : null;
        if (pk != null && !"".equals(pk) && !Long.valueOf(0L).equals(Store.key(pk))) {
            DynamicObject stored = Store.get().find(view.getEntityId(), pk);
            if (stored == null) {
                throw new IllegalArgumentException("no " + view.getEntityId() + " with id " + pk + " in the store");
            }
            model.setDataEntity(stored);
            if (param.getStatus() == OperationStatus.ADDNEW) {
                view.setStatus(OperationStatus.EDIT);
            }
            view.fire(AbstractFormPlugin.class, p -> p.afterLoadData(e));
        } else {
            createNewData(view, model);
        }
        if (view.hasTreeListPlugins()) {
            view.getTreeListView().initialize();
        }
        view.fire(AbstractFormPlugin.class, p -> p.beforeBindData(e));
        if (view instanceof ListView) {
            ((ListView) view).refresh();
        }
        view.fire(AbstractFormPlugin.class, p -> p.afterBindData(e));
    }

    private static void createNewData(FormView view, FormDataModel model) {
        EventObject e = new EventObject(view);
        BizDataEventArgs args = new BizDataEventArgs(view);
        view.fire(AbstractFormPlugin.class, p -> p.createNewData(args));
        model.setDataEntity(args.getDataEntity() instanceof DynamicObject ? (DynamicObject) args.getDataEntity()
                : model.newDataEntity());
        // a new tree base-data object opened under a tree node: custom parameter tree_parent_id {"key", "value"}
        Object treeParent = view.getFormShowParameter().getCustomParam("tree_parent_id");
        if (treeParent instanceof Map && ((Map<?, ?>) treeParent).get("key") != null) {
            Map<?, ?> parent = (Map<?, ?>) treeParent;
            model.getDataEntity().set(String.valueOf(parent.get("key")), parent.get("value"));
        }
        view.fire(AbstractFormPlugin.class, p -> p.afterCreateNewData(e));
    }

    /** The form's "new" operation: a new data entity (createNewData, afterCreateNewData) bound again to the form. */
    public static void renew(FormView view) {
        if (!(view.getModel() instanceof FormDataModel)) {
            return;
        }
        createNewData(view, (FormDataModel) view.getModel());
        view.setStatus(OperationStatus.ADDNEW);
        EventObject e = new EventObject(view);
        view.fire(AbstractFormPlugin.class, p -> p.beforeBindData(e));
        view.fire(AbstractFormPlugin.class, p -> p.afterBindData(e));
    }

    private static Object create(String className) {
        try {
            Class<?> c = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("cannot create " + className + ": " + ex, ex);
        }
    }
}
