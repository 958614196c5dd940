/*
 * Exercises BudgetCtrlHelper against a budgeting service registered for one model. setUp clears
 * the store and the service registry and then registers that model. Tests seed budgets with
 * setBudget, build bills in the store with budget entry rows, pass the bills to the helper's
 * adjust, request, return, close and query calls, and read balances back with balance. Answers
 * come back as JSON text and are parsed with fastjson. One test registers FailingBudgeting under
 * the same service names to show how thrown errors, null answers and writes made before a failure
 * come out of the helper.
 */
package kd.pmgt.pmbs.servicehelper;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.standin.ServiceBudgeting;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.pmgt.pmbs.common.enums.BudgetCtrlEnum;

/** The budgeting application's budget adjusted, queried, requested, returned and closed through BudgetCtrlHelper. */
class BudgetCtrlHelperTest {
    /**
     * The model registered in setUp; every setBudget, balance and query call passes this same id.
     */
    private static final long MODEL = 7L;
    private ServiceBudgeting eb;

    @BeforeEach
    void setUp() {
        Store.get().clear();
        // Clears services registered by an earlier test, such as FailingBudgeting, before the
        // model is registered again.
        ServiceHost.reset();
        Session.login(11L, 100L);
        eb = ServiceBudgeting.register(MODEL);
    }

    /**
     * Builds a member key, for example dims("PA-1", "I1", "O1", "2024") for project, budget item,
     * org and period.
     */
    private static Map<String, String> dims(String project, String item, String org, String period) {
        return Map.of("Project", project, "Account", item, "Entity", org, "Period", period);
    }

    /**
     * Adds one budget entry in period "2024". money names the amount field: approvals use
     * realundertakeamt and budget changes use realdifferenceamt.
     */
    private static void row(DynamicObject bill, DynamicObject item, DynamicObject org, String money, int amount) {
        DynamicObject r = bill.getDynamicObjectCollection("realbudgetentry").addNew();
        r.set("realbudgetitem", item);
        r.set("realundertakeorg", org);
        r.set("realundertakeperiod", "2024");
        r.set(money, new BigDecimal(amount));
    }

    @Test
    void closingAnApprovalTakesBackItsBudgetUnderItsRootKind() {
        DynamicObject root = save("bd_projectkind", "number", "K", "name", "root");
        DynamicObject kind = save("bd_projectkind", "number", "K.1", "parent", root.getPkValue());
        DynamicObject item = save("pmbs_budgetitem", "number", "I1");
        DynamicObject org = save("bos_org", "number", "O1");
        // 1000 is budgeted for the approval's member before the close.
        eb.setBudget(MODEL, 0L, dims("PA-1", "I1", "O1", "2024"), new BigDecimal(1000));
        DynamicObject approval = Store.newObject("pmas_pro_approval");
        approval.set("id", 501L);
        approval.set("billno", "PA-1");
        approval.set("billname", "Bridge");
        approval.set("kind", Store.get().find("bd_projectkind", kind.getPkValue()));
        row(approval, item, org, "realundertakeamt", 300);

        // Closing the approval takes back the 300 it undertook.
        String result = BudgetCtrlHelper.invokeAdjustInterface(approval, BudgetCtrlEnum.CLOSE);

        JSONObject entry = JSON.parseObject(result).getJSONArray("entries").getJSONObject(0);
        // The sent amount is negative: 1000 − 300 leaves the 700 checked next.
        assertEquals(-300, entry.getIntValue("amount"));
        assertEquals(0, new BigDecimal(700).compareTo(eb.balance(MODEL, dims("PA-1", "I1", "O1", "2024"))));
        DynamicObject member = Store.get().rows(ServiceBudgeting.MEMBER).get(0);
        assertEquals("Bridge", member.getString("name"));
        // The member's parent is the root kind's number, K, not the approval's own kind, K.1.
        assertEquals("K", member.getString("parent"));

        // another bill sends its project's member and its difference amount; the balance left (50) caps what is taken
        DynamicObject project = save("bd_project", "number", "P9", "name", "Plant");
        // Only 50 is budgeted, but the change sends a difference of 80. The balance ends at 0, not
        // −30.
        eb.setBudget(MODEL, 0L, dims("P9", "I1", "O1", "2024"), new BigDecimal(50));
        DynamicObject change = Store.newObject("pmas_budgetchange");
        change.set("id", 502L);
        change.set("project", project);
        row(change, item, org, "realdifferenceamt", 80);
        BudgetCtrlHelper.invokeAdjustInterface(change, BudgetCtrlEnum.CLOSE);
        assertEquals(0, eb.balance(MODEL, dims("P9", "I1", "O1", "2024")).signum());
        // The project has no kind, so its member's parent is empty.
        assertEquals("", Store.get().rows(ServiceBudgeting.MEMBER).get(1).getString("parent"));
        // nothing left to take back: the service answers null, which a close accepts
        assertNull(BudgetCtrlHelper.invokeAdjustInterface(change, BudgetCtrlEnum.CLOSE));
    }

    /** A budgeting application that writes to the store, then fails, or answers nothing. */
    public static class FailingBudgeting {
        /**
         * When message is null, queryMemBalance answers null instead of throwing. adjustAudio
         * always throws, after first writing a balance row, and requestBudget always answers null.
         */
        private final String message;

        FailingBudgeting(String message) {
            this.message = message;
        }

        /**
         * The row written before the throw lets the test check that a failed adjustment leaves
         * nothing behind.
         */
        public String adjustAudio(DynamicObject bill, Map<String, Object> dimmember) {
            save("eb_budgetbalance", "dims", "half-written");
            throw new IllegalStateException(message);
        }

        public String queryMemBalance(Long modelId, List<Map<String, String>> dimmember) {
            if (message != null) {
                throw new IllegalStateException(message);
            }
            return null;
        }

        public String requestBudget(String entity, String bizId, String op, boolean json) {
            return null;
        }
    }

    @Test
    void failuresOfTheBudgetingApplicationBecomeBusinessErrorsAndRollBack() {
        DynamicObject project = save("bd_project", "number", "P1");
        DynamicObject bill = Store.newObject("pmas_budgetchange");
        bill.set("project", project);
        // The adjust service fails with "model locked", while the control service answers null to
        // every query.
        ServiceHost.registerBizService("epm", "eb", "IAdjustExternalInvokeService", new FailingBudgeting("model locked"));
        ServiceHost.registerBizService("epm", "eb", "BgControlService", new FailingBudgeting(null));

        KDBizException e = assertThrows(KDBizException.class, () -> BudgetCtrlHelper.invokeAdjustInterface(bill, BudgetCtrlEnum.CLOSE));
        // The service's message is wrapped in the helper's own text.
        assertEquals("调用企业绩效云接口报错：model locked。", e.getMessage());
        assertTrue(Store.get().rows(ServiceBudgeting.BALANCE).isEmpty(), "the service's writes are rolled back");
        // Replaces the adjust service with one whose exception has a null message; the helper
        // reports an empty-message error instead.
        ServiceHost.registerBizService("epm", "eb", "IAdjustExternalInvokeService", new FailingBudgeting(null));
        e = assertThrows(KDBizException.class, () -> BudgetCtrlHelper.invokeAdjustInterface(bill, BudgetCtrlEnum.CLOSE));
        assertTrue(e.getMessage().contains("返回异常信息为空"));

        // A null answer from the balance query is turned into a business error.
        e = assertThrows(KDBizException.class, () -> BudgetCtrlHelper.queryMemBalance(MODEL, List.of(Map.of("Project", "P1"))));
        assertTrue(e.getMessage().contains("未返回任何数据"));
        ServiceHost.registerBizService("epm", "eb", "BgControlService", new FailingBudgeting("no such member"));
        e = assertThrows(KDBizException.class, () -> BudgetCtrlHelper.queryMemBalance(MODEL, List.of(Map.of("Project", "P1"))));
        // A thrown message from the query is passed on as it is, not wrapped.
        assertEquals("no such member", e.getMessage());
        // A null answer to a budget request becomes an error that starts with the operation's
        // name.
        e = assertThrows(KDBizException.class, () -> BudgetCtrlHelper.requestBudget(project, "bd_project", "audit", true, "audit"));
        assertTrue(e.getMessage().startsWith("操作：audit，"));
    }

    @Test
    void billsOccupyReturnAndCloseBudgetAndBalancesAreQueried() {
        DynamicObject project = save("bd_project", "number", "P1");
        DynamicObject org = save("bos_org", "number", "O1");
        // The out contract is controlled on originaloftaxamount; its project and org numbers fill
        // the Project and Entity members (P1 and O1).
        eb.controlBill("pmct_outcontract", "originaloftaxamount", Map.of("Project", "project.number", "Entity", "org.number"));
        eb.setBudget(MODEL, 0L, Map.of("Project", "P1", "Entity", "O1"), new BigDecimal(1000));
        DynamicObject first = save("pmct_outcontract", "project", project.getPkValue(), "org", org.getPkValue(),
                "originaloftaxamount", new BigDecimal(700));
        DynamicObject second = save("pmct_outcontract", "project", project.getPkValue(), "org", org.getPkValue(),
                "originaloftaxamount", new BigDecimal(400));
        Map<String, String> member = Map.of("Project", "P1", "Entity", "O1");

        // The first contract occupies 700 of the 1000, leaving 300.
        Object ok = BudgetCtrlHelper.requestBudget(first, "pmct_outcontract", "audit", true, "audit");
        assertTrue(JSON.parseObject((String) ok).getBooleanValue("success"));
        // The second contract asks for 400, more than the 300 left, so it is refused and the
        // message quotes the 300.
        JSONObject refused = JSON.parseObject((String) BudgetCtrlHelper.requestBudget(second, "pmct_outcontract", "audit", true, "audit"));
        assertTrue(!refused.getBooleanValue("success") && refused.getString("message").contains("可用 300"));
        assertEquals(300, JSON.parseArray(BudgetCtrlHelper.queryMemBalance(MODEL, List.of(member))).getJSONObject(0).getIntValue("balance"));

        // Returning the first contract's 700 restores the full 1000.
        BudgetCtrlHelper.returnBudget(first, "pmct_outcontract", "unaudit", "unaudit");
        assertEquals(0, new BigDecimal(1000).compareTo(eb.balance(MODEL, member)));
        // With json false the request still occupies 400, bringing the balance to 600.
        BudgetCtrlHelper.requestBudget(second, "pmct_outcontract", "audit", false, "audit");
        BudgetCtrlHelper.closeBudget(second, "pmct_outcontract", "close", "close");
        BudgetCtrlHelper.returnBudget(second, "pmct_outcontract", "unaudit", "unaudit");
        // Returning after a close does not give the 400 back, so the balance stays at 600.
        assertEquals(0, new BigDecimal(600).compareTo(eb.balance(MODEL, member)), "a closed occupation is not given back");

        // per period and accumulated up to a period, of every business model or of one
        eb.setBudget(MODEL, 0L, dims("P2", "I1", "O1", "2024.01"), new BigDecimal(100));
        // Business model 3 gets its own 40 for February, next to model 0's 200.
        eb.setBudget(MODEL, 0L, dims("P2", "I1", "O1", "2024.02"), new BigDecimal(200));
        eb.setBudget(MODEL, 3L, dims("P2", "I1", "O1", "2024.02"), new BigDecimal(40));
        eb.setBudget(MODEL, 0L, dims("P2", "I1", "O1", "2024.03"), new BigDecimal(400));
        // The member names only project and period, so item and org are not narrowed.
        List<Map<String, String>> feb = List.of(Map.of("Project", "P2", "Period", "2024.02"));
        // February alone, across both business models: 200 + 40 = 240.
        assertEquals(240, JSON.parseArray(BudgetCtrlHelper.queryMemBalance(MODEL, feb)).getJSONObject(0).getIntValue("balance"));
        // Accumulated up to February: 100 + 200 + 40 = 340. March's 400 is not counted.
        assertEquals(340, JSON.parseArray(BudgetCtrlHelper.queryTotalBalances(MODEL, feb)).getJSONObject(0).getIntValue("balance"));
        // Business model 3 only, accumulated up to February: 40.
        assertEquals(40, JSON.parseArray(BudgetCtrlHelper.queryTotalBalances(MODEL, 3L, feb)).getJSONObject(0).getIntValue("balance"));
    }

    @Test
    void theAuditedApprovalOfAProjectIsFound() {
        DynamicObject project = save("bd_project", "number", "P1");
        // A draft (A) and an audited (C) approval of the same project; only the audited one is
        // returned.
        save("pmas_pro_approval", "pro", project.getPkValue(), "billstatus", "A", "billno", "draft");
        save("pmas_pro_approval", "pro", project.getPkValue(), "billstatus", "C", "billno", "audited");

        assertEquals("audited", BudgetCtrlHelper.getProjectApproval(project).getString("billno"));
        // A null project gives a null result rather than an error.
        assertNull(BudgetCtrlHelper.getProjectApproval(null));
    }
}
