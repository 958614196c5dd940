// Stand-in for the platform's class kd.bos.metadata.entity.businessfield.BasedataField: a base data field in design-time
// metadata (the entity it references).
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.EntityItem;

public class BasedataField extends EntityItem<Object> {
    private final String baseEntityId;

    public BasedataField(String key, LocaleString name, String baseEntityId) {
        super(key, name);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
