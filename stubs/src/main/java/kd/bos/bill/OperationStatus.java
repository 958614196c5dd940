// Stand-in for the platform's enum kd.bos.bill.OperationStatus: whether a form opens to add, edit or view.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
