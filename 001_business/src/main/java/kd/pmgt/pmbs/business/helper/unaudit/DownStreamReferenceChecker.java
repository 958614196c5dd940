package kd.pmgt.pmbs.business.helper.unaudit;

/**
 * @description: 下游审核单据检查者
 */
public interface DownStreamReferenceChecker {
    /**
     * 检查是否被下游单据引用
     * @param formId 下游单据标识
     * @param formIdPk 下游单据主键
     * @return 检查结果
     */
    ReferenceResult check(String formId, Long formIdPk);
}
