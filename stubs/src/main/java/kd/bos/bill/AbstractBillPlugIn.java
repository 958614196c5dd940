// Stand-in for the platform's class kd.bos.bill.AbstractBillPlugIn: the base of bill form plug-ins (adds the import
// and operation-option callbacks).
package kd.bos.bill;

import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.form.events.InitOperateOptionEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
    public void beforeImportData(BeforeImportDataEventArgs e) {
    }

    public void initOperateOption(InitOperateOptionEventArgs e) {
    }
}
