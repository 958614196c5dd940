// Stand-in for the platform's class kd.bos.servicehelper.basedata.BaseDataServiceHelper: which base data an org may use.
// An object is usable by an org when it belongs to no org, or to that org or one of its superiors; it belongs to the org in
// its field createorg (else org, else useorg). The filters are "id in" the usable ids (a HashSet<Long>).
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.PlatformData;
import kd.bos.standin.PlatformOrgs;

public class BaseDataServiceHelper {
    public static QFilter getBaseDataIdInFilter(String entityId, Long orgId) {
        return new QFilter("id", "in", usableIds(entityId, orgId == null ? Collections.emptyList() : Collections.singletonList(orgId)));
    }

    public static QFilter getBaseDataFilter(String entityId, Long orgId) {
        return getBaseDataIdInFilter(entityId, orgId);
    }

    /** The ids usable by any of the orgs; the flag is taken as the callers pass it. */
    public static QFilter getBaseDataFilter(String entityId, List<Long> orgIds, boolean flag) {
        return new QFilter("id", "in", usableIds(entityId, orgIds == null ? Collections.emptyList() : orgIds));
    }

    private static HashSet<Long> usableIds(String entityId, List<Long> orgIds) {
        Set<Long> allowed = new HashSet<>();
        for (Long org : orgIds) {
            if (org != null) {
                allowed.add(org);
                allowed.addAll(PlatformOrgs.allSuperiors(org));
            }
        }
        HashSet<Long> ids = new HashSet<>();
        for (DynamicObject o : PlatformData.rows(entityId)) {
            long owner = owner(o);
            if (owner == 0L || allowed.contains(owner)) {
                ids.add(PlatformData.id(o.getPkValue()));
            }
        }
        return ids;
    }

    private static long owner(DynamicObject o) {
        List<String> fields = new ArrayList<>();
        Collections.addAll(fields, "createorg", "org", "useorg");
        for (String f : fields) {
            long id = PlatformData.id(o, f);
            if (id != 0L) {
                return id;
            }
        }
        return 0L;
    }
}
