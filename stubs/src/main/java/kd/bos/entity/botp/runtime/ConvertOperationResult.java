// Stand-in for the platform's class kd.bos.entity.botp.runtime.ConvertOperationResult: the outcome of a push (success,
// message, one report a source bill) and the target objects it made (not saved yet).
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

public class ConvertOperationResult {
    private boolean success = true;
    private String message = "";
    private final List<SourceBillReport> billReports = new ArrayList<>();
    private final List<DynamicObject> targets = new ArrayList<>();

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

    public List<SourceBillReport> getBillReports() {
        return billReports;
    }

    /** The target objects as made (host side). */
    public List<DynamicObject> getTargets() {
        return targets;
    }

    /** The target objects, after the loader has filled their references. */
    public List<DynamicObject> loadTargetDataObjects(BiConsumer<Object[], DynamicObjectType> loader, MainEntityType type) {
        if (loader != null && !targets.isEmpty()) {
            loader.accept(targets.toArray(), type);
        }
        return new ArrayList<>(targets);
    }
}
