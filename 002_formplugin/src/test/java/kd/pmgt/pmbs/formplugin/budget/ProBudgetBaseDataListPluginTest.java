/*
 * Checks the filters and hyperlinks of the budget base-data list. seed builds an org tree (a
 * parent with one child, plus an unrelated org), one project kind and three enabled budget base
 * records, one per org. Only YS-1 carries a proposal, an investment plan and a project approval in
 * its projectname multi-select. open() always filters on the parent org and turns its arguments
 * into custom parameters, and numbers() reads the number column of the listed rows.
 */
package kd.pmgt.pmbs.formplugin.budget;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The budget base-data list (form pmim_budgetbase_list). */
class ProBudgetBaseDataListPluginTest {
    long parent;
    long kind;
    /**
     * pk of YS-1, the only record linked to other bills.
     */
    Object referenced;
    Object plan;
    Object approval;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(7L, 100L);
        parent = save("bos_org", "name", "集团").getLong("id");
        long child = save("bos_org", "name", "子公司", "parent", parent).getLong("id");
        long other = save("bos_org", "name", "其他").getLong("id");
        kind = save("bd_projectkind", "name", "基建").getLong("id");
        Object proposal = save("pmim_projectproposal", "billno", "LX-1").getPkValue();
        plan = save("pmim_investbugetplan", "billno", "JH-1").getPkValue();
        DynamicObject base = Store.newObject("pmim_budgetbase");
        base.set("number", "YS-1");
        base.set("reportorg", parent);
        base.set("projectkind", kind);
        base.set("enable", "1");
        base.set("proproposal", proposal);
        // The plan is stored as a string pk, so the link test compares pk values through toString.
        base.set("investbudgetplan", plan.toString());
        DynamicObject approvalBill = save("pmas_pro_approval", "billno", "XM-1");
        approval = approvalBill.getPkValue();
        // Putting the approval bill in projectname makes YS-1 count as referenced by a project.
        base.getDynamicObjectCollection("projectname").addNew().set("fbasedataid", approvalBill);
        referenced = Store.get().save(base).getPkValue();
        save("pmim_budgetbase", "number", "YS-2", "reportorg", child, "projectkind", kind, "enable", "1");
        save("pmim_budgetbase", "number", "YS-3", "reportorg", other, "projectkind", kind, "enable", "1");
    }

    ListView open(Object... params) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("pmim_budgetbase_list");
        p.getListFilterParameter().getQFilters().add(new QFilter("reportorg", "=", parent));
        // params alternate key and value, so an odd count would read past the end.
        for (int i = 0; i < params.length; i += 2) {
            p.setCustomParam((String) params[i], params[i + 1]);
        }
        return (ListView) FormHost.open(p, null);
    }

    static List<String> numbers(ListView view) {
        List<String> numbers = new ArrayList<>();
        for (DynamicObject r : view.getRows()) {
            numbers.add(r.getString("number"));
        }
        return numbers;
    }

    /** An org filter takes in the subordinate orgs, except when the list is opened from a project approval. */
    @Test
    void orgFilterTakesInSubordinates() {
        // YS-2 belongs to the child org and still appears, while YS-3's org is outside the tree;
        // opened from a project approval, only the exact org's YS-1 is left.
        assertEquals(List.of("YS-1", "YS-2"), numbers(open()));
        assertEquals(List.of("YS-1"), numbers(open("source", "pmas_pro_approval")));
    }

    /** The "is referenced" toggle lists all of the kind and org when ticked, else only those no project uses. */
    @Test
    void referencedToggleRebuildsFilter() {
        // With source, kind and org set, the isreferenced value decides which filter is rebuilt.
        ListView view = open("source", "pmas_pro_approval", "kind", kind, "org", parent);
        FormHost.setValue(view, "isreferenced", Boolean.TRUE);
        assertEquals(List.of("YS-1"), numbers(view));
        FormHost.setValue(view, "isreferenced", Boolean.FALSE);
        // Unticked, YS-1 drops out because a project approval references it, so nothing is listed.
        assertEquals(List.of(), numbers(view));
    }

    /** Links open the proposal, the investment plan and the project approval read-only in a new tab, not the budget base itself. */
    @Test
    void linksOpenReadOnly() {
        ListView view = open();
        view.clickHyperLink("proproposal_billname", referenced);
        // Clicking number opens the investment plan, so the three clicks give exactly three shown
        // forms, in click order.
        view.clickHyperLink("number", referenced);
        view.clickHyperLink("projectname_billname", referenced);
        List<FormShowParameter> shown = view.getShownForms();
        assertEquals(3, shown.size());
        assertEquals("pmim_projectproposal", shown.get(0).getFormId());
        assertEquals(OperationStatus.VIEW, shown.get(0).getStatus());
        assertEquals(Boolean.TRUE, shown.get(0).getCustomParam("isView"));
        assertEquals("pmim_investbugetplan", shown.get(1).getFormId());
        assertEquals(plan.toString(), ((BillShowParameter) shown.get(1)).getPkId().toString());
        assertEquals("pmas_pro_approval", shown.get(2).getFormId());
        assertEquals(approval.toString(), ((BillShowParameter) shown.get(2)).getPkId().toString());
        assertEquals(OperationStatus.VIEW, shown.get(2).getStatus());
    }
}
