// Stand-in for the platform's class kd.bos.data.BusinessDataReader: fills the references of loaded objects.
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;

public class BusinessDataReader {
    /** Reads every declared reference of the objects, so that they hold the referenced objects. */
    public static void loadRefence(Object[] objs, DynamicObjectType type) {
        for (Object o : objs) {
            if (o instanceof DynamicObject) {
                for (IDataEntityProperty p : type.getProperties()) {
                    if (p instanceof BasedataProp) {
                        ((DynamicObject) o).get(p.getName());
                    }
                }
            }
        }
    }
}
