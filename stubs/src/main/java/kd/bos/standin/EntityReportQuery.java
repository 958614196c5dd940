// Part of the stand-in for the platform: the query of a report whose data source is an entity rather than a query
// plug-in (form file key "queryEntity"): the stored objects of that entity that match the report's custom filters, as
// flat rows of the selected fields; with a "join", each row also gets the selected fields of the first object of the
// joined entity that has the same values in the "on" fields (and, with "thisYear", a date field of the current year),
// or nulls when there is none.
package kd.bos.standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class EntityReportQuery extends AbstractReportListDataPlugin {
    private final String entity;
    private final String selectFields;
    private final JSONObject join;

    public EntityReportQuery(String entity, String selectFields, JSONObject join) {
        this.entity = entity;
        this.selectFields = selectFields;
        this.join = join;
    }

    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        QFilter[] filters = queryParam.getCustomFilter().toArray(new QFilter[0]);
        if (join == null) {
            return QueryServiceHelper.queryDataSet(getClass().getName(), entity, selectFields, filters, null);
        }
        List<Field> fields = new ArrayList<>();
        for (String f : Query.splitFields(selectFields + "," + join.getString("select"))) {
            String[] parts = f.split("\\s+(?i)as\\s+");
            fields.add(new Field(parts[parts.length - 1].trim()));
        }
        RowMeta meta = new RowMeta(fields);
        int ownCount = Query.splitFields(selectFields).size();
        List<Row> rows = new ArrayList<>();
        for (DynamicObject own : Query.query(entity, selectFields + "," + join.getString("on"), filters, null, -1)) {
            List<QFilter> match = new ArrayList<>();
            for (String f : Query.splitFields(join.getString("on"))) {
                match.add(new QFilter(f, "=", own.get(f)));
            }
            if (join.getString("thisYear") != null) {
                match.add(new QFilter("YEAR(" + join.getString("thisYear") + ")", "=", LocalDate.now().getYear()));
            }
            DynamicObjectCollection other = Query.query(join.getString("entity"), join.getString("select"),
                    match.toArray(new QFilter[0]), null, 1);
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                DynamicObject source = i < ownCount ? own : other.isEmpty() ? null : other.get(0);
                values[i] = source == null ? null : source.get(fields.get(i).getName());
            }
            rows.add(new Row(meta, values));
        }
        return new DataSet(meta, rows);
    }
}
