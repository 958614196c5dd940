/*
 * Drives the outgoing claim bill list through FormHost over an in-memory Store. It checks which
 * rows, project combo items and F7 projects remain after project-permission filtering, and how
 * submit reports missing permission row by row. setUp seeds orgs, projects, team rows and six
 * bills, grants only view on org A and logs the user in. The second test edits Store rows and
 * parameters between searches, so each assertion depends on the steps before it.
 */
package kd.pmgt.pmbs.formplugin.permission;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormHost;
import kd.bos.standin.Query;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.pmgt.pmbs.business.helper.project.ProjectPermFilterHelper;

/**
 * Project permission on the list of outgoing claim bills (list form pmct_outclaimbill_list over
 * pmct_outclaimbill). The user may view the bills of org A and is in the teams of projects P1 and P2.
 */
class ProjectPermListPluginTest {
    /**
     * Entity id used both to seed the bills and to grant permissions on them.
     */
    private static final String BILL = "pmct_outclaimbill";
    private long orgA;
    private long orgB;
    private long user;
    private long p1;
    /**
     * b1 and b4 are kept because the first test selects and submits exactly these two rows.
     */
    private long b1;
    private long b4;

    @BeforeEach
    void setUp() {
        // Store and ServiceHost persist between tests, so both are reset to stop rows and grants
        // from leaking across tests.
        Store.get().clear();
        ServiceHost.reset();
        long root = id(save("bos_org", "number", "R", "name", "集团"));
        orgA = id(save("bos_org", "number", "A", "name", "一公司", "parent", root));
        orgB = id(save("bos_org", "number", "B", "name", "二公司", "parent", root));
        user = id(save("bos_user", "number", "u1", "name", "张三"));
        p1 = project("一号项目", orgA);
        long p2 = project("二号项目", orgB);
        long p4 = project("四号项目", orgA);
        long p5 = project("五号项目", orgA);
        // The user is on the teams of p1, p2 and p5 but not p4, which is what separates S1 from S3
        // below.
        save("pmas_nowteam", "project", p1, "member", user);
        save("pmas_nowteam", "project", p2, "member", user);
        save("pmas_nowteam", "project", p5, "member", user);
        // S1 (org A, p1) and S4 (org A, project 0 meaning none) are the rows the plain list shows;
        // S2 and S5 sit on org B, and S3 uses p4 with no team membership.
        b1 = bill("S1", orgA, p1);
        bill("S2", orgB, p2);
        bill("S3", orgA, p4);
        b4 = bill("S4", orgA, 0L);
        bill("S5", orgB, 0L);
        // a project found only on bills of the other pay direction gives no permission
        bill("S6", orgA, p5, "in");
        // Its key, not the number, is what the first test later grants to allow submit.
        save("perm_permitem", "number", "submit", "name", "提交");
        // Only view is granted, so submit fails until the permission item is granted.
        ServiceHost.grant(user, orgA, "pmct", BILL, "view");
        Session.login(user, orgA);
    }

    @Test
    void rowsAndProjectComboAreLimitedAndSelectedRowsAreChecked() {
        ListView list = FormHost.openList("pmct_outclaimbill_list");
        assertEquals(List.of("S1", "S4"), numbers(list));
        CommonFilterColumn projectColumn = ProjectPermFilterHelper.getProjectFilter(list);
        List<String> combo = new ArrayList<>();
        for (ComboItem item : projectColumn.getComboItems()) {
            combo.add(item.getValue());
        }
        // Only p1 is offered, as a string: p2 belongs to an org the user can't view, and p5 occurs
        // only on an "in" bill.
        assertEquals(List.of(String.valueOf(p1)), combo);
        assertEquals(List.of(p1), ids(Query.load("bd_project",
                list.filterF7Select("project.id").getQfilters().toArray(new QFilter[0]), null)));

        FormHost.selectRows(list, b1, b4);
        // Both selected rows fail, and the messages are joined by a newline: row 1 lacks submit on
        // project p1, and row 2, with no project, lacks submit on the bill itself.
        KDBizException e = assertThrows(KDBizException.class, () -> FormHost.operate(list, "submit"));
        assertEquals("第1行：您没有项目“一号项目”的【提交】权限，请联系管理员。\n"
                + "第2行：您没有【支出索赔单】单据的【提交】权限，请联系管理员。", e.getMessage());

        // The grant uses the key of the only perm_permitem row, the one saved in setUp.
        ServiceHost.grant(user, orgA, "pmct", BILL, String.valueOf(
                Store.get().rows("perm_permitem").get(0).getPkValue()));
        assertTrue(FormHost.operate(list, "submit").isSuccess());
        // billstatus moves from A, as seeded by bill, to B for both submitted rows.
        assertEquals("B", Store.get().find(BILL, b1).getString("billstatus"));
        assertEquals("B", Store.get().find(BILL, b4).getString("billstatus"));
    }

    @Test
    void filtersFollowTheChosenOrgProjectAndTeamParameter() {
        ListView list = FormHost.openList("pmct_outclaimbill_list");
        // the chosen org replaces the permitted ones
        FormHost.search(list, Map.of("org.id", List.of(orgB)));
        assertEquals(List.of("S2", "S5"), numbers(list));
        // a project-permission record on org B brings in the bills of B's projects
        save("pmbs_propermission", "user", user, "org", orgB, "enable", true);
        // Clearing the org choice returns to the permitted orgs; the B record adds S2 through
        // project p2, while S5 has no project and S3 is still off-team.
        FormHost.search(list, Map.of("org.id", List.of()));
        assertEquals(List.of("S1", "S2", "S4"), numbers(list));
        FormHost.search(list, Map.of("project.id", List.of(p1)));
        assertEquals(List.of("S1"), numbers(list));

        // without team permission the projects of the permitted org count without the team
        Store.get().delete("pmbs_propermission", Store.get().rows("pmbs_propermission").get(0).getPkValue());
        save("bos_customparam_app", "appid", "03PF22H/7KKW", "key", "isteamperm", "value", "false");
        FormHost.search(list, Map.of("project.id", List.of()));
        // With isteamperm false, S3 joins because project p4 now counts without a team row; org
        // B's S2 stays out.
        assertEquals(List.of("S1", "S3", "S4"), numbers(list));

        // a super user sees every row
        DynamicObject u = Store.get().find("bos_user", user);
        // The flag is saved back to Store so the refresh reads the changed user.
        u.set("issuperuser", true);
        Store.get().save(u);
        FormHost.operate(list, "refresh");
        // All six seeded bills, including S5 and the "in" bill S6.
        assertEquals(6, list.getRows().size());
    }

    /**
     * Bills default to the "out" direction.
     */
    private long bill(String no, long org, long project) {
        return bill(no, org, project, "out");
    }

    private long bill(String no, long org, long project, String direction) {
        // Every bill starts in status A; a project of 0L stands for no project.
        return id(save(BILL, "billno", no, "org", org, "project", project, "paydirection", direction,
                "billstatus", "A"));
    }

    private long project(String name, long org) {
        // The org is used both as creating org and as department.
        return id(save("bd_project", "name", name, "pmascreateorg", org, "department", org, "status", "C",
                "enable", "1"));
    }

    /**
     * Returns billno values in list row order, because the assertions compare ordered lists.
     */
    private static List<String> numbers(ListView list) {
        List<String> numbers = new ArrayList<>();
        for (DynamicObject o : list.getRows()) {
            numbers.add(o.getString("billno"));
        }
        return numbers;
    }

    private static List<Long> ids(List<DynamicObject> rows) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject o : rows) {
            ids.add(id(o));
        }
        return ids;
    }

    /**
     * Reduces a saved object or a field value to its key; the cast throws ClassCastException if
     * the key is not a Long.
     */
    private static long id(Object o) {
        return (Long) Store.key(o);
    }
}
