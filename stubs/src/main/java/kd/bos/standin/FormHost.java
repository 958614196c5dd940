// Part of the stand-in for the platform: the host's side of forms, for tests and the example: open a form, list or
// report from its form file, set values, click controls and toolbar items, run operations, select list rows, answer a
// confirm, close the last child form with data. What the form did is read on the returned view (FormView: model,
// messages, confirms, shown forms; ListView: rows, selection; ReportView: shown values).
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.report.ReportView;

public final class FormHost {
    private FormHost() {
    }

    /** Opens a form (or list, or report) for a new object. */
    public static FormView open(String formId) {
        return open(formId, null, null);
    }

    /** Opens a form on a stored object (pk null: a new one). */
    public static FormView open(String formId, Object pk) {
        return open(formId, pk, null);
    }

    /** Opens a form as a user opens it from the menu, with custom parameters over the menu's (pk null: a new object). */
    public static FormView open(String formId, Object pk, Map<String, Object> customParams) {
        FormShowParameter p;
        FormFile file = FormFile.find(formId);
        String kind = file == null ? "form" : file.getKind();
        if ("list".equals(kind) || "treelist".equals(kind)) {
            p = new ListShowParameter();
        } else {
            BillShowParameter b = new BillShowParameter();
            b.setPkId(pk);
            b.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
            p = b;
        }
        p.setFormId(formId);
        p.setCustomParams(file == null ? null : file.getMenuParams());
        p.setCustomParams(customParams);
        return open(p, null);
    }

    /** Opens a form with a show parameter made by the caller, as a child of parent (null: no parent). */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        if (parent != null) {
            parent.showForm(parameter);
            FormView child = parent.getChildView(parameter);
            if (child == null) {
                throw new IllegalArgumentException("no form file forms/" + parameter.getFormId() + ".json on the class path");
            }
            return child;
        }
        return FormRuntime.open(parameter, null);
    }

    /** Opens a list. */
    public static ListView openList(String formId) {
        return (ListView) open(formId);
    }

    /** Opens a report and runs its query with those filter values (property name -> value). */
    public static ReportView runReport(String formId, Map<String, Object> filters) {
        ReportView v = (ReportView) open(formId);
        v.query(filters);
        return v;
    }

    public static void setValue(FormView view, String key, Object value) {
        view.getModel().setValue(key, value);
    }

    public static void setValue(FormView view, String key, Object value, int row) {
        view.getModel().setValue(key, value, row);
    }

    /** Clicks a control (a button, or a field's button). */
    public static void click(FormView view, String controlKey) {
        Control c = view.getControl(controlKey);
        if (c == null) {
            throw new IllegalArgumentException("the form " + view.getFormId() + " has no control " + controlKey);
        }
        c.click();
    }

    /** Clicks a toolbar item; its operation (may be null) then runs. */
    public static void clickItem(FormView view, String toolbarKey, String itemKey, String operationKey) {
        Toolbar t = view.getControl(toolbarKey);
        if (t == null) {
            throw new IllegalArgumentException("the form " + view.getFormId() + " has no toolbar " + toolbarKey);
        }
        t.itemClick(itemKey, operationKey);
    }

    /** Clicks a row of an entry grid. */
    public static void clickEntryRow(FormView view, String entryKey, int row) {
        EntryGrid g = view.getControl(entryKey);
        g.clickRow(row);
    }

    /** Runs an operation as its button would. */
    public static OperationResult operate(FormView view, String operateKey) {
        return view.invokeOperation(operateKey);
    }

    /** Selects rows of a list by primary key. */
    public static void selectRows(ListView list, Object... pks) {
        list.selectRows(pks);
    }

    /** Searches a list with its filter container (field name -> values). */
    public static void search(ListView list, Map<String, List<Object>> values) {
        list.search(values);
    }

    /** Clicks a node of a tree (of a tree list, or any tree view control). */
    public static void clickTreeNode(FormView view, String treeKey, String nodeId) {
        TreeView t = view.getControl(treeKey);
        kd.bos.entity.tree.TreeNode node = t.findNode(nodeId);
        t.treeNodeClick(node == null ? null : node.getParentid(), nodeId);
    }

    /** Expands a node of a tree list. */
    public static void expandTreeNode(FormView view, String nodeId) {
        view.getTreeListView().expandNode(nodeId);
    }

    /** Opens the picker of a base-data field (row -1: a header field); null when a plug-in cancelled it. */
    public static ListShowParameter openF7(FormView view, String fieldKey, int row) {
        BasedataEdit e = view.getControl(fieldKey);
        return e.openF7(row);
    }

    /** Sends a custom event (from a custom control) to the form's plug-ins. */
    public static void customEvent(FormView view, String key, String eventName, String eventArgs) {
        CustomEventArgs e = new CustomEventArgs(view.getControl(key), key, eventName, eventArgs);
        view.fire(AbstractFormPlugin.class, p -> p.customEvent(e));
    }

    /**
     * Imports one record into a new object of a form: the plug-ins' beforeImportData may cancel it (its messages are
     * returned); else the values are set (without propertyChanged) and the object is saved. An empty list: imported.
     */
    public static List<String> importData(String formId, Map<String, Object> record) {
        FormView view = open(formId);
        BeforeImportDataEventArgs e = new BeforeImportDataEventArgs(view, record);
        view.fire(AbstractBillPlugIn.class, p -> p.beforeImportData(e));
        if (e.isCancel()) {
            List<String> messages = new ArrayList<>(e.getCancelMessages());
            if (messages.isEmpty()) {
                messages.add("cancelled");
            }
            return messages;
        }
        view.getModel().beginInit();
        for (Map.Entry<String, Object> v : record.entrySet()) {
            view.getModel().setValue(v.getKey(), v.getValue());
        }
        view.getModel().endInit();
        OperationResult r = view.invokeOperation("save");
        List<String> messages = new ArrayList<>();
        if (r == null) {
            messages.add("cancelled");
        } else if (!r.isSuccess()) {
            messages.add(r.getMessage());
        }
        return messages;
    }

    /** Clicks an item of a tree list's tree toolbar. */
    public static void treeToolbarClick(FormView view, String itemKey) {
        view.getTreeListView().toolbarClick(itemKey);
    }

    /** Answers the last confirm shown. */
    public static void answerConfirm(FormView view, MessageBoxResult result) {
        view.answerConfirm(result);
    }

    /** Closes the last child form shown by the view, with the data it returns. */
    public static void closeLastChild(FormView view, Object returnData) {
        view.closeLastChild(returnData);
    }
}
