/*
 * Reverses approval of an upstream bill. It refuses when the upstream bill or any listed
 * downstream bill is still referenced; otherwise it deletes those downstream bills and saves
 * freshly generated ones in one transaction. doUnAudit drives the whole path in this order: the
 * upstream checker, each entry's checker, deletion, the previous-bill finder, then each entry's
 * generator. The reference results are kept in fields, so after a false return a caller can read
 * them through the getters.
 */
package kd.pmgt.pmbs.business.helper.unaudit;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @description: 反审核操作
 */
public class UnAuditOperation {

    private static final Log logger = LogFactory.getLog(UnAuditOperation.class);

    /**
     * 上游单据标识
     */
    private String upstreamFormId;
    /**
     * 上游单据主键
     */
    private Long upstreamFormPk;

    private PreviousBillFinder previousBillFinder;

    private UpstreamReferenceChecker upstreamReferenceChecker;

    private List<DownStreamRebuildInfo> downStreamReBuildInfoList;

    /**
     * 上游单据
     */
    private DynamicObject previousBill;

    /**
     * 上游单据被引用结果
     */
    private ReferenceResult upstreamReferenceResult;

    /**
     * 下游单据被引用结果
     */
    private List<ReferenceResult> downstreamReferenceResults;

    /**
     * Each rebuild entry must have a checker and a generator set before doUnAudit is called; the
     * list is stored as given, not copied.
     */
    public UnAuditOperation(String upstreamFormId, Long upStreamBillPk, PreviousBillFinder previousBillFinder, UpstreamReferenceChecker upstreamReferenceChecker, List<DownStreamRebuildInfo> downStreamRebuildInfoList) {
        this.upstreamFormId = upstreamFormId;
        this.upstreamFormPk = upStreamBillPk;
        this.previousBillFinder = previousBillFinder;
        this.upstreamReferenceChecker = upstreamReferenceChecker;
        this.downStreamReBuildInfoList = downStreamRebuildInfoList;

    }

    /**
     * 执行反审核操作
     */
    public boolean doUnAudit() {
        // 检查上游单据是否被引用
        this.upstreamReferenceResult = upstreamReferenceChecker.check(upstreamFormPk);
        if (upstreamReferenceResult.isReferenced()) {
            logger.info("upstream bill had been referenced");
            return false;
        }
        // Runs only when the upstream check passed, so after an upstream refusal
        // getDownstreamReferenceResults returns null. Every entry is checked even after one is
        // found referenced, giving one result per entry in list order.
        downstreamReferenceResults = downStreamReBuildInfoList.stream().map(downstreamRebuildInfo -> downstreamRebuildInfo.getChecker().check(downstreamRebuildInfo.getFormId(), downstreamRebuildInfo.getFormIdPk())).collect(Collectors.toList());
        // True if at least one downstream result is referenced. With an empty list, anyMatch
        // yields false and the operation goes on.
        boolean hasFalse = downstreamReferenceResults.stream().map(ReferenceResult::isReferenced).anyMatch(it -> it);
        // 检查下游单据是否被引用
        if (hasFalse) {
            logger.info("downstream bill had been referenced");
            return false;
        }
        // TX.required joins or opens a transaction. Marking rollback on any error undoes the
        // deletes already made when the finder, a generator or the save later throws, and the
        // error is rethrown to the caller.
        try (TXHandle txHandle = TX.required()) {
            try {
                // delete上游单据关联的下游单据
                deleteDownstreamBills();


                // 如果上游单据未被引用，下游单据没有被下推，则可以执行反审核操作
                previousBill = previousBillFinder.find(upstreamFormPk);
                // 重建下游单据
                SaveServiceHelper.save(downStreamReBuildInfoList.stream().map(
                        downstreamRebuildInfo -> downstreamRebuildInfo.getGenerator().generate(previousBill, EntityMetadataCache.getDataEntityType(downstreamRebuildInfo.getFormId()))).toArray(DynamicObject[]::new));
            } catch (Throwable e) {
                txHandle.markRollback();
                throw e;
            }
        }

        // Reached only after deletion and the save have finished without throwing.
        return true;

    }

    /**
     * Deletes one record per entry, by that entry's form entity type and key. It runs inside
     * doUnAudit's transaction, before the finder and the generators are called.
     */
    private void deleteDownstreamBills() {
        downStreamReBuildInfoList.forEach(downStreamRebuildInfo -> {
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(downStreamRebuildInfo.getFormId()), new Object[]{downStreamRebuildInfo.getFormIdPk()});
        });
    }

    public ReferenceResult getUpstreamReferenceResult() {
        return upstreamReferenceResult;
    }

    public List<ReferenceResult> getDownstreamReferenceResults() {
        return downstreamReferenceResults;
    }
}
