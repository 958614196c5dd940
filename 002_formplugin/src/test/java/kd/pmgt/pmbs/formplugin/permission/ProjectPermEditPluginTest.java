/*
 * Tests project permission on pmct_outclaimbill. setUp builds a root org with children A and B,
 * one user, projects p1 to p4 (p3 in status "A", the rest "C"), team rows for p1, p2 and p3, four
 * contracts of which HT3 and HT4 have project 0L, and a save permission item, then logs in to org
 * A. picked opens a field's F7 picker and loads its entity with the picker's own filters, giving
 * the ids the picker would offer. The tests check those filters, the org following the chosen
 * project, and the save check.
 */
package kd.pmgt.pmbs.formplugin.permission;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormHost;
import kd.bos.standin.Query;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * Project permission on a bill with a project, shown on the outgoing claim bill pmct_outclaimbill (org, project,
 * contract). The user sits in the project teams (pmas_nowteam); operations need the permission item in the
 * project's creating org, or a project-permission record (pmbs_propermission) on the project's org.
 */
class ProjectPermEditPluginTest {
    private static final String BILL = "pmct_outclaimbill";
    private long orgA;
    private long orgB;
    private long user;
    private long p1;
    private long p2;
    private long p4;
    private long c1;
    private long c2;
    private long c3;
    /**
     * Kept as a String key because ServiceHost.grant takes it in that form.
     */
    private String savePerm;

    @BeforeEach
    void setUp() {
        Store.get().clear();
        ServiceHost.reset();
        long root = id(save("bos_org", "number", "R", "name", "集团"));
        orgA = id(save("bos_org", "number", "A", "name", "一公司", "parent", root));
        orgB = id(save("bos_org", "number", "B", "name", "二公司", "parent", root));
        user = id(save("bos_user", "number", "u1", "name", "张三"));
        p1 = project("一号项目", orgA, "C");
        p2 = project("二号项目", orgB, "C");
        // In the team but in status "A", and never offered, so the picker needs status "C".
        long p3 = project("暂存项目", orgA, "A");
        // Audited but not in the user's team, so it shows up only once team permission is off or
        // for an administrator.
        p4 = project("四号项目", orgA, "C");
        for (long p : new long[] {p1, p2, p3}) {
            save("pmas_nowteam", "project", p, "member", user);
        }
        c1 = id(save("pmct_outcontract", "billno", "HT1", "org", orgA, "project", p1));
        c2 = id(save("pmct_outcontract", "billno", "HT2", "org", orgB, "project", p2));
        // Project 0L means no project; HT3 in org A is offered next to HT1 while no project is
        // chosen.
        c3 = id(save("pmct_outcontract", "billno", "HT3", "org", orgA, "project", 0L));
        save("pmct_outcontract", "billno", "HT4", "org", orgB, "project", 0L);
        savePerm = String.valueOf(save("perm_permitem", "number", "save", "name", "保存").getPkValue());
        Session.login(user, orgA);
    }

    @Test
    void pickersOfferPermittedItemsAndTheProjectMovesTheOrg() {
        FormView view = FormHost.open(BILL);
        // In org A only p1 qualifies: p3 is not audited, p4 has no team row, p2 is in org B.
        assertEquals(List.of(p1), picked(view, "project", "bd_project"));
        assertEquals(List.of(c1, c3), picked(view, "contract", "pmct_outcontract"));

        FormHost.setValue(view, "project", p2);
        // Picking p2 moves the org to B and locks it, and the contract picker then keeps only p2's
        // contract.
        assertEquals(orgB, id(view.getModel().getValue("org")));
        assertFalse(view.getEnable("org"));
        assertEquals(List.of(c2), picked(view, "contract", "pmct_outcontract"));

        // The grant is in org B, the chosen project's org, which is what lets save succeed.
        ServiceHost.grant(user, orgB, "pmct", BILL, savePerm);
        assertTrue(FormHost.operate(view, "save").isSuccess());
        assertNotNull(Store.get().find(BILL, view.getModel().getDataEntity().getPkValue()));
    }

    @Test
    void operationsNeedThePermissionItemInTheProjectOrgOrARecord() {
        FormView view = FormHost.open(BILL);
        FormHost.setValue(view, "project", p2);
        // A grant in org A does not cover p2, whose org is B; the message names the project and
        // the item.
        ServiceHost.grant(user, orgA, "pmct", BILL, savePerm);
        KDBizException e = assertThrows(KDBizException.class, () -> FormHost.operate(view, "save"));
        assertEquals("您没有项目“二号项目”的【保存】权限，请联系管理员。", e.getMessage());
        // close, refresh and new are not checked
        assertTrue(FormHost.operate(view, "refresh").isSuccess());

        // An enabled record for the user on org B lets save pass without any grant in B.
        save("pmbs_propermission", "user", user, "org", orgB, "enable", true);
        assertTrue(FormHost.operate(view, "save").isSuccess());

        // clearing the project gives the org back to the request org, editable again
        FormHost.setValue(view, "project", null);
        assertEquals(orgA, id(view.getModel().getValue("org")));
        assertTrue(view.getEnable("org"));
    }

    @Test
    void projectPickerFollowsTeamParameterRecordsAndAdmins() {
        FormView view = FormHost.open(BILL);
        // a record on org B makes B's projects pickable in B, except the excluded ones
        DynamicObject record = save("pmbs_propermission", "user", user, "org", orgB, "enable", true);
        // With the record on org B, B's audited projects become pickable although the user's team
        // holds only p2 there.
        FormHost.setValue(view, "org", orgB);
        assertEquals(List.of(p2), picked(view, "project", "bd_project"));
        // p5 appears without reopening the form, so the filter is rebuilt each time the picker
        // opens.
        long p5 = project("五号项目", orgB, "C");
        assertEquals(List.of(p2, p5), picked(view, "project", "bd_project"));
        // An exclusionproj row pointing at p5 takes it out of the picker again.
        record.getDynamicObjectCollection("exclusionproj").addNew().set("fbasedataid", Store.get().find("bd_project", p5));
        Store.get().save(record);
        assertEquals(List.of(p2), picked(view, "project", "bd_project"));
        // The record is removed so the next checks run without it.
        Store.get().delete("pmbs_propermission", record.getPkValue());

        // without team permission every audited project of the org is pickable
        FormHost.setValue(view, "org", orgA);
        // With isteamperm "false", org A offers both audited projects p1 and p4 but not p3.
        save("bos_customparam_app", "appid", "03PF22H/7KKW", "key", "isteamperm", "value", "false");
        assertEquals(List.of(p1, p4), picked(view, "project", "bd_project"));

        // an administrator keeps only the audited-and-enabled filter
        DynamicObject u = Store.get().find("bos_user", user);
        u.set("isadmin", true);
        Store.get().save(u);
        // For an administrator the org and team filters drop; p3 is still left out, being
        // unaudited.
        assertEquals(List.of(p1, p2, p4, p5), picked(view, "project", "bd_project"));
    }

    private List<Long> picked(FormView view, String field, String entity) {
        // The QFilters of the returned show parameter go straight into Query.load, so the ids
        // match what the picker would list.
        ListShowParameter f7 = FormHost.openF7(view, field, -1);
        List<Long> ids = new ArrayList<>();
        for (DynamicObject o : Query.load(entity, f7.getListFilterParameter().getQFilters().toArray(new QFilter[0]), null)) {
            ids.add(id(o));
        }
        return ids;
    }

    private long project(String name, long org, String status) {
        // The department is set to the same org as pmascreateorg, and every project is enabled.
        return id(save("bd_project", "name", name, "pmascreateorg", org, "department", org, "status", status,
                "enable", "1"));
    }

    private static long id(Object o) {
        // Used on saved rows and on the org value read from the model; the cast expects Store.key
        // to yield a Long.
        return (Long) Store.key(o);
    }
}
