package kd.pmgt.pmbs.formplugin.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * The plug-ins that only inherit their base carry its behaviour: the bill base through ProjPermCommonBillPlugin,
 * the org-project tree through OrgProjectTreeDeptListPlugin.
 */
class InheritedBasePluginTest {
    private DynamicObject east;
    private DynamicObject west;
    private DynamicObject north;

    @BeforeEach
    void seed() {
        Store.get().clear();
        east = org("华东公司");
        west = org("华西公司");
        north = org("华北公司");
        user(1L, east, west);
        user(2L, north);
        user(3L);
    }

    private static DynamicObject org(String name) {
        DynamicObject o = Store.newObject("bos_org");
        o.set("name", name);
        return Store.get().save(o);
    }

    private static void user(long id, DynamicObject... depts) {
        DynamicObject u = Store.newObject("bos_user");
        u.setPkValue(id);
        for (DynamicObject d : depts) {
            u.getDynamicObjectCollection("entryentity").addNew().set("dpt", d);
        }
        Store.get().save(u);
    }

    private static Object createOrg(FormView bill) {
        DynamicObject o = (DynamicObject) bill.getModel().getValue("createorg");
        return o == null ? null : o.getPkValue();
    }

    private static QFilter createOrgFilter(FormView bill) {
        ListShowParameter f7 = FormHost.openF7(bill, "createorg", -1);
        List<QFilter> filters = f7.getListFilterParameter().getQFilters();
        return filters.get(filters.size() - 1);
    }

    /** A new draft bill defaults its create org and its picker offers only the user's departments. */
    @Test
    void createOrgIsLimitedToTheUsersDepartments() {
        // the login org is one of two departments: it is the default, and the field stays open
        Session.login(1L, (Long) west.getPkValue());
        FormView bill = FormHost.open("pmbs_projpermcommonbill");
        assertEquals(west.getPkValue(), createOrg(bill));
        assertNull(bill.getEnable("createorg"));
        QFilter filter = createOrgFilter(bill);
        assertEquals("id", filter.getProperty());
        assertEquals(Arrays.asList(east.getPkValue(), west.getPkValue()), filter.getValue());

        // one department, logged in elsewhere: the main org is the default, and the field is locked
        Session.login(2L, (Long) east.getPkValue());
        bill = FormHost.open("pmbs_projpermcommonbill");
        assertEquals(north.getPkValue(), createOrg(bill));
        assertFalse(bill.getEnable("createorg"));

        // no department: nothing can be picked
        Session.login(3L, (Long) east.getPkValue());
        bill = FormHost.open("pmbs_projpermcommonbill");
        assertEquals(0L, ((Number) createOrgFilter(bill).getValue()).longValue());
    }

    /** New in the org-project tree needs a project node; the bill then gets the project and its org. */
    @Test
    void newNeedsAProjectNode() {
        Session.login(1L, (Long) east.getPkValue());
        DynamicObject project = Store.newObject("bd_project");
        project.set("name", "一号项目");
        Store.get().save(project);
        ListView list = FormHost.openList("pmbs_orgprojecttree");
        String orgId = String.valueOf(east.getPkValue());
        String projectId = String.valueOf(project.getPkValue());
        TreeNode orgNode = new TreeNode("root", orgId, "华东公司");
        orgNode.addChild(new TreeNode(orgId, projectId, "一号项目"));
        list.getTreeListView().getTreeModel().getRoot().addChild(orgNode);

        FormHost.clickTreeNode(list, "treeview", orgId);
        assertNull(FormHost.operate(list, "new"));
        assertEquals(Collections.singletonList("请选择项目节点进行操作。"), list.getTipNotifications());
        assertEquals(0, list.getShownForms().size());

        FormHost.clickTreeNode(list, "treeview", projectId);
        FormHost.operate(list, "new");
        FormShowParameter shown = list.getLastChildView().getFormShowParameter();
        assertEquals("pmbs_projpermcommonbill", shown.getFormId());
        assertEquals(projectId, (Object) shown.getCustomParam(OrgProjectTreeDeptListPlugin.PARAM_PROJECTID));
        assertEquals(orgId, (Object) shown.getCustomParam(OrgProjectTreeDeptListPlugin.PARAM_ORGID));
    }

    /** The other placeholders each open on a form file of their own: a bill or a list of its entity, with the plug-in. */
    @Test
    void placeholdersOpenOnTheirForms() {
        Session.login(1L, (Long) east.getPkValue());
        for (String form : new String[] {"pmbs_fieldkind pmbs_fieldkind FieldKindEditPlugin",
                "pmbs_projectsysparamperm pmbs_projectsysparamperm permission.ProjectSysParamPermEditPlugin",
                "pmbs_projectsysparamperm_list pmbs_projectsysparamperm permission.ProjectSysParamPermListPlugin",
                "pmct_conttype_list pmct_conttype contract.ContractTypeListPlugin",
                "pmbs_indexlibrary_list pmbs_indexlibrary index.IndexLibraryListPlugin",
                "pmbs_projpermcommonbill_list pmbs_projpermcommonbill template.ProjPermCommonPlugin",
                "pmbs_projpermnoprostatus_list pmbs_projpermcommonbill template.ProjPermCommonNoProStatusPlugin",
                "pmbs_projectpermtpl_list pmbs_projpermcommonbill template.ProjectPermListPlugin"}) {
            String[] f = form.split(" ");
            FormView view = FormHost.open(f[0]);
            assertEquals(f[0].endsWith("_list"), view instanceof ListView, f[0]);
            assertEquals(f[1], view.getEntityId());
            assertEquals("kd.pmgt.pmbs.formplugin." + f[2], view.getPlugins().get(0).getClass().getName());
        }
    }
}
