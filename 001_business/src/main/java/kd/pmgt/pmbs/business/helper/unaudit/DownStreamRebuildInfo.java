/*
 * Describes one downstream bill for UnAuditOperation. The form identifier and key name the record
 * to delete, the checker decides beforehand whether that record may be removed, and the generator
 * builds its replacement from the upstream bill.
 */
package kd.pmgt.pmbs.business.helper.unaudit;

public class DownStreamRebuildInfo {
    /**
     * 下游单据标识
     */
    private String formId;
    /**
     * 下游单据主键
     */
    private Long formIdPk;
    /**
     * 数据生成器
     */
    private DownStreamBillGenerator generator;

    /**
     * 下游单据检查者
     */
    private DownStreamReferenceChecker checker;

    /**
     * The checker is not taken here and stays null until setChecker is called. doUnAudit calls
     * getChecker().check on every entry, so set the checker before that call.
     */
    public DownStreamRebuildInfo(String formId, Long formIdPk, DownStreamBillGenerator generator) {
        this.formId = formId;
        this.formIdPk = formIdPk;
        this.generator = generator;
    }


    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Long getFormIdPk() {
        return formIdPk;
    }

    public void setFormIdPk(Long formIdPk) {
        this.formIdPk = formIdPk;
    }

    public DownStreamBillGenerator getGenerator() {
        return generator;
    }

    public void setGenerator(DownStreamBillGenerator generator) {
        this.generator = generator;
    }

    public DownStreamReferenceChecker getChecker() {
        return checker;
    }

    public void setChecker(DownStreamReferenceChecker checker) {
        this.checker = checker;
    }
}
