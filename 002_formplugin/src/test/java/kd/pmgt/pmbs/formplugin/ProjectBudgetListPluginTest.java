/*
 * Tests the project budget tree picker, pmas_projectbudgetf7. seed() builds one project with
 * budgets A, B, C, D and E, recording their ids in order. open() starts the picker with a given
 * selection mode, leaf rule and filter. The tests then click grid cells and check the tree rows,
 * the selected row indexes and the data returned on doreturndata.
 */
package kd.pmgt.pmbs.formplugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The project budget tree picker (form pmas_projectbudgetf7). */
class ProjectBudgetListPluginTest {
    Object project;
    /**
     * Budget ids in creation order, so an index here also names a row of the full tree.
     */
    final List<Object> ids = new ArrayList<>();

    /**
     * parent is an index into ids, so it must name a budget created earlier; a negative value
     * makes a root, stored with parent 0.
     */
    void budget(String name, int seq, int parent) {
        DynamicObject b = Store.newObject("pmas_projectbudget");
        b.set("name", name);
        b.set("sequence", seq);
        b.set("project", project);
        b.set("parent", parent < 0 ? 0L : ids.get(parent));
        ids.add(Store.get().save(b).getPkValue());
    }

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(7L, 100L);
        DynamicObject p = Store.newObject("bd_project");
        p.set("name", "P1");
        project = Store.get().save(p).getPkValue();
        // A and E are roots, B and D are children of A, and C is a child of B, giving rows A, B,
        // C, D, E.
        budget("A", 1, -1);
        budget("B", 2, 0);
        budget("C", 3, 1);
        budget("D", 4, 0);
        budget("E", 5, -1);
    }

    static FormView open(boolean multi, boolean notOnlyLeaf, QFilter filter) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("pmas_projectbudgetf7");
        p.setMultiSelect(multi);
        // Without notonlyleaf, only leaf rows can be picked.
        if (notOnlyLeaf) {
            p.setCustomParam("notonlyleaf", true);
        }
        // The filter is added to the list filter, so it decides which budgets the tree starts
        // from.
        p.getListFilterParameter().getQFilters().add(filter);
        return FormHost.open(p, null);
    }

    /** Ticking a parent ticks its subtree, unticking a node drops its subtree, and the selection is returned. */
    @Test
    void parentSelectsSubtreeAndReturnsSelection() {
        FormView view = open(true, true, new QFilter("project", "=", project));
        DynamicObjectCollection rows = view.getModel().getEntryEntity("treeentryentity");
        assertEquals(5, rows.size());
        assertEquals("C", rows.get(2).getString("name"));
        TreeEntryGrid grid = view.getControl("treeentryentity");
        // C is ticked first, then ticking A ticks its whole subtree, rows 0 to 3; E stays out.
        grid.clickCell("0", 2, false);
        grid.clickCell("0", 0, false);
        assertArrayEquals(new int[] {0, 1, 2, 3}, grid.getSelectRows());
        // Unticking B drops B and its child C, leaving A and D.
        grid.clickCell("0", 1, false);
        assertArrayEquals(new int[] {0, 3}, grid.getSelectRows());

        FormHost.operate(view, "doreturndata");
        ListSelectedRowCollection back = (ListSelectedRowCollection) view.getReturnData();
        List<Object> pks = new ArrayList<>();
        for (ListSelectedRow r : back) {
            pks.add(r.getPrimaryKeyValue());
        }
        // Primary keys come back in row order.
        assertEquals(List.of(ids.get(0), ids.get(3)), pks);
        assertTrue(view.getInvokedOperations().contains("close"));
    }

    /** A filter that leaves only a child still shows its ancestors; only leaves can be picked by default. */
    @Test
    void keepsAncestorsAndPicksLeavesOnly() {
        FormView view = open(false, false, new QFilter("name", "=", "C"));
        DynamicObjectCollection rows = view.getModel().getEntryEntity("treeentryentity");
        // Only C matches, yet A and B are shown above it, giving three rows.
        assertEquals(3, rows.size());
        TreeEntryGrid grid = view.getControl("treeentryentity");
        // Row 1 is B, a parent, so the click selects nothing.
        grid.clickCell("name", 1, false);
        assertEquals(0, grid.getSelectRows().length);
        grid.clickCell("name", 2, false);
        assertArrayEquals(new int[] {2}, grid.getSelectRows());
    }

    /** Returning with nothing selected only tells so. */
    @Test
    void returnWithoutSelectionTells() {
        // No cell is clicked, so nothing is selected.
        FormView view = open(true, false, new QFilter("project", "=", project));
        FormHost.operate(view, "doreturndata");
        assertEquals(List.of("没有选中行。"), view.getTipNotifications());
    }
}
