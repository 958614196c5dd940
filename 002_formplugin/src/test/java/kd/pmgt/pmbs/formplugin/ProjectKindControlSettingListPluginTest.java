/*
 * Drives the project-kind control-setting workbench through FormHost and checks the results in
 * notifications, model values and the rows kept in Store. Each test opens the form and clicks a
 * kind node in the tree. It then runs operations such as doedit, dosave, dodelete and doenable,
 * closes child pickers with chosen rows and answers confirms. seed() gives every test the same
 * start: a two-level kind tree, three project stages, two budget stages and three bill types, with
 * all four kinds synced so each already has a default setting. The small helpers shorten the open,
 * pick and lookup steps the tests repeat.
 */
package kd.pmgt.pmbs.formplugin;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.pmgt.pmbs.business.helper.ProjectKindHelper;
import kd.pmgt.pmbs.business.helper.SupervisionPropDBHelper;
import kd.pmgt.pmbs.business.model.pmbs.SupervisePropModel;

class ProjectKindControlSettingListPluginTest {
    /**
     * Form id of the workbench. openOn and the tests that open the form without a kind all use it.
     */
    private static final String FORM = "pmbs_prokindctrlsettinglist";
    /**
     * infra is the only kind with children (road and bridge), and hall is a top-level leaf. Their
     * primary keys, as strings, are the tree node ids that openOn clicks.
     */
    private DynamicObject infra;
    private DynamicObject road;
    private DynamicObject bridge;
    private DynamicObject hall;
    /**
     * The card index of each stage follows its order value: proposal 0, feasibility 1,
     * implementation 2.
     */
    private DynamicObject proposal;
    private DynamicObject feasibility;
    private DynamicObject implementation;

    @BeforeEach
    void seed() {
        // Clearing first keeps rows from an earlier test out of this one. settingOf returns the
        // first match, so a stale setting for the same kind would give wrong answers.
        Store.get().clear();
        // The second value is org 100, the same id as the org saved below and the createorg of
        // every seeded kind.
        Session.login(1L, 100L);
        // Key-property conditions are written on route cr and read back through
        // SupervisionPropDBHelper, so that table is emptied here too.
        DB.execute(DBRoute.of("cr"), "delete from t_pmbs_supervisepropcond", new Object[0]);
        DynamicObject org = Store.newObject("bos_org");
        org.set("id", 100L);
        org.set("name", "总部");
        Store.get().save(org);
        // The leaf flag is set by hand: false for infra because road and bridge hang under it,
        // true for the rest.
        infra = kind("K1", "基建", null, false);
        road = kind("K11", "道路", infra, true);
        bridge = kind("K12", "桥梁", infra, true);
        hall = kind("K2", "场馆", null, true);
        // Project stages are ordered by "serial" and budget stages by "seqno". The budget cards
        // therefore come out as 估算 at index 0 and 预算 at index 1.
        proposal = stage("pmbs_projectstage", "PROPOSALSTAGE_S", "项目建议书阶段", "serial", 1);
        feasibility = stage("pmbs_projectstage", "FEASIBILITYSTUDYSTAGE_S", "可行性研究阶段", "serial", 2);
        implementation = stage("pmbs_projectstage", "IMPLEMENTATIONSTAGE_S", "实施阶段", "serial", 3);
        stage("pmbs_budgetstage", "PREINSTALL_2", "估算", "seqno", 1);
        stage("pmbs_budgetstage", "PREINSTALL_4", "预算", "seqno", 2);
        // Only the number is stored, which is enough for a lookup of these bill types by number to
        // find a row.
        for (String number : new String[] {"pmas_pro_approval_general", "pmim_projectproposal_general",
                "pmas_approval_apply_BT_S"}) {
            DynamicObject type = Store.newObject("bos_billtype");
            type.set("number", number);
            Store.get().save(type);
        }
        // the kinds come into the project cloud with their default settings, as the sync form does it
        ProjectKindHelper.syncToPMGT(new HashSet<>(Arrays.asList((Long) infra.getPkValue(), (Long) road.getPkValue(),
                (Long) bridge.getPkValue(), (Long) hall.getPkValue())), Collections.emptySet());
    }

    /**
     * Every kind is enabled, has status "C" and is created by org 100.
     * theTreeFollowsTheControlStrategy then changes createorg on one kind to set it apart.
     */
    private DynamicObject kind(String number, String name, DynamicObject parent, boolean leaf) {
        DynamicObject k = Store.newObject("bd_projectkind");
        k.set("number", number);
        k.set("name", name);
        k.set("parent", parent);
        k.set("isleaf", leaf);
        k.set("enable", "1");
        k.set("status", "C");
        k.set("createorg", 100L);
        return Store.get().save(k);
    }

    /**
     * The caller names the order field, because the two stage entities use different field names
     * for it.
     */
    private static DynamicObject stage(String entity, String number, String name, String orderField, int order) {
        DynamicObject s = Store.newObject(entity);
        s.set("number", number);
        s.set("name", name);
        s.set("enable", "1");
        s.set(orderField, order);
        return Store.get().save(s);
    }

    /**
     * Opening alone leaves no kind selected (see onlyLeafKindsAreEdited). The click on the kind's
     * node is what loads its detail panel.
     */
    private static FormView openOn(DynamicObject kind) {
        FormView view = FormHost.open(FORM);
        FormHost.clickTreeNode(view, "treeview", kind.getPkValue().toString());
        return view;
    }

    /**
     * Scans every stored setting for the kind's primary key and returns null when there is none.
     * The delete test relies on that null. The sync test counts matches separately to show no
     * second setting was made.
     */
    private static DynamicObject settingOf(DynamicObject kind) {
        return Store.get().rows("pmbs_prokindctrlsetting").stream()
                .filter(s -> s.getDynamicObject("projectkind").getPkValue().equals(kind.getPkValue()))
                .findFirst().orElse(null);
    }

    /**
     * One selected row is made per key, in the order given. Picking order matters below: child
     * before parent in the budget test, implementation before feasibility in the stage test.
     */
    private static ListSelectedRowCollection picked(Object... pks) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            rows.add(new ListSelectedRow(pk));
        }
        return rows;
    }

    /** A leaf kind's stages, work items and the feasibility stage's major type are edited and saved. */
    @Test
    void editAndSaveTheSettingOfALeafKind() {
        FormView view = openOn(hall);
        // The detail panel shows only for a leaf kind. On the root it stays hidden (see
        // onlyLeafKindsAreEdited).
        assertEquals(Boolean.TRUE, view.getVisible("flexpanelapdetial"));
        // the saved default: the proposal stage card and the "预算" budget stage card are checked
        CardEntry stages = view.getControl("projectstageentry");
        CardEntry budgetStages = view.getControl("budgetstageentry");
        // The default from the sync checks card 0 (proposal) among the stages and card 1 (预算)
        // among the budget stages.
        assertEquals(Arrays.asList(0), rows(stages));
        assertEquals(Arrays.asList(1), rows(budgetStages));

        // Card clicks change nothing until doedit sets isedit; uncheckingStages shows a click
        // before editing being ignored.
        FormHost.operate(view, "doedit");
        assertEquals(Boolean.TRUE, view.getModel().getValue("isedit"));
        // checking the feasibility stage turns on major types and checks the "估算" budget stage too
        FormHost.clickEntryRow(view, "projectstageentry", 1);
        assertEquals(Boolean.TRUE, view.getModel().getValue("ismajortype"));
        assertEquals(Arrays.asList(0, 1), rows(budgetStages).stream().sorted().collect(Collectors.toList()));

        // one work item for the proposal stage, picked among the checked stages
        FormHost.operate(view, "popprojectstage");
        FormHost.closeLastChild(view, picked(proposal.getPkValue()));
        DynamicObjectCollection items = view.getModel().getEntryEntity("spventryentity");
        assertEquals(1, items.size());
        FormHost.setValue(view, "workitem", new LocaleString("编制建议书"), 0);

        FormHost.operate(view, "dosave");
        // All messages are passed as the failure text, so a failed save shows why.
        assertTrue(view.getSuccessNotifications().contains("保存成功。"), view.getAllMessages().toString());
        DynamicObject saved = settingOf(hall);
        List<String> savedStages = saved.getDynamicObjectCollection("projectstageentry").stream()
                .map(e -> e.getDynamicObject("projectstage").getString("number")).collect(Collectors.toList());
        // Stages are saved in card order, proposal first and feasibility second.
        assertEquals(Arrays.asList("PROPOSALSTAGE_S", "FEASIBILITYSTUDYSTAGE_S"), savedStages);
        assertEquals(2, saved.getDynamicObjectCollection("budgetstageentry").size());
        assertTrue(saved.getBoolean("ismajortype"));
        DynamicObject item = saved.getDynamicObjectCollection("spventryentity").get(0);
        assertEquals("编制建议书", item.getLocaleString("workitem").getLocaleValue());
        assertEquals(proposal.getPkValue(), item.getDynamicObject("spvprojectstage").getPkValue());
        // the feasibility stage has its system major type under the kind
        DynamicObject majorType = Store.get().rows("pmpt_majortype").get(0);
        assertEquals("K2_FEASIBILITYSTUDY_S", majorType.getString("number"));
        assertEquals(hall.getPkValue(), majorType.getDynamicObject("group").getPkValue());
        // the panel is loaded again from the store, in view mode
        assertEquals(Boolean.FALSE, view.getModel().getValue("isedit"));
        assertEquals(Arrays.asList(0, 1), rows(stages));
    }

    /** Delete is refused while enabled and while other bills of the project cloud use the kind; else confirmed. */
    @Test
    void enableDisableAndDeleteWithTheReferenceCheck() {
        FormView view = openOn(hall);
        // A setting that is still enabled refuses delete with a tip and no confirm.
        FormHost.operate(view, "dodelete");
        assertTrue(view.getTipNotifications().contains("不可删除启用数据。"));
        FormHost.operate(view, "dodisable");
        assertFalse(settingOf(hall).getBoolean("enable"));
        assertTrue(view.getSuccessNotifications().contains("禁用成功。"));
        // a reporting-org configuration of the project cloud uses the kind
        DynamicObject cloud = save("bos_devportal_bizcloud", "number", "PMGT", "name", "项目云");
        DynamicObject app = save("bos_devportal_bizapp", "number", "pmbs", "name", "项目基础", "bizcloud", cloud.getPkValue());
        DynamicObject meta = save("bos_formmeta", "number", "pmbs_reqorgconf", "name", "费用申报单位配置");
        save("bos_devportal_unitrelform", "bizapp", app.getPkValue(), "form", meta.getPkValue().toString());
        // A reporting-org configuration row whose projectkind is hall is the reference that blocks
        // the delete.
        DynamicObject conf = Store.newObject("pmbs_reqorgconf");
        conf.getDynamicObjectCollection("entryentity").addNew().set("projectkind", hall.getPkValue());
        Store.get().save(conf);
        FormHost.operate(view, "dodelete");
        assertTrue(view.getMessages().stream().anyMatch(m -> m.startsWith("删除失败。")
                && m.contains("“项目云>项目基础>费用申报单位配置”的字段“项目分类”")), view.getMessages().toString());
        // When a reference is found the delete stops at the failure message and never asks to
        // confirm.
        assertTrue(view.getConfirms().isEmpty());
        // without the reference the delete is confirmed and done
        Store.get().delete("pmbs_reqorgconf", conf.getPkValue());
        FormHost.operate(view, "dodelete");
        FormHost.answerConfirm(view, MessageBoxResult.Yes);
        assertNull(settingOf(hall));
        assertTrue(view.getSuccessNotifications().contains("删除成功。"));
        // enabling needs a setting again
        FormHost.operate(view, "doenable");
        assertTrue(view.getTipNotifications().contains("当前项目分类没有管控设置，请先进行“编辑”操作。"));
    }

    /** Save stops at the first broken rule: show names, work item names, duplicates in a stage, budget stages. */
    @Test
    void saveChecksTheRowsFirst() {
        // Two depot fields share the name 建设规模. Picking f2 and f2 minus one relies on the two
        // fields getting consecutive keys.
        save("pmbs_depotfield", "name", "建设规模", "fieldtype", "text", "enable", "1");
        DynamicObject f2 = save("pmbs_depotfield", "name", "建设规模", "fieldtype", "text", "enable", "1");
        FormView view = openOn(hall);
        FormHost.operate(view, "doedit");
        // Each picked field becomes one entry row with its name as showname. Rows 1 and 2 (counted
        // from 1 in the message) therefore clash.
        FormHost.operate(view, "donewentry");
        FormHost.closeLastChild(view, picked(f2.getPkValue(), (Long) f2.getPkValue() - 1));
        assertEquals("建设规模", view.getModel().getValue("showname", 1));
        FormHost.operate(view, "dosave");
        // Duplicate show names are checked before work items, so this is the only failure
        // reported.
        assertTrue(view.getTipNotifications().contains("保存失败：分录第2行与第1行显示名称重复。"));
        // Renaming row index 1 clears the clash, and the next save moves on to the work items.
        FormHost.setValue(view, "showname", "规模", 1);

        FormHost.operate(view, "popprojectstage");
        FormHost.closeLastChild(view, picked(proposal.getPkValue()));
        FormHost.operate(view, "dosave");
        // The new work-item row has no name yet, so row 1 fails the required-name check.
        assertTrue(view.getTipNotifications().contains("保存失败：分录第1行“工作项名称”未填写。"));

        FormHost.setValue(view, "workitem", new LocaleString("编制建议书"), 0);
        ((EntryGrid) view.getControl("spventryentity")).selectRows(new int[] {0}, 0);
        FormHost.operate(view, "doinsertspventry");
        FormHost.setValue(view, "workitem", new LocaleString("编制建议书"), 1);
        FormHost.operate(view, "dosave");
        assertTrue(view.getTipNotifications().contains("项目阶段“项目建议书阶段”存在同名工作项，请重新输入。"));

        FormHost.setValue(view, "workitem", new LocaleString("评审建议书"), 1);
        ((EntryGrid) view.getControl("budgetstageentry")).selectRows(new int[0], -1);
        FormHost.operate(view, "dosave");
        assertTrue(view.getTipNotifications().contains("保存失败：请选择项目预算阶段。"));
        // Each failed save leaves the stored setting as it was, with no work items written.
        assertTrue(settingOf(hall).getDynamicObjectCollection("spventryentity").isEmpty());

        // Checking budget card 1 (预算) again lets the save through.
        FormHost.clickEntryRow(view, "budgetstageentry", 1);
        FormHost.operate(view, "dosave");
        DynamicObject saved = settingOf(hall);
        // Field keys are numbered by row order, dynamickey_0 and then dynamickey_1.
        assertEquals(Arrays.asList("dynamickey_0", "dynamickey_1"), saved.getDynamicObjectCollection("entryentity").stream()
                .map(e -> e.getString("fieldkey")).collect(Collectors.toList()));
        assertEquals(2, saved.getDynamicObjectCollection("spventryentity").size());
    }

    /** The proposal stage stays checked; unchecking a stage with work items asks first and drops only its items. */
    @Test
    void uncheckingStages() {
        FormView view = openOn(hall);
        CardEntry stages = view.getControl("projectstageentry");
        // This click is made before doedit and must not change the saved selection.
        FormHost.clickEntryRow(view, "projectstageentry", 1);
        assertEquals(Arrays.asList(0), rows(stages), "outside edit mode the cards stay as saved");
        FormHost.operate(view, "doedit");
        // Implementation (card 2) and feasibility (card 1) are checked in edit mode, so the picker
        // below can offer them.
        FormHost.clickEntryRow(view, "projectstageentry", 2);
        FormHost.clickEntryRow(view, "projectstageentry", 1);
        FormHost.operate(view, "popprojectstage");
        FormHost.closeLastChild(view, picked(implementation.getPkValue(), feasibility.getPkValue()));
        DynamicObjectCollection items = view.getModel().getEntryEntity("spventryentity");
        // The picker returned implementation first, but the work items come out in stage order:
        // feasibility, then implementation.
        assertEquals(Arrays.asList(feasibility.getPkValue(), implementation.getPkValue()), items.stream()
                .map(i -> i.getDynamicObject("spvprojectstage").getPkValue()).collect(Collectors.toList()));

        // The proposal stage is required; the click leaves a tip and card 0 stays checked.
        FormHost.clickEntryRow(view, "projectstageentry", 0);
        assertTrue(view.getTipNotifications().contains("项目建议书阶段为必选阶段，不能清除。"));
        assertTrue(rows(stages).contains(0));

        // Feasibility has a work item, so unchecking it asks first. Cancel keeps the card and both
        // items.
        FormHost.clickEntryRow(view, "projectstageentry", 1);
        FormHost.answerConfirm(view, MessageBoxResult.Cancel);
        assertTrue(rows(stages).contains(1));
        assertEquals(2, view.getModel().getEntryEntity("spventryentity").size());

        // OK unchecks feasibility and drops only its work item. Budget card 0, checked together
        // with feasibility, is dropped too, which leaves [1].
        FormHost.clickEntryRow(view, "projectstageentry", 1);
        FormHost.answerConfirm(view, MessageBoxResult.OK);
        items = view.getModel().getEntryEntity("spventryentity");
        assertEquals(1, items.size());
        assertEquals(implementation.getPkValue(), items.get(0).getDynamicObject("spvprojectstage").getPkValue());
        assertEquals(Arrays.asList(1), rows(view.getControl("budgetstageentry")));
    }

    /** The panel of one kind is copied onto the picked leaf kinds; a kind with children is left out. */
    @Test
    void syncThePanelToOtherKinds() {
        DynamicObject attachType = save("pmbs_attachtype", "name", "可研报告");
        FormView view = openOn(road);
        FormHost.operate(view, "doedit");
        // dooneentry adds one attachment-type row, which is then given a type and marked
        // necessary.
        FormHost.operate(view, "dooneentry");
        FormHost.setValue(view, "attachtype", attachType.getPkValue(), 0);
        FormHost.setValue(view, "necessary", "1", 0);
        FormHost.operate(view, "openkind");
        // The last shown form is the multi-select kind picker opened by openkind.
        assertEquals("bd_projectkindlistmulf7", view.getShownForms().get(view.getShownForms().size() - 1).getFormId());
        // infra has children and is skipped, so bridge and hall are the two targets counted in the
        // message.
        FormHost.closeLastChild(view, picked(bridge.getPkValue(), hall.getPkValue(), infra.getPkValue()));
        assertTrue(view.getSuccessNotifications().contains("同步目标2个，成功2个，失败0个。"), view.getAllMessages().toString());
        for (DynamicObject target : new DynamicObject[] {bridge, hall}) {
            DynamicObjectCollection attach = settingOf(target).getDynamicObjectCollection("attachtypeentry");
            assertEquals(1, attach.size());
            assertEquals("可研报告", attach.get(0).getDynamicObject("attachtype").getString("name"));
        }
        // The edit on road was never saved, so road's stored setting stays empty; only the targets
        // got the panel.
        assertTrue(settingOf(road).getDynamicObjectCollection("attachtypeentry").isEmpty());
        // hall keeps a single setting, so copying updates its setting and adds no second one.
        assertEquals(1, Store.get().rows("pmbs_prokindctrlsetting").stream()
                .filter(s -> s.getDynamicObject("projectkind").getPkValue().equals(hall.getPkValue())).count());
    }

    /** Picked budget items come back as a tree (parent row, then its children) and are saved flat. */
    @Test
    void budgetItemsFormATree() {
        DynamicObject parent = save("pmbs_budgetitem", "number", "01", "name", "建安费", "enable", "1");
        DynamicObject child = save("pmbs_budgetitem", "number", "0101", "name", "土建", "enable", "1",
                "parent", parent.getPkValue());
        FormView view = openOn(hall);
        FormHost.operate(view, "doedit");
        FormHost.operate(view, "addoutbudget");
        // The child is picked before its parent, yet the flat saved rows list the parent first.
        FormHost.closeLastChild(view, picked(child.getPkValue(), parent.getPkValue()));
        FormHost.operate(view, "dosave");
        List<Object> saved = settingOf(hall).getDynamicObjectCollection("outtreeentryentity").stream()
                .map(e -> e.getDynamicObject("outbudgetitem").getPkValue()).collect(Collectors.toList());
        assertEquals(Arrays.asList(parent.getPkValue(), child.getPkValue()), saved);
        // reloaded after the save: the child row hangs under the parent row
        DynamicObjectCollection shown = view.getModel().getEntryEntity("outtreeentryentity");
        assertEquals("0101", shown.get(1).getString("outbudgetnumber"));
        // In the reloaded tree entry, the child row's pid is the parent row's primary key.
        assertEquals(shown.get(0).getPkValue(), shown.get(1).get("pid"));
        FormHost.operate(view, "doedit");
        FormHost.operate(view, "addoutbudget");
        // Opening the picker again passes the saved item ids as selectedItemIds, in saved order.
        assertEquals(saved, view.getShownForms().get(view.getShownForms().size() - 1).getCustomParam("selectedItemIds"));
    }

    /** With a control strategy that is not global, the tree keeps to the kinds the current org may use. */
    @Test
    void theTreeFollowsTheControlStrategy() {
        // A second org creates 水利, which is then synced so it can appear in the tree.
        DynamicObject other = save("bos_org", "name", "分公司");
        DynamicObject foreign = kind("K3", "水利", null, true);
        foreign.set("createorg", other.getPkValue());
        Store.get().save(foreign);
        ProjectKindHelper.syncToPMGT(Collections.singleton((Long) foreign.getPkValue()), Collections.emptySet());
        // The default strategy is stored for bd_projectkind, and both strategy tables are emptied.
        // With no strategy rows for org 100, all three top-level kinds show, including the other
        // org's 水利.
        save("bd_bddefctrlstrtgy", "basedataid", "bd_projectkind", "defaultctrlstrategy", "5");
        DB.execute(DBRoute.basedata, "delete from t_bd_ctrlstrategydetail", new Object[0]);
        DB.execute(DBRoute.basedata, "delete from t_bd_ctrlstrategy", new Object[0]);
        assertEquals(new HashSet<>(Arrays.asList("基建", "场馆", "水利")), topKinds(FormHost.open(FORM)));

        // A strategy row for org 100 tied to the kind base-data view, with its detail row, hides
        // 水利. Only kinds this org may use remain.
        DynamicObject baseView = save("bd_basedataview", "basedata", "bd_projectkind");
        DB.execute(DBRoute.basedata, "insert into t_bd_ctrlstrategy values (1, 100, ?)", new Object[] {baseView.getPkValue()});
        DB.execute(DBRoute.basedata, "insert into t_bd_ctrlstrategydetail values (1, 100, '2')", new Object[0]);
        assertEquals(new HashSet<>(Arrays.asList("基建", "场馆")), topKinds(FormHost.open(FORM)));
    }

    /** Refresh rebuilds the tree with a kind synced meanwhile, also when the workbench opened on an empty tree. */
    @Test
    void refreshShowsASyncedKind() {
        // The four seeded kinds are taken out of the project cloud, so the workbench opens on an
        // empty tree.
        ProjectKindHelper.syncToPMGT(Collections.emptySet(), new HashSet<>(Arrays.asList((Long) infra.getPkValue(),
                (Long) road.getPkValue(), (Long) bridge.getPkValue(), (Long) hall.getPkValue())));
        FormView view = FormHost.open(FORM);
        FormHost.operate(view, "prokindsync");
        FormView sync = view.getLastChildView();
        // The sync dialog is a child of the workbench. Adding hall and saving there changes Store,
        // and only refresh brings it into the open tree.
        FormHost.clickTreeNode(sync, "bdtreeviewap", hall.getPkValue().toString());
        FormHost.operate(sync, "add");
        FormHost.operate(sync, "save");
        FormHost.operate(view, "refresh");
        assertEquals(Collections.singleton("场馆"), topKinds(view));
    }

    /**
     * Returns the texts of the root's direct children as a set, so order is ignored and
     * grandchildren are not included.
     */
    private static Set<String> topKinds(FormView view) {
        TreeView tree = view.getControl("treeview");
        return tree.getNodes().get(0).getChildren().stream().map(n -> n.getText()).collect(Collectors.toSet());
    }

    /** A work item's key properties are set in the condition dialog, stored on route cr and shown again. */
    @Test
    void keyPropertiesOfAWorkItem() {
        // spvProp offers paydirection and is configurable. plain points at the same bill but is
        // not, which gives the "not supported" tip below.
        DynamicObject bill = save("bos_entityobject", "number", "pmct_outclaimbill", "name", "支出索赔单");
        DynamicObject spvProp = Store.newObject("pmbs_spvprop");
        spvProp.set("sysbill", bill.getPkValue());
        spvProp.set("configurable", true);
        DynamicObject field = spvProp.getDynamicObjectCollection("entryentity").addNew();
        field.set("propnumber", "paydirection");
        Store.get().save(spvProp);
        DynamicObject plain = save("pmbs_spvprop", "sysbill", bill.getPkValue(), "configurable", false);

        FormView view = openOn(hall);
        FormHost.operate(view, "doedit");
        FormHost.operate(view, "popprojectstage");
        FormHost.closeLastChild(view, picked(proposal.getPkValue()));
        FormHost.setValue(view, "workitem", new LocaleString("索赔审核"), 0);
        // With no system bill on the row, the condition dialog does not open and a tip is shown.
        FormHost.click(view, "keypropconfig");
        assertTrue(view.getTipNotifications().contains("未选择系统单据。"));
        FormHost.setValue(view, "sysbill", plain.getPkValue(), 0);
        FormHost.click(view, "keypropconfig");
        assertTrue(view.getTipNotifications().contains("支出索赔单单据暂不支持设置关键属性。"));

        // sysbill holds a pmbs_spvprop key. With the configurable one the condition dialog opens.
        FormHost.setValue(view, "sysbill", spvProp.getPkValue(), 0);
        FormHost.click(view, "keypropconfig");
        FormView dialog = view.getLastChildView();
        assertEquals("pmbs_supervisepropcond", dialog.getFormId());
        // One filter row, paydirection = out, is written into the dialog's filter grid before it
        // saves.
        FilterCondition condition = new FilterCondition();
        condition.setFilterRow(Collections.singletonList(new SimpleFilterRow("paydirection", "=", "out")));
        ((FilterGrid) dialog.getControl("commonfilter")).SetValue(condition);
        FormHost.operate(dialog, "save");
        // After the dialog closes, the cell shows a text built from the bill name, not the
        // condition itself.
        assertEquals("支出索赔单的关键属性配置。", view.getModel().getValue("keypropconfig", 0));

        FormHost.operate(view, "dosave");
        // The saved work item keeps only the condition id, which is looked up again through
        // SupervisionPropDBHelper.
        Object configId = settingOf(hall).getDynamicObjectCollection("spventryentity").get(0).get("keypropconfigid");
        SupervisePropModel stored = SupervisionPropDBHelper.getById(Long.valueOf(configId.toString()));
        assertEquals("pmct_outclaimbill", stored.getBillNumber());
        assertEquals("paydirection", stored.getCondition().getFilterRow().get(0).getFieldName());
        // shown again from route cr, and opened read-only from the link
        assertEquals("支出索赔单的关键属性配置。", view.getModel().getValue("keypropconfig", 0));
        ((EntryGrid) view.getControl("spventryentity")).clickHyperLink("keypropconfig", 0);
        FormView readOnly = view.getLastChildView();
        assertEquals(configId.toString(), readOnly.getFormShowParameter().getCustomParam("spv_prop_pk"));
        assertEquals(Boolean.FALSE, readOnly.getEnable("commonfilter"));
    }

    /** On the root or a kind with children only the dialogs open: sync of kinds and the cost parameters. */
    @Test
    void onlyLeafKindsAreEdited() {
        // With no kind clicked the root is current, so the panel is hidden and doedit is refused.
        FormView view = FormHost.open(FORM);
        assertEquals(Boolean.FALSE, view.getVisible("flexpanelapdetial"));
        FormHost.operate(view, "doedit");
        assertTrue(view.getTipNotifications().contains("非明细节点不可编辑，请选择明细节点。"));
        // Kind sync opens even from the root.
        FormHost.operate(view, "prokindsync");
        assertEquals("pmbs_projectkindsync", view.getLastChildView().getFormId());
        // On infra, which has children, save is refused and the tip names the kind.
        FormHost.clickTreeNode(view, "treeview", infra.getPkValue().toString());
        FormHost.operate(view, "dosave");
        assertTrue(view.getTipNotifications().contains("基建：非明细节点不可编辑，请先同步该项目分类的明细节点。"));
        // The stored parameter value "2" shows in the cost-parameter dialog, and the workbench
        // stays out of edit mode.
        save("pmbs_costcontrolparams", "paramname", "budgetcontrolmode", "paramvalue", "2");
        FormHost.operate(view, "setcostcontrolparams");
        assertEquals("2", view.getLastChildView().getModel().getValue("budgetcontrolmode"));
        assertEquals(Boolean.FALSE, view.getModel().getValue("isedit"));
    }

    /**
     * Returns the grid's selected row indices in the order the grid reports them. Card entries are
     * passed in as entry grids.
     */
    private static List<Integer> rows(EntryGrid grid) {
        return Arrays.stream(grid.getSelectRows()).boxed().collect(Collectors.toList());
    }
}
