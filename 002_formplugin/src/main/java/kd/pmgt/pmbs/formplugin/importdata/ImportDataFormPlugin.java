/*
 * Screens each record of a data import by its bill status. A record with no billstatus, or with
 * status "A", passes unchanged. Any other status cancels that record with a localized message
 * giving its bill number and status, which the text calls a non-saved state.
 */
package kd.pmgt.pmbs.formplugin.importdata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.pmgt.pmbs.formplugin.AbstractPmbsBillPlugin;

/**
 * 引入单据通用控件插件
 */
public class ImportDataFormPlugin extends AbstractPmbsBillPlugin {

    @Override
    public void beforeImportData(BeforeImportDataEventArgs e) {
        Map<String, Object> sourceData = e.getSourceData();
        String billstatus = (String) sourceData.get("billstatus");
        // A missing status is let through, so sources without a status column are not blocked.
        if (null == billstatus) {
            return;
        }
        if (StringUtils.equals(billstatus, "A")) {
            return;
        }
        String billno = (String) sourceData.get("billno");
        // Only records that reach this point are cancelled.
        e.setCancel(true);
        List<String> msgList = new ArrayList<>();
        msgList.add(String
                .format(ResManager.loadKDString("当前单据：%1$s的单据状态为%2$s，非暂存状态不引入。", "ImportDataFormPlugin_0", "pmgt-pmbs-formplugin", new Object[0]),
                        billno, billstatus));
        e.setCancelMessages(0, 0, msgList);
    }
}
