// Part of the stand-in for the platform: the organisation trees, read from the store. An org view (an org function such
// as "01" administration or "15" business) is the set of bos_org_structure objects with that view (fields org, parent:
// references or ids of bos_org; view: the view number, or a reference whose number is it; isfreeze). When the store has no
// structure for a view, every bos_org belongs to it and bos_org.parent makes the tree. View numbers compare as numbers
// when both are digits ("01" is 1).
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

public final class PlatformOrgs {
    public static final String ORG = "bos_org";
    public static final String STRUCTURE = "bos_org_structure";
    public static final String ADMIN_VIEW = "01";

    private PlatformOrgs() {
    }

    /** Whether two view numbers name the same view. */
    public static boolean sameView(Object a, Object b) {
        String x = a == null ? "" : a.toString().trim();
        String y = b == null ? "" : b.toString().trim();
        if (x.matches("\\d+") && y.matches("\\d+")) {
            return Long.parseLong(x) == Long.parseLong(y);
        }
        return x.equalsIgnoreCase(y);
    }

    private static String viewOf(DynamicObject structure) {
        Object v = PlatformData.raw(structure, "view");
        if (v instanceof DynamicObject) {
            DynamicObject view = (DynamicObject) v;
            String number = PlatformData.text(view, "number");
            return number.isEmpty() ? String.valueOf(view.getPkValue()) : number;
        }
        return PlatformData.text(v);
    }

    /** The members of a view in store order, each with its parent in that view (0 for none). */
    public static Map<Long, Long> tree(String view) {
        Map<Long, Long> parents = new LinkedHashMap<>();
        for (DynamicObject s : PlatformData.rows(STRUCTURE)) {
            if (view == null || sameView(viewOf(s), view)) {
                long org = PlatformData.id(s, "org");
                if (org != 0L && !parents.containsKey(org)) {
                    parents.put(org, PlatformData.id(s, "parent"));
                }
            }
        }
        if (parents.isEmpty()) {
            for (DynamicObject o : PlatformData.rows(ORG)) {
                parents.put(PlatformData.id(o.getPkValue()), PlatformData.id(o, "parent"));
            }
        }
        return parents;
    }

    public static boolean isMember(long orgId, String view) {
        return tree(view).containsKey(orgId);
    }

    public static List<Long> members(String view) {
        return new ArrayList<>(tree(view).keySet());
    }

    public static List<Long> children(String view, long orgId) {
        List<Long> result = new ArrayList<>();
        for (Map.Entry<Long, Long> e : tree(view).entrySet()) {
            if (e.getValue() == orgId && e.getKey() != orgId) {
                result.add(e.getKey());
            }
        }
        return result;
    }

    /** Every org below the given ones in the view, breadth first; the given ones first when includeSelf. */
    public static List<Long> subordinates(String view, Collection<Long> orgIds, boolean includeSelf) {
        Map<Long, Long> tree = tree(view);
        Set<Long> result = new LinkedHashSet<>();
        List<Long> level = new ArrayList<>();
        for (Long id : orgIds) {
            if (id != null) {
                level.add(id);
                if (includeSelf) {
                    result.add(id);
                }
            }
        }
        Set<Long> seen = new LinkedHashSet<>(level);
        while (!level.isEmpty()) {
            List<Long> next = new ArrayList<>();
            for (Map.Entry<Long, Long> e : tree.entrySet()) {
                if (level.contains(e.getValue()) && seen.add(e.getKey())) {
                    next.add(e.getKey());
                    result.add(e.getKey());
                }
            }
            level = next;
        }
        return new ArrayList<>(result);
    }

    /** The orgs above one in the view, the nearest first. */
    public static List<Long> superiors(String view, long orgId) {
        Map<Long, Long> tree = tree(view);
        List<Long> result = new ArrayList<>();
        Long parent = tree.get(orgId);
        while (parent != null && parent != 0L && !result.contains(parent) && parent != orgId) {
            result.add(parent);
            parent = tree.get(parent);
        }
        return result;
    }

    /** The org at the top: the bos_org without a parent (the first one stored). */
    public static long rootOrgId() {
        for (DynamicObject o : PlatformData.rows(ORG)) {
            if (PlatformData.id(o, "parent") == 0L) {
                return PlatformData.id(o.getPkValue());
            }
        }
        for (Map.Entry<Long, Long> e : tree(null).entrySet()) {
            if (e.getValue() == 0L) {
                return e.getKey();
            }
        }
        throw new KDBizException("The stand-in's store holds no root organisation: save a bos_org without a parent.");
    }

    /** The top of a view: the given org, or else the first member whose parent is not a member (the root org if none). */
    public static long topOf(String view) {
        Map<Long, Long> tree = tree(view);
        long root = 0L;
        for (DynamicObject o : PlatformData.rows(ORG)) {
            if (PlatformData.id(o, "parent") == 0L) {
                root = PlatformData.id(o.getPkValue());
                break;
            }
        }
        if (root != 0L && tree.containsKey(root)) {
            return root;
        }
        for (Map.Entry<Long, Long> e : tree.entrySet()) {
            if (e.getValue() == 0L || !tree.containsKey(e.getValue())) {
                return e.getKey();
            }
        }
        return rootOrgId();
    }

    /** The org's bos_org parent chain, the nearest first (whatever the views). */
    public static List<Long> orgParents(long orgId) {
        List<Long> result = new ArrayList<>();
        DynamicObject org = PlatformData.row(ORG, orgId);
        while (org != null) {
            long parent = PlatformData.id(org, "parent");
            if (parent == 0L || result.contains(parent) || parent == orgId) {
                break;
            }
            result.add(parent);
            org = PlatformData.row(ORG, parent);
        }
        return result;
    }

    /** The orgs above one through bos_org.parent and through the structure of every view, the nearest first. */
    public static List<Long> allSuperiors(long orgId) {
        Map<Long, Set<Long>> up = new LinkedHashMap<>();
        for (DynamicObject o : PlatformData.rows(ORG)) {
            long parent = PlatformData.id(o, "parent");
            if (parent != 0L) {
                up.computeIfAbsent(PlatformData.id(o.getPkValue()), k -> new LinkedHashSet<>()).add(parent);
            }
        }
        for (DynamicObject s : PlatformData.rows(STRUCTURE)) {
            long parent = PlatformData.id(s, "parent");
            if (parent != 0L) {
                up.computeIfAbsent(PlatformData.id(s, "org"), k -> new LinkedHashSet<>()).add(parent);
            }
        }
        Set<Long> result = new LinkedHashSet<>();
        List<Long> level = new ArrayList<>();
        level.add(orgId);
        while (!level.isEmpty()) {
            List<Long> next = new ArrayList<>();
            for (Long id : level) {
                for (Long parent : up.getOrDefault(id, new LinkedHashSet<>())) {
                    if (parent != orgId && result.add(parent)) {
                        next.add(parent);
                    }
                }
            }
            level = next;
        }
        return new ArrayList<>(result);
    }

    /** Every bos_org id in store order. */
    public static List<Long> allOrgIds() {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject o : PlatformData.rows(ORG)) {
            ids.add(PlatformData.id(o.getPkValue()));
        }
        return ids;
    }

    public static String name(long orgId) {
        return PlatformData.text(PlatformData.row(ORG, orgId), "name");
    }

    public static String number(long orgId) {
        return PlatformData.text(PlatformData.row(ORG, orgId), "number");
    }
}
