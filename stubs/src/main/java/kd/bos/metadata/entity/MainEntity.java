// Stand-in for the platform's class kd.bos.metadata.entity.MainEntity: the header entity in design-time metadata, with its
// items (fields and entries) and its operations.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.operation.Operation;

public class MainEntity extends EntityItem<Object> {
    private final List<EntityItem<?>> items = new ArrayList<>();
    private final List<Operation> operations = new ArrayList<>();

    public MainEntity(String key, LocaleString name) {
        super(key, name);
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }

    public List<Operation> getOperations() {
        return operations;
    }
}
