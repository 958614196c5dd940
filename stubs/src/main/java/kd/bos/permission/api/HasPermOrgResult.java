// Stand-in for the platform's class kd.bos.permission.api.HasPermOrgResult: the orgs where a user holds a permission, and
// whether that is every org.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.List;

public class HasPermOrgResult {
    private final List<Long> hasPermOrgs;
    private final boolean allOrgPerm;

    public HasPermOrgResult(List<Long> hasPermOrgs, boolean allOrgPerm) {
        this.hasPermOrgs = new ArrayList<>(hasPermOrgs);
        this.allOrgPerm = allOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }

    public boolean hasAllOrgPerm() {
        return allOrgPerm;
    }
}
