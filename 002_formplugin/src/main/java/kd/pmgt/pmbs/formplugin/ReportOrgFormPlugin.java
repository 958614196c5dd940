/*
 * After the dodelete operation finishes, updateView refreshes the form so it shows the state after
 * deletion; any other operation key runs only the base handler.
 */
package kd.pmgt.pmbs.formplugin;

import kd.bos.form.events.AfterDoOperationEventArgs;

/**
 * @Description 填报单位表单插件
 */
public class ReportOrgFormPlugin extends AbstractPmbsFormPlugin {
    private static final String OPERATE_DODELETE = "dodelete";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            case OPERATE_DODELETE:
                this.getView().updateView();
                break;
            default:
                break;
        }
    }
}
