/*
 * Runs one-off data upgrades for selected projects. Each of the two upgrade operations opens a
 * modal project picker, and the operation key is passed as the callback id. When the picker
 * closes, closedCallBack uses that id to choose between the cost-item upgrade and the
 * project-budget upgrade in DataUpgradeHelper. It then reports the outcome. The result rows are
 * exported to Excel only when the upgrade returned some.
 */
package kd.pmgt.pmbs.formplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.pmgt.pmbs.business.helper.dataupgrade.DataUpgradeHelper;
import kd.pmgt.pmbs.business.helper.dataupgrade.ExcelUtil;
import kd.pmgt.pmbs.common.enums.StatusEnum;

public class PmgtDataUpgradePlugin extends AbstractFormPlugin {
    public static final String OP_COSTITEM_UPGRADE = "costitemupgrade";
    public static final String OP_BUDGET_UPGRADE = "budgetupgrade";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // The operation key doubles as the callback id, so closedCallBack can tell which upgrade
        // to run once a project is picked.
        if (OP_COSTITEM_UPGRADE.equals(operateKey)) {
            openProjectF7(OP_COSTITEM_UPGRADE);
        }
        if (OP_BUDGET_UPGRADE.equals(operateKey)) {
            openProjectF7(OP_BUDGET_UPGRADE);
        }

    }

    private void openProjectF7(String callBackId) {
        // The list is created for the project entity and the tree-list form is used for display,
        // with multiple selection enabled.
        ListShowParameter lsp = ShowFormHelper.createShowListForm("bd_project", true);
        lsp.setFormId("bd_projecttreelist");
        lsp.setLookUp(true);
        // 设置项目的过滤条件
        QFilter qFilter = new QFilter("status", "=", StatusEnum.CHECKED.getValue());
        lsp.getListFilterParameter().getQFilters().add(qFilter);

        if (OP_BUDGET_UPGRADE.equals(callBackId)) {
            // Only the budget upgrade passes this parent-view marker to the picker.
            lsp.setCustomParam("parentview", "pmbs_dataupgrade");
        }

        // 设置弹出显示方式
        lsp.getOpenStyle().setShowType(ShowType.Modal);
        lsp.setCaption(ResManager.loadKDString("项目", "PmgtDataUpgradePlugin_0", "pmgt-pmbs-formplugin", new Object[0]));
        // The callback id passed here comes back as the event's action id in closedCallBack.
        lsp.setCloseCallBack(new CloseCallBack(this, callBackId));
        lsp.setShowTitle(true);
        StyleCss css = new StyleCss();
        css.setHeight("620");
        css.setWidth("1050");
        lsp.getOpenStyle().setInlineStyleCss(css);
        getView().showForm(lsp);
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) event.getReturnData();
        // A cancelled picker returns null or an empty selection, and then nothing runs.
        if (returnData != null && !returnData.isEmpty()) {
            Object[] projectIdArray = returnData.getPrimaryKeyValues();
            // Primary keys that are not Long instances are dropped; for example keys [101L, "x"]
            // give the list [101].
            List<Long> projectIds = Arrays.stream(projectIdArray).filter(Long.class::isInstance).map(Long.class::cast).collect(Collectors.toList());
            // If the action id matches neither operation, the list stays empty and the "nothing to
            // upgrade" message is shown.
            List<ExcelUtil.ExcelVo> resultList = new ArrayList<>();
            if (OP_COSTITEM_UPGRADE.equals(event.getActionId())) {
                resultList = DataUpgradeHelper.updateCostItemData(projectIds);
            }
            if (OP_BUDGET_UPGRADE.equals(event.getActionId())) {
                resultList = DataUpgradeHelper.updateProBudgetData(projectIds);
            }
            // An empty result means the helper found nothing to change, so no file is exported.
            if (resultList.isEmpty()) {
                getView().showSuccessNotification(ResManager.loadKDString("执行完成，没有数据需要升级。", "PmgtDataUpgradePlugin_1", "pmgt-pmbs-formplugin", new Object[0]));
            } else {
                getView().showSuccessNotification(ResManager.loadKDString("升级完成，请查看导出结果。", "PmgtDataUpgradePlugin_2", "pmgt-pmbs-formplugin", new Object[0]));
                ExcelUtil.exportExcel(getView(), resultList);

            }


        }
    }
}
