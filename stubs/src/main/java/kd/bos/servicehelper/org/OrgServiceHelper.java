// Stand-in for the platform's class kd.bos.servicehelper.org.OrgServiceHelper: org lookups over the stand-in's store (see
// kd.bos.standin.PlatformOrgs).
package kd.bos.servicehelper.org;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.PlatformOrgs;
import kd.bos.standin.Store;

public class OrgServiceHelper {
    public static List<Long> getAllSubordinateOrgs(String viewNumber, List<Long> orgIds, boolean includeSelf) {
        return PlatformOrgs.subordinates(viewNumber, orgIds, includeSelf);
    }

    /** The org when it has the function of the view, else null. */
    public DynamicObject getBizOrg(Long orgId, String viewNumber) {
        if (orgId == null || !PlatformOrgs.isMember(orgId, viewNumber)) {
            return null;
        }
        return Store.get().find(PlatformOrgs.ORG, orgId);
    }
}
