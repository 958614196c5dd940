// Stand-in for the platform's class kd.bos.entity.SingleOrgContextHelper: in a single-org context (the store holds one
// bos_org) the fields that reference an org are hidden.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.standin.PlatformOrgs;

public class SingleOrgContextHelper {
    public static boolean isFieldNeedHide(IDataEntityProperty prop) {
        return prop instanceof BasedataProp && "bos_org".equalsIgnoreCase(((BasedataProp) prop).getBaseEntityId())
                && PlatformOrgs.allOrgIds().size() == 1;
    }
}
