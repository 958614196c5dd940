/*
 * Applies the closed-contract rule from the performance record list, where the record must be
 * found through the selected row. Every operation is cancelled when more than one row is selected.
 * For submit, unsubmit, audit and unaudit, exactly one row is required. That row's performance
 * record is loaded, then its contract template, and the operation is cancelled with a tip naming
 * the status when the contract status number equals ContractStatusEnum.CLOSED.
 */
package kd.pmgt.pmbs.formplugin.performrecord;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.enums.ContractStatusEnum;
import kd.pmgt.pmbs.formplugin.AbstractPmbsListPlugin;

/**
 * 履约通用控件列表插件
 *
 */
public class PerformrecordTplListPlugin extends AbstractPmbsListPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        // The selection comes from the bill list, one entry per selected row.
        ListSelectedRowCollection selectedRows = ((ListView) this.getView()).getSelectedRows().getBillListSelectedRowCollection();
        // The row limit applies to every operation key, not only the four checked below.
        if (selectedRows.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选取1条记录进行操作。", "PerformrecordTplListPlugin_0", "pmgt-pmbs-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        if (StringUtils.equals("unaudit", key) || StringUtils.equals("submit", key)
                || StringUtils.equals("unsubmit", key) || StringUtils.equals("audit", key)) {
            // An empty selection is rejected only for these four operations; others may run with
            // no row.
            if (selectedRows.size() == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选取1条记录进行操作。", "PerformrecordTplListPlugin_0", "pmgt-pmbs-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // The list row carries only a primary key, so the performance record is loaded first
            // to reach its contract, which must be set.
            DynamicObject performRecord = BusinessDataServiceHelper.loadSingle(selectedRows.get(0).getPrimaryKeyValue(), "pmct_performrecordstpl");
            DynamicObject contract = BusinessDataServiceHelper.loadSingle(performRecord.getDynamicObject("contract").getPkValue(), "pmct_contracttpl");
            DynamicObject contStatus = contract.getDynamicObject("contractstatus");
            List<String> statusNums = Stream.of(ContractStatusEnum.CLOSED.getValue()).collect(Collectors.toList());
            if (statusNums.contains(contStatus.getString("number"))) {
                String tip = String.format(ResManager.loadKDString("该合同状态是%s，不能进行反审核。", "PerformrecordTplListPlugin_1", "pmgt-pmbs-formplugin", new Object[0]), contStatus.getString("name"));
                this.getView().showTipNotification(tip);
                // Being the last statement, cancelling here needs no return.
                args.setCancel(true);
            }
        }
    }
}
