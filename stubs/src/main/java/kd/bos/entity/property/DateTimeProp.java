// Stand-in for the platform's class kd.bos.entity.property.DateTimeProp: a date-time property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateTimeProp extends DynamicProperty {
    public DateTimeProp(String name) {
        super(name);
        setPropertyType(java.util.Date.class);
    }
}
