// Stand-in for the platform's class kd.bos.mvc.list.ListView: the view of a list: loads the rows of the listed entity
// from the store through its data provider, with the filters of its show parameter, its filter container, its tree and
// the plug-ins' setFilter; tells the plug-ins about the rows shown (beforePackageData, packageData); keeps the selected
// rows; opens bills; runs operations on the selected rows; a refresh binds the data again around the reload.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListCache;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Operations;
import kd.bos.standin.Store;

public class ListView extends FormView implements IListView {
    public static final String BILL_LIST_KEY = "billlistap";
    public static final String FILTER_CONTAINER_KEY = "filtercontainerap";
    private String billFormId;
    private final ControlFilters controlFilters = new ControlFilters();
    private ListDataProvider dataProvider;
    private DynamicObjectCollection rows = new DynamicObjectCollection();
    private final Map<String, Object> shownValues = new LinkedHashMap<>();
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private ListSelectedRow currentRow;
    private List<QFilter> lastFilters = new ArrayList<>();
    private boolean loading;
    private final List<DynamicObject> pushedBills = new ArrayList<>();

    public ListView(FormShowParameter showParameter) {
        super(showParameter);
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    @Override
    public String getBillFormId() {
        if (getFormShowParameter() instanceof ListShowParameter
                && ((ListShowParameter) getFormShowParameter()).getBillFormId() != null
                && !((ListShowParameter) getFormShowParameter()).getBillFormId().equals(getFormId())) {
            return ((ListShowParameter) getFormShowParameter()).getBillFormId();
        }
        return billFormId != null ? billFormId : getEntityId();
    }

    @Override
    public ControlFilters getControlFilters() {
        return controlFilters;
    }

    // ---------------------------------------------------------------- filter container

    public FilterContainer getFilterContainer() {
        return (FilterContainer) getOrAddControl(FILTER_CONTAINER_KEY, FilterContainer.class);
    }

    /**
     * Sets up the filter container: its init listeners and the plug-ins' filterContainerInit (the grid then shows the
     * columns of their list, in its order); defaults filter.
     */
    public void initFilterContainer() {
        FilterContainer container = getFilterContainer();
        List<FilterColumn> common = container.getCommonFilterColumns();
        FilterContainerInitEvent e = new FilterContainerInitEvent(container, common, container.getFastFilterColumns());
        for (FilterContainerInitListener l : new ArrayList<>(container.getInitListeners())) {
            l.filterContainerInit(e);
        }
        FilterContainerInitArgs args = new FilterContainerInitArgs(e);
        fire(AbstractListPlugin.class, p -> p.filterContainerInit(args));
        List<kd.bos.form.control.Control> grid = container.getFilterGridView().getItems();
        grid.removeIf(c -> c instanceof FilterColumn);
        grid.addAll(common);
        for (FilterColumn c : container.getCommonFilterColumns()) {
            if (c.getFieldName() != null && !c.effectiveDefaults().isEmpty()) {
                controlFilters.setFilter(filterField(c), c.effectiveDefaults());
            }
        }
    }

    /**
     * The field a column filters on: a base-data column shown by name ("org.name", "contract.billname") filters by id
     * ("org.id").
     */
    private static String filterField(FilterColumn c) {
        String f = c.getFieldName();
        if (c instanceof kd.bos.filter.CommonFilterColumn && f.contains(".") && !f.endsWith(".id")
                && ((kd.bos.filter.CommonFilterColumn) c).getFilterField().getRefEntityId() != null) {
            return f.substring(0, f.lastIndexOf('.')) + ".id";
        }
        return f;
    }

    /** Whether a field's filter takes several values: its column is multi-select (a field with no column: yes). */
    private boolean isMultiFilter(String field) {
        for (FilterColumn c : getFilterContainer().getCommonFilterColumns()) {
            if (c.getFieldName() != null && (field.equals(c.getFieldName()) || field.equals(filterField(c)))) {
                return !(c instanceof kd.bos.filter.CommonFilterColumn) || ((kd.bos.filter.CommonFilterColumn) c).isMulti();
            }
        }
        return true;
    }

    /**
     * The host searches with the filter container: values by field name; the last field is the one the user just set
     * (the current common filter: "FieldName" and "Value"). The plug-ins' filterContainerSearchClick and the
     * container's click listeners hear it, the custom filter values (as they left them) become the control filters,
     * the rows are reloaded, then filterContainerAfterSearchClick. Like the platform's filter panel, the search also
     * sends each filter column that it is not given, with its current value (its default, or the last search's).
     */
    public void search(Map<String, List<Object>> given) {
        Map<String, List<Object>> values = new LinkedHashMap<>();
        for (FilterColumn c : getFilterContainer().getCommonFilterColumns()) {
            if (c.getFieldName() != null && !given.containsKey(c.getFieldName()) && !given.containsKey(filterField(c))) {
                String key = controlFilters.getFilters().containsKey(c.getFieldName()) ? c.getFieldName() : filterField(c);
                values.put(key, new ArrayList<>(controlFilters.getFilter(key)));
            }
        }
        values.putAll(given);
        Map<String, List<Map<String, List<Object>>>> filterValues = new LinkedHashMap<>();
        List<Map<String, List<Object>>> custom = new ArrayList<>();
        Map<String, List<Object>> common = new LinkedHashMap<>();
        for (Map.Entry<String, List<Object>> v : values.entrySet()) {
            Map<String, List<Object>> f = new LinkedHashMap<>();
            List<Object> name = new ArrayList<>();
            name.add(v.getKey());
            List<Object> compare = new ArrayList<>();
            compare.add("in");
            f.put("FieldName", name);
            f.put("Compare", compare);
            f.put("Value", new ArrayList<>(v.getValue()));
            custom.add(f);
            if (!given.containsKey(v.getKey())) {
                continue;
            }
            common.clear();
            common.put("FieldName", new ArrayList<>(name));
            common.put("Value", new ArrayList<>(v.getValue()));
        }
        filterValues.put("customfilter", custom);
        FilterContainer container = getFilterContainer();
        SearchClickEvent e = new SearchClickEvent(container, filterValues, common);
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(e);
        fire(AbstractListPlugin.class, p -> p.filterContainerSearchClick(args));
        for (SearchClickListener l : new ArrayList<>(container.getSearchClickListeners())) {
            l.click(e);
        }
        controlFilters.getFilters().clear();
        for (Map<String, List<Object>> f : custom) {
            List<Object> chosen = new ArrayList<>();
            for (Object o : f.get("Value")) {
                if (o != null && !o.toString().trim().isEmpty()) {
                    chosen.add(o);
                }
            }
            if (!chosen.isEmpty()) {
                controlFilters.setFilter(f.get("FieldName").get(0).toString(), chosen);
            }
        }
        new ListCache(getPageCache()).setFilterMode(values.isEmpty() ? 0 : 1);
        refresh();
        fire(AbstractListPlugin.class, p -> p.filterContainerAfterSearchClick(args));
    }

    /** The host opens the picker of a filter field: the container's listeners and the plug-ins hear it. */
    public BeforeFilterF7SelectEvent filterF7Select(String fieldName) {
        FilterContainer container = getFilterContainer();
        String ref = null;
        for (FilterColumn c : container.getCommonFilterColumns()) {
            if (fieldName.equals(c.getFieldName()) && c instanceof kd.bos.filter.CommonFilterColumn) {
                ref = ((kd.bos.filter.CommonFilterColumn) c).getFilterField().getRefEntityId();
            }
        }
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(container, fieldName, ref);
        for (BeforeFilterF7SelectListener l : new ArrayList<>(container.getBeforeF7SelectListeners())) {
            l.beforeF7Select(e);
        }
        fire(AbstractListPlugin.class, p -> p.filterContainerBeforeF7Select(e));
        return e;
    }

    // ---------------------------------------------------------------- rows

    /**
     * Loads (again) the rows of the list and tells the plug-ins about them. The one value chosen in a single-select
     * filter column filters with "=", other chosen values with "in".
     */
    @Override
    public void refresh() {
        boolean outer = !loading;
        loading = true;
        try {
            load();
        } finally {
            if (outer) {
                loading = false;
            }
        }
    }

    /** A plug-in's update of the whole view shows the list again: its rows reload (unless they are loading). */
    @Override
    public void updateView() {
        super.updateView();
        if (!loading) {
            refresh();
        }
    }

    private void load() {
        if (dataProvider == null) {
            BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
            fire(AbstractListPlugin.class, p -> p.beforeCreateListDataProvider(args));
            dataProvider = args.getListDataProvider() != null ? args.getListDataProvider() : new ListDataProvider();
        }
        List<QFilter> filters = new ArrayList<>();
        String orderBy = null;
        if (getFormShowParameter() instanceof ListShowParameter) {
            ListShowParameter lp = (ListShowParameter) getFormShowParameter();
            filters.addAll(lp.getListFilterParameter().allFilters());
            orderBy = lp.getListFilterParameter().getOrderBy();
            if (lp.getLinkQueryPkIdCollection() != null) {
                filters.add(new QFilter("id", "in", lp.getLinkQueryPkIdCollection().getIds()));
            }
        }
        BillList billList = getControl(BILL_LIST_KEY);
        if (billList != null && billList.getQueryFilterParameter() != null) {
            filters.addAll(billList.getQueryFilterParameter().getQFilters());
            if (billList.getQueryFilterParameter().getOrderBy() != null) {
                orderBy = billList.getQueryFilterParameter().getOrderBy();
            }
        }
        for (Map.Entry<String, kd.bos.entity.filter.ControlFilter> f : controlFilters.getFilters().entrySet()) {
            List<Object> chosen = f.getValue().getValue();
            if (chosen.size() == 1 && !isMultiFilter(f.getKey())) {
                filters.add(new QFilter(f.getKey(), "=", chosen.get(0)));
            } else if (!chosen.isEmpty()) {
                filters.add(new QFilter(f.getKey(), "in", new ArrayList<>(chosen)));
            }
        }
        if (hasTreeListPlugins()) {
            filters.addAll(getTreeListView().getNodeFilter());
        }
        SetFilterEvent e = new SetFilterEvent(this, filters);
        fire(AbstractListPlugin.class, p -> p.setFilter(e));
        lastFilters = e.allFilters();
        dataProvider.setOrderByExpr(orderBy);
        kd.bos.standin.FormFile form = kd.bos.standin.FormFile.find(getFormId());
        dataProvider.setSelectFields(form == null ? null : form.getColumns());
        rows = dataProvider.getData(getBillFormId(), lastFilters);
        ListCache cache = new ListCache(getPageCache());
        if (!cache.getFilterMode().isPresent()) {
            cache.setFilterMode(0);
        }
        BeforePackageDataEvent before = new BeforePackageDataEvent(this, rows);
        fire(AbstractListPlugin.class, p -> p.beforePackageData(before));
        packageRows();
        keepSelection();
    }

    private void packageRows() {
        shownValues.clear();
        for (int r = 0; r < rows.size(); r++) {
            DynamicObject row = rows.get(r);
            List<String> fields = new ArrayList<>();
            for (IDataEntityProperty p : row.getDynamicObjectType().getProperties()) {
                fields.add(p.getName());
            }
            for (String f : fields) {
                PackageDataEvent e = new PackageDataEvent(new ColumnDesc(f), row, r, kd.bos.standin.Query.plain(row.get(f)),
                        new HashSet<>(), new HashSet<>());
                fire(AbstractFormPlugin.class, p -> p.packageData(e));
                shownValues.put(r + ":" + f, e.getFormatValue());
                if (e.getNoLinkKey().contains(f)) {
                    shownValues.put(r + ":" + f + ":nolink", Boolean.TRUE);
                }
            }
        }
    }

    private void keepSelection() {
        ListSelectedRowCollection kept = new ListSelectedRowCollection();
        for (ListSelectedRow s : selectedRows) {
            if (indexOf(s.getPrimaryKeyValue()) >= 0) {
                kept.add(s);
            }
        }
        selectedRows = kept;
        if (currentRow != null && indexOf(currentRow.getPrimaryKeyValue()) < 0) {
            currentRow = null;
        }
    }

    /** The rows shown (flat rows of the listed entity's fields). */
    public DynamicObjectCollection getRows() {
        return rows;
    }

    /** The filters the rows were last loaded with. */
    public List<QFilter> getLastFilters() {
        return lastFilters;
    }

    /** The value shown in each cell after packageData, by "row:field" (and "row:field:nolink" for cells without link). */
    public Map<String, Object> getShownValues() {
        return shownValues;
    }

    private int indexOf(Object pk) {
        for (int i = 0; i < rows.size(); i++) {
            if (Store.key(rows.get(i).getPkValue()).equals(Store.key(pk))) {
                return i;
            }
        }
        return -1;
    }

    private ListSelectedRow toSelected(int index) {
        DynamicObject row = rows.get(index);
        ListSelectedRow s = new ListSelectedRow(row.getPkValue());
        s.setRowKey(index);
        String number = row.containsProperty("billno") ? row.getString("billno") : row.containsProperty("number") ? row.getString("number") : null;
        s.setNumber(number);
        s.setName(row.containsProperty("name") ? row.getString("name") : null);
        for (IDataEntityProperty p : kd.bos.entity.EntityMetadataCache.getDataEntityType(getBillFormId()).getProperties()) {
            if (p instanceof kd.bos.entity.property.EntryProp && row.containsProperty(p.getName() + ".id")) {
                s.setEntryEntityKey(p.getName());
                s.setEntryPrimaryKeyValue(row.get(p.getName() + ".id"));
            }
        }
        return s;
    }

    /** The host selects the rows of those primary keys (the last one becomes the current row). */
    public void selectRows(Object... pks) {
        ListSelectedRowCollection sel = new ListSelectedRowCollection();
        for (Object pk : pks) {
            int i = indexOf(pk);
            if (i < 0) {
                throw new IllegalArgumentException("the list " + getFormId() + " shows no row " + pk);
            }
            sel.add(toSelected(i));
        }
        selectedRows = sel;
        currentRow = sel.isEmpty() ? null : sel.get(sel.size() - 1);
        int[] idx = new int[sel.size()];
        for (int i = 0; i < idx.length; i++) {
            idx[i] = sel.get(i).getRowKey();
        }
        BillList billList = getControl(BILL_LIST_KEY);
        if (billList != null) {
            billList.getEntryState().selectRow(idx);
        }
    }

    /** The host clicks a row: it is selected and the plug-ins hear listRowClick. */
    public void clickRow(Object pk) {
        selectRows(pk);
        ListRowClickEvent e = new ListRowClickEvent(this, currentRow, getSelectedRows());
        fire(AbstractListPlugin.class, p -> p.listRowClick(e));
    }

    /**
     * The host clicks the link of a row's field: the plug-ins hear billListHyperLinkClick; unless one cancels, the
     * row's bill opens.
     */
    public void clickHyperLink(String fieldName, Object pk) {
        selectRows(pk);
        BillList billList = (BillList) getOrAddControl(BILL_LIST_KEY, BillList.class);
        BillListHyperLinkClickEvent ev = new BillListHyperLinkClickEvent(billList, fieldName, currentRow.getRowKey(), currentRow);
        HyperLinkClickArgs args = new HyperLinkClickArgs(ev);
        for (AbstractFormPlugin p : new ArrayList<>(getPlugins())) {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).billListHyperLinkClick(args);
            } else if (p instanceof IListPlugin) {
                ((IListPlugin) p).billListHyperLinkClick(args);
            }
        }
        if (!args.isCancel()) {
            showBill(pk);
        }
    }

    /** Opens the listed bill (new when pk is null) after the plug-ins' beforeShowBill; false when one cancelled. */
    public boolean showBill(Object pk) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(getBillFormId());
        p.setAppId(getFormShowParameter().getAppId());
        if (pk != null) {
            p.setPkId(pk);
            p.setStatus(OperationStatus.EDIT);
        } else {
            p.setStatus(OperationStatus.ADDNEW);
        }
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(this, p);
        fire(AbstractListPlugin.class, pl -> pl.beforeShowBill(e));
        if (e.isCancel()) {
            return false;
        }
        showForm(p);
        return true;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return new ListSelectedRowCollection(selectedRows);
    }

    /** The selection itself (BillList.getSelectedRows hands it to plug-ins, which may change it). */
    public ListSelectedRowCollection getSelection() {
        return selectedRows;
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentRow;
    }

    public Object getFocusRowPkId() {
        return currentRow == null ? null : currentRow.getPrimaryKeyValue();
    }

    @Override
    protected ListSelectedRowCollection selectedRowsForOperation() {
        return getSelectedRows();
    }

    /**
     * The built-in work of an operation on a list: new/addnew opens a new bill, modify/edit/view opens the current row's
     * bill, refresh reloads, the data operations run on the selected rows' objects (then the rows reload), close closes;
     * an operation the form file declares as a push converts the selected rows and shows the target bills.
     */
    @Override
    protected OperationResult runOperation(String operateKey, FormOperate op) {
        String key = operateKey == null ? "" : operateKey.toLowerCase();
        switch (key) {
            case "new":
            case "addnew":
                showBill(null);
                return new OperationResult();
            case "modify":
            case "edit":
            case "view":
                if (currentRow != null) {
                    showBill(currentRow.getPrimaryKeyValue());
                }
                return new OperationResult();
            case "refresh": {
                // as the form's refresh: the data binds again around the reload of the rows
                EventObject bind = new EventObject(this);
                fire(AbstractFormPlugin.class, p -> p.beforeBindData(bind));
                refresh();
                fire(AbstractFormPlugin.class, p -> p.afterBindData(bind));
                return new OperationResult();
            }
            case "save":
            case "submit":
            case "unsubmit":
            case "audit":
            case "unaudit":
            case "delete":
            case "enable":
            case "disable": {
                OperationResult r = Operations.executeByPks(key, getBillFormId(), op.getListSelectedData().getPrimaryKeyValues(),
                        op.getOption());
                refresh();
                return r;
            }
            default: {
                kd.bos.standin.FormFile file = kd.bos.standin.FormFile.find(getFormId());
                com.alibaba.fastjson.JSONObject declared = file == null ? null : file.getOperation(operateKey);
                if (declared != null && declared.getString("push") != null) {
                    return push(declared.getString("push"), declared.getString("rule"), op);
                }
                return super.runOperation(operateKey, op);
            }
        }
    }

    /** A push operation: the selected rows are converted into target bills, which are shown as new bills. */
    private OperationResult push(String target, String ruleId, FormOperate op) {
        kd.bos.entity.botp.runtime.PushArgs args = new kd.bos.entity.botp.runtime.PushArgs();
        args.setSourceEntityNumber(getBillFormId());
        args.setTargetEntityNumber(target);
        args.setRuleId(ruleId);
        args.setHasRight(true);
        args.setSelectedRows(new ArrayList<>(op.getListSelectedData().getBillListSelectedRowCollection()));
        OperationResult result = new OperationResult();
        if (args.getSelectedRows().isEmpty()) {
            result.setSuccess(false);
            result.setMessage("请选择要执行的数据。");
            return result;
        }
        kd.bos.entity.botp.runtime.ConvertOperationResult r = kd.bos.standin.PlatformConvert.push(args);
        if (!r.isSuccess()) {
            result.setSuccess(false);
            result.setMessage(r.getMessage());
            return result;
        }
        for (DynamicObject t : r.getTargets()) {
            pushedBills.add(t);
            result.getSuccessPkIds().add(t.getPkValue());
            BillShowParameter p = new BillShowParameter();
            p.setFormId(target);
            p.setStatus(OperationStatus.ADDNEW);
            showForm(p);
        }
        return result;
    }

    /** The bills made by the push operations of this list, in order (not saved). */
    public List<DynamicObject> getPushedBills() {
        return pushedBills;
    }
}
