// Stand-in for the platform's class kd.bos.mvc.list.ListDataProvider: loads the rows of a list from the store (flat
// rows of the listed entity's fields, filtered and ordered; a reference of the entity reads as the object it refers to);
// a plug-in may hand a subclass that changes the order.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Query;

public class ListDataProvider {
    private String orderByExpr;
    private String selectFields;

    public void setOrderByExpr(String orderByExpr) {
        this.orderByExpr = orderByExpr;
    }

    public String getOrderByExpr() {
        return orderByExpr;
    }

    /** The fields the rows show (null: the header fields). */
    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }

    /** The rows of the entity that pass all the filters, in the order set. */
    public DynamicObjectCollection getData(String entity, List<QFilter> filters) {
        DynamicObjectCollection rows = Query.query(entity, selectFields, filters.toArray(new QFilter[0]), orderByExpr, -1);
        DynamicObjectType rowType = rows.getDynamicObjectType();
        for (IDataEntityProperty p : EntityMetadataCache.getDataEntityType(entity).getProperties()) {
            if (p instanceof BasedataProp && !(p instanceof ItemClassProp) && rowType.getProperty(p.getName()) != null) {
                rowType.registerProperty(new BasedataProp(p.getName(), ((BasedataProp) p).getBaseEntityId()));
            }
        }
        return rows;
    }
}
