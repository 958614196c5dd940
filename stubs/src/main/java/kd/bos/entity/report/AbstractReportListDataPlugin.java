// Stand-in for the platform's class kd.bos.entity.report.AbstractReportListDataPlugin: the query plug-in of a report;
// the report runs query and shows the rows of the DataSet it returns.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;

public abstract class AbstractReportListDataPlugin {
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable {
        List<Field> none = new ArrayList<>();
        return new DataSet(new RowMeta(none), new ArrayList<>());
    }
}
