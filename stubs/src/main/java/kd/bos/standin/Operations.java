// Part of the stand-in for the platform: the built-in work of the standard operations on stored objects.
// save (a tree base data also keeps its level and leaf flags); delete (only a draft bill); submit A->B; unsubmit B->A;
// audit B->C; unaudit C->A; enable/disable set "enable".
// Any other operation key changes nothing and succeeds.
package kd.bos.standin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.operate.result.OperationResult;

public final class Operations {
    private Operations() {
    }

    public static OperationResult execute(String opKey, String entity, DynamicObject[] objs, OperateOption option) {
        OperationResult result = new OperationResult();
        String op = opKey == null ? "" : opKey.toLowerCase();
        for (DynamicObject obj : objs) {
            if (obj == null) {
                continue;
            }
            String statusField = statusField(obj.getDynamicObjectType());
            String status = obj.getString(statusField);
            if (status == null || status.isEmpty()) {
                status = "A";
            }
            String error = null;
            switch (op) {
                case "save":
                    obj.set(statusField, status);
                    keepTree(obj);
                    break;
                case "delete":
                    if (!"A".equals(status) && obj.getDynamicObjectType() instanceof BillEntityType
                            && obj.getDynamicObjectType().getProperty(statusField) != null) {
                        error = "只有暂存的单据才能删除。";
                    }
                    break;
                case "submit":
                    error = move(obj, statusField, status, "A", "B", "提交");
                    break;
                case "unsubmit":
                    error = move(obj, statusField, status, "B", "A", "撤销");
                    break;
                case "audit":
                    error = move(obj, statusField, status, "B", "C", "审核");
                    break;
                case "unaudit":
                    error = move(obj, statusField, status, "C", "A", "反审核");
                    break;
                case "enable":
                    obj.set("enable", "1");
                    break;
                case "disable":
                    obj.set("enable", "0");
                    break;
                default:
                    result.getSuccessPkIds().add(obj.getPkValue());
                    continue;
            }
            if (error != null) {
                result.addError(obj.getPkValue(), error);
                continue;
            }
            if ("delete".equals(op)) {
                Store.get().delete(entity, obj.getPkValue());
            } else {
                Store.get().save(obj);
            }
            result.getSuccessPkIds().add(obj.getPkValue());
        }
        return result;
    }

    public static OperationResult executeByPks(String opKey, String entity, Object[] pks, OperateOption option) {
        DynamicObject[] objs = new DynamicObject[pks.length];
        OperationResult missing = new OperationResult();
        for (int i = 0; i < pks.length; i++) {
            objs[i] = Store.get().find(entity, pks[i]);
            if (objs[i] == null) {
                missing.addError(pks[i], "数据不存在：" + pks[i]);
            }
        }
        OperationResult r = execute(opKey, entity, objs, option);
        if (!missing.isSuccess()) {
            missing.getSuccessPkIds().addAll(r.getSuccessPkIds());
            missing.getValidateResult().getValidateErrors().addAll(r.getValidateResult().getValidateErrors());
            return missing;
        }
        return r;
    }

    /**
     * The save of a tree base data (its "parent" refers to its own entity): a new object is enabled; its level is one
     * below its parent's; it is a leaf while no object hangs under it; its parent is no leaf.
     */
    private static void keepTree(DynamicObject obj) {
        DynamicObjectType type = obj.getDynamicObjectType();
        String entity = type.getName();
        if (!(type instanceof BasedataEntityType) || !(type.getProperty("parent") instanceof BasedataProp)
                || !entity.equals(((BasedataProp) type.getProperty("parent")).getBaseEntityId())) {
            return;
        }
        if (!obj.getDataEntityState().getFromDatabase() && PlatformData.text(obj, "enable").isEmpty()) {
            obj.set("enable", "1");
        }
        long parentId = PlatformData.id(obj, "parent");
        DynamicObject parent = parentId == 0L ? null : Store.get().find(entity, parentId);
        obj.set("level", parent == null ? 1 : parent.getInt("level") + 1);
        long id = PlatformData.id(obj, "id");
        obj.set("isleaf", Store.get().rows(entity).stream().noneMatch(o -> id != 0L && PlatformData.id(o, "parent") == id));
        if (parent != null && parent.getBoolean("isleaf")) {
            parent.set("isleaf", false);
            Store.get().save(parent);
        }
    }

    private static String move(DynamicObject obj, String field, String status, String from, String to, String opName) {
        if (!from.equals(status)) {
            return opName + "失败：单据状态不对。";
        }
        obj.set(field, to);
        return null;
    }

    /** The status field of an entity: the bill's declared one if it has it, else "status". */
    public static String statusField(DynamicObjectType type) {
        if (type instanceof BillEntityType) {
            String f = ((BillEntityType) type).getBillStatus();
            if (type.getProperty(f) != null || type.getProperty("status") == null) {
                return f;
            }
        }
        return "status";
    }
}
