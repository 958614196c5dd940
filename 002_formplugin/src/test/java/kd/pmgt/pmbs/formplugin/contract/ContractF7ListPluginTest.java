/*
 * Checks that the incoming and outgoing contract pickers each list only contracts of their own
 * entity and pay direction. seed saves one in and one out contract under each of the two contract
 * entities, with billnos built from direction and entity. billnos() reads the listed rows' billnos
 * in order.
 */
package kd.pmgt.pmbs.formplugin.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** InContractF7ListPlugin and OutContractF7ListPlugin. */
class ContractF7ListPluginTest {

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        // Both contract entities lie on one table, so each list meets contracts of both directions.
        for (String entity : new String[] {"pmct_incontract", "pmct_outcontract"}) {
            // Of the four contracts, only IN-pmct_incontract and OUT-pmct_outcontract match both
            // the entity and the direction of a picker.
            contract(entity, "in", "IN-" + entity);
            contract(entity, "out", "OUT-" + entity);
        }
    }

    private static void contract(String entity, String direction, String billno) {
        DynamicObject c = Store.newObject(entity);
        c.set("paydirection", direction);
        c.set("billno", billno);
        Store.get().save(c);
    }

    private static List<String> billnos(ListView list) {
        List<String> nos = new ArrayList<>();
        for (DynamicObject row : list.getRows()) {
            nos.add(row.getString("billno"));
        }
        return nos;
    }

    /** Each picker keeps to its pay direction. */
    @Test
    void pickersKeepToTheirDirection() {
        assertEquals(Collections.singletonList("IN-pmct_incontract"), billnos(FormHost.openList("pmct_incontractf7")));
        assertEquals(Collections.singletonList("OUT-pmct_outcontract"), billnos(FormHost.openList("pmct_outcontractf7")));
    }
}
