// Part of the stand-in for the platform: the query of a report whose data source is an entity rather than a query
// plug-in (form file key "queryEntity"): the stored objects of that entity that match the report's custom filters, as
// flat rows of the selected fields.
package kd.bos.standin;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class EntityReportQuery extends AbstractReportListDataPlugin {
    private final String entity;
    private final String selectFields;

    public EntityReportQuery(String entity, String selectFields) {
        this.entity = entity;
        this.selectFields = selectFields;
    }

    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        return QueryServiceHelper.queryDataSet(getClass().getName(), entity, selectFields,
                queryParam.getCustomFilter().toArray(new QFilter[0]), null);
    }
}
