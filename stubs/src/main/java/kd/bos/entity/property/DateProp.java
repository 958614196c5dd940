// Stand-in for the platform's class kd.bos.entity.property.DateProp: a date property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateProp extends DynamicProperty {
    public DateProp(String name) {
        super(name);
        setPropertyType(java.util.Date.class);
    }
}
