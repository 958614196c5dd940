package kd.pmgt.pmbs.business.helper.unaudit;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description: 查找上一线单据
 */
public interface PreviousBillFinder {
    /**
     * 查找上一线单据
     * @param upstreamBillPk 上游单据id
     */
    DynamicObject find(Long upstreamBillPk);
}
