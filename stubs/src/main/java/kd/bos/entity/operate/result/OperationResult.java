// Stand-in for the platform's class kd.bos.entity.operate.result.OperationResult: what an operation did: the ids it
// succeeded on and the errors it met.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();
    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        List<IOperateInfo> all = new ArrayList<>();
        for (ValidateResult r : validateResult.getValidateErrors()) {
            all.addAll(r.getAllErrorInfo());
        }
        return all;
    }

    /** Records an error on one object; the operation then counts as failed. */
    public void addError(Object pk, String text) {
        ValidateResult r = new ValidateResult();
        r.getAllErrorInfo().add(new OperateErrorInfo(pk, text));
        validateResult.getValidateErrors().add(r);
        success = false;
        message = message == null ? text : message + "\n" + text;
    }
}
