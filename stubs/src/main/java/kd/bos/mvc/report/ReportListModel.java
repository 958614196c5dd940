// Stand-in for the platform's class kd.bos.mvc.report.ReportListModel: the rows a report's query returned; reading
// rows lets the report's form plug-ins process them (processRowData) first.
package kd.bos.mvc.report;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportListModel {
    private final ReportView view;
    private DynamicObjectCollection rows = new DynamicObjectCollection();
    private ReportQueryParam queryParam;

    public ReportListModel(ReportView view) {
        this.view = view;
    }

    public void setData(DynamicObjectCollection rows, ReportQueryParam queryParam) {
        this.rows = rows;
        this.queryParam = queryParam;
    }

    public int getRowCount() {
        return rows.size();
    }

    /** The rows from start on (at most length of them), after the plug-ins' processRowData. */
    public DynamicObjectCollection getRowData(int start, int length) {
        DynamicObjectCollection page = new DynamicObjectCollection(rows.getDynamicObjectType(), null);
        for (int i = Math.max(0, start); i < rows.size() && i < start + length; i++) {
            page.add(rows.get(i));
        }
        view.fire(AbstractReportFormPlugin.class, p -> p.processRowData(ReportView.REPORT_LIST_KEY, page, queryParam));
        return page;
    }
}
