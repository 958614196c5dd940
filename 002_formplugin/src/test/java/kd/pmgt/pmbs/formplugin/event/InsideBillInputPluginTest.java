/*
 * Tests the inside-bill picker list pmbs_addinsidebill, opened with extension display and menu
 * ordering both set to "false". seed rebuilds the store before each test with three business
 * clouds, their applications and bill forms, so the fixture fields always point at rows created
 * for the current test. The first test reads the left tree and the rows it lists, then clicks tree
 * nodes to narrow the rows. The second test clicks a row and reads which tree node gets focus,
 * before and after a menu entry links the bill to another application.
 */
package kd.pmgt.pmbs.formplugin.event;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class InsideBillInputPluginTest {
    private DynamicObject cloud;
    private DynamicObject otherCloud;
    private DynamicObject app;
    private DynamicObject otherApp;

    @BeforeEach
    void seed() {
        // Clearing the store first keeps rows and keys from an earlier test out of the tree and
        // list assertions.
        Store.get().clear();
        Session.login(1L, 100L);
        cloud = save("bos_devportal_bizcloud", "number", "pmgt", "name", "项目云");
        otherCloud = save("bos_devportal_bizcloud", "number", "fi", "name", "财务云");
        // This cloud gets no application, and the expected tree in
        // groupsBillsByCloudAndApplication has no entry for it.
        save("bos_devportal_bizcloud", "number", "hr", "name", "人力云");
        app = save("bos_devportal_bizapp", "number", "pmct", "name", "合同", "bizcloud", cloud.getPkValue(), "type", "0");
        // An application of type "2" under the same cloud; only 合同(pmct) appears under that cloud
        // in the expected tree, so this application is not shown.
        save("bos_devportal_bizapp", "number", "pmct_ext", "name", "合同扩展", "bizcloud", cloud.getPkValue(), "type", "2");
        otherApp = save("bos_devportal_bizapp", "number", "ap", "name", "应付", "bizcloud", otherCloud.getPkValue(), "type", "0");
        // Of these four forms, only ap_finapbill and pmct_outcontract are expected as rows, so a
        // form of type "2" and a DynamicFormModel form are not listed.
        form("pmct_outcontract", app, "BillFormModel", "0");
        form("pmct_outcontract_ext", app, "BillFormModel", "2");
        form("pmct_contractview", app, "DynamicFormModel", "0");
        form("ap_finapbill", otherApp, "BillFormModel", "0");
    }

    /**
     * The application key is stored as a String in bizappid, and the name simply repeats the
     * number.
     */
    private static DynamicObject form(String number, DynamicObject app, String model, String type) {
        return save("bos_formmeta", "number", number, "name", number, "bizappid", String.valueOf(app.getPkValue()),
                "modeltype", model, "type", type);
    }

    /**
     * The cast to ListView assumes FormHost.open returns the list view for this form id.
     */
    private static ListView open() {
        Map<String, Object> params = new HashMap<>();
        params.put("showExt", "false");
        params.put("showFormBillByMenuOrder", "false");
        return (ListView) FormHost.open("pmbs_addinsidebill", null, params);
    }

    /**
     * Sorting makes the comparison independent of the order in which the list returns rows.
     */
    private static List<String> numbers(ListView list) {
        return list.getRows().stream().map(r -> r.getString("number")).sorted().collect(Collectors.toList());
    }

    /**
     * Node ids are the string primary keys of clouds and applications, as the clicks in the first
     * test show.
     */
    private static String focus(ListView list) {
        return list.getTreeListView().getTreeView().getTreeState().getFocusNodeId();
    }

    /** Clouds with their own applications (extensions and empty clouds left out); a node lists its bills. */
    @Test
    void groupsBillsByCloudAndApplication() {
        ListView list = open();
        List<TreeNode> clouds = list.getTreeListView().getTreeModel().getRoot().getChildren();
        // Collectors.toMap throws on a duplicate key, so two clouds with the same node text
        // "name(number)" would fail here rather than be merged.
        Map<String, List<String>> tree = clouds.stream().collect(Collectors.toMap(TreeNode::getText,
                c -> c.getChildren().stream().map(TreeNode::getText).collect(Collectors.toList())));
        Map<String, List<String>> expected = new HashMap<>();
        expected.put("项目云(pmgt)", Arrays.asList("合同(pmct)"));
        expected.put("财务云(fi)", Arrays.asList("应付(ap)"));
        assertEquals(expected, tree);
        assertEquals(Arrays.asList("ap_finapbill", "pmct_outcontract"), numbers(list));

        // Clicking an application node narrows the rows to that application's bills.
        FormHost.clickTreeNode(list, "treeview", String.valueOf(app.getPkValue()));
        assertEquals(Arrays.asList("pmct_outcontract"), numbers(list));
        // Clicking a cloud node shows the bills of the cloud's applications, here only
        // ap_finapbill.
        FormHost.clickTreeNode(list, "treeview", String.valueOf(otherCloud.getPkValue()));
        assertEquals(Arrays.asList("ap_finapbill"), numbers(list));
    }

    /** A clicked bill focuses the application whose menu opens it, else the application that owns it. */
    @Test
    void rowClickFocusesTheOwningApplication() {
        ListView list = open();
        DynamicObject bill = Store.get().rows("bos_formmeta").stream()
                .filter(f -> "ap_finapbill".equals(f.getString("number"))).findFirst().get();
        list.clickRow(bill.getPkValue());
        assertEquals(String.valueOf(otherApp.getPkValue()), focus(list));

        // A menu of application pmct that opens ap_finapbill; after it exists, clicking the same
        // row moves focus from the owning application to the menu's application.
        save("bos_devportal_appmenu", "bizapp", app.getPkValue(), "name", "应付单", "formid", "ap_finapbill");
        list.clickRow(bill.getPkValue());
        assertEquals(String.valueOf(app.getPkValue()), focus(list));
    }
}
