// Stand-in for the platform's class kd.bos.report.ReportList: the grid of a report view, over the report's rows.
package kd.bos.report;

import kd.bos.form.control.Control;
import kd.bos.mvc.report.ReportListModel;
import kd.bos.mvc.report.ReportView;

public class ReportList extends Control {
    private ReportListModel reportModel;

    public ReportList() {
    }

    public ReportList(String key) {
        super(key);
    }

    public ReportListModel getReportModel() {
        if (reportModel == null && getView() instanceof ReportView) {
            reportModel = ((ReportView) getView()).getReportListModel();
        }
        return reportModel;
    }

    public void setReportModel(ReportListModel reportModel) {
        this.reportModel = reportModel;
    }
}
