/*
 * Tests the push from contract pay items to multi-contract and single-contract payment requests.
 * seed builds one outgoing contract with header totals, three settlements, an audited fund plan,
 * two budget rows and a pay item of 700. Each test pushes one or more items through
 * ServiceHost.push and checks the first target bill. The static helpers are shared with the income
 * apply test in the same package.
 */
package kd.pmgt.pmbs.formplugin.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** Multi-contract and single-contract payment requests made from contract pay items. */
class ContractPayItemConvertPluginTest {
    /**
     * Milliseconds in a day, held as a long from the 24L factor so 40 * DAY does not overflow int.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private DynamicObject org;
    private DynamicObject user;
    private DynamicObject period;
    private DynamicObject project;
    private DynamicObject supplier;
    private DynamicObject contract;
    private DynamicObject item;

    /**
     * Creates an object of the entity, fills it from alternating key and value arguments, saves it
     * and returns what Store returns.
     */
    static DynamicObject save(String entity, Object... kv) {
        return Store.get().save(set(Store.newObject(entity), kv));
    }

    static DynamicObject set(DynamicObject o, Object... kv) {
        // Pairs are read two at a time, so kv needs an even length with a String key first in each
        // pair; an odd count fails at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static BigDecimal dec(String v) {
        return new BigDecimal(v);
    }

    static void assertAmount(String expected, Object actual) {
        // compareTo ignores scale, so 6000 matches 6000.00, but the value must match exactly:
        // 61.667 fails against 61.66667. A non-BigDecimal actual throws ClassCastException.
        assertEquals(0, dec(expected).compareTo((BigDecimal) actual), expected + " <> " + actual);
    }

    @BeforeEach
    void seed() {
        Store.get().clear();
        ServiceHost.reset();
        org = save("bos_org", "name", "华东公司");
        user = save("bos_user", "name", "张三");
        Session.login((Long) user.getPkValue(), (Long) org.getPkValue());
        long now = System.currentTimeMillis();
        period = save("bd_period", "name", "本期", "begindate", new Date(now - 10 * DAY), "enddate", new Date(now + 10 * DAY));
        // The previous period ended 11 days ago, so only 本期 covers today and is expected as the
        // request period.
        save("bd_period", "name", "上期", "begindate", new Date(now - 40 * DAY), "enddate", new Date(now - 11 * DAY));
        project = save("bd_project", "name", "一号楼");
        supplier = Store.newObject("bd_supplier");
        supplier.set("name", "宏达建设");
        DynamicObjectCollection banks = supplier.getDynamicObjectCollection("entry_bank");
        set(banks.addNew(), "bank", save("bd_bebank", "name", "工商银行"), "bankaccount", "111", "accountname", "宏达一");
        set(banks.addNew(), "bank", save("bd_bebank", "name", "建设银行"), "bankaccount", "222", "accountname", "宏达建设",
                "isdefault_bank", true);
        Store.get().save(supplier);
        DynamicObject taxRate = save("bd_taxrate", "name", "9%", "taxrate", dec("9"));
        contract = save("pmct_outcontract", "billname", "主体施工合同", "org", org, "project", project, "partb", supplier,
                "paydirection", "out", "totaloftaxamount", dec("10000"), "totalrealoftaxamount", dec("3000"),
                "totalsettleoftaxamount", dec("6500"), "totalapplyoftaxamount", dec("3500"),
                "totalinvoiceoftaxamount", dec("5000"), "payrate", dec("80"), "taxrate", taxRate);
        // The two audited (C) settlements of 4000 and 2000 add up to the expected 6000; the third,
        // in status B, is expected to be left out.
        save("pmct_outcontract_settle", "contract", contract, "contpartb", supplier, "project", project, "billstatus", "C",
                "settleoftaxamount", dec("4000"));
        save("pmct_outcontract_settle", "contract", contract, "contpartb", supplier, "project", project, "billstatus", "C",
                "settleoftaxamount", dec("2000"));
        save("pmct_outcontract_settle", "contract", contract, "contpartb", supplier, "project", project, "billstatus", "B",
                "settleoftaxamount", dec("900"));
        // A plan for the current period, audited yesterday, that gives 1500 to this contract, org
        // and project.
        DynamicObject plan = set(Store.newObject("pmct_monthlyfundplan"), "period", period, "billstatus", "C",
                "auditdate", new Date(now - DAY));
        set(plan.getDynamicObjectCollection("outcontractplanentity").addNew(), "outcontract", contract, "outorg", org,
                "outproject", project, "outperiodplanamt", dec("1500"));
        Store.get().save(plan);
        DynamicObject budgetItem = save("pmas_projectbudget", "name", "建安工程费");
        save("pmbs_contractbudget", "contract", contract, "budgetitem", budgetItem, "contractauditamtex", dec("10000"),
                "settleauditamtex", dec("6000"), "payapplyauditamtex", dec("3000"));
        // A budget row with every amount zero still yields a split row, as the expected count of
        // two shows.
        save("pmbs_contractbudget", "contract", contract, "budgetitem", save("pmas_projectbudget", "name", "其他费"),
                "contractauditamtex", BigDecimal.ZERO, "settleauditamtex", BigDecimal.ZERO, "payapplyauditamtex", BigDecimal.ZERO);
        item = save("pmbs_contractpayitembook", "name", "第一期进度款", "contract", contract, "supplier", supplier,
                "appliableamt", dec("700"));
    }

    /** Each request row gets the bank, settled, paid and invoiced totals, the fund plan, the rates and the split. */
    @Test
    void multiContractRequest() {
        // Pushing one item gives one request, read as the first target.
        DynamicObject request = ServiceHost.push("pmbs_contractpayitembook", "pmct_paymentapply", null, item.getPkValue())
                .getTargets().get(0);
        assertEquals(project.getPkValue(), request.getDynamicObject("project").getPkValue());
        assertEquals(user.getPkValue(), request.getDynamicObject("person").getPkValue());
        assertEquals(period.getPkValue(), request.getDynamicObject("period").getPkValue());
        DynamicObject row = request.getDynamicObjectCollection("entryentity").get(0);
        assertEquals("建设银行", row.getString("bankname"));
        assertEquals("222", row.getString("bankaccount"));
        assertEquals("宏达建设", row.getString("accountname"));
        assertAmount("10000", row.get("totaloftaxamount"));
        assertAmount("6000", row.get("totalsettleoftaxamount"));
        assertAmount("3000", row.get("totalrealoftaxamount"));
        // 6000 settled from the settlement bills minus 3000 paid from the contract header.
        assertAmount("3000", row.get("totalunpaidoftaxamount"));
        assertAmount("1500", row.get("amount"));
        assertAmount("5000", row.get("totalinvoiceoftaxamount"));
        // 5000 invoiced minus 3000 paid.
        assertAmount("2000", row.get("totaluninvoicetaxamount"));
        assertAmount("80", row.get("controlrate"));
        // (3000 paid + 700 appliable on the item) / 6000 settled = 61.667 percent, at three
        // decimal places.
        assertAmount("61.667", row.get("endpaymentrate"));
        assertAmount("9", row.get("conttaxrate"));
        DynamicObjectCollection split = row.getDynamicObjectCollection("payapplysplitentry");
        assertEquals(2, split.size());
        assertEquals("建安工程费", split.get(0).getDynamicObject("bugdetitem").getString("name"));
        // The split row's settled amount is the budget row's settleauditamtex of 6000.
        assertAmount("6000", split.get(0).get("settledamount"));
    }

    /** An item without a supplier converts too; nothing is settled for it. */
    @Test
    void itemWithoutSupplier() {
        DynamicObject bare = save("pmbs_contractpayitembook", "name", "无乙方款项", "contract", contract, "appliableamt", dec("300"));
        DynamicObject row = ServiceHost.push("pmbs_contractpayitembook", "pmct_paymentapply", null, bare.getPkValue())
                .getTargets().get(0).getDynamicObjectCollection("entryentity").get(0);
        // Every seeded settlement names the supplier as contpartb, and the expected zero shows
        // that none counts for an item without one; the paid total still comes from the header.
        assertAmount("0", row.get("totalsettleoftaxamount"));
        assertAmount("3000", row.get("totalrealoftaxamount"));
    }

    /**
     * A multi-party contract paid separately takes its totals from the org's settlements and payment registers, a
     * multi-party contract from its claimed invoices; items of two projects leave the header project empty.
     */
    @Test
    void multiPartyContractsAndMixedProjects() {
        DynamicObject other = save("bd_project", "name", "二号楼");
        // A multi-party contract paid separately, on another project, with no paid or invoiced
        // totals in its header.
        DynamicObject multi = save("pmct_outcontract", "billname", "联合体合同", "org", org, "project", other, "partb", supplier,
                "paydirection", "out", "multipartsettlement", true, "multipaytype", "separatepay", "ismulticontract", true,
                "totaloftaxamount", dec("8000"), "ismultirate", true, "avgtaxrate", dec("6.5"));
        // This settlement names only the org and no party, yet it supplies the expected 2500.
        save("pmct_outcontract_settle", "contract", multi, "org", org, "billstatus", "C", "settleoftaxamount", dec("2500"));
        // The payment register entry pays 1000 on the multi-party contract to the supplier, which
        // is the expected paid total.
        DynamicObject register = set(Store.newObject("pmct_paymentregister"), "org", org, "billstatus", "C");
        set(register.getDynamicObjectCollection("entryentity").addNew(), "entrycontract", multi, "contpartb", supplier,
                "thispaymentoftaxamount", dec("1000"));
        Store.get().save(register);
        save("pmct_ininvoice", "contract", multi, "contpartb", supplier, "billstatus", "C", "isclaimed", true,
                "totaloftaxamount", dec("1800"));
        DynamicObject second = save("pmbs_contractpayitembook", "name", "联合体进度款", "contract", multi, "supplier", supplier,
                "appliableamt", dec("500"));

        DynamicObject request = ServiceHost.push("pmbs_contractpayitembook", "pmct_paymentapply", null,
                item.getPkValue(), second.getPkValue()).getTargets().get(0);
        // The two items' contracts are on different projects, so the header project stays empty
        // while each row keeps its own project in contpro.
        assertNull(request.get("project"));
        // Row 1 belongs to the second pushed item.
        DynamicObject row = request.getDynamicObjectCollection("entryentity").get(1);
        assertEquals(other.getPkValue(), row.getDynamicObject("contpro").getPkValue());
        assertAmount("2500", row.get("totalsettleoftaxamount"));
        assertAmount("1000", row.get("totalrealoftaxamount"));
        assertAmount("1800", row.get("totalinvoiceoftaxamount"));
        // 1800 invoiced minus 1000 paid.
        assertAmount("800", row.get("totaluninvoicetaxamount"));
        // (1000 paid + 500 appliable) / 2500 settled = 60 percent.
        assertAmount("60", row.get("endpaymentrate"));
        // With ismultirate set, the average rate 6.5 is expected instead of a tax rate record.
        assertAmount("6.5", row.get("conttaxrate"));
    }

    /** A jointly paid multi-party contract takes the fund plan of a project it shares, under an org it does not share. */
    @Test
    void jointlyPaidContractTakesThePlanOfASharedProject() {
        DynamicObject shared = save("bd_project", "name", "三号楼");
        DynamicObject multi = set(Store.newObject("pmct_outcontract"), "billname", "联合体合同", "org", org, "project", project,
                "partb", supplier, "paydirection", "out", "multipartsettlement", true, "multipaytype", "jointpay");
        // The shared project is only in the contract's settlement project scope, not its own
        // project.
        multi.getDynamicObjectCollection("contproscope").addNew().set("multisettlepro", shared);
        Store.get().save(multi);
        DynamicObject plan = set(Store.newObject("pmct_monthlyfundplan"), "period", period, "billstatus", "C", "auditdate", new Date());
        set(plan.getDynamicObjectCollection("outcontractplanentity").addNew(), "outcontract", multi,
                "outorg", save("bos_org", "name", "华北公司"), "outproject", shared, "outperiodplanamt", dec("900"));
        Store.get().save(plan);
        DynamicObject joint = save("pmbs_contractpayitembook", "name", "联合体进度款", "contract", multi, "supplier", supplier,
                "appliableamt", dec("500"));
        DynamicObject row = ServiceHost.push("pmbs_contractpayitembook", "pmct_paymentapply", null, joint.getPkValue())
                .getTargets().get(0).getDynamicObjectCollection("entryentity").get(0);
        assertAmount("900", row.get("amount"));
    }

    /** The single-contract request gets period, default bank, split rows, fund plan, contract totals and tax rate. */
    @Test
    void singleContractRequest() {
        DynamicObject request = ServiceHost.push("pmbs_contractpayitembook", "pmct_applymentpay", null, item.getPkValue())
                .getTargets().get(0);
        assertEquals(period.getPkValue(), request.getDynamicObject("period").getPkValue());
        // Account and bank come from the supplier's default bank row, not from its first row.
        assertEquals("222", request.getString("account"));
        assertEquals("建设银行", request.getString("bank"));
        DynamicObjectCollection split = request.getDynamicObjectCollection("splitentry");
        // Only one split row is expected here, against two in the multi-contract request from the
        // same seed.
        assertEquals(1, split.size());
        assertAmount("10000", split.get(0).get("contractmoney"));
        assertAmount("3000", split.get(0).get("payedamount"));
        assertAmount("1500", request.get("periodplanamt"));
        assertAmount("10000", request.get("contractamount"));
        // The single-contract request takes 6500 settled from the contract header, not the 6000
        // summed from the settlement bills.
        assertAmount("6500", request.get("totalsettleamt"));
        assertAmount("3000", request.get("totalpayamount"));
        // 6500 settled minus 3000 paid.
        assertAmount("3500", request.get("settleunpayamt"));
        assertAmount("3500", request.get("totalapplyoftaxamount"));
        // 5000 invoiced minus 3000 paid.
        assertAmount("2000", request.get("invoiceunpayamt"));
        DynamicObject detail = request.getDynamicObjectCollection("paydetailentry").get(0);
        // The detail row carries the contract's tax rate record and its value of 9.
        assertEquals("9%", detail.getDynamicObject("rate").getString("name"));
        assertAmount("9", detail.get("rateval"));
    }
}
