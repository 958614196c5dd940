/*
 * Tests the pmbs_projectbudgetview report, which lists the budgets one bill touches together with
 * their balances. setUp saves a project with approval and project-total amounts and three budget
 * items. Each item has a project budget and a control detail with budget 1000·(i+1), cumulative
 * budget 800·(i+1), 300 occupied and 100 used, plus registrations and a submit rule for the bill.
 * open builds a bill whose rows name the given items, hands its entity name and serialized data to
 * FormHost as parameters, and returns the report view. The tests then query that view and read
 * rows, header values and merge columns.
 */
package kd.pmgt.pmbs.report.budget;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.report.ReportView;
import kd.bos.servicehelper.OpBizRuleSetServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * The budgets that one bill touches, with their occupied and used balances.
 */
class ProjectBudgetViewReportFormPluginTest {
    private static final String BILL = "pmbs_testbill";
    private static final String REPORT = "pmbs_projectbudgetview";
    private DynamicObject project;
    private DynamicObject approval;
    /**
     * Index i of items and budgets lines up with the control detail built for it in setUp.
     */
    private final DynamicObject[] items = new DynamicObject[3];
    private final DynamicObject[] budgets = new DynamicObject[3];

    @BeforeEach
    void setUp() {
        Store.get().clear();
        Session.login(1L, 100L);
        project = save("bd_project", "number", "P01", "name", new LocaleString("一号项目"));
        // 5000 appears in the header as proamt. proyearbudgetamt is saved but never asserted.
        approval = save("pmas_pro_approval", "pro", project, "projectcostcontrol", true, "projcetbugamt", amt(5000),
                "proyearbudgetamt", amt(2000));
        // tbudgetamt 3000 and tsumbudamt 2500 appear in the header as probudgetamt and
        // proyeartotalbudgetamt.
        save("pmas_totalbudgetctrl", "tproject", project, "tbudgettype", "OUT", "tbudgetamt", amt(3000),
                "tsumbudamt", amt(2500));
        for (int i = 0; i < 3; i++) {
            items[i] = save("pmbs_budgetitem", "number", "B0" + i, "name", "预算项" + i);
            budgets[i] = save("pmas_projectbudget", "project", project, "budgetitem", items[i], "sourcetype", "OUT");
            // Item 2 gets budget 3000, cumulative 2400, occupied 300 and used 100.
            save("pmas_tbudgetctrldetail", "project", project, "budget", budgets[i], "budgettype", "OUT",
                    "budgetamt", amt(1000 * (i + 1)), "sumbudamt", amt(800 * (i + 1)), "occupyamt", amt(300),
                    "usageamt", amt(100));
        }
        // Unlike the service test, the node has no parent.
        DynamicObject node = save("pmbs_structofbill", "number", BILL, "name", new LocaleString("测试单据"),
                "billtype", "bill", "fieldtable", BILL, "controltarget", "budgetoccupy");
        register(node, "project", "project", null);
        // The constant is passed already in formula JSON, because this register does not wrap it.
        register(node, "budgettype", null, "{\"expression\":\"OUT\"}");
        register(node, "budget", "entryentity.budgetitem", null);
        register(node, "amount", "entryentity.amount", null);
        OpBizRuleSetServiceHelper.saveOpBizRuleSet(BILL, "requestProjectBudget", new ArrayList<>(Arrays.asList("submit")));
    }

    @Test
    void showsTheBudgetsOfTheBillWithTheirBalances() {
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // Yearly rows for item 2 only: last year 5000 with nothing used, this year 1200 with 300
        // used.
        save("pmas_ybudgetctrldetail", "project", project, "budget", budgets[2], "budgettype", "OUT", "year", lastYear.getTime(),
                "budgetamt", amt(5000), "usageamt", amt(0));
        save("pmas_ybudgetctrldetail", "project", project, "budget", budgets[2], "budgettype", "OUT", "year", new Date(),
                "budgetamt", amt(1200), "usageamt", amt(300));
        // The bill has rows for items 0 and 2 only, so two report rows come back, and rows.get(1)
        // is item 2.
        ReportView view = open(BILL, items[0], items[2]);
        DynamicObjectCollection rows = view.query(null);

        assertEquals(2, rows.size());
        // cumulative yearly control (no control mode given): balances against the cumulative budget amount
        DynamicObject row = rows.get(1);
        assertEquals(budgets[2].getPkValue(), pk(row.get("budget")));
        // Item 2's balances: occupied 2400 − 300 = 2100, used 2400 − 100 = 2300. The current-year
        // balance is this year's 1200 − 300 = 900.
        assertEquals(0, amt(2400 - 300).compareTo(row.getBigDecimal("occupybalance")));
        assertEquals(0, amt(2400 - 100).compareTo(row.getBigDecimal("usagebalance")));
        assertEquals(0, amt(2400 - 100).compareTo(row.getBigDecimal("yeartotalusagebalance")));
        assertEquals(0, amt(1200 - 300).compareTo(row.getBigDecimal("yearusagebalance")));
        assertEquals("P01", view.getModel().getValue("projectnum"));
        assertEquals(0, amt(5000).compareTo((BigDecimal) view.getModel().getValue("proamt")));
        assertEquals(0, amt(3000).compareTo((BigDecimal) view.getModel().getValue("probudgetamt")));
        assertEquals(0, amt(2500).compareTo((BigDecimal) view.getModel().getValue("proyeartotalbudgetamt")));
        // Budget, budget amount and occupy balance are expected among the columns the view merges.
        assertTrue(view.getMergeColumns().containsAll(Arrays.asList("budget", "budgetamt", "occupybalance")));
    }

    @Test
    void overallControlUsesTheBudgetAmount() {
        approval.set("probudgetctrl", "overallbudget");
        Store.get().save(approval);
        // Item 1's balances are taken against its budget amount 2000: 1700 occupied and 1900 used.
        // The year-total usage balance equals its cumulative 800·2 = 1600.
        DynamicObject row = open(BILL, items[1]).query(null).get(0);
        assertEquals(0, amt(2000 - 300).compareTo(row.getBigDecimal("occupybalance")));
        assertEquals(0, amt(2000 - 100).compareTo(row.getBigDecimal("usagebalance")));
        assertEquals(0, amt(1600).compareTo(row.getBigDecimal("yeartotalusagebalance")));
    }

    @Test
    void unregisteredBillOrNoBillGivesNoRows() {
        // An entity with no registration fails on query with this message.
        KDBizException e = assertThrows(KDBizException.class, () -> open("pmbs_testother", items[0]).query(null));
        assertEquals("此单据未进行预算注册配置，无法进行预算查看。请联系系统管理员进行配置。", e.getMessage());
        // With no bill parameters the report gives no rows and raises no error.
        ReportView empty = (ReportView) FormHost.open(REPORT);
        assertTrue(empty.query(null).isEmpty());
    }

    private ReportView open(String entity, DynamicObject... rowItems) {
        // Fresh id each call. Every row gets the given item and an amount of 100.
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        bill.set("id", Store.get().nextId());
        bill.set("project", project);
        for (DynamicObject item : rowItems) {
            DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
            row.set("budgetitem", item);
            row.set("amount", amt(100));
        }
        Map<String, Object> params = new HashMap<>();
        params.put("entityNumber", entity);
        // The bill goes to the report serialized as a one-element array, under the "dataEntity"
        // key.
        params.put("dataEntity", DynamicObjectSerializeUtil.serialize(new DynamicObject[]{bill},
                EntityMetadataCache.getDataEntityType(entity)));
        return (ReportView) FormHost.open(REPORT, null, params);
    }

    private static Object pk(Object value) {
        // Report cells may hold a DynamicObject or its bare pk, so this reduces both to the pk.
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static void register(DynamicObject node, String type, String field, String constant) {
        // identify is "1" for a field registration and "3" when a constant is given. The constant
        // is stored as passed, and no bizsystemid is set.
        save("pmbs_bgcontrolbizreg", "type", type, "fieldalias", field, "number", field, "bizunitid", node.getPkValue(),
                "fieldtable", BILL, "budgetmapping", 0L, "identify", constant == null ? "1" : "3", "defaultvalue", constant);
    }

    /**
     * Scale-0 values, compared with compareTo.
     */
    private static BigDecimal amt(int v) {
        return BigDecimal.valueOf(v);
    }
}
