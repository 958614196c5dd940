// Stand-in for the platform's class kd.bos.entity.formula.RowDataModel: the row an expression reads its fields from.
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class RowDataModel {
    private final String entityName;
    private final MainEntityType entityType;
    private DynamicObject activeRow;

    public RowDataModel(String entityName, MainEntityType entityType) {
        this.entityName = entityName;
        this.entityType = entityType;
    }

    public String getEntityName() {
        return entityName;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public DynamicObject getActiveRow() {
        return activeRow;
    }

    public void setActiveRow(DynamicObject activeRow) {
        this.activeRow = activeRow;
    }
}
