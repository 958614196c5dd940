// Stand-in for the platform's class kd.bos.servicehelper.user.UserServiceHelper: a user's departments and main org, read
// from the stored bos_user (its entry "entryentity" with rows dpt (org) and ispartjob; an optional field mainorg).
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.PlatformData;
import kd.bos.standin.PlatformOrgs;

public class UserServiceHelper {
    private static final String USER = "bos_user";

    /** The departments of the user's entry rows; with includeSub also every department below them (view "01"). */
    public static List<Long> getUserDepartment(long userId, boolean includeSub) {
        Set<Long> depts = new LinkedHashSet<>();
        for (DynamicObject row : entries(userId)) {
            long dpt = PlatformData.id(row, "dpt");
            if (dpt != 0L) {
                depts.add(dpt);
            }
        }
        if (includeSub) {
            depts.addAll(PlatformOrgs.subordinates(PlatformOrgs.ADMIN_VIEW, new ArrayList<>(depts), true));
        }
        return new ArrayList<>(depts);
    }

    /** The user's main org: its mainorg field, else the department of its first row that is not a part-time job; 0 if none. */
    public static long getUserMainOrgId(long userId) {
        DynamicObject user = PlatformData.row(USER, userId);
        if (user == null) {
            return 0L;
        }
        long main = PlatformData.id(user, "mainorg");
        if (main != 0L) {
            return main;
        }
        long first = 0L;
        for (DynamicObject row : entries(userId)) {
            long dpt = PlatformData.id(row, "dpt");
            if (dpt == 0L) {
                continue;
            }
            if (!PlatformData.flag(row, "ispartjob")) {
                return dpt;
            }
            if (first == 0L) {
                first = dpt;
            }
        }
        return first;
    }

    /** One map a user, {user id: main org id}, the org being null when the user has none. */
    public static List<Map<Long, Long>> getUserMainOrgId(List<Long> userIds) {
        List<Map<Long, Long>> result = new ArrayList<>();
        for (Long userId : userIds) {
            if (userId == null) {
                continue;
            }
            Map<Long, Long> m = new HashMap<>();
            long main = getUserMainOrgId(userId.longValue());
            m.put(userId, main == 0L ? null : main);
            result.add(m);
        }
        return result;
    }

    private static List<DynamicObject> entries(long userId) {
        DynamicObject user = PlatformData.row(USER, userId);
        Object rows = PlatformData.raw(user, "entryentity");
        List<DynamicObject> result = new ArrayList<>();
        if (rows instanceof DynamicObjectCollection) {
            result.addAll((DynamicObjectCollection) rows);
        }
        return result;
    }
}
