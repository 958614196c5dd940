/*
 * Exercises attachment copying and syncing against an in-memory store, file host and web server.
 * Each test starts from an empty store, no stored files and a logged-in session. `attach` writes a
 * file and the `bos_attachment` row that points at it, and `content` reads a file back through an
 * attachment map's url. The tests cover four cases: copies between bill panels, a file of an
 * attachment field becoming a panel attachment with a temporary URL, an update-or-add copy by pk,
 * and a panel filled from a source bill over the web server.
 */
package kd.pmgt.pmbs.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.standin.PlatformFiles;
import kd.bos.standin.PlatformWeb;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.pmgt.pmbs.business.utils.SyncFileAttachmentUtils;

/** Attachments copied between bills and synced into a bill's attachment panel. */
class FileAttachmentHelperTest {
    /**
     * The store and file host are emptied before the login, so no rows or files from an earlier
     * test can be matched by uid. The session is user 11 in org 100.
     */
    @BeforeEach
    void setUp() {
        Store.get().clear();
        ServiceHost.reset();
        Session.login(11L, 100L);
    }

    /** Stores a file and a panel attachment of a bill pointing at it. */
    private static DynamicObject attach(String formId, Object billId, String panel, String uid, String name, String content) {
        // The path that `putFile` returns goes into `ffileid`, not the name passed in. The copy
        // test later expects that path back on the copied row as `/pmct/u2/图纸.dwg`.
        String path = ServiceHost.putFile("pmct/" + uid + "/" + name, content.getBytes(StandardCharsets.UTF_8));
        DynamicObject a = Store.newObject("bos_attachment");
        a.set("fnumber", uid);
        a.set("fbilltype", formId);
        // The bill id is kept as a string, so bill `1L` is stored as "1".
        a.set("finterid", String.valueOf(billId));
        a.set("fattachmentpanel", panel);
        a.set("fattachmentname", name);
        // The size is the character count, which matches the byte count only for ASCII content
        // such as the strings used here.
        a.set("fattachmentsize", content.length());
        a.set("ffileid", path);
        // A fixed creation time lets the copy test check that the copy keeps 1700000000000 ms
        // rather than taking the time of the copy.
        a.set("fcreatetime", new Timestamp(1_700_000_000_000L));
        return Store.get().save(a);
    }

    private static String content(Map<String, Object> attachment) {
        // The map's `url` is handed to the file host as it is, so this reads both stored paths and
        // the temporary URLs made by `setAttachmentUrl`.
        return new String(ServiceHost.file(String.valueOf(attachment.get("url"))), StandardCharsets.UTF_8);
    }

    @Test
    void attachmentsAreCopiedFromOneBillToAnotherAndUpdatedOnTheNextCopy() {
        attach("pmct_outcontract", 1L, "attachmentpanel", "u1", "合同.pdf", "contract text");
        attach("pmct_outcontract", 1L, "attachmentpanel", "u2", "图纸.dwg", "drawing");
        // This row is on another panel of the same bill, so the copy must leave it out.
        attach("pmct_outcontract", 1L, "otherpanel", "u3", "other.txt", "not copied");

        FileAttachmentHelper.copyFileFromAToB("pmct_outcontract", 1L, "attachmentpanel", "pmct_paymentapply", 9L, "attachpanel");

        List<Map<String, Object>> copied = AttachmentServiceHelper.getAttachments("pmct_paymentapply", 9L, "attachpanel");
        // The copies come back in the order the source rows were saved.
        assertEquals(List.of("合同.pdf", "图纸.dwg"), copied.stream().map(m -> m.get("name")).collect(Collectors.toList()));
        assertEquals("contract text", content(copied.get(0)));
        // Rows 0 to 2 are the three source rows, so row 3 is the first copy, of u1. Its extension
        // is taken from "合同.pdf", and its uid and creation time are the source's.
        DynamicObject row = Store.get().rows("bos_attachment").get(3);
        assertEquals("pdf|u1|1700000000000", row.getString("fextname") + "|" + row.getString("fnumber") + "|" + row.getDate("fcreatetime").getTime());

        // the source attachment is renamed: copying again updates the copies instead of adding new ones
        DynamicObject src = Store.get().find("bos_attachment", Store.get().rows("bos_attachment").get(0).getPkValue());
        src.set("fattachmentname", "合同-终版.pdf");
        Store.get().save(src);
        // The copies are matched by uid, so the second copy renames the existing u1 copy and the
        // panel still holds two entries.
        FileAttachmentHelper.copyFileFromAToB("pmct_outcontract", 1L, "attachmentpanel", "pmct_paymentapply", 9L, "attachpanel");
        copied = AttachmentServiceHelper.getAttachments("pmct_paymentapply", 9L, "attachpanel");
        assertEquals(List.of("合同-终版.pdf", "图纸.dwg"), copied.stream().map(m -> m.get("name")).collect(Collectors.toList()));

        // the copy through the attachment service keeps the storage path of each file
        FormView view = new FormView(new FormShowParameter());
        // This overload takes a view and goes to a third bill, pmct_outclaimbill 5.
        FileAttachmentHelper.copyFileFromAToB("pmct_outcontract", 1L, "attachmentpanel", "pmct_outclaimbill", 5L, "attachmentpanel", view);
        copied = AttachmentServiceHelper.getAttachments("pmct_outclaimbill", 5L, "attachmentpanel");
        assertEquals("drawing", content(copied.get(1)));
        // Rows 3 and 4 are the first copies, and the second copy updated them in place, so rows 5
        // and 6 are the copies for pmct_outclaimbill and row 6 is u2.
        assertEquals("/pmct/u2/图纸.dwg", Store.get().rows("bos_attachment").get(6).getString("ffileid"));
    }

    @Test
    void anAttachmentFieldFileBecomesAPanelAttachmentAndGetsATemporaryUrl() {
        String path = ServiceHost.putFile("pmct/f1/report.pdf", "%PDF report".getBytes(StandardCharsets.UTF_8));
        DynamicObject file = Store.newObject("bd_attachment");
        file.set("name", new OrmLocaleValue("report.pdf"));
        file.set("uid", "f1");
        file.set("url", PlatformFiles.downloadUrl(path));
        // 11 is the length of "%PDF report".
        file.set("size", 11);
        file.set("type", "pdf");
        file.set("createtime", new Timestamp(1_600_000_000_000L));
        // The bill pk is passed as the string "77". The locale name comes back in the map as a
        // plain string.
        Map<String, Object> map = FileAttachmentHelper.fileDynamicObjectTransFormToMap(file, "77", "pmct_outcontract");
        assertEquals("report.pdf", map.get("name"));

        List<Map<String, Object>> list = new ArrayList<>();
        // `setAttachmentUrl` later rewrites the `url` of this same list entry, which is where the
        // assertion reads the temporary URL from.
        list.add(new HashMap<>(map));
        FileAttachmentHelper.copyFileToBillByPk("pmct_outcontract", 77L, "attachmentpanel", list);
        Map<String, Object> onPanel = AttachmentServiceHelper.getAttachments("pmct_outcontract", 77L, "attachmentpanel").get(0);
        assertEquals("%PDF report", content(onPanel));
        // `createdate` on the panel is the file's `createtime` in milliseconds.
        assertEquals(1_600_000_000_000L, onPanel.get("createdate"));

        // a temporary URL under the context path, holding the file's bytes
        FileAttachmentHelper.setAttachmentUrl(list);
        String temp = (String) list.get(0).get("url");
        assertTrue(temp.startsWith(Session.contextPath() + "tempfile/"), temp);
        assertEquals("%PDF report", new String(ServiceHost.file(temp), StandardCharsets.UTF_8));

        // The extension "docx" is taken from the name "说明.docx", and `fnumber` is generated as
        // "rc-upload-" followed by digits, a dash and one or two digits.
        DynamicObject panelFile = FileAttachmentHelper.setFileInAttachmentPanel(78L, "pmct_outcontract", "说明.docx", "说明", "/pmct/x.docx", 3, "attachmentpanel");
        assertEquals("docx", Store.get().find("bos_attachment", panelFile.getPkValue()).getString("fextname"));
        assertTrue(panelFile.getString("fnumber").matches("rc-upload-\\d+-\\d{1,2}"));
    }

    @Test
    void aCopyByPkUpdatesTheBillsAttachmentAndAddsTheOneItLacks() {
        // A u1 attachment named "旧.pdf" is already on bill 77 before the copy.
        attach("pmct_outcontract", 77L, "attachmentpanel", "u1", "旧.pdf", "old");
        List<Map<String, Object>> list = new ArrayList<>();
        for (String uid : new String[] {"u1", "u2"}) {
            Map<String, Object> m = new HashMap<>();
            m.put("uid", uid);
            m.put("name", uid + ".pdf");
            m.put("url", "pmct/" + uid + ".pdf");
            m.put("createdate", 1_700_000_000_000L);
            list.add(m);
        }
        // u1 is matched by uid and renamed to "u1.pdf", and u2 is added, so the panel ends with
        // two entries, not three.
        FileAttachmentHelper.copyFileToBillByPk("pmct_outcontract", 77L, "attachmentpanel", list);
        List<Map<String, Object>> onPanel = AttachmentServiceHelper.getAttachments("pmct_outcontract", 77L, "attachmentpanel");
        assertEquals(List.of("u1.pdf", "u2.pdf"), onPanel.stream().map(m -> m.get("name")).collect(Collectors.toList()));
    }

    @Test
    void aBillsPanelShowsTheSourceBillsAttachmentsDownloadedFromTheServer() {
        // Only u1 fits bill 1 of pmct_outcontract on `attachmentpanel`. u2 is on another panel and
        // u3 belongs to pmct_incontract.
        attach("pmct_outcontract", 1L, "attachmentpanel", "u1", "合同.pdf", "contract text");
        attach("pmct_outcontract", 1L, "otherpanel", "u2", "other.txt", "other");
        attach("pmct_incontract", 1L, "attachmentpanel", "u3", "收入合同.pdf", "income contract");
        FormView view = new FormView(new FormShowParameter());
        view.setModel(new FormDataModel("pmct_outcontract"));
        view.addControl(new AttachmentPanel("attachmentpanel"));
        // The parent list shows pmct_incontract bills. `syncFileDiffAttachment` reads from that
        // form, as the "income contract" content on the panel shows.
        ListShowParameter listParam = new ListShowParameter();
        listParam.setBillFormId("pmct_incontract");
        FormView list = new FormView(listParam);
        view.setParentView(list);

        // The files are downloaded from the started web server, which try-with-resources stops
        // when the block ends.
        try (PlatformWeb web = PlatformWeb.start()) {
            SyncFileAttachmentUtils.syncFileAttachment(1L, view);
            // The second sync adds to this same list, which is why `shown.get(1)` can be read
            // afterwards without fetching the list again.
            List<Map<String, Object>> shown = ((AttachmentPanel) view.getControl("attachmentpanel")).getAttachments();
            assertEquals(1, shown.size());
            assertEquals("u1|合同.pdf|contract text", shown.get(0).get("uid") + "|" + shown.get(0).get("name") + "|" + content(shown.get(0)));

            SyncFileAttachmentUtils.syncFileDiffAttachment(1L, view);
            assertEquals("income contract", content(shown.get(1)));
        }
    }
}
