// Stand-in for the platform's class kd.bos.metadata.entity.businessfield.FlexField: a flexible (auxiliary dimension) field
// in design-time metadata, with the id of its flex type.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.EntityItem;

public class FlexField extends EntityItem<Object> {
    private final int flexType;

    public FlexField(String key, LocaleString name, int flexType) {
        super(key, name);
        this.flexType = flexType;
    }

    public int getFlexType() {
        return flexType;
    }
}
