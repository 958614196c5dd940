/*
 * Guards the push operation of the warning-message list. Before push runs, the project of each
 * selected message is checked for the current user's pmfs_risktrack permission on the project's
 * creating organisation. The first failure cancels the operation with an error naming that
 * organisation. Other operations, and an empty selection, pass through unchanged.
 */
package kd.pmgt.pmbs.formplugin.warn;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.pmgt.pmbs.formplugin.AbstractPmbsListPlugin;

public class WarnMessageListPlugin extends AbstractPmbsListPlugin {
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String key = operate.getOperateKey();
        // Only bill-list selected rows are read; with none selected, the method returns before any
        // loading.
        ListSelectedRowCollection listSelectedData = ((ListView)this.getView()).getSelectedRows().getBillListSelectedRowCollection();
        if (listSelectedData.isEmpty()) {
            return;
        }
        if (StringUtils.equals("push", key)) {
            // Every selected row is checked.
            for (ListSelectedRow selectedRow : listSelectedData) {
            // 拿到预警消息id，查询是否有项目创建组织的风险跟踪处理单新增权限
            Object warnMessageId = selectedRow.getPrimaryKeyValue();
            DynamicObject warnMessage =
                BusinessDataServiceHelper.loadSingle(warnMessageId, EntityMetadataCache.getDataEntityType("pmbs_warnmessage"));
            // A message without a project skips the check, so push may proceed for that row.
            DynamicObject project = warnMessage.getDynamicObject("project");
            if (project != null) {
                // The project is reloaded in full from bd_project to read its createorg.
                project = BusinessDataServiceHelper.loadSingle(project.getPkValue(), EntityMetadataCache.getDataEntityType("bd_project"));
                DynamicObject createOrg = project.getDynamicObject("createorg");
                // 检查权限，无权限则取消操作，提示缺少该创建组织的新增权限
                int permission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                    (Long)createOrg.getPkValue(), "pmfs", "pmfs_risktrack", "47156aff000000ac");
                // Only a result of 1 lets the row pass; any other result cancels the whole
                // operation and returns, so later rows are not checked.
                if (permission != 1) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(String.format(
                        ResManager.loadKDStringExt("%s无风险跟踪处理单的新增权限，请联系管理员。", "WarnMessageListPlugin_1", "pmgt-pmbs-formplugin", new Object[0]),
                        createOrg.getString("name")));
                    return;
                }
            }
            }
        }
    }
}
