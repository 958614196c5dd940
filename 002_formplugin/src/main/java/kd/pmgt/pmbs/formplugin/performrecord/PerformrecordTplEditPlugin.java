/*
 * Stops submit, unsubmit, audit and unaudit on a performance record form when its contract is
 * closed. Before these operations it loads the contract template referenced by the "contract"
 * field and reads its status. If the status number equals ContractStatusEnum.CLOSED, it shows a
 * tip with the status name and cancels. Other operations pass through after the base class check.
 */
package kd.pmgt.pmbs.formplugin.performrecord;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.enums.ContractStatusEnum;
import kd.pmgt.pmbs.formplugin.AbstractPmbsBillPlugin;

/**
 * 履约通用控件编辑插件
 *
 */
public class PerformrecordTplEditPlugin extends AbstractPmbsBillPlugin implements BeforeF7SelectListener {

    /**
     * Satisfies the listener interface without changing any F7 selection.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {}

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The base check runs first; this method does not look at whether it already cancelled.
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        if (StringUtils.equals("unaudit", key)
                || StringUtils.equals("submit", key)
                || StringUtils.equals("unsubmit", key)
                || StringUtils.equals("audit", key)) {
            // The contract is loaded by primary key to read its stored status, so the "contract"
            // field must be set.
            DynamicObject contract = BusinessDataServiceHelper.loadSingle(dataEntity.getDynamicObject("contract").getPkValue(), "pmct_contracttpl");
            DynamicObject contStatus = contract.getDynamicObject("contractstatus");
            // The list holds only the closed value, so the contains test is an equality check.
            List<String> statusNums = Stream.of(ContractStatusEnum.CLOSED.getValue()).collect(Collectors.toList());
            if (statusNums.contains(contStatus.getString("number"))) {
                String tip = String.format(ResManager.loadKDString("该合同状态是%s，不能进行反审核。", "PerformrecordTplEditPlugin_0", "pmgt-pmbs-formplugin", new Object[0]), contStatus.getString("name"));
                this.getView().showTipNotification(tip);
                args.setCancel(true);
                return;
            }
        }
    }

}
