package kd.pmgt.pmbs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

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

    /** J31: the reporting-unit form shows its data again after a delete, and only then. */
    @Test
    void refreshesAfterADelete() {
        FormView view = FormHost.open("pmbs_reportorg");
        FormHost.operate(view, "donothing");
        assertTrue(view.getUpdatedKeys().isEmpty());
        FormHost.operate(view, "dodelete");
        assertEquals(java.util.Collections.singletonList(""), view.getUpdatedKeys());
    }
}
