// Stand-in for the platform's class kd.bos.entity.operate.result.OperateErrorInfo: an error of an operation on one object.
package kd.bos.entity.operate.result;

public class OperateErrorInfo implements IOperateInfo {
    private final Object pkValue;
    private final String message;

    public OperateErrorInfo(Object pkValue, String message) {
        this.pkValue = pkValue;
        this.message = message;
    }

    public Object getPkValue() {
        return pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
