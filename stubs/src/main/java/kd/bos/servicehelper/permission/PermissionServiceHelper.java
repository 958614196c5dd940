// Stand-in for the platform's class kd.bos.servicehelper.permission.PermissionServiceHelper: permissions held as store
// objects of the entity perm_userorgperm (user, org, app, entity, permitem; an empty org, app, entity or permitem
// grants them all) and the flags issuperuser / isadmin of bos_user. A super user holds every permission.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.standin.PlatformData;
import kd.bos.standin.PlatformOrgs;

public class PermissionServiceHelper {
    private static final String PERM_ENTITY = "perm_userorgperm";

    public static boolean isSuperUser(long userId) {
        return PlatformData.flag(PlatformData.row("bos_user", userId), "issuperuser");
    }

    public static boolean isAdminUser(long userId) {
        return PlatformData.flag(PlatformData.row("bos_user", userId), "isadmin");
    }

    /** 1 when the user holds the permission item of the entity in the org, else 0. */
    public static int checkPermission(long userId, Long orgId, String appId, String entityId, String permItemId) {
        if (isSuperUser(userId)) {
            return 1;
        }
        long org = orgId == null ? 0L : orgId;
        for (DynamicObject grant : grants(userId, appId, entityId, permItemId)) {
            long grantOrg = PlatformData.id(grant, "org");
            if (grantOrg == 0L || grantOrg == org) {
                return 1;
            }
        }
        return 0;
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityId, String permItemId) {
        return permOrgs(userId, null, appId, entityId, permItemId);
    }

    /** As the four-argument form, with the orgs limited to those of the view (org function). */
    public static HasPermOrgResult getAllPermOrgs(long userId, String viewNumber, String appId, String entityId,
                                                  String permItemId) {
        return permOrgs(userId, viewNumber, appId, entityId, permItemId);
    }

    private static HasPermOrgResult permOrgs(long userId, String view, String appId, String entityId, String permItemId) {
        List<Long> scope = view == null ? PlatformOrgs.allOrgIds() : PlatformOrgs.members(view);
        if (isSuperUser(userId)) {
            return new HasPermOrgResult(scope, true);
        }
        Set<Long> orgs = new LinkedHashSet<>();
        boolean all = false;
        for (DynamicObject grant : grants(userId, appId, entityId, permItemId)) {
            long org = PlatformData.id(grant, "org");
            if (org == 0L) {
                all = true;
            } else if (view == null || scope.contains(org)) {
                orgs.add(org);
            }
        }
        return all ? new HasPermOrgResult(scope, true) : new HasPermOrgResult(new ArrayList<>(orgs), false);
    }

    private static List<DynamicObject> grants(long userId, String appId, String entityId, String permItemId) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject grant : PlatformData.rows(PERM_ENTITY)) {
            if (PlatformData.id(grant, "user") == userId
                    && PlatformData.matches(grant, "entity", entityId, true)
                    && PlatformData.matches(grant, "permitem", permItemId, true)
                    && (appId == null || appId.isEmpty() || PlatformData.matches(grant, "app", appId, true))) {
                result.add(grant);
            }
        }
        return result;
    }
}
