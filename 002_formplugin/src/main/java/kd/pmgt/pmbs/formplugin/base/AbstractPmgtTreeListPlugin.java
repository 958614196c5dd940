/*
 * Base tree-list plugin with the same operation check as the list base. beforeDoOperation hands
 * the operation key to validatePerms. When needValidateGroupUserPermission returns true, which it
 * does not by default, a non-group user running an operation listed by getValidatedButtons gets a
 * tip naming the group root organization, and the operation is cancelled. isCanNew returns false
 * here.
 */
package kd.pmgt.pmbs.formplugin.base;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.pmgt.pmbs.common.constants.CommonConstant;
import kd.pmgt.pmbs.common.utils.OrgUtil;

/**
 * 树列表插件基类，非集团用户执行受控操作时进行拦截
 */
public class AbstractPmgtTreeListPlugin extends AbstractTreeListPlugin {

    public String getOrgViewType() {
        return "15";
    }

    protected boolean isCanNew() {
        return false;
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // The parent's beforeDoOperation has already run before the permission check, which can
        // still cancel.
        this.validatePerms(args, operateKey);
    }


    protected void validatePerms(BeforeDoOperationEventArgs args, String operateKey) {
        // The group lookup only happens once the flag is on, so the default setup makes no OrgUtil
        // call.
        if (needValidateGroupUserPermission()) {
            if (!isGroupUser()) {
                List<String> updateButtons = this.getValidatedButtons();
                for (final String bt : updateButtons) {
                    // Keys are compared exactly, and the first match ends the loop so the tip
                    // shows once.
                    if (bt.equals(operateKey)) {
                        this.groupUserPermisDeniedHandle(args);
                        break;
                    }
                }
            }
        }
    }

    protected boolean needValidateGroupUserPermission() {
        return false;
    }

    protected List<String> getValidatedButtons() {
        return CommonConstant.UPDATE_OPERATES;
    }

    protected void groupUserPermisDeniedHandle(BeforeDoOperationEventArgs args) {
        this.getView().showTipNotification(ResManager.loadKDString("集团根组织下用户才有操作权限。", "AbstractPmgtTreeListPlugin_1",
                "pmgt-pmbs-formplugin", new Object[0]));
        // Setting cancel stops the operation after the tip has been shown.
        args.cancel = true;
    }

    /**
     * Not cached; each checked operation queries OrgUtil again.
     */
    protected boolean isGroupUser() {
        return OrgUtil.isGroupUser();
    }
}
