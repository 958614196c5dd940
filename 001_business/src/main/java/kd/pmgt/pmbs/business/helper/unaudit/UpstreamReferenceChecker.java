package kd.pmgt.pmbs.business.helper.unaudit;

/**
 * Receives only the upstream key. doUnAudit stops when the result is referenced.
 */
public interface UpstreamReferenceChecker {

    /**
     * 检查上游单据是否被引用
     * @param upstreamBillPk 上游单据id
     * @return 检查结果
     */

    ReferenceResult check(Long upstreamBillPk);
}
