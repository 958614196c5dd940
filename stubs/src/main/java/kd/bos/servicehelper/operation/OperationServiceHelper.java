// Stand-in for the platform's class kd.bos.servicehelper.operation.OperationServiceHelper: runs a standard operation on
// objects or on stored ids.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.Operations;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String opKey, String entity, DynamicObject[] objs, OperateOption option) {
        return Operations.execute(opKey, entity, objs, option);
    }

    public static OperationResult executeOperate(String opKey, String entity, Object[] pks, OperateOption option) {
        return Operations.executeByPks(opKey, entity, pks, option);
    }
}
