package kd.pmgt.pmbs.business.helper.unaudit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/**
 * @description: 生成下游单据
 */
public interface DownStreamBillGenerator {
    /**
     * 生成下游单据
     * @param upStreamBill 上游单据
     * @param downStreamType 下游单据类型
     * @return 下游单据
     */
     DynamicObject generate(DynamicObject upStreamBill, MainEntityType downStreamType);

}
