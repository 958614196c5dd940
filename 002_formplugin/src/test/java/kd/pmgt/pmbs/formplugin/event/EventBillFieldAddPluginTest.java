/*
 * Checks the event field picker form, which shows a tree of a registered bill's fields or
 * operations and hands the focused node back to its caller on confirm. seed stores one application
 * node and one internal bill node under it in pmbs_structofbill. open passes application, bill and
 * formtype as custom params, keys the returned map echoes back. nodes flattens the tree from its
 * first root with TreeSearchUtil.getQueue, node picks one by long number, and focus reads the
 * focused node id that the search buttons move.
 */
package kd.pmgt.pmbs.formplugin.event;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.pmgt.pmbs.common.tree.TreeSearchUtil;

class EventBillFieldAddPluginTest {
    private static final String FORM = "pmbs_eventfield";
    private DynamicObject app;
    private DynamicObject bill;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        // The bill node links to the application through parent, names the entity whose fields are
        // listed in fieldtable, and is internal through isfromouter false; a true value gives an
        // empty tree, as the last test shows.
        app = save("pmbs_structofbill", "number", "pmct", "name", new LocaleString("合同"), "billtype", "app");
        bill = save("pmbs_structofbill", "number", "test_regbill", "name", new LocaleString("测试单据"), "billtype", "bill",
                "parent", app.getPkValue(), "fieldtable", "test_regbill", "isfromouter", false);
    }

    private FormView open(String formType) {
        return open(formType, bill);
    }

    private FormView open(String formType, DynamicObject billNode) {
        Map<String, Object> params = new HashMap<>();
        // The keys go in as strings, yet the returned map holds values equal to getPkValue, as the
        // asserts in the first test compare.
        params.put("application", String.valueOf(billNode.getDynamicObject("parent").getPkValue()));
        params.put("bill", String.valueOf(billNode.getPkValue()));
        params.put("formtype", formType);
        return FormHost.open(FORM, null, params);
    }

    private static List<TreeNode> nodes(FormView view) {
        TreeView tree = view.getControl("treeleft");
        // An empty tree gives an empty list instead of failing on get(0); getQueue lists the root
        // first, so index 0 is the bill node.
        return tree.getNodes().isEmpty() ? Arrays.asList() : TreeSearchUtil.getQueue(tree.getNodes().get(0)).stream().collect(Collectors.toList());
    }

    private static TreeNode node(FormView view, String longNumber) {
        // findFirst().get() throws when no node has that long number, which fails the test at the
        // lookup itself.
        return nodes(view).stream().filter(n -> longNumber.equals(n.getLongNumber())).findFirst().get();
    }

    private static String focus(FormView view) {
        return ((TreeView) view.getControl("treeleft")).getTreeState().getFocusNodeId();
    }

    /** The bill's fields, entry fields under their entry, and the one picked goes back to the workbench. */
    @Test
    void picksAnEntryFieldAndReturnsIt() {
        FormView view = open("field");
        TreeNode root = nodes(view).get(0);
        assertEquals(String.valueOf(bill.getPkValue()), root.getId());
        assertEquals("测试单据", root.getText());
        // An entry field's long number is entry.field, its text joins the entry name and the field
        // name with a dot, and it hangs under the entry's own node.
        TreeNode qty = node(view, "entryentity.qty");
        assertEquals("明细.数量", qty.getText());
        assertEquals(node(view, "entryentity").getId(), qty.getParentid());

        FormHost.clickTreeNode(view, "treeleft", qty.getId());
        FormHost.click(view, "barconfirm");
        // The returned data is a map, and confirm also closes the view.
        Map<?, ?> back = (Map<?, ?>) view.getReturnData();
        assertTrue(view.isClosed());
        assertEquals("entryentity.qty", back.get("longnumber"));
        assertEquals("明细.数量", back.get("name"));
        // isentryfield is true because qty sits under an entry; an operation gives false in the
        // next test.
        assertEquals(Boolean.TRUE, back.get("isentryfield"));
        assertEquals("field", back.get("formtype"));
        assertEquals(bill.getPkValue(), back.get("bill"));
        assertEquals(app.getPkValue(), back.get("application"));
    }

    /** Operations list the bill's operations; the show type relabels fields; search steps through the matches. */
    @Test
    void operationsShowTypeAndSearch() {
        FormView ops = open("operation");
        // skip(1) drops the bill root, leaving the three operations in the bill's order.
        List<String> texts = nodes(ops).stream().skip(1).map(TreeNode::getText).collect(Collectors.toList());
        assertEquals(Arrays.asList("保存", "提交", "审核"), texts);
        FormHost.clickTreeNode(ops, "treeleft", node(ops, "submit").getId());
        FormHost.click(ops, "barconfirm");
        assertEquals("提交", ((Map<?, ?>) ops.getReturnData()).get("name"));
        assertEquals(Boolean.FALSE, ((Map<?, ?>) ops.getReturnData()).get("isentryfield"));

        FormView view = open("field");
        // showtype 2 gives the long number, a space and the name; showtype 1 gives the long number
        // only.
        FormHost.setValue(view, "showtype", "2");
        assertEquals("entryentity.qty 明细.数量", node(view, "entryentity.qty").getText());
        FormHost.setValue(view, "showtype", "1");
        assertEquals("entryentity.qty", node(view, "entryentity.qty").getText());

        FormHost.setValue(view, "showtype", "0");
        ((Search) view.getControl("searchapleft")).enter("明细");
        String entry = node(view, "entryentity").getId();
        String qty = node(view, "entryentity.qty").getId();
        assertEquals(entry, focus(view));
        FormHost.click(view, "searchnext1");
        assertEquals(qty, focus(view));
        // Next wraps from the last match back to the first, and before wraps from the first back
        // to the last.
        FormHost.click(view, "searchnext1");
        assertEquals(entry, focus(view));
        FormHost.click(view, "searchbefore1");
        assertEquals(qty, focus(view));
    }

    /** Nothing focused returns nothing; the application can't be cleared and switches the bill, to none where it has none; outer bills list no fields. */
    @Test
    void guardsOnConfirmApplicationAndOuterBills() {
        FormView view = open("field");
        // Confirming with no focused node still closes the view but returns null.
        FormHost.click(view, "barconfirm");
        assertTrue(view.isClosed());
        assertNull(view.getReturnData());

        DynamicObject otherApp = save("pmbs_structofbill", "number", "pmbs", "name", new LocaleString("基础"), "billtype", "app");
        DynamicObject outer = save("pmbs_structofbill", "number", "test_outer", "name", new LocaleString("外部单据"), "billtype", "bill",
                "parent", otherApp.getPkValue(), "fieldtable", "test_outer", "isfromouter", true);
        view = open("field");
        // Clearing the application is undone, so the original application stays set.
        FormHost.setValue(view, "application", null);
        assertEquals(app.getPkValue(), ((DynamicObject) view.getModel().getValue("application")).getPkValue());
        FormHost.setValue(view, "application", otherApp.getPkValue());
        // Switching to an application selects that application's bill, here its only one, the
        // outer bill.
        assertEquals(outer.getPkValue(), ((DynamicObject) view.getModel().getValue("bill")).getPkValue());
        FormHost.setValue(view, "application", save("pmbs_structofbill", "number", "pmim", "billtype", "app").getPkValue());
        // An application with no bill under it leaves the bill field null.
        assertNull(view.getModel().getValue("bill"));
        // An outer bill's tree has no nodes at all, not even the root.
        assertTrue(nodes(open("field", outer)).isEmpty());
    }
}
