/*
 * Tests ProjectBudgetServiceImpl against data saved directly into Store. setUp saves a project
 * with its approval, one budget item, project-level and item-level control records, a bill node
 * with four field registrations, and operation rules that bind submit, audit and unaudit to the
 * request, execute and return-and-clear budget actions. Each test builds a bill of entry rows
 * through bill(...), calls validateBudget, updateBudget or initBudgetParam with an operation key,
 * and reads back the control records and the pmas_budgetexerecord rows. Because setUp clears Store
 * before every test, each asserted amount starts from the setUp values.
 */
package kd.pmgt.pmbs.mservice.impl.budget;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.OpBizRuleSetServiceHelper;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.pmgt.pmbs.common.budget.BudgetRegValue;
import kd.pmgt.pmbs.common.utils.budget.BudgetValidateResult;

/**
 * The budget service on a bill registered the way the registration workbench writes it (a bill node of
 * pmbs_structofbill, its field registrations in pmbs_bgcontrolbizreg and the operation rules in bos_opbizruleset).
 */
class ProjectBudgetServiceImplTest {
    /**
     * The one entity name serves as the bill node number, as the fieldtable of every registration
     * and as the entity that rules are saved against, so these lookups all agree.
     */
    private static final String BILL = "pmbs_testbill";
    /**
     * JUnit's default lifecycle builds a new test instance per method, so each test gets its own
     * service and fixture fields.
     */
    private final ProjectBudgetServiceImpl service = new ProjectBudgetServiceImpl();
    private DynamicObject project;
    private DynamicObject item;
    /**
     * Kept so that tests can change the node's control target or formula and save it again.
     */
    private DynamicObject billNode;

    @BeforeEach
    void setUp() {
        // Clearing removes rows saved by earlier tests, which would otherwise add to the control
        // records and to records().
        Store.get().clear();
        Session.login(1L, 100L);
        project = save("bd_project", "number", "P01", "name", new LocaleString("一号项目"));
        // The "overallbudget" control mode is set here. Tests that set it to null get cumulative
        // yearly control instead, as their comments state.
        save("pmas_pro_approval", "pro", project, "projectcostcontrol", true, "probudgetctrl", "overallbudget");
        item = save("pmbs_budgetitem", "number", "B01", "name", "材料费");
        DynamicObject budget = save("pmas_projectbudget", "project", project, "budgetitem", item, "sourcetype", "OUT",
                "name", "材料费");
        // Project-level limits: control 2000 at 100 % and remind 1600 at 80 %.
        // projectLevelControlGivesTheStrongMessageOnly checks bills against these limits.
        save("pmas_totalbudgetctrl", "tproject", project, "tbudgettype", "OUT", "tcontrolamt", amt(2000),
                "tcontrolrate", amt(100), "tremindamt", amt(1600), "tremindrate", amt(80));
        // Item-level limits: control 1000 and remind 800. A bill of 500 + 400 = 900 passes the 800
        // remind but not the 1000 control.
        save("pmas_tbudgetctrldetail", "project", project, "budget", budget, "budgettype", "OUT",
                "controlamt", amt(1000), "controlrate", amt(100), "remindamt", amt(800), "remindrate", amt(80));
        // Registrations point at the bill node and its parent, so the tree runs cloud, then app,
        // then the bill node.
        DynamicObject cloud = save("pmbs_structofbill", "number", "pmgt", "name", new LocaleString("项目云"), "billtype", "cloud");
        DynamicObject app = save("pmbs_structofbill", "number", "pmbs", "name", new LocaleString("项目基础"), "billtype", "app",
                "parent", cloud.getPkValue());
        // Control target "budgetoccupy" with no formula, so every bill of BILL matches this node.
        billNode = registerBill(app, "budgetoccupy", null);
        register(billNode, "project", "project", "1", null);
        // Budget type has no field. Its value is the constant "OUT", wrapped as a formula by
        // register, which matches the "OUT" type of the control rows.
        register(billNode, "budgettype", null, "3", "OUT");
        // Dotted field paths point into the entry rows, so register marks these registrations as
        // entry fields.
        register(billNode, "budget", "entryentity.budgetitem", "1", null);
        register(billNode, "amount", "entryentity.amount", "1", null);
        // An operation with no saved rule is refused, as errorsOfTheRegistrationAndTheBudgetData
        // shows for "save".
        rule("requestProjectBudget", "submit");
        rule("execProjectBudget", "audit");
        rule("returnAndClearProjectBudget", "unaudit");
    }

    @Test
    void validatesAndOccupiesTheBudgetOfARegisteredBill() {
        DynamicObject bill = bill(500, 400);

        // The check sums both rows to 900, which is above the 800 remind (80 %) but not above the
        // 1000 control. The message names the project, the item and the operation's display name
        // "提交".
        BudgetValidateResult result = (BudgetValidateResult) service.validateBudget(bill, "submit");
        assertTrue(result.isOutOfRemind());
        assertFalse(result.isOutOfControl());
        assertEquals("项目“一号项目”的预算项“材料费”在“提交”后的累计预算占用金额为900.00，超出了提醒金额800.00（提醒比例80%）。\r\n",
                result.getMsg());

        // Submit pre-occupies the full 900 on both the project total and the item detail.
        service.updateBudget(bill, "submit");
        assertEquals(0, amt(900).compareTo(total().getBigDecimal("tpreoccupyamt")));
        assertEquals(0, amt(900).compareTo(detail().getBigDecimal("preoccupyamt")));
        List<DynamicObject> records = records();
        // One record per entry row. The first carries row one's 500 and the bill number.
        assertEquals(2, records.size());
        assertEquals("take", records.get(0).getString("opaction"));
        assertEquals("takeoperation", records.get(0).getString("controltype"));
        assertEquals("budgetoccupy", records.get(0).getString("optype"));
        assertEquals(0, amt(500).compareTo(records.get(0).getBigDecimal("amount")));
        assertEquals("BILL-001", records.get(0).getString("billno"));
    }

    @Test
    void occupyLifecycleMovesAndReturnsTheAmounts() {
        DynamicObject bill = bill(500, 400);
        service.updateBudget(bill, "submit");

        // audit: the bill's own pre-occupied amount is not counted twice (900 + 100 pre-occupied by others is within
        // the control amount); then the amount moves from pre-occupied to occupied
        DynamicObject d = detail();
        // Raising the detail to 1000 stands for 100 pre-occupied by some other bill, on top of
        // this bill's 900.
        d.set("preoccupyamt", amt(1000));
        Store.get().save(d);
        // Expected cumulative figure: 100 from others + 900 of this bill = 1000. That equals the
        // 1000 control without passing it, but is above the 800 remind.
        BudgetValidateResult atAudit = (BudgetValidateResult) service.validateBudget(bill, "audit");
        assertTrue(atAudit.isOutOfRemind());
        assertFalse(atAudit.isOutOfControl());
        assertTrue(atAudit.getMsg().contains("“审核”后的累计预算占用金额为1000.00"), atAudit.getMsg());
        service.updateBudget(bill, "audit");
        // Detail: pre-occupied 1000 − 900 = 100, occupied 900. The total had only this bill's 900
        // pre-occupied, so it drops to 0 and its occupied amount becomes 900.
        assertEquals(0, amt(100).compareTo(detail().getBigDecimal("preoccupyamt")));
        assertEquals(0, amt(900).compareTo(detail().getBigDecimal("occupyamt")));
        assertEquals(0, BigDecimal.ZERO.compareTo(total().getBigDecimal("tpreoccupyamt")));
        assertEquals(0, amt(900).compareTo(total().getBigDecimal("toccupyamt")));

        // unaudit (return and clear): occupied goes back to zero and nothing stays pre-occupied by the bill
        service.updateBudget(bill, "unaudit");
        // Return-and-clear takes the 900 back out of occupied. The 100 left pre-occupied on the
        // detail belongs to the other bill and is kept.
        assertEquals(0, BigDecimal.ZERO.compareTo(total().getBigDecimal("toccupyamt")));
        assertEquals(0, BigDecimal.ZERO.compareTo(total().getBigDecimal("tpreoccupyamt")));
        assertEquals(0, amt(100).compareTo(detail().getBigDecimal("preoccupyamt")));
        // Every take record this bill wrote must be marked as no longer in effect.
        long effectiveTakes = records().stream()
                .filter(r -> "take".equals(r.getString("opaction")) && r.getBoolean("iseffect")).count();
        assertEquals(0, effectiveTakes);
    }

    @Test
    void usageTargetSpendsLastYearsBalanceFirst() {
        // cumulative yearly control (the default without a control mode), target "use", period from the bill date
        DynamicObject approval = Store.get().rows("pmas_pro_approval").get(0);
        // Removes the control mode so the service falls back to cumulative yearly control.
        approval.set("probudgetctrl", null);
        billNode.set("controltarget", "budgetuse");
        Store.get().save(billNode);
        register(billNode, "period", "bizdate", "1", null);
        DynamicObject budget = Store.get().rows("pmas_projectbudget").get(0);
        // Yearly rows for 2023 (300) and 2024 (1000), each with a matching project-level yearly
        // total.
        DynamicObject lastYear = save("pmas_ybudgetctrldetail", "project", project, "budget", budget, "budgettype", "OUT",
                "year", date("2023-01-01"), "budgetamt", amt(300));
        DynamicObject thisYear = save("pmas_ybudgetctrldetail", "project", project, "budget", budget, "budgettype", "OUT",
                "year", date("2024-01-01"), "budgetamt", amt(1000));
        DynamicObject lastYearTotal = save("pmas_ybudgetctrl", "yproject", project, "ybudgettype", "OUT",
                "yyear", date("2023-01-01"), "ybudgetamt", amt(300));
        save("pmas_ybudgetctrl", "yproject", project, "ybudgettype", "OUT", "yyear", date("2024-01-01"), "ybudgetamt", amt(1000));
        DynamicObject d = detail();
        // 400 already used, plus this bill's 500, gives the 900 in the message. That is above the
        // 800 remind.
        d.set("usageamt", amt(400));
        Store.get().save(d);
        DynamicObject bill = bill(500);
        // The registered period field is bizdate, so this date puts the bill in 2024. Earlier
        // years are still spent first.
        bill.set("bizdate", date("2024-06-15"));

        BudgetValidateResult result = (BudgetValidateResult) service.validateBudget(bill, "submit");
        assertEquals("项目“一号项目”的预算项“材料费”在“提交”后的累计预算使用金额为900.00，超出了提醒金额800.00（提醒比例80%）。\r\n",
                result.getMsg());

        // request: 300 left over from 2023 is taken first, the other 200 from 2024
        service.updateBudget(bill, "submit");
        // 2023 has 300 free and gives all of it. 2024 gives the remaining 500 − 300 = 200. Only
        // the 2023 project total moves by 300, while the overall project total takes the whole
        // 500.
        assertEquals(0, amt(300).compareTo(find(lastYear).getBigDecimal("preoccupyusageamt")));
        assertEquals(0, amt(200).compareTo(find(thisYear).getBigDecimal("preoccupyusageamt")));
        assertEquals(0, amt(300).compareTo(find(lastYearTotal).getBigDecimal("ypreoccupyusageamt")));
        assertEquals(0, amt(500).compareTo(total().getBigDecimal("tpreoccupyusageamt")));
        List<DynamicObject> takes = records();
        // One take record per year slice. The first is the 2023 slice of 300, dated in 2023 and
        // typed as an execution.
        assertEquals(2, takes.size());
        assertEquals("execoperation", takes.get(0).getString("controltype"));
        assertEquals(0, amt(300).compareTo(takes.get(0).getBigDecimal("amount")));
        assertEquals(2023, takes.get(0).getDate("bizdate").toInstant().atZone(java.time.ZoneId.systemDefault()).getYear());

        // exec: each year's pre-used part becomes used
        service.updateBudget(bill, "audit");
        // Each year's pre-use turns into usage. The detail's usage becomes 400 + 500 = 900, and
        // the project's total pre-use goes back to 0.
        assertEquals(0, amt(300).compareTo(find(lastYear).getBigDecimal("usageamt")));
        assertEquals(0, BigDecimal.ZERO.compareTo(find(lastYear).getBigDecimal("preoccupyusageamt")));
        assertEquals(0, amt(200).compareTo(find(thisYear).getBigDecimal("usageamt")));
        assertEquals(0, amt(300).compareTo(find(lastYearTotal).getBigDecimal("yusageamt")));
        assertEquals(0, amt(900).compareTo(detail().getBigDecimal("usageamt")));
        assertEquals(0, BigDecimal.ZERO.compareTo(total().getBigDecimal("tpreoccupyusageamt")));
        assertEquals(0, amt(500).compareTo(total().getBigDecimal("tusageamt")));
    }

    @Test
    void occupyAndUseTargetReturnsTheUsageOnlyOnce() {
        billNode.set("controltarget", "budgetoccupyanduse");
        Store.get().save(billNode);
        register(billNode, "period", "bizdate", "1", null);
        // Replaces the unaudit rule, so unaudit only returns (returnProjectBudget) instead of
        // returning and clearing.
        OpBizRuleSetServiceHelper.deleteOpBizRuleSet(BILL, "returnAndClearProjectBudget");
        rule("returnProjectBudget", "unaudit");
        DynamicObject bill = bill(500);
        bill.set("bizdate", date("2024-06-15"));

        // request occupies and pre-uses at once; each unaudit after an audit gives back what that audit used
        for (String op : new String[]{"submit", "audit", "unaudit", "audit", "unaudit"}) {
            service.updateBudget(bill, op);
        }
        assertEquals(0, amt(500).compareTo(total().getBigDecimal("toccupyamt")));
        assertEquals(0, amt(500).compareTo(total().getBigDecimal("tpreoccupyusageamt")));
        assertEquals(0, BigDecimal.ZERO.compareTo(total().getBigDecimal("tusageamt")));
    }

    @Test
    void auditOfAChangedBillKeepsWhatOtherBillsPreOccupy() {
        DynamicObject bill = bill(500, 400);
        service.updateBudget(bill, "submit");
        // another bill pre-occupies 100 more; this bill's second row is lowered to 300 before the audit
        DynamicObject t = total();
        // Both totals are raised to 1000, so 100 stands for another bill's pre-occupation. The
        // bill's own amount then drops from 900 to 800 before the audit.
        t.set("tpreoccupyamt", amt(1000));
        Store.get().save(t);
        DynamicObject d = detail();
        d.set("preoccupyamt", amt(1000));
        Store.get().save(d);
        bill.getDynamicObjectCollection("entryentity").get(1).set("amount", amt(300));

        service.updateBudget(bill, "audit");
        // Audit removes the 900 that submit pre-occupied, not the new 800, leaving the other
        // bill's 100. It then occupies the bill's current 800.
        assertEquals(0, amt(100).compareTo(total().getBigDecimal("tpreoccupyamt")));
        assertEquals(0, amt(800).compareTo(total().getBigDecimal("toccupyamt")));
        assertEquals(0, amt(100).compareTo(detail().getBigDecimal("preoccupyamt")));
    }

    @Test
    void auditOfABillOverTwoProjectsMovesEachProjectsOwnAmount() {
        DynamicObject second = save("bd_project", "number", "P02", "name", new LocaleString("二号项目"));
        save("pmas_pro_approval", "pro", second, "projectcostcontrol", true, "probudgetctrl", "overallbudget");
        // The second project gets its own approval and project total (control 2000), and no item
        // detail.
        DynamicObject secondTotal = save("pmas_totalbudgetctrl", "tproject", second, "tbudgettype", "OUT", "tcontrolamt", amt(2000));
        DynamicObject reg = Store.get().rows("pmbs_bgcontrolbizreg").stream()
                .filter(r -> "project".equals(r.getString("type"))).findFirst().get();
        // Moving the project registration to the entry row lets each row name its own project.
        reg.set("number", "entryentity.project");
        Store.get().save(reg);
        DynamicObject bill = bill(500, 400);
        bill.getDynamicObjectCollection("entryentity").get(0).set("project", project);
        bill.getDynamicObjectCollection("entryentity").get(1).set("project", second);

        service.updateBudget(bill, "submit");
        service.updateBudget(bill, "audit");
        // Each project's pre-occupation is cleared and only its own row is occupied: 500 on the
        // first, 400 on the second.
        assertEquals(0, BigDecimal.ZERO.compareTo(total().getBigDecimal("tpreoccupyamt")));
        assertEquals(0, amt(500).compareTo(total().getBigDecimal("toccupyamt")));
        assertEquals(0, BigDecimal.ZERO.compareTo(find(secondTotal).getBigDecimal("tpreoccupyamt")));
        assertEquals(0, amt(400).compareTo(find(secondTotal).getBigDecimal("toccupyamt")));
    }

    @Test
    void usageAuditOfAChangedBillAddsTheNewTotalOnce() {
        billNode.set("controltarget", "budgetuse");
        Store.get().save(billNode);
        register(billNode, "period", "bizdate", "1", null);
        DynamicObject bill = bill(500, 400);
        bill.set("bizdate", date("2024-06-15"));
        // Submit pre-uses 900. Lowering row two to 300 makes the bill 800 before the audit.
        service.updateBudget(bill, "submit");
        bill.getDynamicObjectCollection("entryentity").get(1).set("amount", amt(300));

        service.updateBudget(bill, "audit");
        // Usage is the new total 800, added once. It is neither the submitted 900 nor 900 + 800.
        assertEquals(0, amt(800).compareTo(total().getBigDecimal("tusageamt")));
        assertEquals(0, amt(800).compareTo(detail().getBigDecimal("usageamt")));
    }

    @Test
    void usageRequestAddsLastYearsBalanceToWhatLastYearAlreadyPreUses() {
        Store.get().rows("pmas_pro_approval").get(0).set("probudgetctrl", null);
        billNode.set("controltarget", "budgetuse");
        Store.get().save(billNode);
        register(billNode, "period", "bizdate", "1", null);
        DynamicObject budget = Store.get().rows("pmas_projectbudget").get(0);
        DynamicObject lastYear = save("pmas_ybudgetctrldetail", "project", project, "budget", budget, "budgettype", "OUT",
                "year", date("2023-01-01"), "budgetamt", amt(300), "preoccupyusageamt", amt(100));
        DynamicObject thisYear = save("pmas_ybudgetctrldetail", "project", project, "budget", budget, "budgettype", "OUT",
                "year", date("2024-01-01"), "budgetamt", amt(1000));
        save("pmas_ybudgetctrl", "yproject", project, "ybudgettype", "OUT", "yyear", date("2023-01-01"), "ybudgetamt", amt(300));
        DynamicObject bill = bill(500);
        bill.set("bizdate", date("2024-06-15"));

        // 200 is left over from 2023 (another bill pre-uses 100 of its 300); the other 300 comes from 2024
        service.updateBudget(bill, "submit");
        // 2023 goes from 100 to 100 + 200 = 300. 2024 covers the other 500 − 200 = 300.
        assertEquals(0, amt(300).compareTo(find(lastYear).getBigDecimal("preoccupyusageamt")));
        assertEquals(0, amt(300).compareTo(find(thisYear).getBigDecimal("preoccupyusageamt")));
    }

    @Test
    void projectLevelControlGivesTheStrongMessageOnly() {
        // without a budget item registration the project's total control record decides
        unregister("budget");
        DynamicObject t = total();
        // 1500 already occupied + 300 + 400 = 2200. That is over the 2000 control, and over the
        // 1600 remind too, yet only the control line is expected.
        t.set("toccupyamt", amt(1500));
        Store.get().save(t);

        BudgetValidateResult result = (BudgetValidateResult) service.validateBudget(bill(300, 400), "submit");
        assertTrue(result.isOutOfControl());
        assertEquals("项目“一号项目”在“提交”后的累计预算占用金额为2200.00，超出了控制金额2000.00（控制比例100%）。\r\n",
                result.getMsg());
    }

    @Test
    void registrationIsChosenByItsFormula() {
        // Node A is chosen by billtype = 'A'. A second node B under the same parent is chosen by
        // billtype = 'B' and has no budget registration.
        billNode.set("formulajson", formula("billtype = 'A'"));
        Store.get().save(billNode);
        DynamicObject other = registerBill(Store.get().find("pmbs_structofbill", billNode.get("parent")), "budgetoccupy",
                formula("billtype = 'B'"));
        register(other, "project", "project", "1", null);
        register(other, "budgettype", null, "3", "OUT");
        register(other, "amount", "entryentity.amount", "1", null);

        DynamicObject billB = bill(100);
        billB.set("billtype", "B");
        // B has no budget registration, so its value carries no budget item.
        assertEquals(other.getPkValue(), service.initBudgetParam(billB, "submit").regBillInfo.getPkValue());
        assertNull(service.initBudgetParam(billB, "submit").getBudgetRegValues().get(0).getBudgetValue());

        // a bill that meets no formula passes unchecked and writes nothing
        DynamicObject billC = bill(5000);
        billC.set("billtype", "C");
        BudgetValidateResult result = (BudgetValidateResult) service.validateBudget(billC, "submit");
        assertFalse(result.isOutOfControl() || result.isOutOfRemind());
        // updateBudget returns null when no registration applies.
        assertNull(service.updateBudget(billC, "submit"));
        assertTrue(records().isEmpty());

        // two registrations that both match are refused
        other.set("formulajson", formula("billtype != 'B'"));
        Store.get().save(other);
        DynamicObject billA = bill(100);
        billA.set("billtype", "A");
        KDBizException e = assertThrows(KDBizException.class, () -> service.validateBudget(billA, "submit"));
        assertTrue(e.getMessage().contains("存在多个符合准入条件的配置"), e.getMessage());
    }

    @Test
    void budgetMappingTurnsTheBillsValueIntoTheBudgetItem() {
        // A mapping that turns material M01 into budget item B01.
        DynamicObject steel = save("bd_material", "number", "M01", "name", "钢筋");
        DynamicObject mapping = Store.newObject("pmbs_budgetmapping");
        mapping.set("mappingdim", "bd_material");
        mapping.set("mappingdimtype", "bd_material");
        DynamicObject mapped = mapping.getDynamicObjectCollection("budgetmappingentry").addNew();
        mapped.set("mappingvalue", steel.getPkValue());
        mapped.set("budgetitem", item.getPkValue());
        Store.get().save(mapping);
        DynamicObject reg = Store.get().rows("pmbs_bgcontrolbizreg").stream()
                .filter(r -> "budget".equals(r.getString("type"))).findFirst().get();
        // The budget registration now reads the row's material and converts it through the
        // mapping.
        reg.set("number", "entryentity.material");
        reg.set("budgetmapping", mapping.getPkValue());
        Store.get().save(reg);

        DynamicObject bill = bill(100, 200);
        bill.getDynamicObjectCollection("entryentity").get(0).set("material", steel);
        List<BudgetRegValue> values = service.initBudgetParam(bill, "submit").getBudgetRegValues();
        // Row one's steel maps to B01, and so to the one pmas_projectbudget row. Row two has no
        // material set.
        assertEquals(Store.get().rows("pmas_projectbudget").get(0).getPkValue(), values.get(0).getBudgetValue().getPkValue());
        // a value with no mapping row gives no budget item: the row is controlled on the project
        assertNull(values.get(1).getBudgetValue());
    }

    @Test
    void errorsOfTheRegistrationAndTheBudgetData() {
        DynamicObject bill = bill(100);
        // an operation with no budget rule
        KDBizException noRule = assertThrows(KDBizException.class, () -> service.validateBudget(bill, "save"));
        assertEquals("未配置预算扣减操作。", noRule.getMessage());
        // a project without its control record
        Store.get().delete("pmas_tbudgetctrldetail", detail().getPkValue());
        KDBizException noCtrl = assertThrows(KDBizException.class, () -> service.validateBudget(bill, "submit"));
        assertEquals("未找到项目“一号项目”的预算控制信息，请确认已正确立项或已编制预算。\n", noCtrl.getMessage());
        // an entity with no registration passes
        DynamicObject unregistered = new DynamicObject(kd.bos.entity.EntityMetadataCache.getDataEntityType("pmbs_testother"));
        unregistered.set("id", 5L);
        BudgetValidateResult result = (BudgetValidateResult) service.validateBudget(unregistered, "submit");
        assertFalse(result.isOutOfControl() || result.isOutOfRemind());
    }

    @Test
    void writeBackRunsInItsOwnTransaction() {
        // a failure on the second row (no budget type: neither registered nor given by a budget item) undoes the
        // first row's write
        unregister("budgettype");
        DynamicObject bill = bill(500, 400);
        bill.getDynamicObjectCollection("entryentity").get(1).set("budgetitem", null);
        assertThrows(RuntimeException.class, () -> service.updateBudget(bill, "submit"));
        // Row one's 500 must not remain, and no execution record may be left behind.
        assertEquals(0, BigDecimal.ZERO.compareTo(total().getBigDecimal("tpreoccupyamt")));
        assertTrue(records().isEmpty());

        // the caller's rollback does not undo the budget write
        try (TXHandle outer = TX.required()) {
            service.updateBudget(bill(500), "submit");
            outer.markRollback();
        }
        assertEquals(0, amt(500).compareTo(total().getBigDecimal("tpreoccupyamt")));
    }

    // ---------------------------------------------------------------- fixture

    private DynamicObject bill(int... amounts) {
        // Each call takes a fresh id from Store, so two bill() calls are different bills. All of
        // them share billno "BILL-001", the project and, on every row, the same budget item.
        DynamicObject bill = new DynamicObject(kd.bos.entity.EntityMetadataCache.getDataEntityType(BILL));
        bill.set("id", Store.get().nextId());
        bill.set("billno", "BILL-001");
        bill.set("project", project);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        // One entry row per amount. bill(500, 400) gives two rows totalling 900.
        for (int a : amounts) {
            DynamicObject row = rows.addNew();
            row.set("budgetitem", item);
            row.set("amount", amt(a));
        }
        return bill;
    }

    private DynamicObject registerBill(DynamicObject app, String controlTarget, String formulaJson) {
        // A leaf node under the given app. controlTarget and the optional formula decide which
        // bills use it and what it controls.
        return save("pmbs_structofbill", "number", BILL, "name", new LocaleString("测试单据"), "billtype", "bill",
                "parent", app.getPkValue(), "fieldtable", BILL, "isleaf", 1, "controltarget", controlTarget,
                "formulajson", formulaJson);
    }

    private void register(DynamicObject node, String type, String field, String identify, String constant) {
        // The field name fills alias, number and name. The parent pk is taken whether the node
        // holds the parent as an object or as a raw pk. A dotted field marks an entry field.
        // Budget mapping 0L means none. A constant is wrapped by formula, so register(billNode,
        // "budgettype", null, "3", "OUT") stores {"expression":"OUT"}.
        save("pmbs_bgcontrolbizreg", "type", type, "fieldalias", field, "number", field, "name", field,
                "bizunitid", node.getPkValue(), "bizsystemid", node.get("parent") instanceof DynamicObject
                        ? ((DynamicObject) node.get("parent")).getPkValue() : node.get("parent"),
                "fieldtable", BILL, "isentryfield", field != null && field.contains("."), "budgetmapping", 0L,
                "identify", identify, "defaultvalue", constant == null ? null : formula(constant), "isprefab", "0");
    }

    private static void unregister(String type) {
        // Removes the first registration of the type. If none exists, get() throws
        // NoSuchElementException.
        Store.get().delete("pmbs_bgcontrolbizreg", Store.get().rows("pmbs_bgcontrolbizreg").stream()
                .filter(r -> type.equals(r.getString("type"))).findFirst().get().getPkValue());
    }

    private static void rule(String rule, String operation) {
        OpBizRuleSetServiceHelper.saveOpBizRuleSet(BILL, rule, new ArrayList<>(Arrays.asList(operation)));
    }

    private static String formula(String expression) {
        // Escapes inner double quotes and wraps the result as JSON: billtype = 'A' becomes
        // {"expression":"billtype = 'A'"}.
        return "{\"expression\":\"" + expression.replace("\"", "\\\"") + "\"}";
    }

    private DynamicObject total() {
        return Store.get().rows("pmas_totalbudgetctrl").get(0);
    }

    private DynamicObject detail() {
        // Looks the single detail row up again by its pk so that assertions see what the service
        // saved.
        return Store.get().find("pmas_tbudgetctrldetail", Store.get().rows("pmas_tbudgetctrldetail").get(0).getPkValue());
    }

    private static DynamicObject find(DynamicObject o) {
        // Reloads any saved row by its entity name and pk.
        return Store.get().find(o.getDataEntityType().getName(), o.getPkValue());
    }

    private static java.util.Date date(String text) {
        return DynamicObject.toDate(text);
    }

    private static List<DynamicObject> records() {
        return Store.get().rows("pmas_budgetexerecord");
    }

    /**
     * Scale-0 values. Assertions use compareTo, so 900 equals a stored 900.00.
     */
    private static BigDecimal amt(int v) {
        return BigDecimal.valueOf(v);
    }
}
