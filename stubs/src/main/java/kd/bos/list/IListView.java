// Stand-in for the platform's interface kd.bos.list.IListView: a list view (the bill it lists, its filter container's
// values, selected rows).
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    String getBillFormId();

    ControlFilters getControlFilters();

    ListSelectedRowCollection getSelectedRows();

    ListSelectedRow getCurrentSelectedRowInfo();

    void refresh();
}
