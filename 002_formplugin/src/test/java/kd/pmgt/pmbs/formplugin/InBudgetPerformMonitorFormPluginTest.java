/*
 * Tests the income budget execution monitor, which is opened as a list view. The seed builds one
 * project owned by org, with user 7 logged in, granted a permission and on the project team. It
 * also creates an approval whose org fields all name org. The budget tree has an income root and
 * leaf (1000 budgeted, 400 actual each) and one outgoing budget. A submitted income contract
 * occupies 600 of the leaf. A pmas_projectbudget record sharing the leaf's primary key is saved as
 * well. Each test opens the view over this data and reads the budget rows, the drill-down entries,
 * the search result or the exported workbook.
 */
package kd.pmgt.pmbs.formplugin;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.FormHost;
import kd.bos.standin.PlatformFiles;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The income budget execution monitor (pmas_projectinbudgetperf). */
class InBudgetPerformMonitorFormPluginTest {
    long org;
    long otherOrg;
    DynamicObject project;
    DynamicObject leaf;

    /**
     * Saves one pmas_projectbudgetperform record for the seeded project, so project must already
     * be set. A parent of 0L marks a top-level budget.
     */
    DynamicObject budget(String name, int seq, Object parent, String sourceType, int amount, int actual) {
        return save("pmas_projectbudgetperform", "name", name, "sequence", seq, "project", project.getPkValue(),
                "sourcetype", sourceType, "parent", parent, "budgetamount", amount, "actualamt", actual);
    }

    @BeforeEach
    void seed() {
        Store.get().clear();
        ServiceHost.reset();
        org = save("bos_org", "name", "一公司").getLong("id");
        otherOrg = save("bos_org", "name", "二公司").getLong("id");
        Session.login(7L, org);
        save("bos_user", "id", 7L, "name", "张三");
        // Grants user 7 the given permission on pmas_projectbudgetperform in the pmas app. The id
        // string is used exactly as given.
        ServiceHost.grant(7L, 0L, "pmas", "pmas_projectbudgetperform", "47150e89000000ac");
        project = save("bd_project", "name", "P1", "pmascreateorg", org, "prostatus", 1L);
        save("pmas_nowteam", "project", project.getPkValue(), "member", 7L);
        // Every org field on the approval is org. This is why searching with otherOrg later
        // matches nothing.
        save("pmas_pro_approval", "pro", project.getPkValue(), "org", org, "department", org, "syscreateorg", org,
                "accountorg", org, "createorg", org);
        DynamicObject root = budget("收入", 1, 0L, "IN", 1000, 400);
        leaf = budget("工程款", 2, root.getPkValue(), "IN", 1000, 400);
        budget("支出", 3, 0L, "OUT", 800, 0);
        DynamicObject contract = save("pmct_contracttpl", "billno", "SR-1", "billname", "收入合同", "billstatus", "B");
        // The leaf's occupation rows are occupied 600, payment applications 300 and actual
        // collections 250. The export checks the 250.
        save("pmbs_contractbudget", "contract", contract.getPkValue(), "budgetitem", leaf.getPkValue(), "occupyamt", 600,
                "payapplysubmitamt", 300, "actualsubmitamt", 250);
        // Gives pmas_projectbudget a record with the leaf's own primary key.
        // otherOccupationListsItsBill then finds and extends both records by that key.
        DynamicObject twin = Store.newObject("pmas_projectbudget");
        twin.set("id", leaf.getPkValue());
        Store.get().save(twin);
    }

    static ListView open() {
        return (ListView) FormHost.open("pmas_projectinbudgetperf");
    }

    /** Only income budgets load; income columns are computed and summed into the total row. */
    @Test
    void loadsIncomeBudgets() {
        ListView view = open();
        DynamicObjectCollection rows = view.getModel().getEntryEntity("budgetentry");
        // The rows are the total row plus the two IN budgets; the OUT budget is left out.
        assertEquals(3, rows.size());
        assertEquals("P1总预算", rows.get(0).getString("name"));
        // Root and leaf both hold 1000 budgeted and 400 actual. A remainder of 600 (1000 − 400)
        // shows the total counts that pair once, not twice. 400 / 1000 gives the 0.4 rate.
        assertEquals(0, new BigDecimal("600").compareTo(rows.get(0).getBigDecimal("remainincomeamt")));
        assertEquals(0, new BigDecimal("0.4").compareTo(rows.get(0).getBigDecimal("actualinrate")));
        // Only the leaf row, row 2, carries the "查看单据" drill-down text. The root row has none.
        assertNull(rows.get(1).getString("checkbill"));
        assertEquals("查看单据", rows.get(2).getString("checkbill"));
        assertEquals(Boolean.FALSE, view.getVisible("remainamt"));
    }

    /** An "other" occupation's amount link lists that bill's execution records. */
    @Test
    void otherOccupationListsItsBill() {
        // The same "other" occupation, bill 88 and QT-1, is appended to both the perform record
        // and its pmas_projectbudget twin with the leaf's key.
        for (String entity : new String[]{"pmas_projectbudgetperform", "pmas_projectbudget"}) {
            DynamicObject o = Store.get().find(entity, leaf.getPkValue());
            DynamicObject e = o.getDynamicObjectCollection("performentry").addNew();
            e.set("performamttype", "other");
            e.set("billid", 88L);
            e.set("billno", "QT-1");
            Store.get().save(o);
        }
        ListView view = open();
        ((EntryGrid) view.getControl("budgetentry")).clickHyperLink("checkbill", 2);
        ((EntryGrid) view.getControl("contperformentry")).clickHyperLink("occupyamount", 1);
        assertEquals("QT-1", view.getModel().getEntryEntity("performbillentry").get(0).getString("billno"));
    }

    /** A project chosen with an org that is not one of the orgs on the project's approval shows nothing. */
    @Test
    void orgOutsideApprovalShowsNothing() {
        // The project is moved to otherOrg, but the plain open still loads all three rows. The
        // restriction shows only once the search names otherOrg.
        DynamicObject p = Store.get().find("bd_project", project.getPkValue());
        p.set("pmascreateorg", otherOrg);
        Store.get().save(p);
        ListView view = open();
        assertEquals(3, view.getModel().getEntryEntity("budgetentry").size());
        Map<String, List<Object>> search = new LinkedHashMap<>();
        search.put("project.id", Collections.singletonList(project.getPkValue().toString()));
        search.put("org.id", Collections.singletonList(String.valueOf(otherOrg)));
        // The search filters by project id and org id, both passed as strings. otherOrg is on none
        // of the approval's org fields, so the entry comes back empty.
        FormHost.search(view, search);
        assertTrue(view.getModel().getEntryEntity("budgetentry").isEmpty());
    }

    /** The income export has its own three sheets: budgets, contract occupations with collection columns, records. */
    @Test
    void exportsIncomeSheets() throws Exception {
        ListView view = open();
        ((EntryGrid) view.getControl("budgetentry")).clickHyperLink("checkbill", 2);
        assertEquals("SR-1", view.getModel().getEntryEntity("contperformentry").get(0).getString("contbillno"));
        FormHost.operate(view, "exportexcel");
        try (HSSFWorkbook wb = new HSSFWorkbook(PlatformFiles.stream(PlatformFiles.get(view.getDownloads().get(0))))) {
            // The export writes three sheets: budgets, contract occupations and records.
            assertEquals(3, wb.getNumberOfSheets());
            assertEquals("实收占预算比例（%）", wb.getSheetAt(0).getRow(0).getCell(5).getStringCellValue());
            // The leaf's name is written with four leading spaces. Its rate of 0.4 is written as a
            // percentage with two decimals, "40.00".
            assertEquals("    工程款", wb.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
            assertEquals("40.00", wb.getSheetAt(0).getRow(2).getCell(5).getStringCellValue());
            // Contract status "B" is written as "已提交". The actual collection of 250 is written
            // with ten decimal places.
            assertEquals("已提交", wb.getSheetAt(1).getRow(1).getCell(3).getStringCellValue());
            assertEquals("250.0000000000", wb.getSheetAt(1).getRow(1).getCell(8).getStringCellValue());
        }
    }
}
