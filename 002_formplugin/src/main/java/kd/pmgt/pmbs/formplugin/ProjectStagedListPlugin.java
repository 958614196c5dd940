/*
 * Before the list's disable operation runs, each selected row's pmbs_projectstage record is
 * loaded. If its number equals the value of ProjectStageEnum.PROPOSALSTAGE_S, a tip naming it is
 * shown and the whole operation is cancelled; other operation keys pass through.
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
import kd.pmgt.pmbs.common.enums.ProjectStageEnum;

/**
 * @Description 项目阶段清单维护列表插件
 */
public class ProjectStagedListPlugin extends AbstractPmbsListPlugin {
    private static final String OPERATE_DISABLE = "disable";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String key = operate.getOperateKey();
        if (StringUtils.equals(OPERATE_DISABLE, key)) {
            ListView view = ((ListView) this.getView());
            ListSelectedRowCollection rows = view.getSelectedRows().getBillListSelectedRowCollection();
            // The loop stops at the first match, so one protected stage among many selected rows
            // cancels disabling all of them.
            for (ListSelectedRow row : rows) {
                Object pkValue = row.getPrimaryKeyValue();
                // One record is loaded per selected row, keyed by the row's primary key.
                DynamicObject projectstage = BusinessDataServiceHelper.loadSingle(pkValue, "pmbs_projectstage");
                String number = projectstage.getString("number");
                String name = projectstage.getString("name");
                if (StringUtils.equals(ProjectStageEnum.PROPOSALSTAGE_S.getValue(), number)) {
                    String msg = String.format(ResManager.loadKDString("%s不可以禁用。", "ProjectStagedListPlugin_1", "pmgt-pmbs-formplugin", new Object[0]), name);
                    this.getView().showTipNotification(msg);
                    args.setCancel(true);
                    break;
                }
            }
        }
    }
}
