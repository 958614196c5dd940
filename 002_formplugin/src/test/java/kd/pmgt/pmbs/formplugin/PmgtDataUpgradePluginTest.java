/*
 * Tests the data upgrade form: the cost item upgrade, which fills cost items on cost bills, and
 * the budget upgrade, which refuses projects with bills in approval. Every run goes through
 * upgrade(): it starts the operation, checks that the project tree picker opened, and closes the
 * picker with the seeded project chosen. exported() reads the result workbook into rows of four
 * strings, and the tests compare those rows with the expected results.
 */
package kd.pmgt.pmbs.formplugin;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.PlatformFiles;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * seed() clears the store and stores one approved project and one cost dimension; each test adds
 * what its run needs.
 */
class PmgtDataUpgradePluginTest {
    private DynamicObject project;
    private DynamicObject dimension;
    /**
     * Show parameter of the last picker opened, kept so tests can read its custom parameters.
     */
    private FormShowParameter picker;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        project = save("bd_project", "name", "一号项目", "number", "P01", "status", "C");
        dimension = save("pmbs_cost_dimension", "name", "成本维度");
    }

    /** Runs an upgrade from the form: the project picker opens, and is closed with the project chosen. */
    private FormView upgrade(String operation) {
        // The operation only opens the picker; the upgrade work starts when the picker closes with
        // a selection.
        FormView view = FormHost.open("pmbs_dataupgrade");
        FormHost.operate(view, operation);
        picker = view.getShownForms().get(0);
        assertEquals("bd_projecttreelist", picker.getFormId());
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(project.getPkValue()));
        // Closing the picker returns the chosen project to the form.
        FormHost.closeLastChild(view, rows);
        return view;
    }

    private static List<List<String>> exported(FormView view) throws IOException {
        List<List<String>> rows = new ArrayList<>();
        // Reads the first download, so it must be called after an upgrade that exported its
        // results.
        try (HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(PlatformFiles.get(view.getDownloads().get(0))))) {
            for (Row r : wb.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                // Only the first four columns are read; every row must have all four, or getCell
                // returns null and the read fails.
                for (int c = 0; c < 4; c++) {
                    cells.add(r.getCell(c).getStringCellValue());
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    /** The cost-item upgrade sets cost items on the project's cost bills and exports one row per result. */
    @Test
    void costItemUpgradeSetsCostItemsAndExportsTheResults() throws IOException {
        // Two cost items of the same dimension; both go on one budget item, which makes the
        // mapping ambiguous.
        DynamicObject labour = save("pmbs_costitem", "name", "人工成本", "costdimension", dimension);
        DynamicObject material = save("pmbs_costitem", "name", "材料成本", "costdimension", dimension);
        DynamicObject item = Store.newObject("pmbs_budgetitem");
        item.getDynamicObjectCollection("costitem").addNew().set("fbasedataid", labour);
        item.getDynamicObjectCollection("costitem").addNew().set("fbasedataid", material);
        Store.get().save(item);
        // direct gets its cost items from its budget item; indirect has no budget item and relies
        // on the approved mapping below.
        DynamicObject direct = save("pmas_projectbudget", "project", project, "name", "直接费", "budgetitem", item);
        DynamicObject indirect = save("pmas_projectbudget", "project", project, "name", "间接费");
        // The approved mapping assigns material cost to the indirect budget under this dimension.
        DynamicObject mapping = Store.newObject("pmco_budgetmapcost");
        mapping.set("project", project);
        mapping.set("billstatus", "C");
        DynamicObject map = mapping.getDynamicObjectCollection("costsplitdetails").addNew();
        map.set("costdimension", dimension);
        map.set("probudget", indirect);
        map.set("costitem", material);
        Store.get().save(mapping);

        // An approved contract cost bill with one split row for each of the two budgets.
        DynamicObject cost = Store.newObject("pmco_contractcost");
        cost.set("billno", "HTCB-01");
        cost.set("billstatus", "C");
        cost.set("project", project);
        cost.set("costdimension", dimension);
        DynamicObject entry = cost.getDynamicObjectCollection("entryentity").addNew();
        entry.getDynamicObjectCollection("subentryentity").addNew().set("budgetitem", direct);
        entry.getDynamicObjectCollection("subentryentity").addNew().set("budgetitem", indirect);
        Store.get().save(cost);
        // CBCF-01 has status B and no cost dimension; CBCF-02 has status A and is not listed in
        // the results.
        save("pmco_procostsplit", "billno", "CBCF-01", "billstatus", "B", "project", project);
        save("pmco_procostsplit", "billno", "CBCF-02", "billstatus", "A", "project", project);

        FormView view = upgrade("costitemupgrade");
        assertEquals(Collections.singletonList("升级完成，请查看导出结果。"), view.getSuccessNotifications());
        List<DynamicObject> details = new ArrayList<>(Store.get().find("pmco_contractcost", cost.getPkValue())
                .getDynamicObjectCollection("entryentity").get(0).getDynamicObjectCollection("subentryentity"));
        // With two candidate items the first one, labour, is set, and a warning is written.
        assertEquals(labour.getPkValue(), details.get(0).getDynamicObject("costitem").getPkValue());
        assertEquals(material.getPkValue(), details.get(1).getDynamicObject("costitem").getPkValue());
        // The sheet starts with a caption row, then a warning, a success and an error, in that
        // order.
        assertEquals(Arrays.asList(
                Arrays.asList("结果类型", "单据类型", "单据编号", "升级信息"),
                Arrays.asList("警告", "合同成本", "HTCB-01",
                        "“一号项目”项目“直接费”预算项有多个成本项映射信息，已预置“人工成本”成本项，请人工核查数据的正确性。"),
                Arrays.asList("成功", "合同成本", "HTCB-01", "“一号项目”项目“间接费”预算项已设置“材料成本”成本项。"),
                Arrays.asList("错误", "pmco_procostsplit", "CBCF-01", "未设置成本维度，无法计算成本项。")), exported(view));

        view = upgrade("costitemupgrade");
        // A second run on the same data reports a single result row.
        assertEquals(1, exported(view).size() - 1);
    }

    /** A multi-project cost split without a header project takes the cost item of its entry project. */
    @Test
    void costItemUpgradeUsesTheEntryProjectOfAMultiProjectSplit() {
        DynamicObject labour = save("pmbs_costitem", "name", "人工成本", "costdimension", dimension);
        DynamicObject item = Store.newObject("pmbs_budgetitem");
        item.getDynamicObjectCollection("costitem").addNew().set("fbasedataid", labour);
        Store.get().save(item);
        DynamicObject direct = save("pmas_projectbudget", "project", project, "name", "直接费", "budgetitem", item);
        DynamicObject split = Store.newObject("pmco_procostsplit");
        split.set("billstatus", "C");
        split.set("enablemultipro", true);
        split.set("costdimension", dimension);
        DynamicObject entry = split.getDynamicObjectCollection("procostsplitentry").addNew();
        entry.set("entryproject", project);
        entry.set("budgetitem", direct);
        Store.get().save(split);

        // The split has no header project, so the cost item is found through the entry's project
        // and its direct budget.
        upgrade("costitemupgrade");
        assertEquals(labour.getPkValue(), Store.get().find("pmco_procostsplit", split.getPkValue())
                .getDynamicObjectCollection("procostsplitentry").get(0).getDynamicObject("costitem").getPkValue());
    }

    /** A budget of the project that carries a payment request still in approval (FK-01). */
    private DynamicObject pendingBudget() {
        // The performance entry with status B is what counts as a bill still in approval.
        DynamicObject budget = Store.newObject("pmas_projectbudget");
        budget.set("project", project);
        DynamicObject perform = budget.getDynamicObjectCollection("performentry").addNew();
        perform.set("billstatus", "B");
        perform.set("billno", "FK-01");
        // The bill type's name is used in the refusal message.
        perform.set("billtype", save("bos_objecttype", "name", new LocaleString("付款申请")));
        Store.get().save(budget);
        return budget;
    }

    /**
     * The budget upgrade refuses a project not yet under the new control (another project is) whose budgets still
     * carry bills in approval, and reports missing budgets.
     */
    @Test
    void budgetUpgradeChecksThePendingBills() throws IOException {
        // A year control row on another project means upgrades have already started, so this
        // project counts as not yet under new control.
        save("pmas_ybudgetctrl", "yproject", save("bd_project", "name", "新项目"));
        DynamicObject budget = pendingBudget();
        KDBizException e = assertThrows(KDBizException.class, () -> upgrade("budgetupgrade"));
        assertEquals("项目“一号项目”,编号为FK-01的付款申请尚未审批。不允许升级。", e.getMessage());
        // The refusal happens before any execution record is written.
        assertTrue(Store.get().rows("pmas_budgetexerecord").isEmpty());

        // Once the payment request is approved, the same project is no longer refused.
        budget.getDynamicObjectCollection("performentry").get(0).set("billstatus", "C");
        Store.get().save(budget);
        FormView view = upgrade("budgetupgrade");
        // The picker is told which form opened it.
        assertEquals("pmbs_dataupgrade", picker.getCustomParam("parentview"));
        List<List<String>> rows = exported(view);
        // Row 1 is the first result row after the caption.
        assertEquals(Arrays.asList("错误", "项目", "P01", "未找到P01项目的“项目收入预算编制”记录"), rows.get(1));
    }

    /** On the first budget upgrade, when no project has control rows yet, the projects' pending bills are checked too. */
    @Test
    void firstBudgetUpgradeChecksThePendingBills() {
        pendingBudget();
        assertThrows(KDBizException.class, () -> upgrade("budgetupgrade"));
    }
}
