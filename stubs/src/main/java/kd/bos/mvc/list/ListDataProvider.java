// Stand-in for the platform's class kd.bos.mvc.list.ListDataProvider: loads the rows of a list from the store (flat
// rows of the listed entity's fields, filtered and ordered); a plug-in may hand a subclass that changes the order.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Query;

public class ListDataProvider {
    private String orderByExpr;

    public void setOrderByExpr(String orderByExpr) {
        this.orderByExpr = orderByExpr;
    }

    public String getOrderByExpr() {
        return orderByExpr;
    }

    /** The rows of the entity that pass all the filters, in the order set. */
    public DynamicObjectCollection getData(String entity, List<QFilter> filters) {
        return Query.query(entity, null, filters.toArray(new QFilter[0]), orderByExpr, -1);
    }
}
