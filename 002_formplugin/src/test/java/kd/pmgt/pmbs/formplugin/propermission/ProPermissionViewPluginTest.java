/*
 * Opens one user's project permission view with userid and org custom parameters, and checks its
 * record entry (userexclusions), its project entry (prolist) and its user picker. setUp builds a
 * four-org tree, projects each with a stage and status row, and three records for u1: an enabled
 * one on A with subordinates and one exclusion, a disabled one on A, and an enabled one on B.
 * Changing the user field reloads both entries.
 */
package kd.pmgt.pmbs.formplugin.propermission;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormHost;
import kd.bos.standin.Query;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.pmgt.pmbs.common.enums.ProjectStageEnum;
import kd.pmgt.pmbs.common.enums.ProjectStatusEnum;

/**
 * One user's project permission view (pmbs_userprojview), opened as the record list opens it (custom parameters
 * userid and org). Admin org tree (view 01): R above A and B, A above A1.
 */
class ProPermissionViewPluginTest {
    /**
     * Enum ids are parsed to longs because pmas_prostatus rows store stage and status as long
     * keys.
     */
    private static final long PROPOSAL = Long.parseLong(ProjectStageEnum.PROPOSALSTAGE_S.getId());
    private static final long APPROVED = Long.parseLong(ProjectStatusEnum.APPROVAL_SUCC.getId());
    private long root;
    private long orgA;
    private long u1;
    private long u2;
    private long p1;
    private long p2;

    @BeforeEach
    void setUp() {
        Store.get().clear();
        ServiceHost.reset();
        root = org("R", 0L);
        orgA = org("A", root);
        long orgA1 = org("A1", orgA);
        long orgB = org("B", root);
        u1 = user("甲用户", orgA);
        u2 = user("乙用户", orgB);
        // Only p1 and p2 should be listed: px is excluded by the record, one project is in the
        // feasibility stage, one failed approval, and one is under B, outside A.
        p1 = project("一号", orgA, PROPOSAL, APPROVED);
        p2 = project("二号", orgA1, PROPOSAL, APPROVED);
        long px = project("排除", orgA1, PROPOSAL, APPROVED);
        project("可研", orgA1, Long.parseLong(ProjectStageEnum.FEASIBILITYSTUDYSTAGE_S.getId()), APPROVED);
        project("未过", orgA1, PROPOSAL, Long.parseLong(ProjectStatusEnum.APPROVAL_FAIL.getId()));
        project("二公司", orgB, PROPOSAL, APPROVED);
        // The saved record is changed and saved again, so the subordinate flag, the exclusion and
        // the name strings are stored.
        DynamicObject rec = record(u1, orgA, true);
        rec.set("issubordinate", true);
        // The exclusion entry holds the project object itself in fbasedataid, not its key.
        rec.getDynamicObjectCollection("exclusionproj").addNew().set("fbasedataid", Store.get().find("bd_project", px));
        rec.set("excluprojstr", "排除");
        rec.set("rolesstr", "项目经理");
        Store.get().save(rec);
        // The disabled record on A and the record on B are the ones the view must leave out.
        record(u1, orgA, false);
        record(u1, orgB, true);
        Session.login(u1, root);
    }

    @Test
    void showsTheEnabledRecordsAndTheirProjectsForOneUserAndOrg() {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", u1);
        params.put("org", orgA);
        FormView view = FormHost.open("pmbs_userprojview", null, params);

        DynamicObjectCollection records = view.getModel().getEntryEntity("userexclusions");
        // Only the enabled record on A remains for org A.
        assertEquals(1, records.size());
        assertEquals(orgA, id(records.get(0).get("org")));
        assertTrue(records.get(0).getBoolean("issubordinate"));
        assertEquals("排除", records.get(0).getString("excluprojstr"));
        // The record's rolesstr appears in the entry as rolestr.
        assertEquals("项目经理", records.get(0).getString("rolestr"));
        assertEquals(List.of(p1, p2), projects(view));

        // u2 has no records, so both entries empty, and switching back to u1 fills them again.
        FormHost.setValue(view, "user", u2);
        assertEquals(0, view.getModel().getEntryEntity("userexclusions").size());
        assertEquals(List.of(), projects(view));
        FormHost.setValue(view, "user", u1);
        assertEquals(List.of(p1, p2), projects(view));
    }

    @Test
    void userPickerFollowsThePersonSeparationPattern() {
        FormView view = FormHost.open("pmbs_userprojview", null, Map.of("userid", u1, "org", orgA));
        // Without personseparate the picker is empty; with pattern1 both u1 and u2 are offered,
        // although u2 belongs to B.
        assertEquals(List.of(), picked(view));
        ServiceHost.setParameter("pmbs", 0L, "personseparate", "pattern1");
        view = FormHost.open("pmbs_userprojview", null, Map.of("userid", u1, "org", orgA));
        assertEquals(List.of(u1, u2), picked(view));
    }

    private List<Long> projects(FormView view) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity("prolist")) {
            // projnum holds a project reference, reduced here to its key.
            ids.add(id(row.get("projnum")));
        }
        return ids;
    }

    private List<Long> picked(FormView view) {
        ListShowParameter f7 = FormHost.openF7(view, "user", -1);
        List<Long> ids = new ArrayList<>();
        for (DynamicObject o : Query.load("bos_user", f7.getListFilterParameter().getQFilters().toArray(new QFilter[0]), null)) {
            ids.add(id(o));
        }
        return ids;
    }

    private long project(String name, long dept, long stage, long status) {
        long id = id(save("bd_project", "name", name, "department", dept));
        // The status row is what links a project to its stage and approval status.
        save("pmas_prostatus", "project", id, "projectstage", stage, "projectstatus", status);
        return id;
    }

    private DynamicObject record(long user, long org, boolean enable) {
        // Returns the saved object rather than its key so setUp can change it.
        return save("pmbs_propermission", "user", user, "org", org, "enable", enable);
    }

    private long org(String number, long parent) {
        long id = id(save("bos_org", "number", number, "name", number, "parent", parent));
        save("bos_org_structure", "org", id, "parent", parent, "view", "01", "isfreeze", false);
        return id;
    }

    private long user(String name, long dept) {
        DynamicObject u = Store.newObject("bos_user");
        u.set("name", name);
        u.getDynamicObjectCollection("entryentity").addNew().set("dpt", dept);
        return id(Store.get().save(u));
    }

    private static long id(Object o) {
        return (Long) Store.key(o);
    }
}
