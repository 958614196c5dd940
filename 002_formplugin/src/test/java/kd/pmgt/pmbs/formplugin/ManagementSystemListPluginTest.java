/*
 * Tests the management-system list's file-name link. The seed saves three bills, in order: status
 * C and published, status C and unpublished, and status A and published. It also saves one
 * bos_attachment record whose fnumber matches the first bill's file uid. The list marks a row's
 * file name with a "nolink" flag when that row loses its link. Clicking a linked name downloads
 * the matching attachment and opens no form.
 */
package kd.pmgt.pmbs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.bos.url.UrlService;

class ManagementSystemListPluginTest {
    private DynamicObject published;

    @BeforeEach
    void seed() {
        Store.get().clear();
        Session.login(1L, 100L);
        // Only this first bill is both status C and published, so it alone keeps the link. It is
        // also the one whose file has an attachment record.
        published = bill("C", true, "u1", "安全制度.pdf");
        bill("C", false, "u2", "质量制度.pdf");
        bill("A", true, "u3", "草稿制度.pdf");
        DynamicObject attachment = Store.newObject("bos_attachment");
        attachment.set("fnumber", "u1");
        // The attachment is found by fnumber, which equals the row's fileid "u1". Its ffileid is
        // the path that gets downloaded.
        attachment.set("ffileid", "/pmbs/2024/安全制度.pdf");
        Store.get().save(attachment);
    }

    /**
     * Saves a bill with the given status and publish flag, and one entry row naming the file by
     * uid and name.
     */
    private static DynamicObject bill(String status, boolean publish, String uid, String name) {
        DynamicObject o = Store.newObject("pmbs_managementsystem");
        o.set("billstatus", status);
        o.set("publishstatus", publish);
        DynamicObject row = o.getDynamicObjectCollection("entryentity").addNew();
        row.set("fileid", uid);
        row.set("filename", name);
        return Store.get().save(o);
    }

    /** Only audited, published rows keep the file-name link, which downloads the attachment. */
    @Test
    void linkOnlyOnPublishedRowsAndDownload() {
        ListView list = FormHost.openList("pmbs_managementsystem_list");
        // Shown values are keyed as "row:entryentity.filename:nolink". Row 0 has no flag and so
        // keeps its link. Rows 1 and 2 are flagged TRUE.
        assertNull(list.getShownValues().get("0:entryentity.filename:nolink"));
        assertEquals(Boolean.TRUE, list.getShownValues().get("1:entryentity.filename:nolink"));
        assertEquals(Boolean.TRUE, list.getShownValues().get("2:entryentity.filename:nolink"));

        list.clickHyperLink("filename", published.getPkValue());
        // The download is the attachment service's full URL for the stored ffileid, not for the
        // row's own file name.
        assertEquals(Collections.singletonList(UrlService.getAttachmentFullUrl("/pmbs/2024/安全制度.pdf")), list.getDownloads());
        assertTrue(list.getShownForms().isEmpty());
    }
}
