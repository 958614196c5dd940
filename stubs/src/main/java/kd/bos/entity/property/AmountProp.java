// Stand-in for the platform's class kd.bos.entity.property.AmountProp: an amount property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AmountProp extends DynamicProperty {
    public AmountProp(String name) {
        super(name);
        setPropertyType(java.math.BigDecimal.class);
    }

    @Override
    public Object getDefaultValue() {
        return java.math.BigDecimal.ZERO;
    }
}
