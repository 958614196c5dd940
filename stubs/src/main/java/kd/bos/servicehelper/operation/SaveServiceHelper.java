// Stand-in for the platform's class kd.bos.servicehelper.operation.SaveServiceHelper: writes objects to the stand-in's store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.Operations;
import kd.bos.standin.Store;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject o : objs) {
            Store.get().save(o);
        }
        return objs;
    }

    public static Object[] save(DynamicObject obj) {
        return save(new DynamicObject[] {obj});
    }

    public static void update(DynamicObject[] objs) {
        save(objs);
    }

    public static void update(DynamicObject obj) {
        save(obj);
    }

    public static OperationResult saveOperate(String entity, DynamicObject[] objs, OperateOption option) {
        return Operations.execute("save", entity, objs, option);
    }
}
