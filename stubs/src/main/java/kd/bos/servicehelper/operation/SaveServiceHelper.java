// Stand-in for the platform's class kd.bos.servicehelper.operation.SaveServiceHelper: writes objects to the stand-in's store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.Operations;
import kd.bos.standin.Store;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject o : objs) {
            Store.get().save(rootOf(o));
        }
        return objs;
    }

    /** An entry row is written with the object that holds it (the platform writes it to its entry table). */
    private static DynamicObject rootOf(DynamicObject o) {
        while (!(o.getDataEntityType() instanceof MainEntityType) && o.getParent() instanceof DynamicObject) {
            o = (DynamicObject) o.getParent();
        }
        return o;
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
