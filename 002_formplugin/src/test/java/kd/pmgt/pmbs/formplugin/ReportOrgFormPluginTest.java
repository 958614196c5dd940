/*
 * Checks that the reporting unit form refreshes only after its delete operation, by comparing the
 * view's updated keys after a no-op and after dodelete, and that the record is then gone from the
 * Store.
 */
package kd.pmgt.pmbs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class ReportOrgFormPluginTest {
    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
    }

    /** dodelete deletes the reporting unit; the form shows its data again after a delete, and only then. */
    @Test
    void refreshesAfterADelete() {
        // An empty record is enough, since only its primary key is used to open the form and to
        // look it up after the delete.
        DynamicObject unit = Store.get().save(Store.newObject("pmbs_reportorg"));
        FormView view = FormHost.open("pmbs_reportorg", unit.getPkValue());
        FormHost.operate(view, "donothing");
        assertTrue(view.getUpdatedKeys().isEmpty());
        FormHost.operate(view, "dodelete");
        // A single empty key in the updated keys is how the refresh shows; the empty list before
        // proves donothing triggered none.
        assertEquals(java.util.Collections.singletonList(""), view.getUpdatedKeys());
        assertNull(Store.get().find("pmbs_reportorg", unit.getPkValue()));
    }
}
