/*
 * Fills a display-only task completion status on each row of the contract pay item list, just
 * before the page data is packaged. It reloads the page's pay items by id, with their
 * payment-condition fields. It then asks ContractPayItemHelper for completion states grouped by
 * node-setting source and keeps only the project-task group, which is keyed by the node setting's
 * primary key.
 */
package kd.pmgt.pmbs.formplugin.contractitem;

import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.business.helper.ContractPayItemHelper;
import kd.pmgt.pmbs.common.enums.NodeSettingSourceEnum;
import kd.pmgt.pmbs.formplugin.AbstractPmbsListPlugin;

/**
 * 合同履约分项 (列表插件)<br/>
 */
public class ContractPayItemListPlugin extends AbstractPmbsListPlugin {

    @Override
    public void beforePackageData(BeforePackageDataEvent e) {
        // These are the rows being packaged. Their primary keys drive the reload below, and the
        // status is written back onto these row objects, not onto the reloaded copies.
        DynamicObjectCollection payItemColl = e.getPageData();

        // 加载分项付款条件
        DynamicObject[] payItems = BusinessDataServiceHelper.load("pmbs_contractpayitem", 
            String.join(",", "paytype", "payfeq", "payway", "paypercent", "payamount", "planpaytime", "remarks", 
                    "reimbursedamt", "paidamt", "currency", "reimbursedcomamt", "reimbursableamt", "paidcomamt", 
                    "unpaidamt", "source", "remarks", "nodesettingsource", "nodesetting", "ctrlstrategy", 
                    "appliedamt", "appliedcomamt", "appliableamt"), 
            new QFilter[] { new QFilter("id", "in", payItemColl.stream().map(o -> o.getPkValue()).collect(Collectors.toList())) });

        // 获取分项付款条件对应完工节点（项目任务）的完成状态
        Map<Object, String> payItemCompleteStateMap = (Map) ContractPayItemHelper.getSrcObjCompleteMap(payItems)
                .get(NodeSettingSourceEnum.PMBS_TASK.getValue());
        for (DynamicObject payItem : payItemColl) {
            // A row is left untouched when the helper returned no task group or the row has no
            // node setting. A task id missing from the map sets the status to null.
            if(null != payItemCompleteStateMap && null != payItem.getDynamicObject("nodesetting")) {
                // 目前默认分项付款条件对应的完工节点源对象为项目任务
                final Object taskId = payItem.getDynamicObject("nodesetting").getPkValue();
                payItem.set("taskcompletestatus", payItemCompleteStateMap.get(taskId));
            }
        }
    }
}
