/*
 * Opens the project-permission record form with an orgId custom parameter. It checks what the
 * project and user F7 pickers offer, that comma-joined name fields follow the multi-select fields,
 * and that the record saves. setUp seeds an org tree with structure rows, one user and one project
 * per org below the root, and logs the admin in at the root. picked turns an opened F7's list
 * filters into a Query, so tests compare ordered key lists.
 */
package kd.pmgt.pmbs.formplugin.propermission;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormHost;
import kd.bos.standin.Query;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * Editing a project-permission record (pmbs_propermission) opened from the org tree with the org node's id.
 * Admin org tree (view 01): R above A and B, A above A1.
 */
class ProPermissionBillPluginTest {
    private static final String FORM = "pmbs_propermission";
    private long root;
    private long orgA;
    private long orgA1;
    private long u0;
    private long u1;
    private long u2;
    private long u3;
    private long pa;
    private long pa1;

    @BeforeEach
    void setUp() {
        Store.get().clear();
        ServiceHost.reset();
        // The root's parent is 0L; org writes a view 01 structure row for each org.
        root = org("R", "集团", 0L);
        orgA = org("A", "一公司", root);
        orgA1 = org("A1", "一分部", orgA);
        long orgB = org("B", "二公司", root);
        // Each user is tied to an org through the department of its first entry row.
        u0 = user("管理员", root);
        u1 = user("甲用户", orgA);
        u2 = user("乙用户", orgA1);
        u3 = user("丙用户", orgB);
        // Projects link to orgs only by department, and the root has none.
        pa = id(save("bd_project", "name", "甲项目", "department", orgA));
        pa1 = id(save("bd_project", "name", "乙项目", "department", orgA1));
        save("bd_project", "name", "丙项目", "department", orgB);
        Session.login(u0, root);
    }

    @Test
    void pickersAreLimitedAndNameCopiesKept() {
        // orgId arrives as a string and becomes the record's org field.
        FormView view = FormHost.open(FORM, null, Map.of("orgId", String.valueOf(orgA)));
        assertEquals(orgA, id(view.getModel().getValue("org")));

        // Only A's project is offered at first; setting issubordinate adds A1's project, and B's
        // project is never offered.
        assertEquals(List.of(pa), picked(view, "exclusionproj", "bd_project"));
        FormHost.setValue(view, "issubordinate", true);
        assertEquals(List.of(pa, pa1), picked(view, "exclusionproj", "bd_project"));
        // Each change of exclusionproj rewrites excluprojstr from the current selection, joining
        // names with commas in the order given.
        FormHost.setValue(view, "exclusionproj", new Object[] {pa, pa1});
        assertEquals("甲项目,乙项目", view.getModel().getValue("excluprojstr"));
        FormHost.setValue(view, "exclusionproj", new Object[] {pa1});
        assertEquals("乙项目", view.getModel().getValue("excluprojstr"));

        long r1 = id(save("perm_role", "name", "项目经理"));
        long r2 = id(save("perm_role", "name", "财务"));
        // roles fills rolesstr the same way.
        FormHost.setValue(view, "roles", new Object[] {r1, r2});
        assertEquals("项目经理,财务", view.getModel().getValue("rolesstr"));

        // at the root org every user may be chosen
        assertEquals(List.of(u0, u1, u2, u3), picked(view, "user", "bos_user"));
        FormHost.setValue(view, "user", u1);
        assertTrue(FormHost.operate(view, "save").isSuccess());
        // The record is reloaded from Store by key, so the check covers stored values, not just
        // the model.
        DynamicObject saved = Store.get().find(FORM, view.getModel().getDataEntity().getPkValue());
        assertEquals("乙项目", saved.getString("excluprojstr"));
        assertEquals(u1, id(saved.get("user")));
    }

    @Test
    void userPickerBelowTheRootNeedsThePersonSeparationPattern() {
        // Same admin user, but now logged in at org A instead of the root.
        Session.login(u0, orgA);
        FormView view = FormHost.open(FORM, null, Map.of("orgId", String.valueOf(orgA)));
        // Without a personseparate parameter, the user picker offers no one below the root.
        assertEquals(List.of(), picked(view, "user", "bos_user"));

        // A fresh view is opened after the parameter is set; it then offers the users of A and its
        // child A1, but not u0 or u3.
        ServiceHost.setParameter("pmbs", 0L, "personseparate", "pattern1");
        view = FormHost.open(FORM, null, Map.of("orgId", String.valueOf(orgA)));
        assertEquals(List.of(u1, u2), picked(view, "user", "bos_user"));
    }

    private List<Long> picked(FormView view, String field, String entity) {
        // Row index -1 opens the header field's F7.
        ListShowParameter f7 = FormHost.openF7(view, field, -1);
        List<Long> ids = new ArrayList<>();
        for (DynamicObject o : Query.load(entity, f7.getListFilterParameter().getQFilters().toArray(new QFilter[0]), null)) {
            ids.add(id(o));
        }
        return ids;
    }

    private long org(String number, String name, long parent) {
        long id = id(save("bos_org", "number", number, "name", name, "parent", parent));
        // Structure rows use view 01 and are not frozen.
        save("bos_org_structure", "org", id, "parent", parent, "view", "01", "isfreeze", false);
        return id;
    }

    private long user(String name, long dept) {
        // A new object is built, rather than using save, so its entry row can carry the department
        // before saving.
        DynamicObject u = Store.newObject("bos_user");
        u.set("name", name);
        u.getDynamicObjectCollection("entryentity").addNew().set("dpt", dept);
        return id(Store.get().save(u));
    }

    private static long id(Object o) {
        return (Long) Store.key(o);
    }
}
