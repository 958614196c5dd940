/*
 * Tests the cost item list: a common filter combo of cost dimensions, an item tree that follows
 * the chosen dimension, and "new" passing that dimension to the edit form. seed grants user 7 view
 * rights on dimensions at org A only. It saves an enabled and a disabled dimension there and an
 * enabled one under org B, each with items.
 */
package kd.pmgt.pmbs.formplugin.costitem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.FormHost;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class CostItemListPluginTest {
    private DynamicObject dimension;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(7L, 0L);
        DynamicObject org = save("bos_org", "A", null, null);
        DynamicObject other = save("bos_org", "B", null, null);
        ServiceHost.grant(7L, org.getLong("id"), "pmbs", "pmbs_cost_dimension", "view");
        dimension = save("pmbs_cost_dimension", "项目成本", org, "1");
        DynamicObject disabled = save("pmbs_cost_dimension", "停用维度", org, "0");
        DynamicObject foreign = save("pmbs_cost_dimension", "B维度", other, "1");
        DynamicObject building = item("建安费", dimension, null);
        item("土建", dimension, building);
        item("旧费用", disabled, null);
        item("B费用", foreign, null);
    }

    /**
     * enable is stored as the text "1" or "0".
     */
    private static DynamicObject save(String entity, String name, DynamicObject org, String enable) {
        DynamicObject o = Store.newObject(entity);
        o.set("name", name);
        o.set("createorg", org);
        o.set("enable", enable);
        return Store.get().save(o);
    }

    private static DynamicObject item(String name, DynamicObject dim, DynamicObject parent) {
        // Items get no create org; only their dimension ties them to an org.
        DynamicObject o = save("pmbs_costitem", name, null, "1");
        o.set("costdimension", dim);
        o.set("parent", parent);
        return Store.get().save(o);
    }

    /**
     * Tree nodes give their text and ignore field; any other object must be a DynamicObject, which
     * is read by field.
     */
    private static List<String> names(List<?> objects, String field) {
        List<String> names = new ArrayList<>();
        for (Object o : objects) {
            names.add(o instanceof TreeNode ? ((TreeNode) o).getText() : ((DynamicObject) o).getString(field));
        }
        return names;
    }

    /** The combo offers the enabled permitted dimensions; it filters tree and rows and goes to "new". */
    @Test
    void dimensionComboFiltersTreeAndNew() {
        ListView list = FormHost.openList("pmbs_costitem_list");
        CommonFilterColumn column = (CommonFilterColumn) list.getFilterContainer().getCommonFilterColumns().get(0);
        List<String> captions = new ArrayList<>();
        for (ComboItem c : column.getComboItems()) {
            captions.add(c.getCaption().toString());
        }
        // Only the enabled dimension of a permitted org is offered: 停用维度 is disabled and B维度 has
        // no grant.
        assertEquals(Collections.singletonList("项目成本"), captions);
        // The default value is the dimension key as a string.
        assertEquals(String.valueOf(dimension.getPkValue()), column.getDefaultValue());

        List<TreeNode> top = list.getTreeListView().getTreeModel().getRoot().getChildren();
        // 土建 has a parent, so it is not a top-level node.
        assertEquals(Collections.singletonList("建安费"), names(top, null));
        // Rows include the dimension's child items as well.
        assertEquals(Arrays.asList("建安费", "土建"), names(list.getRows(), "name"));

        FormHost.operate(list, "new");
        DynamicObject passed = (DynamicObject) list.getLastChildView().getModel().getValue("costdimension");
        // The child form opened by "new" receives the selected dimension.
        assertEquals(dimension.getPkValue(), passed.getPkValue());
    }

    /** Two dimensions: the tree shows the dimension the combo shows, at first and after switching. */
    @Test
    void theTreeFollowsTheChosenDimension() {
        DynamicObject second = save("pmbs_cost_dimension", "第二维度", dimension.getDynamicObject("createorg"), "1");
        item("安装费", second, null);
        ListView list = FormHost.openList("pmbs_costitem_list");
        CommonFilterColumn column = (CommonFilterColumn) list.getFilterContainer().getCommonFilterColumns().get(0);
        // With two dimensions on offer, the expected default is the one saved last here.
        assertEquals(String.valueOf(second.getPkValue()), column.getDefaultValue());
        TreeNode root = list.getTreeListView().getTreeModel().getRoot();
        // At first the tree lists only the default dimension's items.
        assertEquals(Collections.singletonList("安装费"), names(root.getChildren(), null));
        FormHost.search(list, Collections.singletonMap("costdimension.id", Collections.singletonList(dimension.getPkValue())));
        // After the search switches dimension, expanding the root is expected to give the first
        // dimension's items.
        FormHost.expandTreeNode(list, root.getId());
        assertEquals(Collections.singletonList("建安费"), names(root.getChildren(), null));
    }

    /** With no permitted dimension the combo is empty, the tree unfiltered and "new" gets no dimension. */
    @Test
    void noPermittedDimension() {
        // User 8 has no grant, so no dimension is permitted.
        Session.login(8L, 0L);
        ListView list = FormHost.openList("pmbs_costitem_list");
        CommonFilterColumn column = (CommonFilterColumn) list.getFilterContainer().getCommonFilterColumns().get(0);
        assertEquals(0, column.getComboItems().size());
        List<TreeNode> top = list.getTreeListView().getTreeModel().getRoot().getChildren();
        // With no dimension filter, top-level items of every dimension appear, including the
        // disabled one and the other org's.
        assertEquals(Arrays.asList("建安费", "旧费用", "B费用"), names(top, null));
        FormHost.operate(list, "new");
        assertEquals(null, list.getLastChildView().getModel().getValue("costdimension"));
    }
}
