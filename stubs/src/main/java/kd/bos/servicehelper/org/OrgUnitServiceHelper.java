// Stand-in for the platform's class kd.bos.servicehelper.org.OrgUnitServiceHelper: the org trees of the stand-in's store
// (bos_org, bos_org_structure; see kd.bos.standin.PlatformOrgs).
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.standin.PlatformOrgs;

public class OrgUnitServiceHelper {
    public static long getRootOrgId() {
        return PlatformOrgs.rootOrgId();
    }

    /** Whether the org belongs to the view (has that org function). */
    public static boolean checkOrgFunction(long orgId, String viewNumber) {
        return PlatformOrgs.isMember(orgId, viewNumber);
    }

    public static List<Long> getAllOrg(String viewNumber) {
        return PlatformOrgs.members(viewNumber);
    }

    public static List<Long> getAllSubordinateOrgs(Long viewType, List<Long> orgIds, boolean includeSelf) {
        return PlatformOrgs.subordinates(String.valueOf(viewType), orgIds, includeSelf);
    }

    public static List<Long> getAllSuperiorOrgs(String viewNumber, Long orgId) {
        return orgId == null ? new ArrayList<>() : PlatformOrgs.superiors(viewNumber, orgId);
    }

    /**
     * The administrative orgs ("01") related to the given orgs: an org that is administrative itself, else its nearest
     * superior (bos_org.parent) that is. The flag is taken as the callers pass it; the relation is the same either way.
     */
    public static List<Long> getAdminOrgRelation(List<Long> orgIds, boolean flag) {
        Set<Long> result = new LinkedHashSet<>();
        for (Long orgId : orgIds) {
            if (orgId == null) {
                continue;
            }
            if (PlatformOrgs.isMember(orgId, PlatformOrgs.ADMIN_VIEW)) {
                result.add(orgId);
                continue;
            }
            for (Long parent : PlatformOrgs.orgParents(orgId)) {
                if (PlatformOrgs.isMember(parent, PlatformOrgs.ADMIN_VIEW)) {
                    result.add(parent);
                    break;
                }
            }
        }
        return new ArrayList<>(result);
    }

    /** The tree of a view from the given org (the top of the view when no id is set), with all its subordinates. */
    public static TreeNode getTreeRootNodeById(OrgTreeParam param) {
        String view = param.getOrgViewNumber();
        long rootId = param.getId() != 0L ? param.getId() : PlatformOrgs.topOf(view);
        if (!PlatformOrgs.isMember(rootId, view) && PlatformOrgs.name(rootId).isEmpty()) {
            return null;
        }
        Long parent = PlatformOrgs.tree(view).get(rootId);
        TreeNode root = node(parent == null || parent == 0L ? "" : String.valueOf(parent), rootId);
        fill(root, view, rootId, new LinkedHashSet<>());
        return root;
    }

    private static TreeNode node(String parentId, long orgId) {
        TreeNode n = new TreeNode(parentId, String.valueOf(orgId), PlatformOrgs.name(orgId));
        n.setLongNumber(PlatformOrgs.number(orgId));
        return n;
    }

    private static void fill(TreeNode node, String view, long orgId, Set<Long> seen) {
        seen.add(orgId);
        List<TreeNode> children = new ArrayList<>();
        for (Long child : PlatformOrgs.children(view, orgId)) {
            if (seen.contains(child)) {
                continue;
            }
            TreeNode c = node(String.valueOf(orgId), child);
            fill(c, view, child, seen);
            children.add(c);
        }
        node.setChildren(children);
    }
}
