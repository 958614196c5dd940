/*
 * Carries the outcome of a reference check: which form it concerns, whether that form is
 * referenced, and an optional message.
 */
package kd.pmgt.pmbs.business.helper.unaudit;

public class ReferenceResult {
    /**
     * 单据标识
     */
    private String formId;
    /**
     * 是否被引用
     */
    private boolean referenced;

    /**
     * Free-text explanation that neither constructor sets, so it is null unless setMsg is called.
     */
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Leaves formId null and referenced false, so a default result reads as not referenced.
     */
    public ReferenceResult() {
    }

    public ReferenceResult(String formId, boolean referenced) {
        this.formId = formId;
        this.referenced = referenced;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public boolean isReferenced() {
        return referenced;
    }

    public void setReferenced(boolean referenced) {
        this.referenced = referenced;
    }
}
