/*
 * Tests the form that copies kinds from the base-data tree (bdtreeviewap) into the project-cloud
 * tree (pmgttreeviewap). add and delete change only the right-hand tree; save writes the copies
 * and their control settings to Store. seed() resets Store and logs in, then creates infra with
 * road and bridge under it and a top-level hall. It also saves one project stage and one budget
 * stage for the default settings to use. Helpers read a tree's node texts depth first, look up a
 * kind's project-cloud copy and click nodes by primary key.
 */
package kd.pmgt.pmbs.formplugin;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class ProjectKindSyncFormPluginTest {
    private DynamicObject infra;
    private DynamicObject road;
    private DynamicObject bridge;
    private DynamicObject hall;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        infra = kind("K1", "基建", null);
        road = kind("K11", "道路", infra);
        bridge = kind("K12", "桥梁", infra);
        hall = kind("K2", "场馆", null);
        save("pmbs_projectstage", "number", "PROPOSALSTAGE_S");
        save("pmbs_budgetstage", "number", "PREINSTALL_4");
    }

    /**
     * isleaf is true exactly when a parent is given.
     */
    private static DynamicObject kind(String number, String name, DynamicObject parent) {
        return save("bd_projectkind", "number", number, "name", name, "parent", parent, "isleaf", parent != null,
                "enable", "1", "status", "C");
    }

    /** The node ids shown under the root of a tree, depth first. */
    private static List<String> shown(FormView view, String treeKey) {
        List<String> ids = new ArrayList<>();
        TreeView tree = view.getControl(treeKey);
        collect(tree.getNodes().get(0).getChildren(), ids);
        return ids;
    }

    /**
     * Adds each node's text before its children's texts, so parents come first. A null child list
     * counts as none.
     */
    private static void collect(List<TreeNode> nodes, List<String> ids) {
        if (nodes != null) {
            for (TreeNode n : nodes) {
                ids.add(n.getText());
                collect(n.getChildren(), ids);
            }
        }
    }

    /**
     * The project-cloud copy is looked up by the same primary key as the base-data kind.
     */
    private static DynamicObject pmbsKind(DynamicObject kind) {
        return Store.get().find("pmbs_projectkind", kind.getPkValue());
    }

    private static void pick(FormView view, String treeKey, DynamicObject kind) {
        FormHost.clickTreeNode(view, treeKey, kind.getPkValue().toString());
    }

    /** A kind is copied into the project cloud with its ancestors and a default setting, and removed again. */
    @Test
    void addAKindWithItsAncestorsAndSave() {
        FormView view = FormHost.open("pmbs_projectkindsync");
        // Nothing is synced in seed, so the project-cloud tree starts empty.
        assertTrue(shown(view, "pmgttreeviewap").isEmpty());
        pick(view, "bdtreeviewap", bridge);
        // Adding bridge also brings its parent infra, but not its sibling road.
        FormHost.operate(view, "add");
        assertEquals(Arrays.asList("基建", "桥梁"), shown(view, "pmgttreeviewap"));
        assertNull(pmbsKind(bridge), "nothing is copied before the save");
        FormHost.operate(view, "save");
        assertTrue(view.getSuccessNotifications().contains("保存成功"));
        assertEquals("桥梁", pmbsKind(bridge).getString("name"));
        assertEquals("1", pmbsKind(infra).getString("enable"));
        assertNull(pmbsKind(road));
        // Two settings are made, one each for infra and bridge.
        assertEquals(2, Store.get().rows("pmbs_prokindctrlsetting").size());

        pick(view, "pmgttreeviewap", bridge);
        // Removing bridge and saving keeps its copy but with enable "0", and drops its setting,
        // which leaves one.
        FormHost.operate(view, "delete");
        assertEquals(Arrays.asList("基建"), shown(view, "pmgttreeviewap"));
        FormHost.operate(view, "save");
        assertEquals("0", pmbsKind(bridge).getString("enable"));
        assertEquals(1, Store.get().rows("pmbs_prokindctrlsetting").size());
        // added again: enabled again
        pick(view, "bdtreeviewap", bridge);
        FormHost.operate(view, "add");
        FormHost.operate(view, "save");
        assertEquals("1", pmbsKind(bridge).getString("enable"));
    }

    /** A kind that other bills use stays in the project cloud, and the message names the bill. */
    @Test
    void aKindInUseIsKept() {
        FormView view = FormHost.open("pmbs_projectkindsync");
        pick(view, "bdtreeviewap", hall);
        FormHost.operate(view, "add");
        pick(view, "bdtreeviewap", road);
        FormHost.operate(view, "add");
        FormHost.operate(view, "save");
        // This configuration row refers to hall after it was synced, which makes hall in use.
        DynamicObject conf = Store.newObject("pmbs_reqorgconf");
        conf.getDynamicObjectCollection("entryentity").addNew().set("projectkind", hall.getPkValue());
        Store.get().save(conf);

        pick(view, "pmgttreeviewap", hall);
        FormHost.operate(view, "delete");
        FormHost.operate(view, "save");
        // The message ends with CRLF. With no cloud or app saved, the bill is named by its form
        // title alone.
        assertEquals("场馆：存在引用不可移除，“费用申报单位配置”的字段“项目分类”引用此基础资料。\r\n",
                view.getMessages().get(0));
        assertEquals("1", pmbsKind(hall).getString("enable"));
        assertTrue(shown(view, "pmgttreeviewap").contains("场馆"));
    }

    /** Search keeps a match with its ancestors and children; numbers show and count only when asked for. */
    @Test
    void searchAndShowNumbers() {
        FormView view = FormHost.open("pmbs_projectkindsync");
        ((Search) view.getControl("bdsearch")).enter("基建");
        assertEquals(Arrays.asList("基建", "桥梁", "道路"), shown(view, "bdtreeviewap"));
        ((Search) view.getControl("bdsearch")).enter("K2");
        assertTrue(shown(view, "bdtreeviewap").isEmpty());
        FormHost.setValue(view, "shownumber", true);
        ((Search) view.getControl("bdsearch")).enter("K2");
        assertEquals(Arrays.asList("场馆（K2）"), shown(view, "bdtreeviewap"));
        // checking a node enables "add"
        assertEquals(Boolean.FALSE, view.getEnable("btn_addnode"));
        TreeView bdTree = view.getControl("bdtreeviewap");
        bdTree.treeNodeCheck("001", hall.getPkValue().toString(), true);
        assertEquals(Boolean.TRUE, view.getEnable("btn_addnode"));
        bdTree.treeNodeCheck("001", hall.getPkValue().toString(), false);
        assertFalse(view.getEnable("btn_addnode"));
    }
}
