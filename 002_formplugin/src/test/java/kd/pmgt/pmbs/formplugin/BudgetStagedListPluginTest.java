/*
 * Checks the disable operation on the budget stage list. seed saves two enabled stages before each
 * test: the estimate stage numbered PREINSTALL_2 and the budget stage numbered PREINSTALL_4. The
 * test disables both together, which is refused with one tip and changes neither, and then
 * disables the estimate stage alone, which succeeds.
 */
package kd.pmgt.pmbs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class BudgetStagedListPluginTest {
    private DynamicObject estimate;
    private DynamicObject budget;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        estimate = stage("PREINSTALL_2", "估算");
        budget = stage("PREINSTALL_4", "预算");
    }

    private static DynamicObject stage(String number, String name) {
        DynamicObject s = Store.newObject("pmbs_budgetstage");
        s.set("number", number);
        s.set("name", name);
        s.set("enable", "1");
        // Returns the object as saved, so its pk can be used to select rows and to read the stage
        // back.
        return Store.get().save(s);
    }

    private static String enable(DynamicObject s) {
        // Reads the flag from the store rather than from the held object, so the check sees what
        // the operation persisted.
        return Store.get().find("pmbs_budgetstage", s.getPkValue()).getString("enable");
    }

    /** Disabling a selection that holds the preset stage is refused as a whole, naming it; others disable. */
    @Test
    void presetStageCannotBeDisabled() {
        ListView list = FormHost.openList("pmbs_budgetstage_list");
        FormHost.selectRows(list, estimate.getPkValue(), budget.getPkValue());
        // A null result means the operation was refused. Because the refusal covers the whole
        // selection, the estimate stage stays enabled as well.
        assertNull(FormHost.operate(list, "disable"));
        assertEquals(Collections.singletonList("预算类型不可以禁用。"), list.getTipNotifications());
        assertEquals("1", enable(estimate));
        assertEquals("1", enable(budget));

        FormHost.selectRows(list, estimate.getPkValue());
        assertNotNull(FormHost.operate(list, "disable"));
        assertEquals("0", enable(estimate));
        // The tip count is still one, so the successful disable adds no new tip.
        assertEquals(1, list.getTipNotifications().size());
    }
}
