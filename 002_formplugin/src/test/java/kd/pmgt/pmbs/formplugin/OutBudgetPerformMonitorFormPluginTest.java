/*
 * Tests the outflow budget execution monitor list against seeded store data. seed() builds one
 * project with a three-node budget tree, execution entries, a contract budget row and a contract
 * cost split. Each test opens the list through FormHost and checks three things: the computed tree
 * amounts, the drill-down lists reached by clicking hyperlinks, and the Excel export. The tests
 * also toggle new budget control mode by saving a pmas_totalbudgetctrl row for the project, and
 * check that org and project filters follow the granted permissions. The store is cleared in
 * seed(), so every test starts from the same data.
 */
package kd.pmgt.pmbs.formplugin;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormHost;
import kd.bos.standin.PlatformFiles;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The outflow budget execution monitor (pmas_projectbudgetperform). */
class OutBudgetPerformMonitorFormPluginTest {
    /**
     * The logged-in user is also stored as a team member of the project, which is what makes the
     * project selectable in the monitor.
     */
    static final long USER = 7L;
    /**
     * Primary keys of the two orgs; only org is granted in seed(), and otherOrg is granted only by
     * the tests that need it.
     */
    long org;
    long otherOrg;
    DynamicObject project;
    DynamicObject contract;
    /**
     * Budget tree nodes: a is the root, b and c are its children, so the tree shows as total, A,
     * B, C at rows 0 to 3.
     */
    DynamicObject a;
    DynamicObject b;
    DynamicObject c;

    /** A budget item: stored as the execution record and, under the same id, as the project budget (one table). */
    DynamicObject budget(String name, int seq, DynamicObject parent, int amount, int occupy, Object... more) {
        // The record is first saved with the fixed fields, then the trailing name/value pairs are
        // applied and it is saved again.
        DynamicObject perform = save("pmas_projectbudgetperform", "name", name, "number", name, "sequence", seq,
                "project", project.getPkValue(), "sourcetype", "OUT", "parent", parent == null ? 0L : parent.getPkValue(),
                "currency", Store.get().rows("bd_currency").get(0).getPkValue(), "budgetamount", amount, "occupyamt", occupy);
        // more holds field name and value pairs, so it must have an even length or more[i + 1]
        // goes out of range.
        for (int i = 0; i < more.length; i += 2) {
            perform.set((String) more[i], more[i + 1]);
        }
        Store.get().save(perform);
        // The project budget copy takes every stored value, including the primary key, so both
        // tables answer to the same id.
        DynamicObject twin = Store.newObject("pmas_projectbudget");
        twin.getValues().putAll(Store.get().find("pmas_projectbudgetperform", perform.getPkValue()).getValues());
        Store.get().save(twin);
        return perform;
    }

    /**
     * billamt and billamtoncont get the same amount, so the monitor's sums do not depend on which
     * of the two it reads.
     */
    static DynamicObject entry(String type, Object contractId, String billNo, int amount, Object billType, long billId) {
        // The entry is built from the performentry row type of a fresh record so it can be added
        // to any stored record's collection.
        DynamicObject e = new DynamicObject(Store.newObject("pmas_projectbudgetperform")
                .getDynamicObjectCollection("performentry").getDynamicObjectType());
        e.set("performamttype", type);
        e.set("contract", contractId);
        e.set("billno", billNo);
        e.set("billamt", amount);
        e.set("billamtoncont", amount);
        e.set("billtype", billType);
        e.set("billid", billId);
        return e;
    }

    @BeforeEach
    void seed() {
        // Clearing the store and resetting granted permissions keeps data and grants from one test
        // out of the next.
        Store.get().clear();
        ServiceHost.reset();
        org = save("bos_org", "name", "一公司").getLong("id");
        otherOrg = save("bos_org", "name", "二公司").getLong("id");
        Session.login(USER, org);
        save("bos_user", "id", USER, "name", "张三");
        // Without this grant on org the monitor offers no org, and so no project.
        ServiceHost.grant(USER, org, "pmas", "pmas_projectbudgetperform", "47150e89000000ac");
        Object cny = save("bd_currency", "name", "人民币", "amtprecision", 2).getPkValue();
        project = save("bd_project", "name", "P1", "pmascreateorg", org, "prostatus", 1L);
        // A second project of the same org with another status; it is not a team project and is
        // not expected in the filters.
        save("bd_project", "name", "失败项目", "pmascreateorg", org, "prostatus", 696208189016036352L);
        save("pmas_nowteam", "project", project.getPkValue(), "member", USER);
        // probudgetctrl set to yearbudget makes the year detail rows decide the amounts once new
        // control mode is switched on.
        save("pmas_pro_approval", "pro", project.getPkValue(), "currencyfield", cny, "probudgetctrl", "yearbudget",
                "org", org, "department", org, "syscreateorg", org, "accountorg", org, "createorg", org);
        save("pmas_outbudget", "project", project.getPkValue(), "billstatus", "C", "isvalid", true, "sourcetype", "OUT",
                "totalamount", 1000);
        Object outType = save("bos_objecttype", "number", "pmct_outcontract", "name", "支出合同").getPkValue();
        Object payType = save("bos_objecttype", "number", "pmct_paymentapply", "name", "付款申请").getPkValue();
        contract = save("pmct_contracttpl", "billno", "HT-1", "billname", "施工合同", "billstatus", "C");
        // Budget A 1000 with 250 occupied; B 600 with 150 occupied; C 400 with 100 occupied.
        a = budget("A", 1, null, 1000, 250);
        b = budget("B", 2, a, 600, 150, "performamt", 100, "actualamt", 50, "procostamt", 10);
        c = budget("C", 3, a, 400, 100);
        // B is read back from the store, so the entries land on the saved record rather than the
        // object returned by budget().
        DynamicObject perform = Store.get().find("pmas_projectbudgetperform", b.getPkValue());
        // B gets three entries: a contract occupation HT-1 of 150, a payment FK-1 of 100 on the
        // same contract, and an entry QT-1 of 20 without a contract.
        perform.getDynamicObjectCollection("performentry").add(entry("contract", contract.getPkValue(), "HT-1", 150, outType,
                contract.getLong("id")));
        perform.getDynamicObjectCollection("performentry").add(entry("pay", contract.getPkValue(), "FK-1", 100, payType, 77L));
        perform.getDynamicObjectCollection("performentry").add(entry("other", null, "QT-1", 20, payType, 88L));
        Store.get().save(perform);
        // The copy was made before the entries existed, so it gets only the uncontracted QT-1
        // entry of its own.
        DynamicObject twin = Store.get().find("pmas_projectbudget", b.getPkValue());
        twin.getDynamicObjectCollection("performentry").add(entry("other", null, "QT-1", 20, payType, 88L));
        Store.get().save(twin);
        // Contract HT-1 occupies 150 of budget B, with 150 submitted by contract and 100 by
        // payment request.
        save("pmbs_contractbudget", "contract", contract.getPkValue(), "budgetitem", b.getPkValue(), "occupyamt", 150,
                "contractsubmitamt", 150, "payapplysubmitamt", 100);
        // An approved contract cost bill splits 30 of HT-1 to budget B; this 30 shows up as cost
        // split amount in the lists and the export.
        DynamicObject cost = Store.newObject("pmco_contractcost");
        cost.set("project", project.getPkValue());
        cost.set("billstatus", "C");
        cost.set("currency", cny);
        DynamicObject costRow = cost.getDynamicObjectCollection("entryentity").addNew();
        costRow.set("contract", contract.getPkValue());
        DynamicObject split = costRow.getDynamicObjectCollection("subentryentity").addNew();
        split.set("budgetitem", b.getPkValue());
        split.set("amount", 30);
        Store.get().save(cost);
    }

    /**
     * Reads an entry entity's rows from the list view's model.
     */
    static DynamicObjectCollection rows(ListView view, String entry) {
        return view.getModel().getEntryEntity(entry);
    }

    /**
     * Simulates a hyperlink click on a cell of the named entry grid; row is zero based.
     */
    static void link(ListView view, String entry, String field, int row) {
        ((EntryGrid) view.getControl(entry)).clickHyperLink(field, row);
    }

    /** Opening the monitor loads the first permitted project's budget tree under a total row, with header totals. */
    @Test
    void opensBudgetTreeOfFirstPermittedProject() {
        ListView view = FormHost.openList("pmas_projectbudgetperform");
        DynamicObjectCollection rows = rows(view, "budgetentry");
        // Rows are the total row followed by A, B and C.
        assertEquals(4, rows.size());
        DynamicObject total = rows.get(0);
        assertEquals("P1总预算", total.getString("name"));
        assertEquals(0, new BigDecimal("1000").compareTo(total.getBigDecimal("budgetamount")));
        // Remaining on the total is 1000 minus the 250 occupied on A.
        assertEquals(0, new BigDecimal("750").compareTo(total.getBigDecimal("remainamt")));
        DynamicObject rowB = rows.get(2);
        assertEquals("B", rowB.getString("name"));
        // Remaining on B is its 600 budget minus the 150 occupied.
        assertEquals(0, new BigDecimal("450").compareTo(rowB.getBigDecimal("remainamt")));
        // Cost on B is its own procostamt 10 plus the 30 split by the approved contract cost bill.
        assertEquals(0, new BigDecimal("40").compareTo(rowB.getBigDecimal("costamt")));
        assertTrue(rowB.getBoolean("isleaf"));
        assertFalse(rows.get(1).getBoolean("isleaf"));
        assertEquals(project.getPkValue(), ((DynamicObject) view.getModel().getValue("fpro")).getPkValue());
        assertEquals(0, new BigDecimal("1000").compareTo((BigDecimal) view.getModel().getValue("totalbudgetamt")));
        // Remaining rate is 750 of 1000, formatted with two decimals and a percent sign.
        assertEquals("75.00%", view.getModel().getValue("fremainrate"));
        // Old control mode: no amount cell links anywhere.
        Map<String, Object> shown = ((EntryGrid) view.getControl("budgetentry")).packageData();
        // Cell keys read row:field:flag; row 2 is B.
        assertEquals(Boolean.TRUE, shown.get("2:occupyamt:nolink"));
    }

    /** The leaf's bill link lists its contracts and other occupations; an amount link lists that contract's records. */
    @Test
    void drillsFromBudgetToContractsToBills() {
        ListView view = FormHost.openList("pmas_projectbudgetperform");
        link(view, "budgetentry", "checkbill", 2);
        DynamicObjectCollection contracts = rows(view, "contperformentry");
        // The contract list of B holds one row per contract plus one for the uncontracted QT-1
        // entry.
        assertEquals(2, contracts.size());
        assertEquals("HT-1", contracts.get(0).getString("contbillno"));
        // The cost split column of HT-1 carries the 30 from the contract cost bill.
        assertEquals(0, new BigDecimal("30").compareTo(contracts.get(0).getBigDecimal("contcostsplitamt")));
        assertEquals("QT-1", contracts.get(1).getString("contbillno"));

        // The submitted-by-contract link lists only the contract occupation record of HT-1.
        link(view, "contperformentry", "contractsubmitamt", 0);
        assertEquals(1, rows(view, "performbillentry").size());
        // The occupied link lists both records that name HT-1: the contract entry and the FK-1
        // payment.
        link(view, "contperformentry", "occupyamount", 0);
        DynamicObjectCollection bills = rows(view, "performbillentry");
        assertEquals(2, bills.size());
        // Row 1 is FK-1, whose bill type opens the payment application form.
        link(view, "performbillentry", "billno", 1);
        assertEquals("pmct_paymentapply", view.getShownForms().get(0).getFormId());
        // Row 1 of the contract list is the uncontracted QT-1 entry, which lists only itself.
        link(view, "contperformentry", "occupyamount", 1);
        assertEquals("QT-1", rows(view, "performbillentry").get(0).getString("billno"));

        // The cost split link lists a single row holding the 30 split amount.
        link(view, "contperformentry", "contcostsplitamt", 0);
        assertEquals(1, rows(view, "performbillentry").size());
        assertEquals(0, new BigDecimal("30").compareTo(rows(view, "performbillentry").get(0).getBigDecimal("billamt")));
        // A second click on the same budget row closes the lists.
        link(view, "budgetentry", "checkbill", 2);
        assertEquals(Boolean.FALSE, view.getVisible("contperformentry"));
    }

    /** The export holds the budget sheet (indented by level), the contract sheet and the execution records. */
    @Test
    void exportsThreeSheets() throws Exception {
        ListView view = FormHost.openList("pmas_projectbudgetperform");
        link(view, "budgetentry", "checkbill", 2);
        FormHost.operate(view, "exportexcel");
        try (HSSFWorkbook wb = new HSSFWorkbook(PlatformFiles.stream(PlatformFiles.get(view.getDownloads().get(0))))) {
            assertEquals(3, wb.getNumberOfSheets());
            // Row 2 of the budget sheet is B, indented four spaces for its level under A.
            assertEquals("    B", wb.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
            // Column 10 is B's remaining rate, 450 of 600, without the percent sign.
            assertEquals("75.00", wb.getSheetAt(0).getRow(2).getCell(10).getStringCellValue());
            // The contract sheet's first data row is HT-1, with its cost split amount in column 9.
            assertEquals("30.00", wb.getSheetAt(1).getRow(1).getCell(9).getStringCellValue());
            // The last row index 3 means a header plus B's three execution entries.
            assertEquals(3, wb.getSheetAt(2).getLastRowNum());
        }
    }

    /** Under the new budget control, amounts come from this year's control details by the project's control mode. */
    @Test
    void newControlModeUsesYearDetails() throws Exception {
        // A total control row for the project switches the monitor to new budget control mode.
        save("pmas_totalbudgetctrl", "tproject", project.getPkValue());
        Date year = java.sql.Date.valueOf(LocalDate.of(LocalDate.now().getYear(), 1, 1));
        // The total detail for B gives budgetamt 700 as the summed budget, and its occupied
        // amounts are preoccupyamt 20 plus occupyamt 100.
        save("pmas_tbudgetctrldetail", "project", project.getPkValue(), "budget", b.getPkValue(), "budgetamt", 700,
                "sumbudamt", 650, "preoccupyamt", 20, "occupyamt", 100);
        // This year's detail for B gives the year budget 300 and used amounts of 5 pre-occupied
        // plus 40 used.
        save("pmas_ybudgetctrldetail", "project", project.getPkValue(), "budget", b.getPkValue(), "year", year,
                "budgetamt", 300, "preoccupyusageamt", 5, "usageamt", 40);
        // A detail for an old year that must be ignored; if it were picked up, B's budget would
        // show 9999.
        save("pmas_ybudgetctrldetail", "project", project.getPkValue(), "budget", b.getPkValue(),
                "year", java.sql.Date.valueOf(LocalDate.of(2000, 1, 1)), "budgetamt", 9999);
        ListView view = FormHost.openList("pmas_projectbudgetperform");
        DynamicObject rowB = rows(view, "budgetentry").get(2);
        assertEquals(0, new BigDecimal("300").compareTo(rowB.getBigDecimal("budgetamount")));
        assertEquals(0, new BigDecimal("700").compareTo(rowB.getBigDecimal("budgetsumamount")));
        // Occupied is 100 plus 20 pre-occupied from the total detail.
        assertEquals(0, new BigDecimal("120").compareTo(rowB.getBigDecimal("occupyamt")));
        // Used is 40 plus 5 pre-occupied usage from this year's detail.
        assertEquals(0, new BigDecimal("45").compareTo(rowB.getBigDecimal("budgetusedamt")));
        // Remaining is the year budget 300 minus the 45 used.
        assertEquals(0, new BigDecimal("255").compareTo(rowB.getBigDecimal("remainamt")));
        Map<String, Object> shown = ((EntryGrid) view.getControl("budgetentry")).packageData();
        // In new mode the non-leaf row A keeps no links while the leaf row B gets them.
        assertEquals(Boolean.TRUE, shown.get("1:occupyamt:nolink"));
        assertEquals(null, shown.get("2:occupyamt:nolink"));
        // The cost link on B lists the contract cost bill that split 30 to it.
        link(view, "budgetentry", "costamt", 2);
        DynamicObjectCollection costs = rows(view, "budgetperformbillentry");
        assertEquals(1, costs.size());
        assertEquals("pmco_contractcost", costs.get(0).getString("bizbillmark"));
        assertEquals(0, new BigDecimal("30").compareTo(costs.get(0).getBigDecimal("amount")));
        FormHost.operate(view, "exportexcel");
        try (HSSFWorkbook wb = new HSSFWorkbook(PlatformFiles.stream(PlatformFiles.get(view.getDownloads().get(0))))) {
            // In new mode the export holds only the budget sheet.
            assertEquals(1, wb.getNumberOfSheets());
        }
    }

    /**
     * Finds the common filter column bound to the given field; get() fails the test if the column
     * is absent.
     */
    static CommonFilterColumn column(ListView view, String field) {
        return (CommonFilterColumn) view.getFilterContainer().getCommonFilterColumns().stream()
                .filter(col -> field.equals(col.getFieldName())).findFirst().get();
    }

    /** Orgs and projects offered follow the user's permissions and team; searching another org rebuilds the projects. */
    @Test
    void filtersFollowPermissions() {
        // Granting the second org as well makes both orgs appear in the org filter.
        ServiceHost.grant(USER, otherOrg, "pmas", "pmas_projectbudgetperform", "47150e89000000ac");
        save("bd_project", "name", "非团队项目", "pmascreateorg", org, "prostatus", 1L);
        ListView view = FormHost.openList("pmas_projectbudgetperform");
        // Both granted orgs are offered.
        assertEquals(2, column(view, "org.id").getComboItems().size());
        // Only the project with the user as team member is offered, not the non-team or
        // other-status projects.
        assertEquals(1, column(view, "project.name").getComboItems().size());
        QFilter projects = view.filterF7Select("project.id").getQfilters().get(0);
        // The project F7 is limited by one filter whose value is the set of offered project ids.
        assertEquals(Collections.singleton(project.getLong("id")), projects.getValue());

        // The second org has no projects, so searching it leaves the project combo empty.
        FormHost.search(view, Collections.singletonMap("org.id", Collections.singletonList(String.valueOf(otherOrg))));
        assertTrue(column(view, "project.name").getComboItems().isEmpty());
    }

    /** A project without budgets shows one total row with the approved project budget, all of it remaining. */
    @Test
    void projectWithoutBudgetsShowsApprovedAmount() {
        // The user is put on P2's team so the project can be searched.
        DynamicObject empty = save("bd_project", "name", "P2", "pmascreateorg", org, "prostatus", 1L);
        save("pmas_nowteam", "project", empty.getPkValue(), "member", USER);
        // The approved project budget 500 is used as the total when no budget rows exist.
        save("pmas_pro_approval", "pro", empty.getPkValue(), "projcetbugamt", 500);
        ListView view = FormHost.openList("pmas_projectbudgetperform");
        FormHost.search(view, Collections.singletonMap("project.id", Collections.singletonList(empty.getPkValue().toString())));
        DynamicObjectCollection rows = rows(view, "budgetentry");
        assertEquals(1, rows.size());
        assertEquals("P2总预算", rows.get(0).getString("name"));
        // With nothing occupied, all of 500 remains, giving 100.00%.
        assertEquals(0, new BigDecimal("500").compareTo(rows.get(0).getBigDecimal("remainamt")));
        assertEquals("100.00%", view.getModel().getValue("fremainrate"));
    }

    /** Occupied amounts drill to effective budget records; opening a bill of an org the user may not see is refused. */
    @Test
    void amountDrillAndBillPermission() {
        Object cny = Store.get().rows("bd_currency").get(0).getPkValue();
        DynamicObject bill = save("pmct_paymentapply", "billno", "FK-1", "org", otherOrg);
        // An effective occupation record of 80 on B, made by a payment bill that belongs to
        // otherOrg.
        save("pmas_budgetexerecord", "project", project.getPkValue(), "probudget", b.getPkValue(), "iseffect", true,
                "optype", "budgetoccupy", "controltype", "takeoperation", "bizbillmark", "pmct_paymentapply",
                "billid", bill.getPkValue().toString(), "billno", "FK-1", "oricurrency", cny, "oriamount", 80,
                "currency", cny, "amount", 80);
        // A record with iseffect false, which must not appear in the drill list.
        save("pmas_budgetexerecord", "project", project.getPkValue(), "probudget", b.getPkValue(), "iseffect", false,
                "optype", "budgetoccupy", "controltype", "takeoperation", "billno", "FK-0");
        // New control mode is needed for the occupied amount link on B.
        save("pmas_totalbudgetctrl", "tproject", project.getPkValue());
        ListView view = FormHost.openList("pmas_projectbudgetperform");
        link(view, "budgetentry", "occupyamt", 2);
        DynamicObjectCollection bills = rows(view, "budgetperformbillentry");
        assertEquals(1, bills.size());
        assertEquals("FK-1", bills.get(0).getString("bizbillno"));
        // The bill's org otherOrg is not granted for payment applications yet, so opening it
        // throws.
        assertThrows(KDBizException.class, () -> link(view, "budgetperformbillentry", "bizbillno", 0));
        // After the grant on otherOrg, the same click opens the bill.
        ServiceHost.grant(USER, otherOrg, "pmct", "pmct_paymentapply", "47150e89000000ac");
        link(view, "budgetperformbillentry", "bizbillno", 0);
        assertEquals("pmct_paymentapply", view.getShownForms().get(0).getFormId());
    }
}
