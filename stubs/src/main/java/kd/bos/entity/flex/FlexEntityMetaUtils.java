// Stand-in for the platform's class kd.bos.entity.flex.FlexEntityMetaUtils: flex types and their dimensions, from the
// stand-in's store: bos_flextype (id: the flex type id; flexdatatable) and bos_flexproperty (flextype: the flex type id;
// number, name, glname, flexfield, valuesource).
package kd.bos.entity.flex;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.standin.PlatformData;

public class FlexEntityMetaUtils {
    public static FlexType getFlexType(int flexTypeId) {
        DynamicObject t = PlatformData.row("bos_flextype", flexTypeId);
        return t == null ? null : new FlexType(flexTypeId, PlatformData.text(t, "flexdatatable"));
    }

    public static List<FlexProperty> getFlexProperties(int flexTypeId) {
        List<FlexProperty> result = new ArrayList<>();
        for (DynamicObject p : PlatformData.rows("bos_flexproperty")) {
            if (PlatformData.id(p, "flextype") != flexTypeId) {
                continue;
            }
            String name = PlatformData.text(p, "name");
            result.add(new FlexProperty(PlatformData.text(p, "number"), name.isEmpty() ? null : new LocaleString(name),
                    PlatformData.text(p, "glname"), PlatformData.text(p, "flexfield"), PlatformData.text(p, "valuesource")));
        }
        return result;
    }
}
