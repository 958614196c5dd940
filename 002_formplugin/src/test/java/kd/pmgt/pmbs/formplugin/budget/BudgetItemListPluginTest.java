/*
 * Drives the budget item list, its bill and its picker form through FormHost against a seeded
 * tree. Top item 01 has children 0101 (parent of the leaf 010101) and the leaf 0102; the top leaf
 * 02 is seeded disabled. Tests select grid rows by index in the order rows() reads back (0=01,
 * 1=0101, 2=010101, 3=0102, 4=02) and run list operations. They answer confirms and check the
 * stored items and the tip, confirm and success messages.
 */
package kd.pmgt.pmbs.formplugin.budget;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class BudgetItemListPluginTest {
    /**
     * Entity of the items; GRID is the key of the tree entry and of the grid control showing them.
     */
    private static final String ITEM = "pmbs_budgetitem";
    private static final String GRID = "budgetitementity";
    /**
     * Seeded tree named by position: a and b are top items, a1 and a2 are children of a, and a11
     * is the child of a1; b is the only one seeded disabled.
     */
    private DynamicObject a;
    private DynamicObject a1;
    private DynamicObject a11;
    private DynamicObject a2;
    private DynamicObject b;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        a = item("01", "建安费", null, 1, false, "1");
        a1 = item("0101", "土建", a, 2, false, "1");
        a11 = item("010101", "基础", a1, 3, true, "1");
        a2 = item("0102", "安装", a, 2, true, "1");
        b = item("02", "其他费", null, 1, true, "0");
    }

    /**
     * Saves an item whose parent is stored as a primary key, or null for a top item; level and
     * isleaf are passed in to match the tree the calls in seed build.
     */
    private static DynamicObject item(String number, String name, DynamicObject parent, int level, boolean leaf, String enable) {
        DynamicObject o = Store.newObject(ITEM);
        o.set("number", number);
        o.set("name", name);
        o.set("parent", parent == null ? null : parent.getPkValue());
        o.set("level", level);
        o.set("isleaf", leaf);
        o.set("enable", enable);
        return Store.get().save(o);
    }

    /**
     * Reloads from the Store, so checks see persisted state, and null once an item is deleted.
     */
    private static DynamicObject stored(DynamicObject o) {
        return Store.get().find(ITEM, o.getPkValue());
    }

    /** The numbers of the grid rows, each after its parent row's number ("" for a top row). */
    private static List<String> rows(FormView list) {
        List<String> rows = new ArrayList<>();
        // For each row, scans every row for one whose primary key as a string equals this row's
        // pid; with no match the parent stays "", so the seeded tree reads >01, 01>0101,
        // 0101>010101, 01>0102, >02.
        for (DynamicObject row : list.getModel().getEntryEntity(GRID)) {
            String parent = "";
            for (DynamicObject p : list.getModel().getEntryEntity(GRID)) {
                if (String.valueOf(p.getPkValue()).equals(row.getString("pid"))) {
                    parent = p.getDynamicObject("budgetitemnumber").getString("number");
                }
            }
            rows.add(parent + ">" + row.getDynamicObject("budgetitemnumber").getString("number"));
        }
        return rows;
    }

    /**
     * Selects the given indexes and focuses the first; at least one index is needed, since rows[0]
     * is read.
     */
    private static void select(FormView list, int... rows) {
        TreeEntryGrid grid = list.getControl(GRID);
        grid.selectRows(rows, rows[0]);
    }

    /** The items show as a tree; "new" with one row selected opens the new item under it. */
    @Test
    void treeAndNewUnderSelectedItem() {
        ListView list = FormHost.openList("pmbs_budgetitem_list");
        assertEquals(Arrays.asList(">01", "01>0101", "0101>010101", "01>0102", ">02"), rows(list));

        // Row 3 is 0102, an enabled leaf with no mapped cost item, so new opens a bill with 0102
        // as its parent.
        select(list, 3);
        assertNotNull(FormHost.operate(list, "new"));
        FormView bill = list.getLastChildView();
        assertEquals(ITEM, bill.getFormId());
        assertEquals(a2.getPkValue(), ((DynamicObject) bill.getModel().getValue("parent")).getPkValue());

        // Row 4 is 02, which is disabled, so new is refused with the first tip.
        select(list, 4);
        assertNull(FormHost.operate(list, "new"));
        // Mapping a cost item onto 0102 makes new refuse it too; refresh reloads the grid before
        // row 3 is selected again.
        DynamicObject cost = Store.get().save(Store.newObject("pmbs_costitem"));
        a2.getDynamicObjectCollection("costitem").addNew().set("fbasedataid", cost);
        Store.get().save(a2);
        FormHost.operate(list, "refresh");
        select(list, 3);
        assertNull(FormHost.operate(list, "new"));
        assertEquals(Arrays.asList("该节点已被禁用，无法新增下级节点。", "上级 安装 预算项已经映射过成本项，不允许新增下级。"),
                list.getTipNotifications());
    }

    /** A saved new item keeps the tree: a top item shows in the list, a child under a leaf turns the leaf off. */
    @Test
    void savedNewItemsKeepTheTree() {
        ListView list = FormHost.openList("pmbs_budgetitem_list");
        // With no row selected the new item gets no parent and shows as the top item 03.
        FormHost.operate(list, "new");
        FormView bill = list.getLastChildView();
        FormHost.setValue(bill, "number", "03");
        FormHost.setValue(bill, "name", "预备费");
        FormHost.operate(bill, "save");
        // Row 3 is 0102; saving the child 010201 under it turns 0102's isleaf off.
        select(list, 3);
        FormHost.operate(list, "new");
        bill = list.getLastChildView();
        FormHost.setValue(bill, "number", "010201");
        FormHost.setValue(bill, "name", "管道");
        FormHost.operate(bill, "save");
        FormHost.operate(list, "refresh");
        assertEquals(Arrays.asList(">01", "01>0101", "0101>010101", "01>0102", "0102>010201", ">02", ">03"), rows(list));
        assertFalse(stored(a2).getBoolean("isleaf"));
    }

    /** Enable needs an enabled parent; disable of a non-leaf item asks first and then disables its whole subtree. */
    @Test
    void enableAndCascadingDisable() {
        ListView list = FormHost.openList("pmbs_budgetitem_list");
        // Rows 3 and 4 are 0102, already enabled, and 02, disabled: the confirm counts 2 items, 1
        // enabled and 1 failed, and the detail names 0102.
        select(list, 3, 4);
        FormHost.operate(list, "doenable");
        assertEquals("1", stored(b).getString("enable"));
        assertEquals("共2张单据，成功启用1张，失败1张。", list.getConfirms().get(0).getMessage());
        assertEquals("0102：数据已为启用状态。", list.getConfirms().get(0).getDetail());

        // Row 0 is 01, a non-leaf, so dodisable asks first; No leaves it enabled, and Yes disables
        // 01 with 0101, 010101 and 0102.
        select(list, 0);
        FormHost.operate(list, "dodisable");
        FormHost.answerConfirm(list, MessageBoxResult.No);
        assertEquals("1", stored(a).getString("enable"));
        FormHost.operate(list, "dodisable");
        FormHost.answerConfirm(list, MessageBoxResult.Yes);
        for (DynamicObject o : new DynamicObject[] {a, a1, a11, a2}) {
            assertEquals("0", stored(o).getString("enable"), o.getString("number"));
        }
        assertEquals(Collections.singletonList("禁用成功。"), list.getSuccessNotifications());

        // Row 2 is 010101, whose parent 0101 is now disabled, so enabling it is refused with a
        // tip.
        select(list, 2);
        FormHost.operate(list, "doenable");
        assertEquals("0", stored(a11).getString("enable"));
        assertEquals(Collections.singletonList("010101：父节点未启用。"), list.getTipNotifications());
    }

    /** Opens the list and deletes its first row (01), confirming. */
    private static ListView deleteFirstRow() {
        ListView list = FormHost.openList("pmbs_budgetitem_list");
        select(list, 0);
        FormHost.operate(list, "dodelete");
        FormHost.answerConfirm(list, MessageBoxResult.Yes);
        return list;
    }

    /** Delete: refused when the item or a descendant is referenced or when disabled; a non-leaf item takes its subtree. */
    @Test
    void cascadingDeleteWithReferenceCheck() {
        // The reference points at 010101, two levels below 01, so the check must look through the
        // whole subtree to refuse deleting 01.
        DynamicObject ref = Store.newObject("test_budgetuse");
        ref.set("budgetitem", stored(a11));
        Store.get().save(ref);
        ListView list = deleteFirstRow();
        // Tips end with CRLF and accumulate across operations, which is why later ones are read by
        // index.
        assertEquals("01：其下游数据已被其他单据引用。\r\n", list.getTipNotifications().get(0));
        assertNotNull(stored(a));
        assertNotNull(stored(a11));

        // Row 4 is 02, disabled, so its delete is refused.
        select(list, 4);
        FormHost.operate(list, "dodelete");
        assertEquals("02：数据已禁用，不能删除。\r\n", list.getTipNotifications().get(1));
        assertNotNull(stored(b));

        // Row 3 is 0102, a leaf, which is deleted without a confirm; 01 still has 0101, so it
        // stays a non-leaf.
        select(list, 3);
        FormHost.operate(list, "dodelete");
        assertNull(stored(a2));
        assertFalse(stored(a).getBoolean("isleaf"));

        // With the reference gone, deleting 0101 (row 1) takes 010101 with it and leaves 01
        // childless, so 01 becomes a leaf again and the grid keeps only the two top items.
        Store.get().delete("test_budgetuse", ref.getPkValue());
        select(list, 1);
        FormHost.operate(list, "dodelete");
        FormHost.answerConfirm(list, MessageBoxResult.Yes);
        assertNull(stored(a1));
        assertNull(stored(a11));
        assertTrue(stored(a).getBoolean("isleaf"));
        assertEquals(Arrays.asList(">01", ">02"), rows(list));
    }

    /** A referenced descendant under a disabled item also keeps the selected item and its subtree. */
    @Test
    void disabledReferencedDescendantBlocksDelete() {
        // 010101 is both disabled and referenced; deleting 01 must still leave it stored.
        a11.set("enable", "0");
        Store.get().save(a11);
        DynamicObject ref = Store.newObject("test_budgetuse");
        ref.set("budgetitem", stored(a11));
        Store.get().save(ref);
        ListView list = deleteFirstRow();
        assertNotNull(stored(a11));
    }

    /** As a picker: items chosen before show selected, a checked item brings its subtree, the selection is returned. */
    @Test
    void pickerReturnsTheSelection() {
        // A multi-select list form for items shows as the tree picker; selectedItemIds preselects
        // 010101, found at row 2.
        ListShowParameter multi = ShowFormHelper.createShowListForm(ITEM, true);
        multi.setCustomParam("selectedItemIds", Collections.singletonList((Long) a11.getPkValue()));
        FormView f7 = FormHost.open(multi, null);
        assertEquals("pmbs_budgetitemf7", f7.getFormId());
        assertArrayEquals(new int[] {2}, ((TreeEntryGrid) f7.getControl(GRID)).getSelectRows());
        ((TreeEntryGrid) f7.getControl(GRID)).clickCell("0", 0, false);
        // Clicking row 0 just before checks 01 and its subtree, so with the preselected 010101 the
        // return holds 01, 0101, 010101 and 0102, sorted so the comparison does not depend on
        // return order.
        FormHost.operate(f7, "doreturndata");
        assertTrue(f7.isClosed());
        List<Object> returned = new ArrayList<>();
        for (ListSelectedRow r : (ListSelectedRowCollection) f7.getReturnData()) {
            returned.add(r.getPrimaryKeyValue());
        }
        returned.sort(null);
        assertEquals(Arrays.asList(a.getPkValue(), a1.getPkValue(), a11.getPkValue(), a2.getPkValue()), returned);

        // The single-select picker refuses to return with no row or with two rows selected,
        // showing one message each; the hyperlink on row 4 opens the item read-only and leaves the
        // picker open.
        FormView single = FormHost.open(ShowFormHelper.createShowListForm(ITEM, false), null);
        assertNull(FormHost.operate(single, "doreturndata"));
        select(single, 0, 4);
        assertNull(FormHost.operate(single, "doreturndata"));
        assertEquals(Arrays.asList("没有选中行。", "只能选中1行。"), single.getMessages());
        ((TreeEntryGrid) single.getControl(GRID)).clickHyperLink("budgetitemnumber", 4);
        assertEquals(OperationStatus.VIEW, single.getShownForms().get(0).getStatus());
        assertFalse(single.isClosed());
    }
}
