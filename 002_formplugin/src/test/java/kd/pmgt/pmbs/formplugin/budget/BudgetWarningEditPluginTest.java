/*
 * Checks that opening a budget-warning bill shows the over-budget error only when the bill is in a
 * running workflow and its amount plus the project's preoccupied amount goes past the control
 * amount. setUp clears the in-memory Store, logs in, and saves every record the check reads: a
 * project, its approval with cost control on, a total budget control row, a bill-structure node
 * and the field registrations that map the bill onto budget dimensions. Each test saves a bill
 * through bill(), may mark it with inWorkflow(), and opens it with FormHost.open to read the error
 * notifications.
 */
package kd.pmgt.pmbs.formplugin.budget;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.OpBizRuleSetServiceHelper;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * A registered bill that is in workflow shows the over-budget message when it opens.
 */
class BudgetWarningEditPluginTest {
    private static final String BILL = "pmbs_budgetwarnbill";
    private DynamicObject project;

    @BeforeEach
    void setUp() {
        // Clearing first keeps each test's records apart, since every helper writes through the
        // one Store.get().
        Store.get().clear();
        Session.login(1L, 100L);
        project = save("bd_project", "number", "P01", "name", new LocaleString("一号项目"));
        save("pmas_pro_approval", "pro", project, "projectcostcontrol", true, "probudgetctrl", "overallbudget");
        // The control amount is 1000 at 100%, and 200 is already preoccupied; the expected figures
        // in the tests are built on these values.
        save("pmas_totalbudgetctrl", "tproject", project, "tbudgettype", "OUT", "tcontrolamt", amt(1000),
                "tcontrolrate", amt(100), "tremindamt", amt(800), "tremindrate", amt(80), "tpreoccupyamt", amt(200));
        DynamicObject node = save("pmbs_structofbill", "number", BILL, "name", new LocaleString("预警单据"),
                "billtype", "bill", "fieldtable", BILL, "controltarget", "budgetoccupy");
        register(node, "project", "project", null);
        register(node, "budgettype", null, "{\"expression\":\"OUT\"}");
        register(node, "amount", "entryentity.amount", null);
        OpBizRuleSetServiceHelper.saveOpBizRuleSet(BILL, "requestProjectBudget", new ArrayList<>(Arrays.asList("submit")));
    }

    @Test
    void billInWorkflowShowsTheOverrunMessage() {
        DynamicObject bill = bill(1200);
        inWorkflow(bill);
        FormView view = FormHost.open(BILL, bill.getPkValue());
        // 1400.00 is the bill's 1200 plus the preoccupied 200, which is over the 1000 control
        // amount.
        assertEquals(Arrays.asList("项目“一号项目”在“”后的累计预算占用金额为1400.00，超出了控制金额1000.00（控制比例100%）。\r\n"),
                view.getErrorNotifications());
    }

    @Test
    void noMessageOutsideWorkflowOrWithinBudget() {
        assertTrue(FormHost.open(BILL, bill(1200).getPkValue()).getErrorNotifications().isEmpty());
        DynamicObject within = bill(500);
        inWorkflow(within);
        // 500 plus the preoccupied 200 gives 700, which is under both the 1000 control amount and
        // the 800 reminder amount, so no error shows.
        assertTrue(FormHost.open(BILL, within.getPkValue()).getErrorNotifications().isEmpty());
    }

    private DynamicObject bill(int amount) {
        DynamicObject bill = Store.newObject(BILL);
        // Every bill gets the same billno, so only the pk tells bills apart, and the workflow row
        // and FormHost.open both key on it.
        bill.set("billno", "BILL-001");
        bill.set("project", project);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        rows.addNew().set("amount", amt(amount));
        return Store.get().save(bill);
    }

    private static void inWorkflow(DynamicObject bill) {
        // The process instance is matched to the bill by entity number and by the bill's pk as a
        // string, in the running state.
        save("wf_processinstance", "entitynumber", BILL, "businesskey", bill.getPkValue().toString(), "state", "running");
    }

    private static void register(DynamicObject node, String type, String field, String constant) {
        // A field mapping gets identify "1"; a constant gets "3" and is kept as defaultvalue, and
        // its number and fieldalias stay null.
        save("pmbs_bgcontrolbizreg", "type", type, "fieldalias", field, "number", field, "bizunitid", node.getPkValue(),
                "fieldtable", BILL, "budgetmapping", 0L, "identify", constant == null ? "1" : "3", "defaultvalue", constant);
    }

    private static BigDecimal amt(int v) {
        return BigDecimal.valueOf(v);
    }
}
