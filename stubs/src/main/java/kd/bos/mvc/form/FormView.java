// Stand-in for the platform's view of a form (kd.bos.form.IFormView implementation): holds the model, the show
// parameter, a page cache, the controls and the plug-ins; records what the form shows (messages, notifications,
// confirms, child forms, downloads) and changes (visibility, enabling, updated controls); runs operations between the
// plug-ins' beforeDoOperation and afterDoOperation; a child's close with returned data fires the opener's closedCallBack,
// an answered confirm fires confirmCallBack.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.InitOperateOptionEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.list.TreeListView;
import kd.bos.standin.FormFile;
import kd.bos.standin.FormRuntime;
import kd.bos.standin.Operations;
import kd.bos.standin.Store;

public class FormView implements IFormView {
    private static final java.util.Set<String> BUILT_IN = new java.util.HashSet<>(java.util.Arrays.asList("save", "submit",
            "unsubmit", "audit", "unaudit", "delete", "enable", "disable", "new", "addnew", "close", "refresh", "modify",
            "edit", "view", "moveentryup", "moveentrydown", "deleteentry"));
    private static final AtomicLong PAGES = new AtomicLong();
    private final FormShowParameter showParameter;
    private final String pageId;
    private IDataModel model;
    private String entityId;
    private FormView parentView;
    private OperationStatus status;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private TreeListView treeListView;

    private final List<String> messages = new ArrayList<>();
    private final List<String> tipNotifications = new ArrayList<>();
    private final List<String> successNotifications = new ArrayList<>();
    private final List<String> errorNotifications = new ArrayList<>();
    private final List<Confirm> confirms = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<FormShowParameter, FormView> childViews = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final List<String> updatedKeys = new ArrayList<>();
    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    private final List<String> downloads = new ArrayList<>();
    private final List<String> openedUrls = new ArrayList<>();
    private final List<String> operations = new ArrayList<>();
    private Object returnData;
    private boolean closed;

    public FormView(FormShowParameter showParameter) {
        this.showParameter = showParameter;
        this.pageId = "page" + PAGES.incrementAndGet();
        this.status = showParameter.getStatus();
        if (showParameter.getPageId() == null) {
            showParameter.setPageId(pageId);
        }
    }

    // ---------------------------------------------------------------- set-up (by the runtime)

    public void setModel(IDataModel model) {
        this.model = model;
        if (model instanceof FormDataModel) {
            ((FormDataModel) model).setChangeListener(this::firePropertyChanged);
        }
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setParentView(FormView parentView) {
        this.parentView = parentView;
    }

    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey().toLowerCase(), control);
    }

    /** The control of that key; a plain button-like control is added when there is none. */
    public Control getOrAddControl(String key) {
        return getOrAddControl(key, Control.class);
    }

    /** The control of that key; one of that class is added when there is none. */
    public Control getOrAddControl(String key, Class<? extends Control> type) {
        Control c = controls.get(key.toLowerCase());
        if (c == null) {
            try {
                c = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create control " + type.getName(), e);
            }
            c.setKey(key);
            addControl(c);
        }
        return c;
    }

    public Map<String, Control> getControls() {
        return controls;
    }

    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    /** Calls the action on every plug-in of that type, in the order of the form file. */
    public <T> void fire(Class<T> type, Consumer<T> action) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            if (type.isInstance(p)) {
                action.accept(type.cast(p));
            }
        }
    }

    public void firePropertyChanged(PropertyChangedArgs args) {
        fire(AbstractFormPlugin.class, p -> p.propertyChanged(args));
    }

    /** The tree side of the view (made on first use). */
    public TreeListView getTreeListView() {
        if (treeListView == null) {
            treeListView = new TreeListView(this);
        }
        return treeListView;
    }

    public boolean hasTreeListPlugins() {
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof AbstractTreeListPlugin) {
                return true;
            }
        }
        return false;
    }

    public String getFormId() {
        return showParameter.getFormId();
    }

    // ---------------------------------------------------------------- IFormView

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public <T> T getService(Class<T> type) {
        if (type.isInstance(pageCache)) {
            return type.cast(pageCache);
        }
        if (type.isInstance(model)) {
            return type.cast(model);
        }
        return null;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return key == null ? null : (T) controls.get(key.toLowerCase());
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String k : keys) {
            this.visible.put(k, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String k : keys) {
            this.enabled.put(k, enable);
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    @Override
    public OperationStatus getStatus() {
        return status;
    }

    @Override
    public void updateView() {
        updatedKeys.add("");
    }

    @Override
    public void updateView(String key) {
        updatedKeys.add(key);
    }

    @Override
    public void updateView(String key, int row) {
        updatedKeys.add(key + ":" + row);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(metadata);
    }

    @Override
    public void showMessage(String message) {
        messages.add(message);
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        messages.add(detail == null || detail.isEmpty() ? message : message + "\n" + detail);
    }

    @Override
    public void showErrMessage(String message, String detail) {
        messages.add(detail == null || detail.isEmpty() ? message : message + "\n" + detail);
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    @Override
    public void showTipNotification(String message, int duration) {
        tipNotifications.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        successNotifications.add(message);
    }

    @Override
    public void showSuccessNotification(String message, int duration) {
        successNotifications.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirms.add(new Confirm(message, null, options, ConfirmTypes.Default, listener));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        confirms.add(new Confirm(message, null, options, type, listener));
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                            ConfirmCallBackListener listener) {
        confirms.add(new Confirm(message, detail, options, type, listener));
    }

    /** Records the form shown; a form that has a form file is opened as a child of this view. */
    @Override
    public void showForm(FormShowParameter parameter) {
        parameter.setParentFormId(getFormId());
        parameter.setParentPageId(pageId);
        shownForms.add(parameter);
        if (FormFile.forShow(parameter) != null) {
            childViews.put(parameter, FormRuntime.open(parameter, this));
        }
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        operations.add(operateKey);
        // An operation with no built-in work (a custom button) is a Donothing, as the platform gives it.
        FormOperate op = BUILT_IN.contains(operationType(operateKey))
                ? new FormOperate(operateKey, operationName(operateKey), OperateOption.create(), selectedRowsForOperation())
                : new Donothing(operateKey, operationName(operateKey), OperateOption.create(), selectedRowsForOperation());
        InitOperateOptionEventArgs init = new InitOperateOptionEventArgs(op);
        fire(AbstractBillPlugIn.class, p -> p.initOperateOption(init));
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            p.beforeDoOperation(before);
            if (before.cancel) {
                return null;
            }
        }
        OperationResult result = runOperation(operateKey, op);
        if (!result.isSuccess() && result.getMessage() != null) {
            showErrorNotification(result.getMessage());
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, operateKey, result);
        fire(AbstractFormPlugin.class, p -> p.afterDoOperation(after));
        return result;
    }

    /** Shows an operation's result: a failed one's message as an error notification. */
    @Override
    public void showOperationResult(OperationResult result) {
        if (!result.isSuccess() && result.getMessage() != null) {
            showErrorNotification(result.getMessage());
        }
    }

    /** The type of an operation: the one that the form file declares for its key (see FormFile), else the key. */
    private String operationType(String operateKey) {
        FormFile file = FormFile.find(getFormId());
        com.alibaba.fastjson.JSONObject declared = file == null ? null : file.getOperation(operateKey);
        String type = declared == null ? null : declared.getString("type");
        return String.valueOf(type != null ? type : operateKey).toLowerCase();
    }

    private String operationName(String operateKey) {
        for (Map<String, Object> op : EntityMetadataCache.getDataEntityOperate(entityId)) {
            if (operateKey.equals(op.get("key")) && op.get("name") instanceof Map) {
                Object name = ((Map<?, ?>) op.get("name")).get("zh_CN");
                return name == null ? operateKey : name.toString();
            }
        }
        return operateKey;
    }

    /** The list rows an operation runs on (none for a form). */
    protected ListSelectedRowCollection selectedRowsForOperation() {
        return new ListSelectedRowCollection();
    }

    /**
     * The built-in work of an operation on a form: the data operations (save, submit, unsubmit, audit, unaudit, delete,
     * enable, disable) run on the model's data entity; new puts a new data entity in the model; close closes; refresh
     * reloads a stored object and binds the data again; moveentryup/moveentrydown move the selected entry row;
     * deleteentry deletes the selected entry rows; other keys do nothing and succeed. An operation whose key the form
     * file declares with a type does the work of that type.
     */
    protected OperationResult runOperation(String operateKey, FormOperate op) {
        String key = operateKey == null ? "" : operationType(operateKey);
        switch (key) {
            case "save":
            case "submit":
            case "unsubmit":
            case "audit":
            case "unaudit":
            case "delete":
            case "enable":
            case "disable": {
                DynamicObject data = model.getDataEntity();
                OperationResult r = Operations.execute(key, data.getDataEntityType().getName(),
                        new DynamicObject[] {data}, op.getOption());
                if (r.isSuccess()) {
                    model.setDataChanged(false);
                    if ("save".equals(key) && status == OperationStatus.ADDNEW) {
                        status = OperationStatus.EDIT;
                    }
                }
                return r;
            }
            case "new":
            case "addnew":
                FormRuntime.renew(this);
                return new OperationResult();
            case "close":
                close();
                return new OperationResult();
            case "moveentryup":
            case "moveentrydown":
                // the built-in entry moves: the one selected row of the form's entry grid (in a tree, among its siblings)
                for (Control c : controls.values()) {
                    if (c instanceof EntryGrid && ((EntryGrid) c).getSelectRows().length == 1
                            && model instanceof FormDataModel) {
                        EntryGrid grid = (EntryGrid) c;
                        DynamicObject moved = model.getEntryRowEntity(c.getKey(), grid.getSelectRows()[0]);
                        if ("moveentryup".equals(key)) {
                            ((FormDataModel) model).moveEntryRowsUp(c.getKey(), grid.getSelectRows());
                        } else {
                            ((FormDataModel) model).moveEntryRowsDown(c.getKey(), grid.getSelectRows());
                        }
                        int at = model.getEntryEntity(c.getKey()).indexOf(moved);
                        grid.selectRows(new int[] {at}, at);
                    }
                }
                return new OperationResult();
            case "deleteentry":
                for (Control c : controls.values()) {
                    if (c instanceof EntryGrid && ((EntryGrid) c).getSelectRows().length > 0
                            && model instanceof FormDataModel) {
                        ((FormDataModel) model).deleteEntryRows(c.getKey(), ((EntryGrid) c).getSelectRows());
                        ((EntryGrid) c).selectRows(new int[0], -1);
                    }
                }
                return new OperationResult();
            case "refresh": {
                DynamicObject data = model.getDataEntity();
                if (data.getDataEntityState().getFromDatabase() && model instanceof FormDataModel) {
                    DynamicObject fresh = Store.get().find(data.getDataEntityType().getName(), data.getPkValue());
                    if (fresh != null) {
                        ((FormDataModel) model).setDataEntity(fresh);
                    }
                }
                EventObject bind = new EventObject(this);
                fire(AbstractFormPlugin.class, p -> p.beforeBindData(bind));
                fire(AbstractFormPlugin.class, p -> p.afterBindData(bind));
                return new OperationResult();
            }
            default:
                return new OperationResult();
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** Closes the view unless a plug-in cancels; the opener's close call-back then gets the returned data. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            p.beforeClosed(e);
            if (e.isCancel()) {
                return;
            }
        }
        EventObject release = new EventObject(this);
        fire(AbstractFormPlugin.class, p -> p.pageRelease(release));
        closed = true;
        if (parentView != null) {
            parentView.childClosed(showParameter, returnData);
        }
    }

    /** A child form shown by this view has closed with that data: its close call-back is fired. */
    public void childClosed(FormShowParameter child, Object data) {
        CloseCallBack cb = child.getCloseCallBack();
        if (cb != null && cb.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) cb.getPlugin()).closedCallBack(new ClosedCallBackEvent(this, cb.getActionId(), data));
        }
    }

    @Override
    public void download(String url) {
        downloads.add(url);
    }

    @Override
    public void openUrl(String url) {
        openedUrls.add(url);
    }

    // ---------------------------------------------------------------- the host's side

    /**
     * Answers the last confirm not answered yet; its listener's plug-in gets confirmCallBack with the call-back id and
     * the result.
     */
    public void answerConfirm(MessageBoxResult result) {
        for (int i = confirms.size() - 1; i >= 0; i--) {
            Confirm c = confirms.get(i);
            if (!c.answered) {
                c.answered = true;
                ConfirmCallBackListener l = c.listener;
                if (l != null && l.getPlugin() instanceof AbstractFormPlugin) {
                    ((AbstractFormPlugin) l.getPlugin()).confirmCallBack(new MessageBoxClosedEvent(this, l.getCallBackId(), result));
                }
                return;
            }
        }
        throw new IllegalStateException("no confirm is waiting for an answer on " + getFormId());
    }

    /**
     * Closes the last child form shown with that data: an opened child returns it and closes (its plug-ins see the
     * closing); a form shown without a form file hands it to the close call-back directly.
     */
    public void closeLastChild(Object data) {
        for (int i = shownForms.size() - 1; i >= 0; i--) {
            FormShowParameter p = shownForms.get(i);
            FormView child = childViews.get(p);
            if (child != null && child.isClosed()) {
                continue;
            }
            if (child != null) {
                child.returnDataToParent(data);
                child.close();
            } else {
                shownForms.remove(i);
                childClosed(p, data);
            }
            return;
        }
        throw new IllegalStateException("no child form is open on " + getFormId());
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    public List<String> getSuccessNotifications() {
        return successNotifications;
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    /** Every message and notification, in the order of the lists: messages, tips, successes, errors. */
    public List<String> getAllMessages() {
        List<String> all = new ArrayList<>(messages);
        all.addAll(tipNotifications);
        all.addAll(successNotifications);
        all.addAll(errorNotifications);
        return all;
    }

    public List<Confirm> getConfirms() {
        return confirms;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The view opened for a shown form, or null when it had no form file. */
    public FormView getChildView(FormShowParameter shown) {
        return childViews.get(shown);
    }

    public FormView getLastChildView() {
        FormView last = null;
        for (FormView v : childViews.values()) {
            last = v;
        }
        return last;
    }

    /** Whether a control was made visible (true), hidden (false) or never set (null). */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    /** Whether a control was enabled (true), disabled (false) or never set (null). */
    public Boolean getEnable(String key) {
        return enabled.get(key);
    }

    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }

    public Map<String, Map<String, Object>> getControlMetadata() {
        return controlMetadata;
    }

    public List<String> getDownloads() {
        return downloads;
    }

    public List<String> getOpenedUrls() {
        return openedUrls;
    }

    /** The operation keys invoked, in order. */
    public List<String> getInvokedOperations() {
        return operations;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    /** A confirm shown by the form. */
    public static class Confirm {
        private final String message;
        private final String detail;
        private final MessageBoxOptions options;
        private final ConfirmTypes type;
        private final ConfirmCallBackListener listener;
        private boolean answered;

        Confirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
            this.message = message;
            this.detail = detail;
            this.options = options;
            this.type = type;
            this.listener = listener;
        }

        public String getMessage() {
            return message;
        }

        public String getDetail() {
            return detail;
        }

        public MessageBoxOptions getOptions() {
            return options;
        }

        public ConfirmTypes getType() {
            return type;
        }

        public String getCallBackId() {
            return listener == null ? null : listener.getCallBackId();
        }

        public boolean isAnswered() {
            return answered;
        }
    }
}
