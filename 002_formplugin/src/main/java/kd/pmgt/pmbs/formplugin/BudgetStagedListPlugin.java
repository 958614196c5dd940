/*
 * Stops the list's disable operation when any selected budget stage has the number of
 * BudgetStageEnum.PREINSTALL_4. Before the operation runs, each selected row is loaded from
 * pmbs_budgetstage and checked in turn. The first match shows a tip naming that stage and cancels
 * the whole operation, so none of the selected rows is disabled.
 */
package kd.pmgt.pmbs.formplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.enums.BudgetStageEnum;

public class BudgetStagedListPlugin extends AbstractPmbsListPlugin {

    private static final String OPERATE_DISABLE = "disable";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate operate = (FormOperate)args.getSource();
        String key = operate.getOperateKey();
        // Every other operation key passes through untouched.
        if (StringUtils.equals(OPERATE_DISABLE, key)) {
            ListView  view = (ListView)this.getView();
            ListSelectedRowCollection rows = view.getSelectedRows().getBillListSelectedRowCollection();
            for (ListSelectedRow row : rows) {
                Object pkValue = row.getPrimaryKeyValue();
                // Runs one database load per selected row, so the stage's number and name are read
                // from the stored record and not from the list columns.
                DynamicObject budgetstage = BusinessDataServiceHelper.loadSingle(pkValue, "pmbs_budgetstage");
                String number = budgetstage.getString("number");
                String name = budgetstage.getString("name");
                if (StringUtils.equals(BudgetStageEnum.PREINSTALL_4.getValue(), number)) {
                    String msg = String.format(ResManager.loadKDString("%s类型不可以禁用。", "BudgetStagedListPlugin_1", "pmgt-pmbs-formplugin", new Object[0]), name);
                    this.getView().showTipNotification(msg);
                    args.setCancel(true);
                    // Returning at the first protected row means the tip names only that stage,
                    // even when several protected stages are selected.
                    return;
                }
            }
        }
    }
}
