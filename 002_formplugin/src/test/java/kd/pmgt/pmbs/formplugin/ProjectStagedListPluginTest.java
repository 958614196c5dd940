/*
 * Checks the project stage list's disable operation. Each test clears the Store, logs in, and
 * seeds two enabled stages. It then drives the list through FormHost and reads the stored enable
 * flag back. When the proposal stage is in the selection, the whole disable is refused; a
 * selection without it is disabled.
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

class ProjectStagedListPluginTest {
    private DynamicObject proposal;
    private DynamicObject feasibility;

    @BeforeEach
    void seed() {
        // Clearing first keeps stages saved by an earlier test out of the list, so the selection
        // and tip counts see only these two.
        Store.get().clear();
        Session.login(1L, 100L);
        proposal = stage("PROPOSALSTAGE_S", "项目建议书阶段");
        feasibility = stage("FEASIBILITYSTUDYSTAGE_S", "可行性研究阶段");
    }

    /**
     * Saves a stage with enable "1", so every seeded stage starts enabled; the object returned by
     * save supplies the primary key that rows are selected by.
     */
    private static DynamicObject stage(String number, String name) {
        DynamicObject s = Store.newObject("pmbs_projectstage");
        s.set("number", number);
        s.set("name", name);
        s.set("enable", "1");
        return Store.get().save(s);
    }

    /**
     * Reloads the stage from the Store rather than reading the seeded object, so the check sees
     * what the operation persisted.
     */
    private static String enable(DynamicObject s) {
        return Store.get().find("pmbs_projectstage", s.getPkValue()).getString("enable");
    }

    /** The proposal stage cannot be disabled (nor anything selected with it); another stage can. */
    @Test
    void proposalStageCannotBeDisabled() {
        ListView list = FormHost.openList("pmbs_projectstage_list");
        // Both rows are selected, so the refusal also keeps feasibility enabled even though it
        // alone could be disabled; operate returning null marks the refused operation.
        FormHost.selectRows(list, feasibility.getPkValue(), proposal.getPkValue());
        assertNull(FormHost.operate(list, "disable"));
        assertEquals(Collections.singletonList("项目建议书阶段不可以禁用。"), list.getTipNotifications());
        assertEquals("1", enable(feasibility));
        assertEquals("1", enable(proposal));

        FormHost.selectRows(list, feasibility.getPkValue());
        assertNotNull(FormHost.operate(list, "disable"));
        assertEquals("0", enable(feasibility));
        // Still one tip: the successful disable adds no further tip notification.
        assertEquals(1, list.getTipNotifications().size());
    }
}
