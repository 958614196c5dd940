/*
 * Tests what picking a warning scheme on pmbs_warnmonitor does. scheme() builds a chain: a
 * bos_entityobject data source, a warn_earlywarn pointing at it, and a bos_warnschedule pointing
 * at that. Setting warnsolution copies the scheme number into billno and its warning into
 * earlywarn. If the data source has no field sourced from project master data, an error is shown
 * and all three fields are cleared instead.
 */
package kd.pmgt.pmbs.formplugin.warn;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * Choosing the warning scheme (bos_warnschedule) on a monitor config (pmbs_warnmonitor); the scheme's warning
 * object (warn_earlywarn) names its data source (a bos_entityobject, by entity number).
 */
class WarnMonitorConfigEditPluginTest {

    @BeforeEach
    void setUp() {
        Store.get().clear();
        Session.login(1L, 1L);
    }

    @Test
    void schemeFillsNumberAndWarningUnlessTheSourceHasNoProject() {
        long claims = scheme("WS01", "pmct_outclaimbill");
        long approvals = scheme("WS02", "pmas_pro_approval");
        // bos_coderule is the source expected to lack a project field, unlike the other two.
        long codeRules = scheme("WS03", "bos_coderule");
        FormView view = FormHost.open("pmbs_warnmonitor");

        FormHost.setValue(view, "warnsolution", claims);
        assertEquals("WS01", view.getModel().getValue("billno"));
        assertEquals(warningOf(claims), id(view.getModel().getValue("earlywarn")));
        FormHost.setValue(view, "warnsolution", approvals);
        assertEquals("WS02", view.getModel().getValue("billno"));

        FormHost.setValue(view, "warnsolution", codeRules);
        // The error says the chosen scheme's data source has no field taken from the (system
        // service cloud) master data 项目 and asks for another scheme.
        assertEquals(List.of("当前所选方案关联的数据源对象中，不存在取值来源是（系统服务云）主数据“项目”的字段，请重新选择。"),
                view.getErrorNotifications());
        assertNull(view.getModel().getValue("warnsolution"));
        assertNull(view.getModel().getValue("billno"));
        assertNull(view.getModel().getValue("earlywarn"));
    }

    @Test
    void aWarningWithoutDataSourceIsTakenWithATip() {
        // A warning with no data_source: the scheme is still taken, billno is filled and exactly
        // one tip is shown.
        long warning = id(save("warn_earlywarn"));
        long noSource = id(save("bos_warnschedule", "number", "WS04", "early_warn", warning));
        FormView view = FormHost.open("pmbs_warnmonitor");
        FormHost.setValue(view, "warnsolution", noSource);
        assertEquals("WS04", view.getModel().getValue("billno"));
        assertEquals(1, view.getTipNotifications().size());

        // Clearing the scheme leaves billno as it was; only the error path clears it.
        FormHost.setValue(view, "warnsolution", null);
        assertNull(view.getModel().getValue("warnsolution"));
        assertEquals("WS04", view.getModel().getValue("billno"));
    }

    /**
     * Saves the source, the warning and the schedule linked in that order, and returns the
     * schedule pk.
     */
    private long scheme(String number, String dataSource) {
        long source = id(save("bos_entityobject", "number", dataSource));
        long warning = id(save("warn_earlywarn", "data_source", source));
        return id(save("bos_warnschedule", "number", number, "early_warn", warning));
    }

    /**
     * Reads the early_warn reference of the stored schedule, to compare it with earlywarn on the
     * form.
     */
    private static long warningOf(long scheme) {
        return id(Store.get().find("bos_warnschedule", scheme).get("early_warn"));
    }

    private static long id(Object o) {
        return (Long) Store.key(o);
    }
}
