/*
 * Checks the list that splits a contract's prepayments over project budgets and returns the
 * deductible amount of each chosen budget. seed saves a currency, a project, an outgoing contract,
 * two budgets and three payment applications built by apply(), and the asserted amounts are
 * derived from their figures. open() passes the contract and currency as custom parameters, adding
 * a list filter when one is given. amount() then reads one budget's field from the resulting tree
 * entry rows.
 */
package kd.pmgt.pmbs.formplugin.budget;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** A contract's prepayment split by project budget (form pmbs_prepaysplitbudget). */
class PrePaySplitBudgetListPluginTest {
    /**
     * These fields hold the pk values of the seeded records, not the records themselves.
     */
    Object project;
    Object contract;
    Object cny;
    Object b1;
    Object b2;

    /** A payment application with one row for the contract, split over the budgets (budget, amount, prepay split...). */
    void apply(String status, String payType, int paid, int payable, Object... splits) {
        DynamicObject bill = Store.newObject("pmct_paymentapply");
        bill.set("billstatus", status);
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("entrycontract", contract);
        row.set("paymenttype", payType);
        row.set("entrypaidamount", paid);
        row.set("thispayableamount", payable);
        // splits is read in triples of budget, split amount and prepay-split flag, so its length
        // must be a multiple of three or the loop reads past the end.
        for (int i = 0; i < splits.length; i += 3) {
            DynamicObject split = row.getDynamicObjectCollection("payapplysplitentry").addNew();
            split.set("bugdetitem", splits[i]);
            split.set("cursplitamt", splits[i + 1]);
            split.set("prepaysplit", splits[i + 2]);
        }
        Store.get().save(bill);
    }

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(7L, 100L);
        cny = save("bd_currency", "name", "人民币", "amtprecision", 2).getPkValue();
        project = save("bd_project", "name", "P1").getPkValue();
        contract = save("pmct_outcontract", "billno", "HT-1", "project", project, "currency", cny).getPkValue();
        b1 = save("pmas_projectbudget", "name", "土建", "project", project).getPkValue();
        b2 = save("pmas_projectbudget", "name", "安装", "project", project).getPkValue();
        // This audited prepayment pays 100 of 300 payable, so the expected figures scale its
        // splits by 100/300.
        apply("C", "prepayment", 100, 300, b1, 120, false, b2, 80, false);
        // This contract payment has a b1 split of 25 flagged as a prepay split and a b2 split of
        // 10 that is not flagged.
        apply("B", "contractpay", 50, 50, b1, 25, true, b2, 10, false);
        // This prepayment has status A, and the expected b1 figures leave it out.
        apply("A", "prepayment", 500, 500, b1, 500, false);
    }

    static FormView open(Object contract, Object currency, QFilter filter) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("pmbs_prepaysplitbudget");
        p.setMultiSelect(true);
        p.setCustomParam("entrycontract", contract);
        p.setCustomParam("contcurrency", currency);
        if (filter != null) {
            p.getListFilterParameter().getQFilters().add(filter);
        }
        return FormHost.open(p, null);
    }

    static BigDecimal amount(DynamicObjectCollection rows, Object budget, String field) {
        for (DynamicObject r : rows) {
            // Matches on the row's pk, so the rows are read as carrying the budget's pk; returns
            // null when the budget has no row.
            if (budget.equals(r.getPkValue())) {
                return r.getBigDecimal(field);
            }
        }
        return null;
    }

    /** Audited prepayments less prepayment deductions give the deductible amount per budget, which is returned. */
    @Test
    void returnsDeductibleAmountPerBudget() {
        FormView view = open(contract, cny, null);
        assertEquals(cny, ((DynamicObject) view.getModel().getValue("currency")).getPkValue());
        DynamicObjectCollection rows = view.getModel().getEntryEntity("treeentryentity");
        assertEquals(2, rows.size());
        // 40 is b1's 120 × 100/300, and its deductible 15 is 40 less the flagged 25; b2 keeps 80 ×
        // 100/300 = 26.67, rounded to the currency's two places, because its 10 is not flagged.
        assertEquals(0, new BigDecimal("40").compareTo(amount(rows, b1, "prepayamount")));
        assertEquals(0, new BigDecimal("15").compareTo(amount(rows, b1, "deductibleamount")));
        assertEquals(0, new BigDecimal("26.67").compareTo(amount(rows, b2, "deductibleamount")));

        TreeEntryGrid grid = view.getControl("treeentryentity");
        // Both grid rows are selected before the return operation, so the returned map holds one
        // entry per budget.
        grid.selectRows(new int[] {0, 1}, 1);
        FormHost.operate(view, "doreturndata");
        Map<Object, BigDecimal> back = new HashMap<>();
        ((Map<?, ?>) view.getReturnData()).forEach((k, v) -> back.put(k, (BigDecimal) v));
        assertEquals(0, new BigDecimal("15").compareTo(back.get(b1)));
        assertEquals(2, back.size());
    }

    /** Under project cost control the last split takes the rest of the paid amount; list filters narrow the rows. */
    @Test
    void costControlAndFilters() {
        save("pmas_pro_approval", "pro", project, "projectcostcontrol", true);
        DynamicObject budget = Store.get().find("pmas_projectbudget", b2);
        FormView view = open(contract, cny, null);
        // Under cost control b2 gets the rest of the paid amount instead of its own share: 100 −
        // 40 = 60.
        assertEquals(0, new BigDecimal("60").compareTo(amount(view.getModel().getEntryEntity("treeentryentity"), b2,
                "prepayamount")));
        // Filtering on b2's name leaves only its row.
        view = open(contract, cny, new QFilter("name", "=", budget.getString("name")));
        assertEquals(1, view.getModel().getEntryEntity("treeentryentity").size());
    }
}
