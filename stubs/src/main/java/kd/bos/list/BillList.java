// Stand-in for the platform's class kd.bos.list.BillList: the grid of a list view: the rows shown, the selection, the
// extra filter set on it, and refresh (reloads the rows).
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryState;

public class BillList extends Control {
    private final EntryState entryState = new EntryState();
    private FilterParameter queryFilterParameter;
    private String billFormId;

    public BillList() {
    }

    public BillList(String key) {
        super(key);
    }

    private IListView listView() {
        return getView() instanceof IListView ? (IListView) getView() : null;
    }

    public String getBillFormId() {
        if (billFormId != null) {
            return billFormId;
        }
        return listView() != null ? listView().getBillFormId() : null;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public EntryState getEntryState() {
        return entryState;
    }

    /** The list's selection itself (not a copy): rows a plug-in adds or clears here are what the next operation runs on. */
    public ListSelectedRowCollection getSelectedRows() {
        if (getView() instanceof kd.bos.mvc.list.ListView) {
            return ((kd.bos.mvc.list.ListView) getView()).getSelection();
        }
        return listView() != null ? listView().getSelectedRows() : new ListSelectedRowCollection();
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return listView() != null ? listView().getCurrentSelectedRowInfo() : null;
    }

    public FilterParameter getQueryFilterParameter() {
        return queryFilterParameter;
    }

    public void setQueryFilterParameter(FilterParameter queryFilterParameter) {
        this.queryFilterParameter = queryFilterParameter;
    }

    public void refresh() {
        if (listView() != null) {
            listView().refresh();
        }
    }
}
