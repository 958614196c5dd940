/*
 * Tests data import into pmbs_importdata: each record goes through FormHost.importData on its own,
 * the returned list holds one message per rejected row, and storedBillNos reads back what the
 * store actually kept. Only drafts and rows with no status are expected to remain.
 */
package kd.pmgt.pmbs.formplugin.importdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class ImportDataFormPluginTest {
    private static final String FORM = "pmbs_importdata";

    @BeforeEach
    void reset() {
        Store.get().clear();
        Session.login(1L, 100L);
    }

    /**
     * A LinkedHashMap keeps billno ahead of billstatus in the imported record.
     */
    private static Map<String, Object> record(String billno, String billstatus) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("billno", billno);
        // A null status leaves the key out entirely, which is the "no status" case rather than a
        // stored null.
        if (billstatus != null) {
            r.put("billstatus", billstatus);
        }
        return r;
    }

    private static List<String> storedBillNos() {
        return Store.get().rows(FORM).stream().map(o -> o.getString("billno")).sorted().collect(Collectors.toList());
    }

    /** Draft rows and rows without a status are imported; a submitted or audited row is dropped with a message. */
    @Test
    void onlyDraftRowsAreImported() {
        // An empty message list means the row was accepted.
        assertTrue(FormHost.importData(FORM, record("IMP-001", "A")).isEmpty());
        assertTrue(FormHost.importData(FORM, record("IMP-002", null)).isEmpty());
        assertEquals(Collections.singletonList("当前单据：IMP-003的单据状态为C，非暂存状态不引入。"),
                FormHost.importData(FORM, record("IMP-003", "C")));
        assertEquals(Collections.singletonList("当前单据：IMP-004的单据状态为B，非暂存状态不引入。"),
                FormHost.importData(FORM, record("IMP-004", "B")));
        // Sorted bill numbers; IMP-003 and IMP-004 must not have reached the store.
        assertEquals(java.util.Arrays.asList("IMP-001", "IMP-002"), storedBillNos());
    }
}
