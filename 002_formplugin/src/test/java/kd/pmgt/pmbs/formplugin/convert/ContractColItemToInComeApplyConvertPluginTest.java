/*
 * Tests the push from contract collection items to income applies and checks the fields the
 * conversion fills on the first entry row. seed makes an org, a logged-in user, a current period,
 * a project and a customer with one bank row. The save, set, dec and assertAmount helpers come
 * from the pay item convert test in the same package.
 */
package kd.pmgt.pmbs.formplugin.convert;

import static kd.pmgt.pmbs.formplugin.convert.ContractPayItemConvertPluginTest.assertAmount;
import static kd.pmgt.pmbs.formplugin.convert.ContractPayItemConvertPluginTest.dec;
import static kd.pmgt.pmbs.formplugin.convert.ContractPayItemConvertPluginTest.save;
import static kd.pmgt.pmbs.formplugin.convert.ContractPayItemConvertPluginTest.set;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class ContractColItemToInComeApplyConvertPluginTest {
    /**
     * Milliseconds in a day, held as a long from the 24L factor so the products below do not
     * overflow int.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private DynamicObject org;
    private DynamicObject project;
    private DynamicObject customer;

    @BeforeEach
    void seed() {
        Store.get().clear();
        ServiceHost.reset();
        org = save("bos_org", "name", "华东公司");
        DynamicObject user = save("bos_user", "name", "张三");
        Session.login((Long) user.getPkValue(), (Long) org.getPkValue());
        long now = System.currentTimeMillis();
        // The period spans ten days either side of now, so it is the current one on whatever day
        // the test runs.
        save("bd_period", "name", "本期", "begindate", new Date(now - 10 * DAY), "enddate", new Date(now + 10 * DAY));
        project = save("bd_project", "name", "一号楼");
        customer = Store.newObject("bd_customer");
        customer.set("name", "市城投");
        set(customer.getDynamicObjectCollection("entry_bank").addNew(), "bank", save("bd_bebank", "name", "农业银行"),
                "bankaccount", "333");
        Store.get().save(customer);
    }

    /**
     * Every contract starts as incoming, with 10000 contract, 8000 settled, 5000 received and 6000
     * invoiced totals.
     */
    private DynamicObject contract(String name, Object... kv) {
        DynamicObject c = save("pmct_incontract", "billname", name, "org", org, "project", project, "parta", customer,
                "paydirection", "in", "totaloftaxamount", dec("10000"), "totalsettleoftaxamount", dec("8000"),
                "totalrealoftaxamount", dec("5000"), "totalinvoiceoftaxamount", dec("6000"));
        // The key-value pairs override or add fields on the object already saved, so it is saved a
        // second time.
        return Store.get().save(set(c, kv));
    }

    private static DynamicObject item(DynamicObject contract) {
        return save("pmbs_contractcolitembook", "name", "收款条目", "contract", contract);
    }

    /** Each income-apply row gets the contract totals, the fund plan, invoices, tax rate, bank and budget split. */
    @Test
    void incomeApplyFromCollectionItems() {
        DynamicObject contract = contract("代建收入合同", "taxrate", save("bd_taxrate", "taxrate", dec("6")));
        DynamicObject plan = set(Store.newObject("pmct_monthlyfundplan"), "period", Store.get().rows("bd_period").get(0),
                "billstatus", "C");
        set(plan.getDynamicObjectCollection("incontractplanentity").addNew(), "incontract", contract, "inorg", org,
                "inproject", project, "inperiodplanamt", dec("1200"));
        Store.get().save(plan);
        DynamicObject budgetItem = save("pmas_projectbudget", "name", "代建收入", "project", project);
        save("pmbs_contractbudget", "contract", contract, "budgetitem", budgetItem, "contractauditamtex", dec("10000"),
                "settleauditamtex", dec("8000"), "payapplyauditamtex", dec("4000"));
        // This budget row belongs to a project other than the contract's; the single expected
        // split row shows it is left out.
        save("pmbs_contractbudget", "contract", contract, "budgetitem",
                save("pmas_projectbudget", "name", "他项目收入", "project", save("bd_project", "name", "二号楼")));

        DynamicObject apply = ServiceHost.push("pmbs_contractcolitembook", "pmct_incomeapply", null,
                item(contract).getPkValue()).getTargets().get(0);
        assertEquals(project.getPkValue(), apply.getDynamicObject("project").getPkValue());
        DynamicObject row = apply.getDynamicObjectCollection("entryentity").get(0);
        assertAmount("10000", row.get("totaloftaxamount"));
        // 3000 is 8000 settled minus 5000 received; the applied amount on the next line is
        // expected to equal it.
        assertAmount("3000", row.get("totalunreceiptamount"));
        assertAmount("3000", row.get("applyoftaxamount"));
        // 1200 comes from the audited fund plan row for this contract, org and project in the
        // current period.
        assertAmount("1200", row.get("amount"));
        assertAmount("6000", row.get("totalinvoiceoftaxamt"));
        // 6000 invoiced minus 5000 received gives 1000.
        assertAmount("1000", row.get("totaluninvoicetaxamount"));
        assertAmount("6", row.get("conttaxrate"));
        assertEquals("333", row.getString("bankaccount"));
        assertEquals("农业银行", row.getString("bankname"));
        DynamicObjectCollection split = row.getDynamicObjectCollection("inapplysplitentry");
        assertEquals(1, split.size());
        assertEquals("代建收入", split.get(0).getDynamicObject("budgetitem").getString("name"));
        // The split takes the budget row's payapplyauditamtex of 4000, not its contract or settle
        // amount.
        assertAmount("4000", split.get(0).get("appliedamount"));
    }

    /** A multi-party contract sums its claimed, audited sales invoices; a multi-rate one takes its average rate. */
    @Test
    void multiPartyInvoicesAndAverageRate() {
        DynamicObject contract = contract("联合体收入合同", "ismulticontract", true, "ismultirate", true, "avgtaxrate", dec("7.5"));
        // Only this claimed, audited invoice counts; the unclaimed 900 on the next line is
        // expected to be left out.
        save("pmct_outinvoice", "contract", contract, "billstatus", "C", "isclaimed", true, "totaloftaxamount", dec("2000"));
        save("pmct_outinvoice", "contract", contract, "billstatus", "C", "isclaimed", false, "totaloftaxamount", dec("900"));
        DynamicObject apply = ServiceHost.push("pmbs_contractcolitembook", "pmct_incomeapply", null,
                item(contract).getPkValue()).getTargets().get(0);
        DynamicObject row = apply.getDynamicObjectCollection("entryentity").get(0);
        assertAmount("2000", row.get("totalinvoiceoftaxamt"));
        // 2000 invoiced minus 5000 received gives -3000, so a negative uninvoiced amount is kept
        // as it is.
        assertAmount("-3000", row.get("totaluninvoicetaxamount"));
        // With ismultirate set, the contract's average rate of 7.5 is expected instead of a tax
        // rate record.
        assertAmount("7.5", row.get("conttaxrate"));
        // This test saves no fund plan, so the planned amount is zero.
        assertAmount("0", row.get("amount"));
    }
}
