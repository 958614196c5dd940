/*
 * Covers the project-permission tree list: which records show for a clicked org node with and
 * without child orgs, the userview operation that opens one user's view, and the guards on
 * userview, delete and new. setUp builds orgs R, A, A1 and B in view 01 plus C in view 15, four
 * records with only A1's disabled, sets orgseparate to pattern1 and logs the admin in at root. The
 * second test reads tip notifications by position, so its operations must keep their order.
 */
package kd.pmgt.pmbs.formplugin.propermission;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.FormHost;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * The project-permission records on the org tree (tree list pmbs_propermission_list over pmbs_propermission, with
 * OrgTreeListTemplatePlugin). Admin org tree (view 01): R above A and B, A above A1; org C has no admin function.
 */
class ProPermissionListPluginTest {
    private static final String LIST = "pmbs_propermission_list";
    private long root;
    private long orgA;
    private long orgC;
    private long u1;
    private long rec1;
    private long rec2;

    @BeforeEach
    void setUp() {
        Store.get().clear();
        ServiceHost.reset();
        root = org("R", "集团", 0L, "01");
        orgA = org("A", "一公司", root, "01");
        long orgA1 = org("A1", "一分部", orgA, "01");
        long orgB = org("B", "二公司", root, "01");
        // C has a structure row in view 15 only, not in view 01.
        orgC = org("C", "三公司", root, "15");
        long u0 = user("管理员");
        u1 = user("甲用户");
        long u2 = user("乙用户");
        // rec1 on A is enabled and rec2 on A1 is disabled; these two are the records checked by
        // key later.
        rec1 = record(u1, orgA, true);
        rec2 = record(u2, orgA1, false);
        record(u2, orgB, true);
        record(u0, root, true);
        ServiceHost.setParameter("pmbs", 0L, "orgseparate", "pattern1");
        Session.login(u0, root);
    }

    @Test
    void recordsFollowTheTreeAndUserViewOpensTheUsersView() {
        ListView list = FormHost.openList(LIST);
        // Before any node is clicked, only the root record's org shows.
        assertEquals(List.of("集团"), orgNames(list));
        FormHost.clickTreeNode(list, "treeview", String.valueOf(orgA));
        // A alone gives rec1; including children adds A1's disabled rec2, and B is not under A.
        assertEquals(List.of(rec1), ids(list));
        FormHost.setValue(list, "chkincludechild", true);
        assertEquals(List.of(rec1, rec2), ids(list));

        FormHost.selectRows(list, rec1);
        // With rec1 selected, userview opens the user view with the record's user and org as
        // custom parameters, and its user field is filled from userid.
        FormHost.operate(list, "userview");
        FormShowParameter shown = list.getShownForms().get(0);
        assertEquals("pmbs_userprojview", shown.getFormId());
        assertEquals(u1, id(shown.getCustomParam("userid")));
        assertEquals(orgA, id(shown.getCustomParam("org")));
        assertEquals(u1, id(list.getChildView(shown).getModel().getValue("user")));

        // new: the bill gets the focused org
        FormHost.operate(list, "new");
        // The last child view is the bill opened by new, and its org comes from the node A clicked
        // earlier.
        FormView bill = list.getLastChildView();
        assertEquals("pmbs_propermission", bill.getFormId());
        assertEquals(orgA, id(bill.getModel().getValue("org")));
    }

    @Test
    void userViewDeleteAndNewAreGuarded() {
        ListView list = FormHost.openList(LIST);
        FormHost.clickTreeNode(list, "treeview", String.valueOf(orgA));
        FormHost.setValue(list, "chkincludechild", true);

        // The first call, with nothing selected, and the second, with two rows, each add a tip,
        // and no form is shown.
        FormHost.operate(list, "userview");
        FormHost.selectRows(list, rec1, rec2);
        FormHost.operate(list, "userview");
        assertEquals(List.of("请选择人员。", "只能选中单个人员查看维度。"), list.getTipNotifications());
        assertEquals(0, list.getShownForms().size());

        // With the disabled rec2 among the selected rows, delete returns null and removes nothing,
        // so rec1 survives.
        assertNull(FormHost.operate(list, "delete"));
        assertEquals(List.of("人员：乙用户和组织：一分部是禁用状态的，无法删除。"), list.getErrorNotifications());
        assertNotNull(Store.get().find("pmbs_propermission", rec1));
        FormHost.selectRows(list, rec1);
        FormHost.operate(list, "delete");
        assertNull(Store.get().find("pmbs_propermission", rec1));

        // an org without the admin function takes no new record
        FormHost.clickTreeNode(list, "treeview", String.valueOf(orgC));
        assertNull(FormHost.operate(list, "new"));
        // Index 2 because the two userview tips came first.
        assertEquals("该组织节点没有对应的职能，不能进行新增。", list.getTipNotifications().get(2));
    }

    private static List<Long> ids(ListView list) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject o : list.getRows()) {
            ids.add(id(o));
        }
        return ids;
    }

    private static List<String> orgNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (DynamicObject o : list.getRows()) {
            // The row's org field holds a key, so the name is looked up in bos_org.
            names.add(Store.get().find("bos_org", o.get("org")).getString("name"));
        }
        return names;
    }

    private long record(long user, long org, boolean enable) {
        return id(save("pmbs_propermission", "user", user, "org", org, "enable", enable));
    }

    private long org(String number, String name, long parent, String view) {
        long id = id(save("bos_org", "number", number, "name", name, "parent", parent));
        save("bos_org_structure", "org", id, "parent", parent, "view", view, "isfreeze", false);
        return id;
    }

    private long user(String name) {
        return id(save("bos_user", "name", name));
    }

    private static long id(Object o) {
        return (Long) Store.key(o);
    }
}
