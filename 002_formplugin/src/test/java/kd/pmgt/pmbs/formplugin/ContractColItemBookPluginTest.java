/*
 * Checks the contract collection item ledger pmbs_contractcolitembook. seed logs a user in with a
 * grant and saves an income contract at exchange rate 7 and an outflow contract, both in the
 * preset running status. The income contract gets a strongly controlled item due yesterday and a
 * weakly controlled item due in 40 days. The outflow contract gets one weak item, which never
 * appears in the ledger. Every item has collection amount 500, applied amount 120 and collected
 * amount 100, so the derived amounts can be traced.
 */
package kd.pmgt.pmbs.formplugin;

import static kd.bos.standin.Store.save;
import static kd.pmgt.pmbs.formplugin.ContractPayItemBookPluginTest.filtered;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.FormHost;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class ContractColItemBookPluginTest {
    /**
     * Milliseconds in one day, used to set planned dates relative to the moment the test runs.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private DynamicObject contract;

    @BeforeEach
    void seed() {
        Store.get().clear();
        ServiceHost.reset();
        DynamicObject org = save("bos_org", "name", "华东公司");
        DynamicObject user = save("bos_user", "name", "张三");
        Session.login((Long) user.getPkValue(), (Long) org.getPkValue());
        ServiceHost.grant((Long) user.getPkValue(), 0L, "pmct", "", "");
        DynamicObject running = save("pmct_contractstatus", "number", "04", "name", "履行中", "ispreset", true);
        DynamicObject customer = save("bd_customer", "name", "市城投");
        contract = save("pmct_incontract", "billname", "代建收入合同", "org", org, "contractstatus", running,
                "paydirection", "in", "parta", customer, "ismulticurrency", true, "exchangerate", new BigDecimal("7"));
        DynamicObject outContract = save("pmct_outcontract", "billname", "支出合同", "org", org, "contractstatus", running,
                "paydirection", "out");
        // Planned dates are taken from the current time, so the first item is always past due and
        // the second never is.
        item(contract, "首期收款", "strong", new Date(System.currentTimeMillis() - DAY));
        item(contract, "二期收款", "weak", new Date(System.currentTimeMillis() + 40 * DAY));
        item(outContract, "支出条目", "weak", null);
    }

    private static void item(DynamicObject contract, String name, String strategy, Date plan) {
        save("pmbs_contractcolitembook", "name", name, "contract", contract, "status", "C", "ctrlstrategy", strategy,
                "plancollecttime", plan, "collecttype", "contractcollect", "collectamount", new BigDecimal("500"),
                "appliedcomamt", new BigDecimal("120"), "paidamount", new BigDecimal("100"), "collectpercent", BigDecimal.TEN);
    }

    private static void select(ListView view, int... rows) {
        EntryGrid grid = view.getControl("contractcolentity");
        // rows[0] needs at least one index; called with none, it throws
        // ArrayIndexOutOfBoundsException.
        grid.selectRows(rows, rows[0]);
    }

    /** The ledger lists the income contracts' items, converted at the contract rate, and pushes an income apply. */
    @Test
    void ledgerLaunchesIncomeApply() {
        ListView view = FormHost.openList("pmbs_contractcolitembook");
        DynamicObjectCollection rows = view.getModel().getDataEntity(true).getDynamicObjectCollection("contractcolentity");
        // Only the income contract's two items are listed; the outflow item is left out.
        assertEquals(2, rows.size());
        DynamicObject second = rows.get(1);
        assertEquals("二期收款", second.getString("name"));
        // Appliable amount 500 - 120 = 380. At the contract rate that is 380 × 7 = 2660. The
        // unpaid amount is 500 - 100 = 400.
        assertEquals(0, new BigDecimal("380").compareTo(second.getBigDecimal("appliableamt")));
        assertEquals(0, new BigDecimal("2660").compareTo(second.getBigDecimal("stdappliableamt")));
        assertEquals(0, new BigDecimal("400").compareTo(second.getBigDecimal("unpayamount")));

        select(view, 1);
        // The weak item is not yet due and its task is unfinished, so the launch asks a confirm
        // that lists both reasons instead of blocking.
        FormHost.clickItem(view, "toolbarap", "launchincomeapply", "launchincomeapply");
        assertEquals("二期收款:对应的任务还未完成，是否发起请款？收款条目还未到期，是否发起请款？\r\n",
                view.getConfirms().get(0).getDetail());
        FormHost.answerConfirm(view, MessageBoxResult.Yes);
        // The Yes answer runs pushincomeapply after launchincomeapply, and the pushed income
        // apply's first entry points at the income contract.
        assertEquals(Arrays.asList("launchincomeapply", "pushincomeapply"), view.getInvokedOperations());
        DynamicObject apply = view.getPushedBills().get(0);
        assertEquals("pmct_incomeapply", apply.getDataEntityType().getName());
        assertEquals(contract.getPkValue(),
                apply.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("entrycontract").getPkValue());
    }

    /** A strongly controlled item with an unfinished task blocks the push, and only its message is listed. */
    @Test
    void strongBlocks() {
        ListView view = FormHost.openList("pmbs_contractcolitembook");
        // Selecting both items lets the strong one refuse the whole push. The message holds only
        // its line, and no confirm is asked for the weak one.
        select(view, 0, 1);
        FormHost.clickItem(view, "toolbarap", "launchincomeapply", "launchincomeapply");
        assertEquals("无法下推\n首期收款:对应的任务还未完成，无法发起请款。\r\n", view.getMessages().get(0));
        assertTrue(view.getConfirms().isEmpty());
        assertTrue(view.getPushedBills().isEmpty());
    }

    /** The single-select filters (collected off, task completion, fully applied) each narrow the rows, a search on one
     * keeping the others' values. */
    @Test
    void customFilters() {
        // The first item gets nothing left to collect and a complete task, and the second keeps 10
        // uncollected.
        DynamicObject first = Store.get().rows("pmbs_contractcolitembook").get(0);
        first.set("uncollectedamt", BigDecimal.ZERO);
        first.set("taskcompletestatus", "complete");
        Store.get().save(first);
        DynamicObject second = Store.get().rows("pmbs_contractcolitembook").get(1);
        second.set("uncollectedamt", BigDecimal.TEN);
        Store.get().save(second);
        ListView view = FormHost.openList("pmbs_contractcolitembook");
        // Nothing left to collect marks 首期收款 as collected off.
        assertEquals("首期收款", filtered(view, "contractcolentity", "iscollectionoff", "true"));
        // The taskcompletestatus search keeps iscollectionoff = true from the previous search, and
        // the only row that passes that, 首期收款, has a complete task, so nothing shows.
        assertEquals("", filtered(view, "contractcolentity", "taskcompletestatus", "incomplete"));
        assertEquals("二期收款", filtered(view, "contractcolentity", "iscollectionoff", "false"));
        // No row passes the fully-applied filter together with the values kept from the earlier
        // searches.
        assertEquals("", filtered(view, "contractcolentity", "iscompletefullapply", "true"));
    }
}
