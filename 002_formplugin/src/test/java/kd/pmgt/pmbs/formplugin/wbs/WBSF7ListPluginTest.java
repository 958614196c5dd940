/*
 * Tests the WBS picker pmbs_wbsf7, opened as a list with a project filter, a single- or
 * multi-select flag and an excludeWbs parameter. The seed saves seven pmbs_wbs rows in order 1 to
 * 7. They are: root 1 with enabled child 1.1 and disabled child 1.2, enabled root 2, disabled root
 * 3 with enabled child 3.1, and enabled root 9 of another project. The tests check the rows of the
 * wbsentity tree, the pk returned for a selection, and the messages when a selection is refused.
 */
package kd.pmgt.pmbs.formplugin.wbs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class WBSF7ListPluginTest {
    private DynamicObject project;
    private DynamicObject design;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        project = Store.newObject("bd_project");
        Store.get().save(project);
        DynamicObject other = Store.newObject("bd_project");
        Store.get().save(other);
        DynamicObject root = wbs("1", "前期", null, "1", project, 1);
        design = wbs("1.1", "设计", root, "1", project, 2);
        wbs("1.2", "停用", root, "0", project, 3);
        wbs("2", "施工", null, "1", project, 4);
        DynamicObject closed = wbs("3", "已关闭", null, "0", project, 5);
        wbs("3.1", "收尾", closed, "1", project, 6);
        wbs("9", "他项目", null, "1", other, 7);
    }

    /**
     * enable is the string "1" or "0"; order fixes the save order that the first test relies on
     * when it reads rows 0 and 4.
     */
    private static DynamicObject wbs(String number, String name, DynamicObject parent, String enable, DynamicObject project, int order) {
        DynamicObject o = Store.newObject("pmbs_wbs");
        o.set("number", number);
        o.set("name", name);
        o.set("parent", parent);
        o.set("enable", enable);
        o.set("project", project);
        o.set("order", order);
        return Store.get().save(o);
    }

    private ListView openF7(boolean multi, Object excludeWbs) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("pmbs_wbsf7");
        p.setMultiSelect(multi);
        // The project filter comes in through the caller's list filter parameters, and it is what
        // keeps 9 of the other project out.
        p.getListFilterParameter().getQFilters().add(new QFilter("project", "=", project.getPkValue()));
        p.setCustomParam("excludeWbs", excludeWbs);
        return (ListView) FormHost.open(p, null);
    }

    /**
     * Renders each entry row as number<pid, where pid 0 marks a root, so both the tree's shape and
     * its order are compared.
     */
    private static List<String> tree(FormView view) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject r : view.getModel().getEntryEntity("wbsentity")) {
            rows.add(r.getString("number") + "<" + r.get("pid"));
        }
        return rows;
    }

    /** The enabled WBS of the project as a tree (with a disabled ancestor pulled in); the selection returns. */
    @Test
    void treeAndReturnOfTheSelectedWbs() {
        ListView f7 = openF7(false, null);
        // Row 0 is root 1 and row 4 is closed root 3. Disabled 1.2 is gone, disabled 3 stays
        // because its child 3.1 is enabled, and 9 is filtered out.
        long root = Store.get().rows("pmbs_wbs").get(0).getLong("id");
        long closed = Store.get().rows("pmbs_wbs").get(4).getLong("id");
        assertEquals(Arrays.asList("1<0", "1.1<" + root, "2<0", "3<0", "3.1<" + closed), tree(f7));

        // Refresh rebuilds the same five rows instead of appending to them.
        FormHost.operate(f7, "refresh");
        assertEquals(5, tree(f7).size());

        TreeEntryGrid grid = f7.getControl("wbsentity");
        // Clicking the name cell of row 1 (1.1) selects design, whose pk is then the only one
        // returned before the picker closes.
        grid.clickCell("name", 1, false);
        FormHost.operate(f7, "returnwbs");
        ListSelectedRowCollection returned = (ListSelectedRowCollection) f7.getReturnData();
        assertEquals(Collections.singletonList(design.getPkValue()), Arrays.asList(returned.getPrimaryKeyValues()));
        assertTrue(f7.isClosed());
    }

    /** Return needs a selection, one row unless multi-select; an excluded WBS cannot be picked. */
    @Test
    void selectionRules() {
        // excludeWbs is a JSON array holding the design pk as a string.
        ListView f7 = openF7(false, JSONArray.parseArray("[\"" + design.getPkValue() + "\"]"));
        TreeEntryGrid grid = f7.getControl("wbsentity");
        // Return with nothing selected, then with rows 0 and 2 selected in a single-select picker;
        // each is refused with its own message and the picker stays open.
        FormHost.operate(f7, "returnwbs");
        grid.selectRows(new int[] {0, 2}, 2);
        FormHost.operate(f7, "returnwbs");
        assertEquals(Arrays.asList("没有选中行。", "只能选中1行。"), f7.getMessages());
        assertFalse(f7.isClosed());

        // Clicking excluded row 1.1 leaves nothing selected and shows the tip saying this WBS is
        // being reported and must not be picked again.
        grid.clickCell("name", 1, false);
        assertEquals(0, grid.getSelectRows().length);
        assertEquals(Collections.singletonList("该WBS正在汇报，请勿重复选择。"), f7.getTipNotifications());
    }
}
