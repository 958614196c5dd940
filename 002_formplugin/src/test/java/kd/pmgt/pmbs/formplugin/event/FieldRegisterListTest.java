/*
 * Tests the field registration list, where bills are added under a tree of pmbs_structofbill nodes
 * and their budget control fields and operations are set in two grids. On save these become
 * pmbs_bgcontrolbizreg rows plus a bos_opbizruleset entry for the bill. seed clears the Store and
 * every DataMutex lock, logs in user 1, and stores a cloud, an app and a form metadata record for
 * the add picker, plus the inside root node. registeredBill adds the cloud, app and bill nodes a
 * past registration leaves, and pick, chooseBudgetType, reg and saveError wrap the child steps and
 * lookups the tests repeat. Tests check Store rows, notifications and enable states.
 */
package kd.pmgt.pmbs.formplugin.event;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.TreeView;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.OpBizRuleSetServiceHelper;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.pmgt.pmbs.common.tree.TreeSearchUtil;

class FieldRegisterListTest {
    private static final String FORM = "pmbs_fieldregister";
    private static final String BILL = "test_regbill";
    private DynamicObject insideNode;
    private DynamicObject formMeta;

    @BeforeEach
    void seed() {
        Store.get().clear();
        // Edit locks live in DataMutex rather than in a view, so without this a lock taken by an
        // earlier test could block baredit here.
        DataMutex.clearAll();
        Session.login(1L, 100L);
        // This user's name is the one the lock message shows when a second user tries to edit a
        // node that user 1 holds.
        save("bos_user", "id", 1L, "name", "张三");
        DynamicObject cloud = save("bos_devportal_bizcloud", "number", "pmgt", "name", "项目云");
        DynamicObject app = save("bos_devportal_bizapp", "number", "pmct", "name", "合同", "bizcloud", cloud.getPkValue(), "type", "0");
        // devtype 0 marks an original form; the extension test stores devtype 2 and is refused.
        // bizappid links the form to the seeded app by its key as a string.
        formMeta = save("bos_formmeta", "number", BILL, "name", "测试单据", "bizappid", String.valueOf(app.getPkValue()),
                "modeltype", "BillFormModel", "type", "0", "devtype", "0");
        // The root of the tree; every cloud, app and bill registered hangs beneath it, and it is
        // the one node left after delete.
        insideNode = save("pmbs_structofbill", "number", "INSIDE_NODE", "name", new LocaleString("内部系统"), "billtype", "root");
    }

    /** A bill already registered under the inside node: cloud, app and bill nodes. */
    private DynamicObject registeredBill() {
        // With the root this gives four pmbs_structofbill rows, the count later tests start from.
        DynamicObject cloud = save("pmbs_structofbill", "number", "pmgt", "name", new LocaleString("项目云"), "billtype", "cloud",
                "parent", insideNode.getPkValue());
        DynamicObject app = save("pmbs_structofbill", "number", "pmct", "name", new LocaleString("合同"), "billtype", "app",
                "parent", cloud.getPkValue());
        return save("pmbs_structofbill", "number", BILL, "name", new LocaleString("测试单据"), "billtype", "bill",
                "parent", app.getPkValue(), "fieldtable", BILL, "isfromouter", false);
    }

    /**
     * Focuses the grid row, clicks the button that opens the picker child, finds the node with the
     * given long number in its tree and confirms, so the picked field or operation flows back into
     * that row; a missing long number throws at get().
     */
    private static void pick(FormView view, String grid, int row, String button, String longNumber) {
        FormHost.clickEntryRow(view, grid, row);
        FormHost.click(view, button);
        FormView picker = view.getLastChildView();
        TreeView tree = picker.getControl("treeleft");
        TreeNode node = TreeSearchUtil.getQueue(tree.getNodes().get(0)).stream()
                .filter(n -> longNumber.equals(n.getLongNumber())).findFirst().get();
        FormHost.clickTreeNode(picker, "treeleft", node.getId());
        FormHost.click(picker, "barconfirm");
    }

    /**
     * Sets budgettype in the last child dialog and confirms it with btnok, which writes the type
     * as the row's default.
     */
    private static void chooseBudgetType(FormView view, String type) {
        FormView dialog = view.getLastChildView();
        FormHost.setValue(dialog, "budgettype", type);
        FormHost.click(dialog, "btnok");
    }

    /**
     * Returns the first registration of the given type, or null when there is none, which lets
     * tests assert that a registration was removed or never written.
     */
    private static DynamicObject reg(String type) {
        return Store.get().rows("pmbs_bgcontrolbizreg").stream().filter(r -> type.equals(r.getString("type"))).findFirst().orElse(null);
    }

    /**
     * A refused save surfaces as a KDBizException thrown from the toolbar click, and its message
     * holds the validation text the tests search.
     */
    private static String saveError(FormView view) {
        return assertThrows(KDBizException.class, () -> FormHost.clickItem(view, "toolbarap", "barsave", null)).getMessage();
    }

    /** Registers an internal bill from the picker, picks its fields, an operation and a default, and saves. */
    @Test
    void registersABillAndSavesItsControls() {
        FormView view = FormHost.open(FORM);
        // Focusing the root before add makes it the parent; closing the picker with the form
        // metadata then creates cloud, app and bill nodes beneath it, as the parent chain below
        // checks.
        FormHost.clickTreeNode(view, "treeviewap", String.valueOf(insideNode.getPkValue()));
        FormHost.click(view, "btnadd");
        ListView picker = (ListView) view.getLastChildView();
        FormHost.selectRows(picker, formMeta.getPkValue());
        FormHost.closeLastChild(view, picker.getSelectedRows());

        DynamicObject billNode = Store.get().rows("pmbs_structofbill").stream()
                .filter(o -> "bill".equals(o.getString("billtype"))).findFirst().get();
        DynamicObject appNode = billNode.getDynamicObject("parent");
        assertEquals(BILL, billNode.getString("fieldtable"));
        assertEquals("app", appNode.getString("billtype"));
        assertEquals(insideNode.getPkValue(), appNode.getDynamicObject("parent").getDynamicObject("parent").getPkValue());
        DynamicObjectCollection fields = view.getModel().getEntryEntity("budgetcontrolentry");
        // Both grids start with six rows for a fresh bill; in the field grid row 0 is project, 1
        // budget type, 3 period and 5 amount, as the later tests index them.
        assertEquals(6, fields.size());
        assertEquals(6, view.getModel().getEntryEntity("budgetopentity").size());

        // baredit comes before any pick; it takes the node's edit lock, which
        // editLockIsHeldPerNode shows being held per node.
        FormHost.clickItem(view, "toolbarap", "baredit", null);
        pick(view, "budgetcontrolentry", 0, "sourcefieldname", "project");
        pick(view, "budgetcontrolentry", 5, "sourcefieldname", "amount");
        FormHost.clickEntryRow(view, "budgetcontrolentry", 1);
        FormHost.click(view, "defaultvaluetranslation");
        // The budget type row takes its default from a dialog, not a field pick, and OUT is stored
        // as the expression in the default's JSON.
        chooseBudgetType(view, "OUT");
        pick(view, "budgetopentity", 0, "bizopname", "submit");
        FormHost.clickItem(view, "toolbarap", "barsave", null);

        assertEquals(Collections.singletonList("保存成功。"), view.getSuccessNotifications());
        // Three field registrations (project, budget type, amount) plus one take registration for
        // the picked operation; rows nothing was picked for store no registration.
        assertEquals(3 + 1, Store.get().rows("pmbs_bgcontrolbizreg").size());
        DynamicObject project = reg("project");
        assertEquals("project", project.getString("fieldalias"));
        // Each registration points at the bill node through bizunitid and repeats the bill's
        // fieldtable.
        assertEquals(billNode.getPkValue(), project.getLong("bizunitid"));
        assertEquals(BILL, project.getString("fieldtable"));
        assertTrue(reg("budgettype").getString("defaultvalue").contains("\"expression\":\"OUT\""));
        assertEquals("amount", reg("amount").getString("number"));
        assertEquals("submit", reg("take").getString("number"));
        // Saving also writes the rule set that binds requestProjectBudget to the submit operation
        // of the bill.
        DynamicObject rule = Store.get().rows("bos_opbizruleset").get(0);
        assertEquals(BILL, rule.getString("objecttype"));
        assertEquals("requestProjectBudget", rule.getString("opbizrule"));
        assertEquals("submit", rule.getDynamicObjectCollection("entryentity").get(0).getString("operationkey"));
        // the grids reload from the store
        assertEquals("project", fields.get(0).getString("sourcefieldnumber"));
        // The reloaded row keeps the stored registration's key in budgetcontrolpk, which ties a
        // grid row to its stored row.
        assertEquals(project.getPkValue(), fields.get(0).getLong("budgetcontrolpk"));
        assertEquals("submit", view.getModel().getEntryEntity("budgetopentity").get(0).getString("bizopnumber"));
    }

    /** A further bill of a registered application hangs under its node; extension forms are refused. */
    @Test
    void addingReusesRegisteredNodesAndRefusesExtensions() {
        DynamicObject first = registeredBill();
        DynamicObject appOfForms = Store.get().rows("bos_devportal_bizapp").get(0);
        DynamicObject second = save("bos_formmeta", "number", "test_second", "name", "第二单据", "bizappid",
                String.valueOf(appOfForms.getPkValue()), "modeltype", "BillFormModel", "type", "0", "devtype", "0");
        DynamicObject extension = save("bos_formmeta", "number", "test_ext", "name", "扩展单据", "bizappid",
                String.valueOf(appOfForms.getPkValue()), "modeltype", "BillFormModel", "type", "0", "devtype", "2");
        FormView view = FormHost.open(FORM);
        FormHost.click(view, "btnadd");
        ListView picker = (ListView) view.getLastChildView();
        FormHost.selectRows(picker, extension.getPkValue());
        ListSelectedRowCollection rows = picker.getSelectedRows();
        // The extension form is refused with a KDBizException before any node is written, so the
        // count stays at the four from registeredBill.
        assertEquals("请选择原单进行注册。", assertThrows(KDBizException.class, () -> FormHost.closeLastChild(view, rows)).getMessage());
        assertEquals(4, Store.get().rows("pmbs_structofbill").size());

        FormHost.click(view, "btnadd");
        picker = (ListView) view.getLastChildView();
        FormHost.selectRows(picker, second.getPkValue());
        FormHost.closeLastChild(view, picker.getSelectedRows());
        // The second bill of an already registered application adds only its own node, five in
        // all, under the same app node as the first.
        assertEquals(5, Store.get().rows("pmbs_structofbill").size());
        DynamicObject added = Store.get().rows("pmbs_structofbill").stream()
                .filter(o -> "test_second".equals(o.getString("number"))).findFirst().get();
        assertEquals(first.getDynamicObject("parent").getPkValue(), added.getDynamicObject("parent").getPkValue());
    }

    /** Save refuses missing required dimensions (the period too under a use target) and fields of the wrong kind. */
    @Test
    void saveChecksRequiredDimensionsAndFieldKinds() {
        registeredBill();
        FormView view = FormHost.open(FORM);
        FormHost.clickItem(view, "toolbarap", "baredit", null);
        // With no field picked, save names the three required dimensions in one message.
        assertTrue(saveError(view).contains("项目、预算类型、金额为必填项"));

        FormHost.clickItem(view, "toolbarap", "baredit", null);
        // Target budgetuse makes the period row required: its name gains an asterisk and save
        // lists it too; budgetoccupy takes the asterisk off again.
        FormHost.setValue(view, "controltarget", "budgetuse");
        assertEquals("期间*", view.getModel().getValue("budgetcontroldimname", 3));
        assertTrue(saveError(view).contains("项目、预算类型、期间、金额为必填项"));
        FormHost.setValue(view, "controltarget", "budgetoccupy");
        assertEquals("期间", view.getModel().getValue("budgetcontroldimname", 3));

        // The kind checks show one error at a time: a project row on a non-project field fails
        // first, then a dimension row given billno asks for a budget mapping, then an amount row
        // on remark fails; each fix lets the next check speak.
        FormHost.setValue(view, "sourcefieldnumber", "remark", 0);
        FormHost.setValue(view, "defaultvalue", "{\"expression\":\"OUT\"}", 1);
        FormHost.setValue(view, "sourcefieldnumber", "amount", 5);
        assertTrue(saveError(view).contains("配置的项目维度不是项目号"));
        FormHost.setValue(view, "sourcefieldnumber", "project", 0);
        FormHost.setValue(view, "sourcefieldnumber", "entryentity.qty", 5);
        FormHost.setValue(view, "sourcefieldnumber", "billno", 2);
        assertTrue(saveError(view).contains("需填写预算映射维度"));
        FormHost.setValue(view, "sourcefieldnumber", null, 2);
        FormHost.setValue(view, "sourcefieldnumber", "remark", 5);
        assertTrue(saveError(view).contains("配置的金额维度不是金额"));
        // None of the refused saves wrote a registration.
        assertTrue(Store.get().rows("pmbs_bgcontrolbizreg").isEmpty());
    }

    /** A node in edit holds its lock: another user is told who edits it until the page goes away. */
    @Test
    void editLockIsHeldPerNode() {
        registeredBill();
        FormView first = FormHost.open(FORM);
        FormHost.clickItem(first, "toolbarap", "baredit", null);
        assertTrue(first.getEnable("barsave"));

        // A second user in the same organisation id is refused with a message naming the lock
        // holder, and save stays disabled.
        Session.login(2L, 100L);
        FormView second = FormHost.open(FORM);
        FormHost.clickItem(second, "toolbarap", "baredit", null);
        assertEquals(Collections.singletonList("张三正在PC端编辑该记录，请稍后再试或联系系统管理员。"), second.getErrorNotifications());
        assertFalse(second.getEnable("barsave"));

        Session.login(1L, 100L);
        // Closing the first page releases its lock, after which the second user's baredit succeeds
        // and enables save.
        first.close();
        Session.login(2L, 100L);
        FormHost.clickItem(second, "toolbarap", "baredit", null);
        assertTrue(second.getEnable("barsave"));
    }

    /** Delete takes a bill with its registrations, rules and emptied parents; prefab bills and the root stay. */
    @Test
    void deleteRemovesTheBillWithItsRegistrations() {
        DynamicObject bill = registeredBill();
        // A take registration and a rule set for the bill exist, so delete has registrations and
        // rules to remove.
        save("pmbs_bgcontrolbizreg", "type", "take", "number", "submit", "bizunitid", bill.getPkValue(), "fieldtable", BILL);
        OpBizRuleSetServiceHelper.saveOpBizRuleSet(BILL, "requestProjectBudget", new ArrayList<>(Collections.singletonList("submit")));
        FormView view = FormHost.open(FORM);

        // A prefab registration on the bill blocks delete with a tip, and all four nodes remain.
        DynamicObject prefab = save("pmbs_bgcontrolbizreg", "type", "project", "bizunitid", bill.getPkValue(), "isprefab", "1");
        FormHost.click(view, "btndelete");
        FormHost.answerConfirm(view, MessageBoxResult.Yes);
        assertEquals(Collections.singletonList("该单据为预制数据不能删除。"), view.getTipNotifications());
        assertEquals(4, Store.get().rows("pmbs_structofbill").size());

        Store.get().delete("pmbs_bgcontrolbizreg", prefab.getPkValue());
        FormHost.click(view, "btndelete");
        FormHost.answerConfirm(view, MessageBoxResult.Yes);
        assertEquals(Collections.singletonList("删除成功。"), view.getSuccessNotifications());
        List<Object> left = Store.get().rows("pmbs_structofbill").stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
        // Only the root is left: the bill node goes, and so do the app and cloud nodes it emptied,
        // along with the registrations and the rule set.
        assertEquals(Collections.singletonList(insideNode.getPkValue()), left);
        assertTrue(Store.get().rows("pmbs_bgcontrolbizreg").isEmpty());
        assertTrue(Store.get().rows("bos_opbizruleset").isEmpty());

        FormHost.clickTreeNode(view, "treeviewap", String.valueOf(insideNode.getPkValue()));
        FormHost.click(view, "btndelete");
        FormHost.answerConfirm(view, MessageBoxResult.Yes);
        // The root is refused with its own tip rather than deleted.
        assertTrue(view.getTipNotifications().contains("根节点不能删除。"));
    }

    /** A refused delete (prefabricated bill) keeps the bill's operation rules. */
    @Test
    void refusedDeleteKeepsTheOperationRules() {
        DynamicObject bill = registeredBill();
        save("pmbs_bgcontrolbizreg", "type", "take", "number", "submit", "bizunitid", bill.getPkValue(), "fieldtable", BILL,
                "isprefab", "1");
        OpBizRuleSetServiceHelper.saveOpBizRuleSet(BILL, "requestProjectBudget", new ArrayList<>(Collections.singletonList("submit")));
        FormView view = FormHost.open(FORM);
        FormHost.click(view, "btndelete");
        FormHost.answerConfirm(view, MessageBoxResult.Yes);
        assertEquals(Collections.singletonList("该单据为预制数据不能删除。"), view.getTipNotifications());
        // The rule set is still there, so rules are removed only when the delete goes through.
        assertEquals(1, Store.get().rows("bos_opbizruleset").size());
    }

    /** Saving again keeps the creator and create time of a stored operation registration. */
    @Test
    void saveKeepsTheCreatorOfAStoredRegistration() {
        DynamicObject bill = registeredBill();
        save("pmbs_bgcontrolbizreg", "type", "project", "number", "project", "bizunitid", bill.getPkValue());
        save("pmbs_bgcontrolbizreg", "type", "budgettype", "number", "remark", "bizunitid", bill.getPkValue());
        save("pmbs_bgcontrolbizreg", "type", "amount", "number", "amount", "bizunitid", bill.getPkValue());
        // A fixed create time, so the assert can compare it exactly after the re-save.
        Date created = new Date(0L);
        save("pmbs_bgcontrolbizreg", "type", "take", "number", "submit", "bizunitid", bill.getPkValue(), "fieldtable", BILL,
                "creator", 7L, "createtime", created);
        FormView view = FormHost.open(FORM);
        FormHost.clickItem(view, "toolbarap", "baredit", null);
        FormHost.clickItem(view, "toolbarap", "barsave", null);
        // Creator and create time survive the re-save, while modifier becomes the logged-in user
        // 1.
        assertEquals(7L, reg("take").getLong("creator"));
        assertEquals(created, reg("take").getDate("createtime"));
        assertEquals(1L, reg("take").getLong("modifier"));
    }

    /** Toolbar delete empties the selected rows of the current tab's grid; save then drops their registrations. */
    @Test
    void barDeleteRemovesTheSelectedRowsOfTheCurrentTab() {
        DynamicObject bill = registeredBill();
        // Four field registrations, period among them, so clearing field row 3 can be checked on
        // save.
        for (String[] r : new String[][]{{"project", "project"}, {"budgettype", "remark"}, {"period", "remark"}, {"amount", "amount"}}) {
            save("pmbs_bgcontrolbizreg", "type", r[0], "number", r[1], "bizunitid", bill.getPkValue());
        }
        save("pmbs_bgcontrolbizreg", "type", "take", "number", "submit", "bizunitid", bill.getPkValue(), "fieldtable", BILL);
        FormView view = FormHost.open(FORM);
        Tab tab = view.getControl("tabap");
        // bardelete acts on the grid of the active tab: the field tab clears row 3, the operation
        // tab row 0.
        tab.activeTab("field");
        FormHost.clickEntryRow(view, "budgetcontrolentry", 3);
        FormHost.clickItem(view, "toolbarap", "bardelete", null);
        FormHost.answerConfirm(view, MessageBoxResult.Yes);
        tab.activeTab("operation");
        FormHost.clickEntryRow(view, "budgetopentity", 0);
        FormHost.clickItem(view, "toolbarap", "bardelete", null);
        FormHost.answerConfirm(view, MessageBoxResult.Yes);
        // The operation row is emptied in place rather than removed, so its number reads null.
        assertNull(view.getModel().getValue("bizopnumber", 0));
        FormHost.clickItem(view, "toolbarap", "barsave", null);
        assertNull(reg("period"));
        assertNull(reg("take"));
        // Rows that were not selected keep their registrations after save.
        assertEquals("remark", reg("budgettype").getString("number"));
    }

    /** The toolbar add asks for a field row first; with one selected, the picked field fills it. */
    @Test
    void barAddFillsTheSelectedFieldRow() {
        registeredBill();
        FormView view = FormHost.open(FORM);
        FormHost.clickItem(view, "toolbarap", "baradd", null);
        // With no row focused, baradd only shows a tip and opens no child.
        assertEquals(Collections.singletonList("请选择字段。"), view.getTipNotifications());
        assertNull(view.getLastChildView());
        FormHost.clickEntryRow(view, "budgetcontrolentry", 0);
        FormHost.clickItem(view, "toolbarap", "baradd", null);
        FormView picker = view.getLastChildView();
        TreeNode node = TreeSearchUtil.getQueue(((TreeView) picker.getControl("treeleft")).getNodes().get(0)).stream()
                .filter(n -> "project".equals(n.getLongNumber())).findFirst().get();
        FormHost.clickTreeNode(picker, "treeleft", node.getId());
        FormHost.click(picker, "barconfirm");
        assertEquals("project", view.getModel().getValue("sourcefieldnumber", 0));
    }

    /** Default values (typed amount, picked project) and the bill's condition formula are kept on save. */
    @Test
    void defaultValuesAndConditionAreSaved() {
        DynamicObject bill = registeredBill();
        DynamicObject project = save("bd_project", "name", "一号项目", "enable", "1");
        FormView view = FormHost.open(FORM);
        FormHost.clickItem(view, "toolbarap", "baredit", null);
        FormHost.setValue(view, "sourcefieldnumber", "project", 0);
        FormHost.setValue(view, "identify", "3", 5);
        FormHost.clickEntryRow(view, "budgetcontrolentry", 5);
        // The typed 150 becomes both the expression and the exprTran of the amount default, as the
        // exact JSON asserted below shows.
        FormHost.setValue(view, "defaultvaluetranslation", "150", 5);
        FormHost.clickEntryRow(view, "budgetcontrolentry", 1);
        FormHost.click(view, "defaultvaluetranslation");
        chooseBudgetType(view, "IN");
        FormHost.clickEntryRow(view, "budgetcontrolentry", 0);
        // On the project row the default opens a list picker; closing it with the project's key
        // stores that key as expression and the project's name as exprTran.
        FormHost.click(view, "defaultvaluetranslation");
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(project.getPkValue()));
        FormHost.closeLastChild(view, picked);

        // The formula button opens botp_formula for the bill's entity; the JSON it returns is
        // shown through its exprTran and stored whole as the bill node's formulajson.
        FormHost.click(view, "formulatranslation");
        FormShowParameter formula = view.getShownForms().get(view.getShownForms().size() - 1);
        assertEquals("botp_formula", formula.getFormId());
        assertEquals(BILL, formula.getCustomParam("entitynumber"));
        String condition = "{\"expression\":\"amount > 100\",\"exprTran\":\"金额 > 100\"}";
        FormHost.closeLastChild(view, condition);
        assertEquals("金额 > 100", view.getModel().getValue("formulatranslation"));
        FormHost.clickItem(view, "toolbarap", "barsave", null);

        assertEquals("{\"exprTran\":\"150\",\"expression\":\"150\"}", reg("amount").getString("defaultvalue"));
        assertTrue(reg("budgettype").getString("defaultvalue").contains("\"exprTran\":\"收入\""));
        assertTrue(reg("project").getString("defaultvalue").contains("\"exprTran\":\"一号项目\",\"expression\":\"" + project.getPkValue()));
        assertEquals(condition, Store.get().find("pmbs_structofbill", bill.getPkValue()).getString("formulajson"));
        // Nothing was picked for the period row, so it has no registration.
        assertNull(reg("period"));
    }
}
