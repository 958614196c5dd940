/*
 * Tests how the depot-field list guards "new" through its tree. The seeded field group appears as
 * the first child of the tree root, and its node id is its primary key as a string. With the root
 * ("All") node current, "new" is refused. After the group node is clicked, "new" opens
 * pmbs_depotfield.
 */
package kd.pmgt.pmbs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class DepotFieldListPluginTest {
    private DynamicObject group;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        group = Store.newObject("pmbs_depotfieldgroup");
        group.set("name", "基本信息");
        Store.get().save(group);
    }

    /** "new" on the "All" node is refused; on a group node the new field opens. */
    @Test
    void newIsRefusedOnTheAllNode() {
        ListView list = FormHost.openList("pmbs_depotfield_list");
        // A refused operation returns null. It posts the one tip and opens no form.
        assertNull(FormHost.operate(list, "new"));
        assertEquals(Collections.singletonList("“全部”节点不允许新增字段，请在其下级节点新增。"), list.getTipNotifications());
        assertEquals(0, list.getShownForms().size());

        String node = list.getTreeListView().getTreeModel().getRoot().getChildren().get(0).getId();
        assertEquals(String.valueOf(group.getPkValue()), node);
        FormHost.clickTreeNode(list, "treeview", node);
        FormHost.operate(list, "new");
        // The count stays at one because the accepted "new" adds no tip of its own.
        assertEquals(1, list.getTipNotifications().size());
        assertEquals("pmbs_depotfield", list.getLastChildView().getFormId());
    }
}
