// Stand-in for the platform's class kd.bos.form.field.BasedataEdit: a base-data field editor. Its picker (F7) is a list
// of the referenced entity, filtered by the editor's own filters and those the beforeF7Select listeners add; the host
// opens it with openF7 and answers it by setting the value.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.form.field.events.BeforeF7ViewDetailListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends FieldEdit {
    private final List<QFilter> qFilters = new ArrayList<>();
    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();
    private final List<BeforeF7ViewDetailListener> viewDetailListeners = new ArrayList<>();

    public BasedataEdit() {
    }

    public BasedataEdit(String key) {
        super(key);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        addOnce(f7Listeners, listener);
    }

    public void addBeforeF7ViewDetailListener(BeforeF7ViewDetailListener listener) {
        addOnce(viewDetailListeners, listener);
    }

    protected boolean isMulti() {
        return false;
    }

    /**
     * The host opens the picker of the field (row -1 for a header field): listeners hear beforeF7Select; unless one
     * cancels, the picker's show parameter (with all filters in its list filter parameter) is shown by the view and
     * returned; null when cancelled.
     */
    public ListShowParameter openF7(int row) {
        IDataEntityProperty prop = getView().getModel().getProperty(getKey());
        String refEntity = prop instanceof ItemClassProp
                ? String.valueOf(getView().getModel().getValue(((ItemClassProp) prop).getTypePropName()))
                : prop instanceof MulBasedataProp ? ((MulBasedataProp) prop).getBaseEntityId()
                : prop instanceof BasedataProp ? ((BasedataProp) prop).getBaseEntityId() : getKey();
        ListShowParameter p = ShowFormHelper.createShowListForm(refEntity, isMulti() || prop instanceof MulBasedataProp);
        p.getListFilterParameter().getQFilters().addAll(qFilters);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, prop, row, p);
        for (BeforeF7SelectListener l : new ArrayList<>(f7Listeners)) {
            l.beforeF7Select(e);
            if (e.isCancel()) {
                return null;
            }
        }
        p.getListFilterParameter().getQFilters().addAll(e.getCustomQFilters());
        getView().showForm(p);
        return p;
    }

    /** The host asks for the details of the referenced object; true unless a listener cancelled the default view. */
    public boolean viewDetail(Object pkId) {
        BeforeF7ViewDetailEvent e = new BeforeF7ViewDetailEvent(this, pkId);
        for (BeforeF7ViewDetailListener l : new ArrayList<>(viewDetailListeners)) {
            l.beforeF7ViewDetail(e);
        }
        return !e.isCancel();
    }
}
