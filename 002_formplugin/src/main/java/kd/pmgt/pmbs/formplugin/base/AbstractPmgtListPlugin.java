/*
 * Base list plugin that can block non-group users from chosen operations. beforeDoOperation passes
 * the operation key to validatePerms. validatePerms acts only when needValidateGroupUserPermission
 * returns true, which is false by default. A key found in getValidatedButtons,
 * CommonConstant.UPDATE_OPERATES by default, triggers groupUserPermisDeniedHandle, which shows a
 * tip and cancels the operation.
 */
package kd.pmgt.pmbs.formplugin.base;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.pmgt.pmbs.common.constants.CommonConstant;
import kd.pmgt.pmbs.common.utils.OrgUtil;

/**
 * 列表插件基类，非集团用户执行受控操作时进行拦截
 */
public class AbstractPmgtListPlugin extends AbstractListPlugin {

    public String getOrgViewType() {
        return "15";
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // The parent handler runs first, then the permission check can still cancel.
        this.validatePerms(args, operateKey);
    }


    protected boolean needValidateGroupUserPermission() {
        return false;
    }

    /**
     * Unlike the bill plugin, this is not cached and is queried on each checked operation.
     */
    protected boolean isGroupUser() {
        return OrgUtil.isGroupUser();
    }

    protected void validatePerms(BeforeDoOperationEventArgs args, String operateKey) {
        if (needValidateGroupUserPermission()) {

            if (!isGroupUser()) {
                List<String> updateButtons = this.getValidatedButtons();
                for (final String bt : updateButtons) {
                    // Keys are compared exactly, and the loop stops at the first match so the tip
                    // shows once.
                    if (bt.equals(operateKey)) {
                        this.groupUserPermisDeniedHandle(args);
                        break;
                    }
                }
            }
        }
    }

    protected List<String> getValidatedButtons() {
        return CommonConstant.UPDATE_OPERATES;
    }

    protected void groupUserPermisDeniedHandle(BeforeDoOperationEventArgs args) {
        this.getView().showTipNotification(ResManager.loadKDString("失败！没有操作权限。", "AbstractPmgtListPlugin_1",
                "pmgt-pmbs-formplugin", new Object[0]));
        args.cancel = true;
    }
}
