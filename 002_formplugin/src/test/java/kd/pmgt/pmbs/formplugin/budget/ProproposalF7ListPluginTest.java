/*
 * Checks the project proposal picker's filters and the visibility of its isreferenced toggle. seed
 * saves two kinds, two orgs and six proposals, each differing from LX-2 in one respect. open()
 * passes one kind, one org and the showproject flag as custom parameters.
 */
package kd.pmgt.pmbs.formplugin.budget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The project proposal picker (form pmim_projectproposalf7). */
class ProproposalF7ListPluginTest {
    long kind;
    long org;

    /**
     * Each proposal gets exactly one pmsgentry row, which carries the budget apply result.
     */
    void proposal(String no, long kind, long org, String status, String result) {
        DynamicObject p = Store.newObject("pmim_projectproposal");
        p.set("billno", no);
        p.set("projectkind", kind);
        p.set("org", org);
        p.set("bizstatus", status);
        p.getDynamicObjectCollection("pmsgentry").addNew().set("budgetapplyresult", result);
        Store.get().save(p);
    }

    /**
     * Returns the new record's id as a long, which the proposals and custom parameters take
     * directly.
     */
    static long save(String entity, String name) {
        DynamicObject o = Store.newObject(entity);
        o.set("name", name);
        return Store.get().save(o).getLong("id");
    }

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(7L, 100L);
        kind = save("bd_projectkind", "基建");
        long otherKind = save("bd_projectkind", "信息化");
        org = save("bos_org", "一公司");
        long otherOrg = save("bos_org", "二公司");
        // LX-1 is in approval, LX-3 cancelled, LX-4 not passed, LX-5 in the other org and LX-6 of
        // the other kind; LX-2 meets every condition.
        proposal("LX-1", kind, org, "approval", "pass");
        proposal("LX-2", kind, org, "audit", "pass");
        proposal("LX-3", kind, org, "cancel", "pass");
        proposal("LX-4", kind, org, "audit", "nopass");
        proposal("LX-5", kind, otherOrg, "audit", "pass");
        proposal("LX-6", otherKind, org, "audit", "pass");
    }

    ListView open(Object showProject) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("pmim_projectproposalf7");
        p.setCustomParam("kind", kind);
        p.setCustomParam("org", org);
        p.setCustomParam("showproject", showProject);
        return (ListView) FormHost.open(p, null);
    }

    static List<String> numbers(ListView view) {
        List<String> numbers = new ArrayList<>();
        for (DynamicObject r : view.getRows()) {
            numbers.add(r.getString("billno"));
        }
        return numbers;
    }

    /** Ticked: passed, not cancelled proposals of the kind and org; unticked: also without those already approved. */
    @Test
    void toggleRebuildsFilters() {
        ListView view = open(true);
        FormHost.setValue(view, "isreferenced", Boolean.TRUE);
        // Ticked admits LX-1 and LX-2 and drops LX-3 to LX-6.
        assertEquals(List.of("LX-1", "LX-2"), numbers(view));
        FormHost.setValue(view, "isreferenced", Boolean.FALSE);
        // Unticked also drops LX-1, the proposal in approval status.
        assertEquals(List.of("LX-2"), numbers(view));
        // With showproject true the toggle's visibility is never set, so it reads null rather than
        // true.
        assertEquals(null, view.getVisible("isreferenced"));
    }

    /** showproject false hides the toggle. */
    @Test
    void showProjectFalseHidesToggle() {
        assertEquals(Boolean.FALSE, open(false).getVisible("isreferenced"));
    }
}
