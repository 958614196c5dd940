/*
 * Shows how UnAuditOperation is wired. It builds one downstream rebuild entry and passes lambdas
 * for the previous-bill finder and the upstream checker. It then calls doUnAudit and, on a false
 * result, reads both reference results.
 */
package kd.pmgt.pmbs.business.helper.unaudit;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class TestPlugin {

    public void test() {

        List<DownStreamRebuildInfo> downStreamReBuildInfoList = new ArrayList<DownStreamRebuildInfo>();
        DownStreamRebuildInfo downStreamRebuildInfo = new DownStreamRebuildInfo("pmbs_wbs", 456L, (upStreamBill, downStreamBill) -> {
            return new DynamicObject();
        });
        downStreamReBuildInfoList.add(downStreamRebuildInfo);
        // The upstream checker returns a default ReferenceResult, whose referenced flag is false,
        // so the upstream check passes.
        UnAuditOperation unAuditOperation = new UnAuditOperation("pmbs_contract", 123L, upstreamBillPk -> new DynamicObject(), upstreamBillPk -> new ReferenceResult(), downStreamReBuildInfoList);
        boolean success = unAuditOperation.doUnAudit();
        if (!success) {
            ReferenceResult upstreamReferenceResult = unAuditOperation.getUpstreamReferenceResult();
            List<ReferenceResult> downstreamReferenceResults = unAuditOperation.getDownstreamReferenceResults();
        }
    }


}
