// Stand-in for the platform's class kd.bos.entity.report.ReportColumn: a column of a report (the source of the report's
// packageData events).
package kd.bos.entity.report;

public class ReportColumn {
    private final String fieldKey;

    public ReportColumn(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
