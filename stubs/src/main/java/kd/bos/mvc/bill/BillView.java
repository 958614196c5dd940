// Stand-in for the platform's class kd.bos.mvc.bill.BillView: the view of a bill form (a form view over a bill's data).
package kd.bos.mvc.bill;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView {
    public BillView(FormShowParameter showParameter) {
        super(showParameter);
    }
}
