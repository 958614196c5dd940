/*
 * Checks two behaviours of the budget item edit form. The "new" operation carries the current
 * item's parent over to the fresh item and leaves the number empty. The cost item picker's list
 * filters, run through BusinessDataServiceHelper against seeded orgs, dimensions and cost items,
 * let through a single item. Picker permissions come from ServiceHost grants for the same user and
 * org ids the session logs in with.
 */
package kd.pmgt.pmbs.formplugin.budget;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.FormHost;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class BudgetItemEditPluginTest {

    @BeforeEach
    void reset() {
        Store.get().clear();
        Session.login(1L, 200L);
    }

    /** "new" on an item keeps its parent for the next item; without a parent none is set. */
    @Test
    void newKeepsTheParent() {
        // The child stores only the parent's primary key; the form's model hands the parent back
        // as a DynamicObject, which the cast below relies on.
        DynamicObject parent = save("pmbs_budgetitem", "number", "01", "name", "建安费");
        DynamicObject item = save("pmbs_budgetitem", "number", "0101", "name", "土建", "parent", parent.getPkValue());
        FormView view = FormHost.open("pmbs_budgetitem", item.getPkValue());
        FormHost.operate(view, "new");
        DynamicObject newParent = (DynamicObject) view.getModel().getValue("parent");
        assertEquals(parent.getPkValue(), newParent.getPkValue());
        // The number is not carried over, so each new item needs its own.
        assertNull(view.getModel().getValue("number"));

        // Clearing the parent before the second "new" covers the case with no parent to carry.
        FormHost.setValue(view, "parent", null);
        FormHost.operate(view, "new");
        assertNull(view.getModel().getValue("parent"));
    }

    /** The cost item picker offers only leaf items of permitted dimensions, usable in the permitted orgs. */
    @Test
    void costItemPickerOffersPermittedLeaves() {
        // Org 200 has parent 100, while org 300 has parent 0 and lies outside that chain.
        save("bos_org", "id", 100L, "number", "G", "name", "集团");
        save("bos_org", "id", 200L, "number", "A", "name", "分公司", "parent", 100L);
        save("bos_org", "id", 300L, "number", "B", "name", "其他", "parent", 0L);
        // Both grants are view rights in org 200, one for the dimension entity and one for the
        // cost item entity.
        ServiceHost.grant(1L, 200L, "pmbs", "pmbs_cost_dimension", "view");
        ServiceHost.grant(1L, 200L, "pmbs", "pmbs_costitem", "view");
        DynamicObject groupDim = save("pmbs_cost_dimension", "number", "D1", "createorg", 100L);
        DynamicObject otherDim = save("pmbs_cost_dimension", "number", "D2", "createorg", 300L);
        // Of the four cost items only C1 meets every condition: C2 is not a leaf, C3 uses a
        // dimension created in org 300, and C4 was created in org 300.
        save("pmbs_costitem", "number", "C1", "isleaf", true, "costdimension", groupDim.getPkValue(), "createorg", 200L);
        save("pmbs_costitem", "number", "C2", "isleaf", false, "costdimension", groupDim.getPkValue(), "createorg", 200L);
        save("pmbs_costitem", "number", "C3", "isleaf", true, "costdimension", otherDim.getPkValue(), "createorg", 200L);
        save("pmbs_costitem", "number", "C4", "isleaf", true, "costdimension", groupDim.getPkValue(), "createorg", 300L);

        FormView view = FormHost.open("pmbs_budgetitem");
        ListShowParameter f7 = FormHost.openF7(view, "costitem", -1);
        assertEquals("pmbs_costitem", f7.getBillFormId());
        // The picker's own filters are applied to a fresh load, so the check covers what the
        // filters select rather than what a list view would display.
        QFilter[] filters = f7.getListFilterParameter().getQFilters().toArray(new QFilter[0]);
        Set<String> offered = new TreeSet<>();
        for (DynamicObject c : BusinessDataServiceHelper.load("pmbs_costitem", "id,number", filters)) {
            offered.add(c.getString("number"));
        }
        assertEquals(Collections.singleton("C1"), offered);
    }
}
