// Stand-in for the platform's class kd.bos.servicehelper.parameter.SystemParamServiceHelper: system parameters held as
// store objects of the entity bos_sysparameter (app, org, acctbook, key, value). The org's own value wins, then that of
// its nearest superior org, then one stored for no org; no value gives the default of the field of that key on the app's
// parameter form, the entity <app>_paramsetting (entities/<app>_paramsetting.json), else null.
package kd.bos.servicehelper.parameter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.standin.PlatformData;
import kd.bos.standin.PlatformOrgs;

public class SystemParamServiceHelper {
    private static final String PARAM_ENTITY = "bos_sysparameter";

    public static Object getParameter(long orgId, long acctBookId, String appId, String key) {
        List<Long> orgs = new ArrayList<>();
        orgs.add(orgId);
        orgs.addAll(PlatformOrgs.orgParents(orgId));
        orgs.add(0L);
        for (Long org : orgs) {
            for (DynamicObject p : PlatformData.rows(PARAM_ENTITY)) {
                if (PlatformData.id(p, "org") == org
                        && PlatformData.matches(p, "key", key, false)
                        && PlatformData.matches(p, "app", appId, true)
                        && (PlatformData.id(p, "acctbook") == 0L || PlatformData.id(p, "acctbook") == acctBookId)) {
                    return PlatformData.raw(p, "value");
                }
            }
        }
        DynamicProperty field = EntityMetadataCache.getDataEntityType(appId + "_paramsetting").getProperty(key);
        return field == null ? null : field.getDefaultValue();
    }
}
