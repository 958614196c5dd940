// Stand-in for the platform's class kd.bos.entity.earlywarn.warn.EarlyWarnElement: an early-warning definition (its data
// source: the entity it scans).
package kd.bos.entity.earlywarn.warn;

public class EarlyWarnElement {
    private String dataSourceId;

    public EarlyWarnElement() {
    }

    public EarlyWarnElement(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }
}
