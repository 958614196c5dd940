/*
 * Tests the industry-category list: its tree, its row order and how "new" picks the parent of the
 * form it opens. The seed stores three top-level kinds and one child of 建筑业. It gives them
 * distinct levels, leaf flags and creation times so that each ordering rule yields a different
 * sequence. Child forms opened by "new" or by a name link are read back through getLastChildView.
 */
package kd.pmgt.pmbs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class IndustryCategoryListPluginTest {
    private DynamicObject building;
    private DynamicObject energy;
    private DynamicObject housing;
    private DynamicObject other;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        // Creation times are set so that 能源 (3000) is newer than 其他 (2000), which is newer than
        // 建筑业 (1000). 房屋建筑 (4000) is the newest but sits on level 2.
        building = kind("建筑业", null, false, 1, 1000L);
        energy = kind("能源", null, false, 1, 3000L);
        other = kind("其他", null, true, 1, 2000L);
        housing = kind("房屋建筑", building, true, 2, 4000L);
    }

    /**
     * Saves one pmbs_industrykind with the given parent, leaf flag, level and creation time in
     * milliseconds, and returns the saved record.
     */
    private static DynamicObject kind(String name, DynamicObject parent, boolean leaf, int level, long created) {
        DynamicObject o = Store.newObject("pmbs_industrykind");
        o.set("name", name);
        o.set("parent", parent);
        o.set("isleaf", leaf);
        o.set("level", level);
        o.set("createtime", new Date(created));
        return Store.get().save(o);
    }

    /**
     * Collects the name of each list row in display order, so whole orderings can be compared.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (DynamicObject row : list.getRows()) {
            names.add(row.getString("name"));
        }
        return names;
    }

    /** The tree holds the non-leaf categories; rows go by level, then newest first; "new" under the selection. */
    @Test
    void treeOrderAndNewUnderTheSelectedParent() {
        ListView list = FormHost.openList("pmbs_industrykind_list");
        List<String> nodes = new ArrayList<>();
        for (TreeNode n : list.getTreeListView().getTreeModel().getRoot().getChildren()) {
            nodes.add(n.getText());
        }
        // 其他 is a leaf, so only the two non-leaf top categories become tree nodes.
        assertEquals(Arrays.asList("建筑业", "能源"), nodes);
        // Level 1 comes first, newest first: 能源 at 3000, 其他 at 2000, 建筑业 at 1000. 房屋建筑 is on level
        // 2, so it comes last despite the newest time.
        assertEquals(Arrays.asList("能源", "其他", "建筑业", "房屋建筑"), names(list));

        FormHost.selectRows(list, building.getPkValue());
        FormHost.operate(list, "new");
        FormView child = list.getLastChildView();
        assertEquals(building.getPkValue(), ((DynamicObject) child.getModel().getValue("parent")).getPkValue());

        // Opening an existing child from its name link shows its stored parent, 建筑业.
        list.clickHyperLink("name", housing.getPkValue());
        assertEquals(building.getPkValue(), ((DynamicObject) list.getLastChildView().getModel().getValue("parent")).getPkValue());
    }

    /** Two parents, or a parent already referenced, refuse "new"; no selection makes a top category. */
    @Test
    void newRules() {
        // A project whose industry is 能源 makes 能源 a referenced category.
        DynamicObject project = Store.newObject("bd_project");
        project.set("industry", Store.get().find("pmbs_industrykind", energy.getPkValue()));
        Store.get().save(project);
        ListView list = FormHost.openList("pmbs_industrykind_list");

        // Two selected rows are refused with the first tip. The referenced 能源 is then refused with
        // the second, and neither attempt opens a form.
        FormHost.selectRows(list, building.getPkValue(), other.getPkValue());
        FormHost.operate(list, "new");
        FormHost.selectRows(list, energy.getPkValue());
        FormHost.operate(list, "new");
        assertEquals(Arrays.asList("只能选择一个上级进行新增。", "该产业类别已被引用，不允许创建下级产业类别。"), list.getTipNotifications());
        assertEquals(0, list.getShownForms().size());

        // With an empty selection, "new" opens a form with no parent, which makes a top-level
        // category.
        FormHost.selectRows(list);
        FormHost.operate(list, "new");
        assertNull(list.getLastChildView().getModel().getValue("parent"));
    }
}
