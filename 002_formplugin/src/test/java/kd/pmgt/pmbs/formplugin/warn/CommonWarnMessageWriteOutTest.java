/*
 * Tests the early-warning writer CommonWarnMessageWriteOut as run by ServiceHost.runWarnScan.
 * Setup saves schedule WS01, two projects, one outgoing claim bill per project, and a monitor
 * config for WS01 with billstatus C, enable "1" and level red. The first test checks four things:
 * a scan rewrites the message of a scanned bill, adds a message for a bill that had none, deletes
 * same-schedule messages whose dataid no bill matches, and leaves another schedule's message
 * alone. The second test checks the merged template, the project taken from a field named pro, and
 * the values written when no monitor config exists.
 */
package kd.pmgt.pmbs.formplugin.warn;

import static kd.bos.standin.Store.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * An early-warning scan of outgoing claim bills written out as pmbs_warnmessage rows by CommonWarnMessageWriteOut,
 * at the level of the audited, enabled monitor config (pmbs_warnmonitor) of the schedule.
 */
class CommonWarnMessageWriteOutTest {
    private static final String WRITER = "kd.pmgt.pmbs.formplugin.warn.CommonWarnMessageWriteOut";
    private static final String MESSAGE = "pmbs_warnmessage";
    /**
     * The pks of the schedule, the first project and both bills, shared with the helper methods.
     */
    private long schedule;
    private long p1;
    private long b1;
    private long b2;

    @BeforeEach
    void setUp() {
        Store.get().clear();
        ServiceHost.reset();
        Session.login(1L, 1L);
        schedule = id(save("bos_warnschedule", "number", "WS01"));
        p1 = id(save("bd_project", "name", "一号项目"));
        long p2 = id(save("bd_project", "name", "二号项目"));
        b1 = id(save("pmct_outclaimbill", "billno", "S1", "project", p1));
        b2 = id(save("pmct_outclaimbill", "billno", "S2", "project", p2));
        // warnsolution ties this monitor row to schedule; its red level and its enable flag are
        // what the scanned messages take on.
        save("pmbs_warnmonitor", "warnsolution", schedule, "billstatus", "C", "enable", "1", "warnlevel", "red");
    }

    @Test
    void scanInsertsUpdatesAndDeletesMessagesAtTheMonitorLevel() {
        // kept points at b1, which the scan finds; stale points at 999 under the same schedule,
        // which no bill matches; other also uses 999 but under WS02.
        long kept = message(schedule, "pmct_outclaimbill", b1, "旧消息");
        long stale = message(schedule, "pmct_outclaimbill", 999L, "过期");
        long other = message(id(save("bos_warnschedule", "number", "WS02")), "pmct_outclaimbill", 999L, "别的方案");

        // merge false picks the per-row template, so each bill gets its own text with ${billno}
        // and ${project.name} filled in.
        ServiceHost.runWarnScan(WRITER, context("pmct_outclaimbill", false));

        DynamicObject updated = Store.get().find(MESSAGE, kept);
        assertEquals("单据S1的项目一号项目已超期", updated.getString("message"));
        assertEquals("red", updated.getString("warnlevel"));
        assertTrue(updated.getBoolean("enable"));
        assertNull(Store.get().find(MESSAGE, stale));
        assertNotNull(Store.get().find(MESSAGE, other));
        DynamicObject added = messagesOf(b2).get(0);
        assertEquals("单据S2的项目二号项目已超期", added.getString("message"));
        assertEquals("pmct_outclaimbill", added.getString("datasource"));
        assertEquals(schedule, id(added.get("warnsolution")));
        assertEquals("二号项目", added.getDynamicObject("project").getString("name"));
        // Three rows remain: kept, the new one for b2, and other; stale was removed.
        assertEquals(3, Store.get().rows(MESSAGE).size());

        assertEquals(List.of(), ServiceHost.warnReceivers("kd.pmgt.pmbs.formplugin.warn.CommonWarnCustomReceiver",
                context("pmct_outclaimbill", false), new DynamicObject[] {updated}));
    }

    @Test
    void mergedTemplateProFieldAndMissingMonitor() {
        // Deleting the only monitor row leaves the scan with no level and no enable flag to apply.
        Store.get().delete("pmbs_warnmonitor", Store.get().rows("pmbs_warnmonitor").get(0).getPkValue());
        // pmas_pro_approval holds its project in pro rather than project, yet the message still
        // gets p1, as checked at 468.
        DynamicObject approval = save("pmas_pro_approval", "billno", "LX1", "pro", Store.get().find("bd_project", p1));

        ServiceHost.runWarnScan(WRITER, context("pmas_pro_approval", true));

        DynamicObject added = messagesOf(id(approval)).get(0);
        // With merge true, the second template 共${billno}条 is used and filled from LX1.
        assertEquals("共LX1条", added.getString("message"));
        assertEquals(p1, id(added.get("project")));
        assertEquals("", added.getString("warnlevel"));
        assertFalse(added.getBoolean("enable"));
    }

    /**
     * The first template is the per-row text and the second the merged one; merge chooses between
     * them.
     */
    private EarlyWarnContext context(String dataSource, boolean merge) {
        return ServiceHost.warnContext(dataSource, schedule, "单据${billno}的项目${project.name}已超期", "共${billno}条",
                merge);
    }

    /**
     * dataid is stored as String.valueOf(dataId), so it is matched as a string; each hit is looked
     * up again by pk to get the full row.
     */
    private List<DynamicObject> messagesOf(long dataId) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject m : Store.get().rows(MESSAGE)) {
            if (String.valueOf(dataId).equals(m.getString("dataid"))) {
                found.add(Store.get().find(MESSAGE, m.getPkValue()));
            }
        }
        return found;
    }

    private long message(long scheduleId, String dataSource, long dataId, String text) {
        return id(save(MESSAGE, "warnsolution", scheduleId, "datasource", dataSource, "dataid", String.valueOf(dataId),
                "message", text));
    }

    /**
     * Store.key gives the pk of a saved object or reference; the cast expects Long keys.
     */
    private static long id(Object o) {
        return (Long) Store.key(o);
    }
}
