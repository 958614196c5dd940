// Stand-in for the platform's class kd.bos.form.events.InitOperateOptionEventArgs: an operation's option being set up
// before the operation runs (the source is the FormOperate).
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.operate.FormOperate;

public class InitOperateOptionEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    public InitOperateOptionEventArgs(FormOperate source) {
        super(source);
    }

    public ListSelectedRowCollection getListSelectedData() {
        return ((FormOperate) getSource()).getListSelectedData();
    }
}
