/*
 * Checks the declaring-org settings form, where each entry row ties a project kind to reporting
 * and declaring orgs and the rows are edited through a kind tree. seed builds a kind tree (infra
 * with child road, plus hall owned by org 100). It saves each kind twice, as bd_projectkind and as
 * a pmbs_projectkind with the same pk, and stores a settings record whose rows are out of tree
 * order. Tests click tree nodes and open F7 pickers on grid rows of the clicked node. They close
 * each picker with picked rows, then read the model's entry rows by index.
 */
package kd.pmgt.pmbs.formplugin.budget;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class ReportOrgSettingPluginTest {
    private DynamicObject infra;
    private DynamicObject road;
    private DynamicObject hall;
    private DynamicObject orgA;
    private DynamicObject orgB;
    /**
     * The settings record saved in seed; tests reopen it by pk.
     */
    private DynamicObject conf;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        infra = kind("A 基建", null, null);
        road = kind("A1 道路", infra, null);
        // orgA is given pk 100, the same as the login org and hall's createorg.
        orgA = save("bos_adminorg", "id", 100L, "name", "总部");
        orgB = save("bos_adminorg", "name", "二公司");
        // "场馆" belongs to the current org: other orgs may not use it
        hall = kind("B 场馆", null, 100L);
        conf = Store.newObject("pmbs_reqorgconf");
        DynamicObjectCollection rows = conf.getDynamicObjectCollection("entryentity");
        // The stored row order is hall, blank, road, infra, and opening the form sorts the rows as
        // blank, infra, road, hall.
        for (DynamicObject kind : new DynamicObject[] {hall, null, road, infra}) {
            rows.addNew().set("projectkind", kind == null ? null : kind.getPkValue());
        }
        Store.get().save(conf);
    }

    private static DynamicObject kind(String name, DynamicObject parent, Object createOrg) {
        DynamicObject k = save("bd_projectkind", "name", name, "number", name, "parent", parent, "enable", "1",
                "status", "C", "createorg", createOrg);
        // The mirror record reuses the bd_projectkind pk, so both entities hold a record under the
        // same id.
        save("pmbs_projectkind", "id", k.getPkValue(), "name", name, "enable", "1", "status", "C");
        return k;
    }

    private static List<Object> kindsOfRows(FormView view) {
        // Returns each row's kind pk in model order, with null for a row without a kind.
        return view.getModel().getEntryEntity("entryentity").stream()
                .map(r -> r.getDynamicObject("projectkind") == null ? null : r.getDynamicObject("projectkind").getPkValue())
                .collect(Collectors.toList());
    }

    private static ListSelectedRowCollection picked(Object... pks) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            rows.add(new ListSelectedRow(pk));
        }
        return rows;
    }

    private static void click(FormView view, DynamicObject kind) {
        // A null kind clicks node "001"; any other kind is clicked by its pk as a string.
        FormHost.clickTreeNode(view, "projectkindtreeview", kind == null ? "001" : kind.getPkValue().toString());
    }

    /** Rows follow the kind tree; an org picked on a grid row of a node lands on that row of the model. */
    @Test
    void rowsFollowTheTreeAndOrgsLandOnTheClickedRow() {
        FormView view = FormHost.open("pmbs_reqorgconf", conf.getPkValue());
        assertEquals(Arrays.asList(null, infra.getPkValue(), road.getPkValue(), hall.getPkValue()), kindsOfRows(view));
        // Reordering on open does not mark the model as changed.
        assertTrue(!view.getModel().getDataChanged());

        click(view, road);
        // Row 0 is the first row in road's grid, which maps to model row 2; the picker's first
        // filter mentions 100, the login org.
        ListShowParameter f7 = FormHost.openF7(view, "reportorg", 0);
        assertTrue(f7.getListFilterParameter().getQFilters().get(0).toString().contains("100"));
        FormHost.closeLastChild(view, picked(orgA.getPkValue()));
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        assertEquals(orgA.getPkValue(), rows.get(2).getDynamicObject("reportorg").getPkValue());
        // Picking an org fills the row in place and adds no row.
        assertEquals(4, rows.size());

        // several declaring orgs on the row of "基建"
        click(view, infra);
        FormHost.openF7(view, "declarateorg", 0);
        FormHost.closeLastChild(view, picked(orgA.getPkValue(), orgB.getPkValue()));
        rows = view.getModel().getEntryEntity("entryentity");
        // The multi-select holds each picked org under fbasedataid_id, in pick order, on model row
        // 1, which is infra's row.
        assertEquals(Arrays.asList(orgA.getPkValue(), orgB.getPkValue()), rows.get(1).getDynamicObjectCollection("declarateorg")
                .stream().map(o -> o.get("fbasedataid_id")).collect(Collectors.toList()));
        // a new row under the node gets its kind and its place in the tree order
        click(view, road);
        FormHost.operate(view, "newentry");
        // The new row is placed right after road's existing row and before hall, and carries road
        // as its kind.
        assertEquals(Arrays.asList(null, infra.getPkValue(), road.getPkValue(), road.getPkValue(), hall.getPkValue()),
                kindsOfRows(view));
        // the row selected in the grid of a node is deleted as the model's row of that node
        ((EntryGrid) view.getControl("entryentity")).selectRows(new int[] {1}, 1);
        // Grid row 1 is road's second row, which is model row 3; deleting it brings the model back
        // to four rows.
        FormHost.operate(view, "deleteentry");
        assertEquals(Arrays.asList(null, infra.getPkValue(), road.getPkValue(), hall.getPkValue()), kindsOfRows(view));
        FormHost.operate(view, "save");
        // Saving keeps the four remaining rows.
        assertEquals(4, Store.get().find("pmbs_reqorgconf", conf.getPkValue()).getDynamicObjectCollection("entryentity").size());
    }

    /** An org that may not use the row's kind is refused, with the org named. */
    @Test
    void theKindControlsWhichOrgsMayBeChosen() {
        FormView view = FormHost.open("pmbs_reqorgconf", conf.getPkValue());
        click(view, hall);
        FormHost.openF7(view, "reportorg", 0);
        FormHost.closeLastChild(view, picked(orgB.getPkValue()));
        // orgB may not use hall, so a confirm names it, and row 3 (hall's row) stays empty.
        assertEquals("二公司组织无权使用此项目分类，请重新选择或给当前组织分配管控策略获得使用权。",
                view.getConfirms().get(0).getMessage());
        assertNull(view.getModel().getEntryEntity("entryentity").get(3).getDynamicObject("reportorg"));
        FormHost.openF7(view, "reportorg", 0);
        // orgA has pk 100, the same as hall's createorg, so it is accepted on the same row.
        FormHost.closeLastChild(view, picked(orgA.getPkValue()));
        assertEquals(orgA.getPkValue(),
                view.getModel().getEntryEntity("entryentity").get(3).getDynamicObject("reportorg").getPkValue());
    }

    /** Search focuses the matching kind; the bill picker leaves out bills configured already. */
    @Test
    void searchAndTheBillPicker() {
        FormView view = FormHost.open("pmbs_reqorgconf", conf.getPkValue());
        ((Search) view.getControl("projectkindsearch")).enter("道路");
        // The search result becomes the focused tree node, and the next picker on grid row 0 then
        // writes to model row 2, which is road's row.
        assertEquals(road.getPkValue().toString(),
                view.<kd.bos.form.control.TreeView>getControl("projectkindtreeview").getTreeState().getFocusNodeId());
        FormHost.openF7(view, "reportorg", 0);
        FormHost.closeLastChild(view, picked(orgA.getPkValue()));
        assertEquals(orgA.getPkValue(), view.getModel().getEntryEntity("entryentity").get(2).getDynamicObject("reportorg")
                .getPkValue());

        DynamicObject bill = save("bos_entityobject", "number", "pmas_pro_approval", "name", "项目立项");
        DynamicObject stored = Store.get().find("pmbs_reqorgconf", conf.getPkValue());
        stored.set("billcode", bill.getPkValue());
        Store.get().save(stored);
        FormView other = FormHost.open("pmbs_reqorgconf");
        // -1 opens the header billcode picker; the value of its first filter lists the bills
        // already set on stored settings.
        ListShowParameter billPicker = FormHost.openF7(other, "billcode", -1);
        Object[] configured = (Object[]) billPicker.getListFilterParameter().getQFilters().get(0).getValue();
        assertEquals(Arrays.asList(bill.getPkValue()), Arrays.asList(configured));
    }
}
