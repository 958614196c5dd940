/*
 * Holds a budget check's outcome: a flag each for exceeding the control and remind limits, plus a
 * message. msg starts as an empty string, so a fresh result is within both limits and carries no
 * message; getMsg returns null only after null is set.
 */
package kd.pmgt.pmbs.common.utils.budget;

/**
 * 预算校验结果
 */
public class BudgetValidateResult {
    /**
     * 是否超出控制（强控）
     */
    private boolean outOfControl;

    /**
     * 是否超出提醒（弱控）
     */
    private boolean outOfRemind;

    /**
     * 提示信息；为空串时没有提示
     */
    private String msg = "";

    public boolean isOutOfControl() {
        return outOfControl;
    }

    public void setOutOfControl(boolean outOfControl) {
        this.outOfControl = outOfControl;
    }

    public boolean isOutOfRemind() {
        return outOfRemind;
    }

    public void setOutOfRemind(boolean outOfRemind) {
        this.outOfRemind = outOfRemind;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
