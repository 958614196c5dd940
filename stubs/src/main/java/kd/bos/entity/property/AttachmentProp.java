// Stand-in for the platform's class kd.bos.entity.property.AttachmentProp: an attachment property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AttachmentProp extends DynamicProperty {
    public AttachmentProp(String name) {
        super(name);
    }
}
