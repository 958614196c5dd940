// Stand-in for the platform's class kd.bos.entity.botp.runtime.SourceBillReport: what a conversion did with one source
// bill (its failure message, null when it converted).
package kd.bos.entity.botp.runtime;

public class SourceBillReport {
    private final Object billId;
    private final String failMessage;

    public SourceBillReport(Object billId, String failMessage) {
        this.billId = billId;
        this.failMessage = failMessage;
    }

    public Object getBillId() {
        return billId;
    }

    public String getFailMessage() {
        return failMessage;
    }
}
