/*
 * Checks the contract payment item ledger pmbs_contractpayitembook. seed logs a user in at org HD
 * with a grant and saves an outflow contract in the preset running status with a supplier. It also
 * saves a task with an older version at 40% and a latest version at 100%, and three items on the
 * contract: a weak item due yesterday linked to the older task version, a strong item with no plan
 * or task, and an item still in status A. The tests cover the derived amounts, the strong and weak
 * push rules, selection and permission checks, hyperlinks, Excel export, and the org filter with
 * the other single-select filters. filtered is shared with the collection ledger test.
 */
package kd.pmgt.pmbs.formplugin;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormHost;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class ContractPayItemBookPluginTest {
    /**
     * Milliseconds in one day, used for planned pay dates relative to the current time.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private DynamicObject org;
    private DynamicObject user;
    private DynamicObject contract;
    private DynamicObject supplier;
    private DynamicObject oldTask;

    @BeforeEach
    void seed() {
        Store.get().clear();
        ServiceHost.reset();
        org = save("bos_org", "name", "华东公司", "number", "HD");
        save("bos_org", "name", "华北公司", "number", "HB");
        user = save("bos_user", "name", "张三");
        Session.login((Long) user.getPkValue(), (Long) org.getPkValue());
        ServiceHost.grant((Long) user.getPkValue(), 0L, "pmct", "", "");
        DynamicObject running = save("pmct_contractstatus", "number", "04", "name", "履行中", "ispreset", true);
        supplier = save("bd_supplier", "name", "宏达建设");
        contract = save("pmct_outcontract", "billname", "主体施工合同", "org", org, "contractstatus", running,
                "paydirection", "out", "partb", supplier);
        DynamicObject source = save("pmpt_task", "name", "基础施工");
        // The item points at this older version, yet the ledger shows the latest version's state
        // and links to it.
        oldTask = save("pmpt_task", "name", "基础施工", "sourcetask", source, "islatest", false, "percent", 40);
        save("pmpt_task", "name", "基础施工", "sourcetask", source, "islatest", true, "percent", 100);
        DynamicObject currency = save("bd_currency", "name", "人民币", "amtprecision", 2);
        item("第一期进度款", "weak", new Date(System.currentTimeMillis() - DAY), oldTask, currency, "C");
        item("第二期进度款", "strong", null, null, currency, "C");
        item("暂存条目", "weak", null, null, currency, "A");
    }

    /**
     * Every item carries the same amounts, which give the worked numbers below: pay 1000, applied
     * 200, applied-complete 300, paid 150, appliable 700. nodesettingsource is set only when a
     * task is given. The item is tied to whatever the contract field holds at call time.
     */
    private DynamicObject item(String name, String strategy, Date plan, DynamicObject task, DynamicObject currency, String status) {
        return save("pmbs_contractpayitembook", "name", name, "contract", contract, "status", status, "org", org,
                "ctrlstrategy", strategy, "planpaytime", plan, "nodesetting", task, "nodesettingsource", task == null ? null : "pmpt_task",
                "paytype", "prepayment", "currency", currency, "supplier", supplier, "payamount", new BigDecimal("1000"),
                "appliedamt", new BigDecimal("200"), "appliedcomamt", new BigDecimal("300"), "paidamount", new BigDecimal("150"),
                "appliableamt", new BigDecimal("700"), "paypercent", new BigDecimal("30"), "remarks", "按进度");
    }

    private static DynamicObjectCollection rows(ListView view) {
        return view.getModel().getDataEntity(true).getDynamicObjectCollection("contractpayitementity");
    }

    private static void select(ListView view, int... rows) {
        EntryGrid grid = view.getControl("contractpayitementity");
        grid.selectRows(rows, rows[0]);
    }

    /** The ledger shows the audited items with their derived amounts and task state, and launches a request. */
    @Test
    void ledgerLaunchesMultiContractRequest() {
        ListView view = FormHost.openList("pmbs_contractpayitembook");
        DynamicObjectCollection rows = rows(view);
        // The item in status A is left out, which leaves the two audited ones.
        assertEquals(2, rows.size());
        DynamicObject first = rows.get(0);
        assertEquals("第一期进度款", first.getString("name"));
        assertEquals(0, new BigDecimal("700").compareTo(first.getBigDecimal("appliableamt")));
        // The unpaid amount is 1000 - 150 = 850. The appliable amount stays at the stored 700.
        assertEquals(0, new BigDecimal("850").compareTo(first.getBigDecimal("unpayamount")));
        // The state comes from the latest task version at 100%, not from the linked version at
        // 40%.
        assertEquals("complete", first.getString("taskcompletestatus"));
        assertEquals(0, new BigDecimal("100").compareTo(first.getBigDecimal("taskpercent")));

        select(view, 0);
        FormHost.clickItem(view, "toolbarap", "launchpayapply", "launchpayapply");
        // The multi-contract push opens a payment apply whose entry requests the item's appliable
        // amount of 700.
        assertEquals(Arrays.asList("launchpayapply", "pushpayapplymulcon"), view.getInvokedOperations());
        assertEquals("pmct_paymentapply", view.getShownForms().get(0).getFormId());
        DynamicObject request = view.getPushedBills().get(0);
        DynamicObject entry = request.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(contract.getPkValue(), entry.getDynamicObject("entrycontract").getPkValue());
        assertEquals(0, new BigDecimal("700").compareTo(entry.getBigDecimal("applyoftaxamount")));
    }

    /** A strong rule blocks the whole push; a weak one asks, and only Yes pushes. */
    @Test
    void strongBlocksWeakAsks() {
        ListView view = FormHost.openList("pmbs_contractpayitembook");
        // The strong item, which has no task, refuses the push for both selected rows, even though
        // the other row is weak.
        select(view, 0, 1);
        FormHost.clickItem(view, "toolbarap", "launchpayapply", "launchpayapply");
        assertEquals("无法下推。\n第二期进度款:对应的任务还未完成，无法发起付款申请。\r\n", view.getMessages().get(0));
        assertTrue(view.getPushedBills().isEmpty());

        // Moving the plan 40 days ahead makes the weak item not yet due. Even with its task
        // dropped, the confirm still reports the task as unfinished, so both reasons appear.
        DynamicObject item = Store.get().find("pmbs_contractpayitembook", rows(view).get(0).getPkValue());
        item.set("planpaytime", new Date(System.currentTimeMillis() + 40 * DAY));
        item.set("nodesetting", null);
        Store.get().save(item);
        // The list is reopened so it reads the changed item from the store.
        view = FormHost.openList("pmbs_contractpayitembook");
        select(view, 0);
        FormHost.clickItem(view, "toolbarap", "launchpayapplysiglecon", "launchpayapplysiglecon");
        assertEquals("第一期进度款:对应的任务还未完成，是否发起付款申请？付款条目还未到期，是否发起付款申请？\r\n",
                view.getConfirms().get(0).getDetail());
        // No leaves nothing pushed. A second click answered Yes opens the single-contract request,
        // with the contract in its header field.
        FormHost.answerConfirm(view, MessageBoxResult.No);
        assertTrue(view.getPushedBills().isEmpty());
        FormHost.clickItem(view, "toolbarap", "launchpayapplysiglecon", "launchpayapplysiglecon");
        FormHost.answerConfirm(view, MessageBoxResult.Yes);
        assertEquals("pmct_applymentpay", view.getShownForms().get(0).getFormId());
        assertEquals(contract.getPkValue(), view.getPushedBills().get(0).getDynamicObject("contract").getPkValue());
    }

    /** Launching needs a selection; every operation with a permission item needs the user's grant. */
    @Test
    void selectionAndPermission() {
        ListView view = FormHost.openList("pmbs_contractpayitembook");
        FormHost.clickItem(view, "toolbarap", "launchpayapply", "launchpayapply");
        // Launching with nothing selected gives one error notification, and no operation runs.
        assertEquals(Collections.singletonList("请选择要执行的数据。"), view.getErrorNotifications());

        // The seeded grant is replaced by a permission item granted for the collection ledger
        // form. This leaves the pay ledger's export ungranted, so export throws with a message
        // naming the ledger and the operation.
        Store.get().delete("perm_userorgperm", Store.get().rows("perm_userorgperm").get(0).getPkValue());
        ServiceHost.grant((Long) user.getPkValue(), 0L, "pmct", "pmbs_contractcolitembook", "47150e89000000ac");
        ListView denied = FormHost.openList("pmbs_contractpayitembook");
        KDBizException e = assertThrows(KDBizException.class, () -> FormHost.operate(denied, "exportexcel"));
        assertEquals("无“合同付款条目台账”的“导出”权限，请联系管理员。", e.getMessage());
    }

    /** The grid links open the contract kanban and the latest version of the node's task. */
    @Test
    void hyperLinks() {
        ListView view = FormHost.openList("pmbs_contractpayitembook");
        EntryGrid grid = view.getControl("contractpayitementity");
        // The contract link opens the kanban with the contract id as a custom parameter. The node
        // link opens the report task view on the third saved task, the latest version, and not on
        // oldTask.
        grid.clickHyperLink("contract", 0);
        grid.clickHyperLink("nodesetting", 0);
        FormShowParameter kanban = view.getShownForms().get(0);
        assertEquals("pmct_contractkanban", kanban.getFormId());
        assertEquals(String.valueOf(contract.getPkValue()), kanban.getCustomParam("contractId"));
        FormShowParameter task = view.getShownForms().get(1);
        assertEquals("pmpt_reporttaskview", task.getFormId());
        DynamicObject latest = Store.get().rows("pmpt_task").get(2);
        assertEquals(String.valueOf(latest.getPkValue()), ((BillShowParameter) task).getPkId());
    }

    /** Export writes the shown rows into a workbook, with combo names and amounts at the currency's precision. */
    @Test
    void exportExcel() throws Exception {
        ListView view = FormHost.openList("pmbs_contractpayitembook");
        FormHost.operate(view, "exportexcel");
        byte[] file = ServiceHost.file(view.getDownloads().get(0));
        try (HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(file))) {
            Row header = wb.getSheetAt(0).getRow(0);
            Row first = wb.getSheetAt(0).getRow(1);
            assertEquals("支出类型", header.getCell(0).getStringCellValue());
            assertEquals("预付款", first.getCell(0).getStringCellValue());
            // The amount of 1000 is written as text at the currency's precision of 2. The pay type
            // and the task state are written as their combo names.
            assertEquals("1000.00", first.getCell(2).getStringCellValue());
            assertEquals("已完成", first.getCell(11).getStringCellValue());
            assertEquals("主体施工合同", first.getCell(16).getStringCellValue());
            // Three physical rows: the header plus the two audited items.
            assertEquals(3, wb.getSheetAt(0).getPhysicalNumberOfRows());
        }
        assertEquals(Collections.singletonList("导出成功。"), view.getSuccessNotifications());
    }

    /**
     * The org filter offers the orgs where the user may see the ledger, the current org by default; a search for
     * another org shows that org's items only.
     */
    @Test
    void orgFilter() {
        DynamicObject other = Store.get().rows("bos_org").get(1);
        // The grants are rebuilt so that only org HD carries the permission item, which leaves the
        // org filter a single option and restricts the org F7 to HD's id.
        Store.get().delete("perm_userorgperm", Store.get().rows("perm_userorgperm").get(0).getPkValue());
        ServiceHost.grant((Long) user.getPkValue(), 0L, "pmct", "pmbs_contractpayitembook", "");
        ServiceHost.grant((Long) user.getPkValue(), (Long) org.getPkValue(), "pmct", "pmbs_contractcolitembook", "47150e89000000ac");
        ListView restricted = FormHost.openList("pmbs_contractpayitembook");
        CommonFilterColumn column = (CommonFilterColumn) restricted.getFilterContainer().getCommonFilterColumns().get(0);
        assertEquals(1, column.getComboItems().size());
        assertEquals("华东公司", column.getComboItems().get(0).getCaption().getLocaleValue());
        QFilter offered = restricted.filterF7Select("org.name").getQfilters().get(0);
        assertEquals("id in [" + org.getPkValue() + "]", offered.getProperty() + " " + offered.getCP() + " " + offered.getValue());

        // Reassigning the contract field makes the next item belong to a contract at org HB, with
        // no currency.
        contract = save("pmct_outcontract", "billname", "北区合同", "org", other, "paydirection", "out",
                "contractstatus", contract.get("contractstatus"), "partb", supplier);
        item("北区预付款", "weak", null, null, null, "C");
        ListView view = FormHost.openList("pmbs_contractpayitembook");
        // The org column defaults to the current org HD, so the HB item stays hidden until org HB
        // is searched.
        assertEquals(2, rows(view).size());
        FormHost.search(view, Collections.singletonMap("org.id", Collections.singletonList(other.getPkValue())));
        assertEquals(1, rows(view).size());
        assertEquals("北区预付款", rows(view).get(0).getString("name"));
    }

    /**
     * The single-select filters (paid off, task completion, fully applied) each narrow the rows; a search on one of
     * them alone keeps the others' values: the org column's default (the current org) and the last search's value.
     */
    @Test
    void customFilters() {
        // The first item has nothing left to pay, while the second item and a new item at org HB
        // each have 10 unpaid.
        DynamicObject paid = Store.get().rows("pmbs_contractpayitembook").get(0);
        paid.set("unpaidamt", BigDecimal.ZERO);
        Store.get().save(paid);
        DynamicObject unpaid = Store.get().rows("pmbs_contractpayitembook").get(1);
        unpaid.set("unpaidamt", BigDecimal.TEN);
        Store.get().save(unpaid);
        DynamicObject other = save("pmct_outcontract", "billname", "北区合同", "org", Store.get().rows("bos_org").get(1),
                "paydirection", "out", "contractstatus", contract.get("contractstatus"), "partb", supplier);
        save("pmbs_contractpayitembook", "name", "北区进度款", "contract", other, "status", "C", "unpaidamt", BigDecimal.TEN);
        ListView view = FormHost.openList("pmbs_contractpayitembook");
        assertEquals("第一期进度款", filtered(view, "contractpayitementity", "ispayoff", "true"));
        assertEquals("", filtered(view, "contractpayitementity", "taskcompletestatus", "incomplete"));
        // The org column's default of HD is kept, so the unpaid item at HB does not appear next to
        // 第二期进度款.
        assertEquals("第二期进度款", filtered(view, "contractpayitementity", "ispayoff", "false"));
        assertEquals("", filtered(view, "contractpayitementity", "iscompletefullapply", "true"));
    }

    /** Searches on one value of one filter column alone; the names of the rows shown. */
    static String filtered(ListView view, String entry, String field, String value) {
        FormHost.search(view, Collections.singletonMap(field, Collections.singletonList(value)));
        return view.getModel().getDataEntity(true).getDynamicObjectCollection(entry).stream()
                .map(r -> r.getString("name")).collect(Collectors.joining(","));
    }
}
