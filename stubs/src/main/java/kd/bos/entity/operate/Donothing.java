// Stand-in for the platform's class kd.bos.entity.operate.Donothing: an operation with no built-in work (a form's
// confirm or custom button); the source of its operation events.
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {
    public Donothing(String operateKey, String operateName, OperateOption option, ListSelectedRowCollection listSelectedData) {
        super(operateKey, operateName, option, listSelectedData);
    }
}
