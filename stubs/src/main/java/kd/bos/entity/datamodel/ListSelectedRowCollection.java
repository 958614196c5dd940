// Stand-in for the platform's class kd.bos.entity.datamodel.ListSelectedRowCollection: the rows selected in a list.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    private static final long serialVersionUID = 1L;

    public ListSelectedRowCollection() {
    }

    public ListSelectedRowCollection(Collection<ListSelectedRow> rows) {
        super(rows);
    }

    /** The distinct primary keys of the rows, in order. */
    public Object[] getPrimaryKeyValues() {
        Set<Object> pks = new LinkedHashSet<>();
        for (ListSelectedRow r : this) {
            if (r.getPrimaryKeyValue() != null) {
                pks.add(r.getPrimaryKeyValue());
            }
        }
        return pks.toArray();
    }

    /** One row for each object (its first selected entry row dropped to the object). */
    public ListSelectedRowCollection getBillListSelectedRowCollection() {
        ListSelectedRowCollection bills = new ListSelectedRowCollection();
        Set<Object> seen = new LinkedHashSet<>();
        for (ListSelectedRow r : this) {
            if (seen.add(r.getPrimaryKeyValue())) {
                ListSelectedRow b = new ListSelectedRow(r.getPrimaryKeyValue());
                b.setNumber(r.getNumber());
                b.setName(r.getName());
                b.setRowKey(r.getRowKey());
                bills.add(b);
            }
        }
        return bills;
    }
}
