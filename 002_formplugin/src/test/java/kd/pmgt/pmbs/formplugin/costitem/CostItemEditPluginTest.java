/*
 * Tests the cost item edit form: the dimension it takes from a passed parameter, what its
 * dimension and parent pickers offer under each use org, and what "new" keeps. seed makes org B a
 * child of org A, puts one dimension in each and saves three items. It grants user 7 view rights
 * on dimensions at org A only.
 */
package kd.pmgt.pmbs.formplugin.costitem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

class CostItemEditPluginTest {
    private DynamicObject orgA;
    private DynamicObject orgB;
    private DynamicObject dimA;
    private DynamicObject itemAOfB;

    @BeforeEach
    void seed() {
        Store.get().clear();
        // Logs in with org 0; newItemTakesCurrentOrg logs in again under org B.
        Session.login(7L, 0L);
        orgA = save("bos_org", "A", null);
        orgB = save("bos_org", "B", null);
        orgB.set("parent", orgA);
        Store.get().save(orgB);
        dimA = save("pmbs_cost_dimension", "A维度", orgA);
        DynamicObject dimB = save("pmbs_cost_dimension", "B维度", orgB);
        item("建安费", dimA, orgA);
        item("设备费", dimB, orgB);
        // Created under org B but in org A's dimension, so it is the item that separates the
        // parent picker results of the two use orgs.
        itemAOfB = item("B的建安费", dimA, orgB);
        ServiceHost.grant(7L, orgA.getLong("id"), "pmbs", "pmbs_cost_dimension", "view");
    }

    private static DynamicObject save(String entity, String name, DynamicObject org) {
        DynamicObject o = Store.newObject(entity);
        o.set("name", name);
        if (org != null) {
            o.set("createorg", org);
        }
        return Store.get().save(o);
    }

    private static DynamicObject item(String name, DynamicObject dim, DynamicObject org) {
        DynamicObject o = save("pmbs_costitem", name, org);
        o.set("costdimension", dim);
        return Store.get().save(o);
    }

    /**
     * Loads the picker's entity with the picker's own QFilters and returns the names, so the
     * result is whatever those filters admit in the store.
     */
    private static List<String> picked(ListShowParameter f7) {
        List<String> names = new ArrayList<>();
        for (DynamicObject o : BusinessDataServiceHelper.load(f7.getBillFormId(), "name",
                f7.getListFilterParameter().getQFilters().toArray(new QFilter[0]))) {
            names.add(o.getString("name"));
        }
        return names;
    }

    /** The dimension comes from the list, "new" keeps parent and dimension, pickers keep to permitted data. */
    @Test
    void dimensionParentAndPickers() {
        // The costdimension custom parameter carries the dimension key the form is expected to
        // load.
        FormView view = FormHost.open("pmbs_costitem", null, Collections.singletonMap("costdimension", dimA.getPkValue()));
        assertEquals("A维度", ((DynamicObject) view.getModel().getValue("costdimension")).getString("name"));
        FormHost.setValue(view, "useorg", orgA.getPkValue());

        // B's dimension is left out because it has no view grant at org A.
        assertEquals(Collections.singletonList("A维度"), picked(FormHost.openF7(view, "costdimension", -1)));
        assertEquals(Collections.singletonList("建安费"), picked(FormHost.openF7(view, "parent", -1)));
        FormHost.setValue(view, "useorg", orgB.getPkValue());
        // Under org B the picker also admits org A's item in the same dimension, while 设备费, in B's
        // dimension, is left out.
        assertEquals(Arrays.asList("建安费", "B的建安费"), picked(FormHost.openF7(view, "parent", -1)));

        FormHost.setValue(view, "parent", itemAOfB.getPkValue());
        FormHost.setValue(view, "name", "土建");
        FormHost.operate(view, "new");
        // "new" clears the entered name, and the next two checks expect parent and dimension to be
        // kept.
        assertEquals(null, view.getModel().getValue("name"));
        assertEquals(itemAOfB.getPkValue(), ((DynamicObject) view.getModel().getValue("parent")).getPkValue());
        assertEquals(dimA.getPkValue(), ((DynamicObject) view.getModel().getValue("costdimension")).getPkValue());
    }

    /** A new item's create and use org are the current org, so the parent picker keeps to it. */
    @Test
    void newItemTakesCurrentOrg() {
        Session.login(7L, orgB.getLong("id"));
        FormView view = FormHost.open("pmbs_costitem");
        // With no parameter passed, the picker gives the same names as under use org B above.
        assertEquals(Arrays.asList("建安费", "B的建安费"), picked(FormHost.openF7(view, "parent", -1)));
    }
}
