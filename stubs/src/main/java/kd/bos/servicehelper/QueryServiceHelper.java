// Stand-in for the platform's class kd.bos.servicehelper.QueryServiceHelper: flat rows from the stand-in's store, named as
// selected, one a row per entry row when an entry field is selected.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Query;
import kd.bos.standin.Store;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return Query.query(entity, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return Query.query(entity, selectFields, filters, orderBy, -1);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        return Query.query(entity, selectFields, filters, orderBy, top);
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = Query.query(entity, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entity, selectFields, filters, orderBy, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectCollection rows = Query.query(entity, selectFields, filters, orderBy, top);
        List<Field> fields = new ArrayList<>();
        for (String f : Query.splitFields(selectFields)) {
            String[] parts = f.split("\\s+(?i)as\\s+");
            fields.add(new Field(parts[parts.length - 1].trim()));
        }
        RowMeta meta = new RowMeta(fields);
        List<Row> result = new ArrayList<>();
        for (DynamicObject r : rows) {
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = r.get(fields.get(i).getName());
            }
            result.add(new Row(meta, values));
        }
        return new DataSet(meta, result);
    }

    public static boolean exists(String entity, Object pk) {
        return Store.get().contains(entity, pk);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Query.load(entity, filters, null).isEmpty();
    }
}
