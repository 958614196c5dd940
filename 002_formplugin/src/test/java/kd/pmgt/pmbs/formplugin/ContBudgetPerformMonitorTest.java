/*
 * Checks the contract budget execution list pmbs_contbudgetperform against one seeded data set.
 * User 7 logs in at org1 and is granted the same permission item at org1 and org2, and belongs to
 * the team of project P1 (org1) and of project P2 (org2). Contracts K0, K1 and K2 belong to P1 and
 * K3 to P2, each with its own status and creation time. One budget execution record for P1's
 * budget holds three usage rows, and three contract budgets tie contracts to budget items. The
 * tests read the list's rows, follow its hyperlinks, search with filter values and export a
 * workbook.
 */
package kd.pmgt.pmbs.formplugin;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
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

/** The contract budget execution monitor (pmbs_contbudgetperform). */
class ContBudgetPerformMonitorTest {
    long org1;
    long org2;
    DynamicObject k1;
    DynamicObject k2;
    DynamicObject k3;

    /** An outflow contract, also kept as the contract template that contract budgets refer to (one table). */
    static DynamicObject contract(String no, Object project, String status, long time) {
        // Saves the contract and then a pmct_contracttpl row under the same id, so contract
        // budgets can reach either record by one pk.
        DynamicObject k = save("pmct_outcontract", "billno", no, "billname", no + "合同", "project", project,
                "billstatus", status, "createtime", new Date(time));
        save("pmct_contracttpl", "id", k.getPkValue(), "billno", no);
        return k;
    }

    /**
     * Builds a detached performentry row, taking its type from a fresh execution object so the row
     * fits that collection. Every row gets billid 99.
     */
    static DynamicObject entry(String type, Object contract, String billNo, int amount, Object billType) {
        DynamicObject e = new DynamicObject(Store.newObject("pmas_projectbudgetperform")
                .getDynamicObjectCollection("performentry").getDynamicObjectType());
        e.set("performamttype", type);
        e.set("contract", contract);
        e.set("billno", billNo);
        e.set("billamt", amount);
        e.set("billtype", billType);
        e.set("billid", 99L);
        return e;
    }

    @BeforeEach
    void seed() {
        Store.get().clear();
        ServiceHost.reset();
        org1 = save("bos_org", "name", "一公司").getLong("id");
        org2 = save("bos_org", "name", "二公司").getLong("id");
        Session.login(7L, org1);
        save("bos_user", "id", 7L, "name", "张三");
        // The grant is given at both orgs so that choosing org2 in the search can reach P2 and K3.
        ServiceHost.grant(7L, org1, "pmbs", "pmas_projectbudgetperform", "47150e89000000ac");
        ServiceHost.grant(7L, org2, "pmbs", "pmas_projectbudgetperform", "47150e89000000ac");
        DynamicObject p1 = save("bd_project", "number", "P01", "name", "P1", "pmascreateorg", org1, "status", "C");
        DynamicObject p2 = save("bd_project", "number", "P02", "name", "P2", "pmascreateorg", org2, "status", "C");
        save("pmas_nowteam", "project", p1.getPkValue(), "member", 7L);
        save("pmas_nowteam", "project", p2.getPkValue(), "member", 7L);
        // Creation times: K1 1000, K3 1500, K2 2000 and K0 4000. K0 is the newest but has status
        // A, which leaves K2 as the newest submitted or audited contract and the one shown first.
        k1 = contract("K1", p1.getPkValue(), "C", 1000L);
        k2 = contract("K2", p1.getPkValue(), "B", 2000L);
        k3 = contract("K3", p2.getPkValue(), "C", 1500L);
        contract("K0", p1.getPkValue(), "A", 4000L);
        Object cny = save("bd_currency", "name", "人民币", "amtprecision", 2).getPkValue();
        // These object types map a usage row's bill type to a form number; clicking JS-2 below
        // opens pmct_outcontractsettle.
        Object htType = save("bos_objecttype", "number", "pmct_outcontract", "name", "支出合同").getPkValue();
        Object jsType = save("bos_objecttype", "number", "pmct_outcontractsettle", "name", "合同结算").getPkValue();
        DynamicObject b1 = save("pmas_projectbudget", "name", "土建", "project", p1.getPkValue(), "currency", cny, "sequence", 1);
        DynamicObject b2 = save("pmas_projectbudget", "name", "安装", "project", p2.getPkValue(), "currency", cny, "sequence", 2);
        DynamicObject perform = Store.newObject("pmas_projectbudgetperform");
        // The execution record takes b1's pk as its own id, which ties its rows to budget item 土建.
        perform.set("id", b1.getPkValue());
        perform.set("name", "土建");
        DynamicObjectCollection rows = perform.getDynamicObjectCollection("performentry");
        // K2 has a contract row HT-2 of 100 and a settlement row JS-2 of 60, and K1 has a contract
        // row HT-1 of 50.
        rows.add(entry("contract", k2.getPkValue(), "HT-2", 100, htType));
        rows.add(entry("settle", k2.getPkValue(), "JS-2", 60, jsType));
        rows.add(entry("contract", k1.getPkValue(), "HT-1", 50, htType));
        Store.get().save(perform);
        // Contract budgets: K2 on b1 occupies 100, with 100 submitted on contracts and 60 on
        // settlements; K1 on b1 occupies 50; K3 on b2 occupies 30.
        save("pmbs_contractbudget", "contract", k2.getPkValue(), "budgetitem", b1.getPkValue(), "occupyamt", 100,
                "contractsubmitamt", 100, "settlesubmitamt", 60);
        save("pmbs_contractbudget", "contract", k1.getPkValue(), "budgetitem", b1.getPkValue(), "occupyamt", 50);
        save("pmbs_contractbudget", "contract", k3.getPkValue(), "budgetitem", b2.getPkValue(), "occupyamt", 30);
    }

    static DynamicObjectCollection rows(ListView view) {
        return view.getModel().getEntryEntity("budgetperformentry");
    }

    static Map<String, List<Object>> search(Object project, Object contract, String current, Object value) {
        // A LinkedHashMap keeps the keys in insertion order. When current is "contract.id", the
        // put replaces the contract value in place and leaves its position unchanged.
        Map<String, List<Object>> values = new LinkedHashMap<>();
        values.put("project.id", Collections.singletonList(project));
        values.put("contract.id", Collections.singletonList(contract));
        values.put(current, Collections.singletonList(value));
        return values;
    }

    /** The newest submitted or audited contract is chosen first; its budget rows and their drill-down show. */
    @Test
    void showsNewestContractAndDrillsToItsRecords() {
        ListView view = FormHost.openList("pmbs_contbudgetperform");
        DynamicObjectCollection rows = rows(view);
        // Only K2's single budget row is shown, with its settlement amount of 60. compareTo
        // ignores scale, so 60 and 60.00 both pass.
        assertEquals(1, rows.size());
        assertEquals("土建", rows.get(0).getDynamicObject("probudget").getString("name"));
        assertEquals("P1", rows.get(0).getDynamicObject("project").getString("name"));
        assertEquals(0, new BigDecimal("60").compareTo(rows.get(0).getBigDecimal("settlesubmitamt")));

        EntryGrid grid = view.getControl("budgetperformentry");
        // The budget link lists K2's two usage rows, HT-2 and JS-2, but not K1's HT-1. The
        // settlement-amount link then narrows the list to JS-2 alone.
        grid.clickHyperLink("probudget", 0);
        assertEquals(2, view.getModel().getEntryEntity("performbillentry").size());
        grid.clickHyperLink("settlesubmitamt", 0);
        DynamicObjectCollection bills = view.getModel().getEntryEntity("performbillentry");
        assertEquals(1, bills.size());
        assertEquals("JS-2", bills.get(0).getString("billno"));
        ((EntryGrid) view.getControl("performbillentry")).clickHyperLink("billno", 0);
        assertEquals("pmct_outcontractsettle", view.getShownForms().get(0).getFormId());
        // Clicking the same amount link a second time hides the usage entry.
        grid.clickHyperLink("settlesubmitamt", 0);
        assertEquals(Boolean.FALSE, view.getVisible("performbillentry"));

        // With the project blank and the contract changed to K1, the row shows K1's occupied
        // amount of 50.
        FormHost.search(view, search("", k2.getPkValue().toString(), "contract.id", k1.getPkValue().toString()));
        assertEquals(0, new BigDecimal("50").compareTo(rows(view).get(0).getBigDecimal("occupyamount")));
    }

    /** Choosing an org narrows the projects and contracts to it, and the contract choice falls back to its first. */
    @Test
    void orgChoiceCascadesToProjectsAndContracts() {
        ListView view = FormHost.openList("pmbs_contbudgetperform");
        // Choosing org2 leaves K3 as the only contract of its projects. The choice falls back to
        // K3 even though K2 was passed, and K3's occupied amount of 30 is shown.
        FormHost.search(view, search("", k2.getPkValue().toString(), "org.id", String.valueOf(org2)));
        assertEquals(String.valueOf(k3.getPkValue()), view.getPageCache().get("selectedcontractid"));
        assertEquals(0, new BigDecimal("30").compareTo(rows(view).get(0).getBigDecimal("occupyamount")));
        // The contract F7 is filtered to the one id that remains.
        assertEquals("[" + k3.getPkValue() + "]",
                view.filterF7Select("contract.id").getCustomQFilters().get(0).getValue().toString());
    }

    /** The export has the contract's budget rows and only that contract's usage records. */
    @Test
    void exportsTwoSheets() throws Exception {
        ListView view = FormHost.openList("pmbs_contbudgetperform");
        FormHost.operate(view, "exportexcel");
        try (HSSFWorkbook wb = new HSSFWorkbook(PlatformFiles.stream(PlatformFiles.get(view.getDownloads().get(0))))) {
            assertEquals(2, wb.getNumberOfSheets());
            // The first sheet's row 1 has the project number in column 3. The second sheet ends at
            // row 2, which is a header plus HT-2 and JS-2 of K2, with K1's HT-1 left out.
            assertEquals("P01", wb.getSheetAt(0).getRow(1).getCell(3).getStringCellValue());
            assertEquals(2, wb.getSheetAt(1).getLastRowNum());
            assertEquals("HT-2", wb.getSheetAt(1).getRow(1).getCell(2).getStringCellValue());
        }
    }
}
