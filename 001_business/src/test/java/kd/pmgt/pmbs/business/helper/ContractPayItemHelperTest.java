/*
 * Tests ContractPayItemHelper against the test Store: saving a contract turns each payment plan
 * row into a pay item, later saves update, add or drop items to match the plan, and application,
 * payment and change bills write back into the items. Before each test the store is emptied, the
 * service host reset and a session logged in, and one organization and one supplier are saved.
 * Helpers build contracts and plan rows, reload objects from the store, and print an item's four
 * amounts as payamount/unpaidamt/reimbursableamt/appliableamt so one assertion checks them
 * together.
 */
package kd.pmgt.pmbs.business.helper;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.pmgt.pmbs.common.enums.PayPlanSourceEnum;

/** A contract's pay items generated from its payment plan, rebuilt when it changes, and written back. */
class ContractPayItemHelperTest {
    /**
     * Saved anew in setUp; its number ORG1 begins every expected item billno.
     */
    private DynamicObject org;
    private DynamicObject supplier;

    @BeforeEach
    void setUp() {
        // Clearing the store keeps items from earlier tests out of items().
        Store.get().clear();
        ServiceHost.reset();
        Session.login(11L, 100L);
        org = save("bos_org", "number", "ORG1");
        supplier = save("bd_supplier", "name", "乙方");
    }

    private static BigDecimal amt(int v) {
        return new BigDecimal(v);
    }

    /**
     * Reloads the stored copy by entity name and key, so assertions see what the helper saved
     * rather than the object the test holds.
     */
    private static DynamicObject find(DynamicObject o) {
        return Store.get().find(o.getDataEntityType().getName(), o.getPkValue());
    }

    /**
     * seq is the row's 1-based position and becomes the trailing _1, _2 of item names and billnos;
     * payamount and payamountoftax are set to the same value.
     */
    private static DynamicObject plan(DynamicObjectCollection plans, String payType, int amount) {
        DynamicObject row = plans.addNew();
        row.set("seq", plans.size());
        row.set("paytype", payType);
        row.set("payamount", amt(amount));
        row.set("payamountoftax", amt(amount));
        return row;
    }

    /**
     * Not saved here; callers add plan rows first and then save, so the helper sees a stored
     * contract.
     */
    private DynamicObject contract(int amount) {
        DynamicObject c = Store.newObject("pmct_outcontract");
        c.set("billno", "HT-1");
        c.set("org", org.getPkValue());
        c.set("partb", supplier.getPkValue());
        c.set("originaloftaxamount", amt(amount));
        return c;
    }

    /**
     * Each item is reloaded, so after a rebuild the list shows current store contents.
     */
    private static List<DynamicObject> items() {
        return Store.get().rows("pmbs_contractpayitem").stream().map(ContractPayItemHelperTest::find).collect(Collectors.toList());
    }

    /**
     * Prints the four amounts as ints, e.g. "300/300/300/300" for a new 300 item.
     */
    private static String amounts(DynamicObject item) {
        return item.getBigDecimal("payamount").intValue() + "/" + item.getBigDecimal("unpaidamt").intValue() + "/"
                + item.getBigDecimal("reimbursableamt").intValue() + "/" + item.getBigDecimal("appliableamt").intValue();
    }

    @Test
    void payItemsFollowTheContractsPaymentPlan() {
        DynamicObject contract = contract(1000);
        plan(contract.getDynamicObjectCollection("outcontpayplanentry"), "prepayment", 300).set("supplier", supplier.getPkValue());
        plan(contract.getDynamicObjectCollection("outcontpayplanentry"), "contractpay", 700);
        Store.get().save(contract);

        // Two plan rows give two items, named by pay type, source and contract billno plus the row
        // seq; billnos join org number, pay type code, source code, contract billno and seq.
        ContractPayItemHelper.save(contract, PayPlanSourceEnum.CONTRACT);

        List<DynamicObject> items = items();
        assertEquals(List.of("预付款_合同_HT-1_1", "合同付款_合同_HT-1_2"), items.stream().map(i -> i.getString("name")).collect(Collectors.toList()));
        assertEquals("ORG1_prepayment_contract_HT-1_1", items.get(0).getString("billno"));
        // A new item starts with all four amounts equal to its plan amount.
        assertEquals("300/300/300/300", amounts(items.get(0)));
        // Only the first plan row set a supplier, and its item carries it.
        assertEquals("out|C|" + supplier.getPkValue(), items.get(0).getString("paydirection") + "|" + items.get(0).getString("status")
                + "|" + items.get(0).getDynamicObject("supplier").getPkValue());
        DynamicObjectCollection rows = find(contract).getDynamicObjectCollection("outcontpayplanentry");
        // Each item's key is written back into its plan row's conplanitemid as text.
        assertEquals(String.valueOf(items.get(1).getPkValue()), rows.get(1).getString("conplanitemid"), "the plan row keeps its item");

        // 100 of the first item was applied for; the plan changes: row 1 grows, row 2 goes, a row is added
        DynamicObject applied = items.get(0);
        applied.set("appliedcomamt", amt(100));
        Store.get().save(applied);
        contract = find(contract);
        rows = contract.getDynamicObjectCollection("outcontpayplanentry");
        rows.get(0).set("payamount", amt(400));
        // Row 2 is removed and a 50 row added, so its item is expected to go and a new one to
        // appear, leaving the count at 2.
        rows.remove(1);
        plan(rows, "contractpay", 50);
        Store.get().save(contract);
        ContractPayItemHelper.save(contract, PayPlanSourceEnum.CONTRACT);
        items = items();
        assertEquals(2, items.size());
        // Growing the row from 300 to 400 raises the first three amounts to 400, while
        // appliableamt is 400 less the 100 applied, 300.
        assertEquals("400/400/400/300", amounts(items.get(0)));
        // The grown row keeps its item, updated in place, with its applied amount.
        assertEquals(applied.getPkValue(), items.get(0).getPkValue());
        assertEquals("50/50/50/50", amounts(items.get(1)));

        // without a plan the items go; the contract then gets one item for its whole amount, kept in step with it
        contract = find(contract);
        // An empty plan removes all of the contract's items.
        contract.getDynamicObjectCollection("outcontpayplanentry").clear();
        Store.get().save(contract);
        ContractPayItemHelper.save(contract, PayPlanSourceEnum.CONTRACT);
        assertTrue(items().isEmpty());
        ContractPayItemHelper.save(contract, PayPlanSourceEnum.CONTRACT, contract.getPkValue());
        DynamicObject whole = items().get(0);
        assertEquals("1000/1000/1000/1000|true|ORG1_contractpay_contract_HT-1", amounts(whole) + "|" + whole.getBoolean("autogenerated") + "|" + whole.getString("billno"));
        // The new 1200 is not saved to the store; the helper still resizes the whole-contract item
        // from the contract it is given.
        contract.set("originaloftaxamount", amt(1200));
        ContractPayItemHelper.save(contract, PayPlanSourceEnum.CONTRACT);
        assertEquals(1200, items().get(0).getBigDecimal("payamount").intValue());
        assertEquals("合同付款_合同_HT-1", items().get(0).getString("name"));

        // delete returns how many items it removed, one here.
        assertEquals(1, ContractPayItemHelper.delete(contract));
        assertTrue(items().isEmpty());
    }

    @Test
    void theWholeContractItemFollowsANewAmount() {
        DynamicObject contract = Store.get().save(contract(1000));
        ContractPayItemHelper.save(contract, PayPlanSourceEnum.CONTRACT, contract.getPkValue());
        DynamicObject item = items().get(0);
        item.set("reimbursedcomamt", amt(100));
        item.set("paidcomamt", amt(200));
        item.set("appliedcomamt", amt(300));
        Store.get().save(item);
        contract.set("originaloftaxamount", amt(1200));
        ContractPayItemHelper.save(contract, PayPlanSourceEnum.CONTRACT);
        // Each amount is 1200 less what was already consumed: unpaid 1200 - 200 paid = 1000,
        // reimbursable 1200 - 100 = 1100, appliable 1200 - 300 = 900.
        assertEquals("1200/1000/1100/900", amounts(items().get(0)));
    }

    @Test
    void applicationsAndPaymentsAreWrittenBackToTheItems() {
        DynamicObject item = save("pmbs_contractpayitem", "payamount", amt(1000), "appliableamt", amt(1000), "unpaidamt", amt(1000));
        DynamicObject apply = Store.newObject("pmct_paymentapply");
        DynamicObject row = apply.getDynamicObjectCollection("entryentity").addNew();
        // The application row points at the item and asks for 300.
        row.set("payitem", item);
        row.set("thispayableamount", amt(300));
        DynamicObject[] rows = {row};
        StringBuilder seen = new StringBuilder();
        // Each step's state is appended to one string, so the whole sequence is checked by a
        // single assertion.
        for (String op : new String[] {"submit", "audit", "unaudit", "submit", "unsubmit"}) {
            ContractPayItemHelper.doUpdate(apply, rows, op);
            DynamicObject i = find(item);
            seen.append(op).append(':').append(i.getBigDecimal("appliableamt").intValue()).append('/')
                    .append(i.getBigDecimal("appliedcomamt").intValue()).append('/').append(i.getBigDecimal("appliedamt").intValue()).append(' ');
        }
        // Submit moves 300 from appliableamt into appliedcomamt, audit also records it in
        // appliedamt, and unaudit or unsubmit restore 1000/0/0; a second submit after unaudit
        // repeats the first.
        assertEquals("submit:700/300/0 audit:700/300/300 unaudit:1000/0/0 submit:700/300/0 unsubmit:1000/0/0 ", seen.toString());

        seen.setLength(0);
        for (String op : new String[] {"submit", "audit", "unaudit"}) {
            // The map gives the item key and the 250 registered against it.
            ContractPayItemHelper.writeBackToPayItemForPayRegister(op, Map.of(item.getPkValue(), amt(250)));
            DynamicObject i = find(item);
            seen.append(op).append(':').append(i.getBigDecimal("paidcomamt").intValue()).append('/')
                    .append(i.getBigDecimal("paidamt").intValue()).append('/').append(i.getBigDecimal("unpaidamt").intValue()).append(' ');
        }
        // Submit adds 250 to paidcomamt and takes it from unpaidamt, audit adds it to paidamt
        // without lowering unpaidamt again, and unaudit restores 0/0/1000.
        assertEquals("submit:250/0/750 audit:250/250/750 unaudit:0/0/1000 ", seen.toString());
    }

    @Test
    void unAuditingAChangeRestoresTheItemsOfTheLatestAuditedBill() {
        DynamicObject contract = contract(1000);
        plan(contract.getDynamicObjectCollection("outcontpayplanentry"), "contractpay", 1000);
        Store.get().save(contract);
        ContractPayItemHelper.save(contract, PayPlanSourceEnum.CONTRACT);
        // Audit dates are 5000 ms for the claim, 8000 for the addition and 1000 for the change, so
        // the addition is the latest audited bill.
        DynamicObject claim = save("pmct_outclaimbill", "contract", contract.getPkValue(), "auditdate", new Date(5_000));
        DynamicObject addition = Store.newObject("pmct_outaddagreement");
        addition.set("billno", "BC-1");
        addition.set("auditdate", new Date(8_000));
        addition.set("latestamountoftax", amt(1300));
        plan(addition.getDynamicObjectCollection("payplanentry"), "contractpay", 1300);
        Store.get().save(addition);
        // the change being un-audited had replaced the contract's item by its own
        DynamicObject change = Store.newObject("pmct_outcontractrevision");
        change.set("contract", find(contract));
        change.set("auditdate", new Date(1_000));
        DynamicObjectCollection changeRows = change.getDynamicObjectCollection("changepayplanentry");
        // The change row is linked to the contract's existing item, which the un-audit is expected
        // to delete.
        plan(changeRows, "contractpay", 1100).set("conplanitemid", String.valueOf(items().get(0).getPkValue()));
        Store.get().save(change);

        // The claim goes in the first bill array and the addition in the last.
        ContractPayItemHelper.updateLastPayPaln(change, changeRows, new DynamicObject[] {claim}, new DynamicObject[0],
                new DynamicObject[0], new DynamicObject[] {addition});

        List<DynamicObject> items = items();
        assertEquals(1, items.size());
        // Only the addition's item remains, for its 1300, with a billno built from the addition
        // source and BC-1 plus seq 1.
        assertEquals("ORG1_contractpay_addition_BC-1_1|1300", items.get(0).getString("billno") + "|" + items.get(0).getBigDecimal("payamount").intValue());
        assertEquals(String.valueOf(items.get(0).getPkValue()), find(addition).getDynamicObjectCollection("payplanentry").get(0).getString("conplanitemid"));
        assertNull(find(change).getDynamicObjectCollection("changepayplanentry").get(0).get("conplanitemid"), "the link to the deleted item is cleared");
    }

    @Test
    void planRowsShowTheNameOfTheirItemOrThatItWasDeleted() {
        DynamicObject contract = contract(1000);
        // A contract that is not a draft keeps a broken link and shows it as deleted.
        contract.set("billstatus", "C");
        plan(contract.getDynamicObjectCollection("outcontpayplanentry"), "prepayment", 300);
        plan(contract.getDynamicObjectCollection("outcontpayplanentry"), "contractpay", 700);
        Store.get().save(contract);
        ContractPayItemHelper.save(contract, PayPlanSourceEnum.CONTRACT);
        // Deleting the second item directly leaves its plan row linked to an item that no longer
        // exists.
        Store.get().delete("pmbs_contractpayitem", items().get(1).getPkValue());
        FormDataModel model = new FormDataModel("pmct_outcontract");
        // The form model gets the stored contract, so the helper reads plan rows and their links
        // from it.
        model.setDataEntity(find(contract));

        ContractPayItemHelper.setBillNameInPayPlanEntry(model);
        assertEquals("预付款_合同_HT-1_1", model.getValue("payitemname", 0));
        assertEquals("合同付款_合同_HT-1_2_已删除", model.getValue("payitemname", 1));

        // a draft drops the link to the deleted item
        DynamicObject draft = find(contract);
        // With the contract saved as a draft, the next call is expected to clear both the name and
        // the link of the row whose item is gone.
        draft.set("billstatus", "A");
        Store.get().save(draft);
        ContractPayItemHelper.setBillNameInPayPlanEntry(model);
        assertNull(model.getValue("payitemname", 1));
        assertNull(model.getValue("conplanitemid", 1));
    }
}
