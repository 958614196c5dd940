/*
 * Holds one downstream bill as its form identifier, its primary key and the generator that
 * produces its data. It is a mutable holder with no checks, so any field stays null until its
 * setter is called.
 */
package kd.pmgt.pmbs.business.helper.unaudit;

public class DownStreamBillInfo {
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
}
