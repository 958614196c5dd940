// Stand-in for the platform's class kd.bos.entity.validate.ValidateResult: the errors one check found.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;

public class ValidateResult {
    private final List<IOperateInfo> errors = new ArrayList<>();

    public List<IOperateInfo> getAllErrorInfo() {
        return errors;
    }
}
