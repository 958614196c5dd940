// Stand-in for the platform's class kd.bos.bill.BillShowParameter: the show parameter of a bill form (the object to
// open and the state to open it in).
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;
    private BillOperationStatus billStatus;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getBillStatus() {
        if (billStatus != null) {
            return billStatus;
        }
        OperationStatus s = getStatus();
        return s == OperationStatus.VIEW ? BillOperationStatus.VIEW
                : s == OperationStatus.EDIT ? BillOperationStatus.EDIT : BillOperationStatus.ADDNEW;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
