/*
 * Tests that the management-system form's entry rows mirror its attachment panel. Files are
 * uploaded and removed through the panel, the bill is saved, and the stored record is read back.
 * The expected rows are those of the files still on the panel after the removal.
 */
package kd.pmgt.pmbs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class ManagementSystemEditPluginTest {

    @BeforeEach
    void reset() {
        Store.get().clear();
        Session.login(1L, 100L);
    }

    /**
     * Builds an attachment map whose uid, name and url feed the row's fileid, filename and
     * fileurl. The url is "/pmbs/" followed by the name.
     */
    private static Map<String, Object> file(String uid, String name) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("uid", uid);
        f.put("name", name);
        f.put("url", "/pmbs/" + name);
        return f;
    }

    /** Each upload adds an entry row, a removal drops the row of that uid; the rows are saved. */
    @Test
    void entryRowsFollowThePanel() {
        FormView view = FormHost.open("pmbs_managementsystem");
        AttachmentPanel panel = view.getControl("attachmentpanel");
        panel.hostUpload(Arrays.asList(file("u1", "安全制度.pdf"), file("u2", "质量制度.pdf")));
        // The removal names only the uid "u1". Only that row is dropped, and u2's row stays.
        panel.hostRemove(Collections.singletonList(file("u1", "安全制度.pdf")));
        FormHost.operate(view, "save");

        // The record is reloaded from the Store by the model's primary key. This checks what was
        // saved, not what the form still holds.
        DynamicObject saved = Store.get().find("pmbs_managementsystem", view.getModel().getDataEntity().getPkValue());
        DynamicObjectCollection rows = saved.getDynamicObjectCollection("entryentity");
        assertEquals(1, rows.size());
        assertEquals("u2", rows.get(0).getString("fileid"));
        assertEquals("质量制度.pdf", rows.get(0).getString("filename"));
        // The remaining row keeps the uploaded URL unchanged, "/pmbs/质量制度.pdf".
        assertEquals("/pmbs/质量制度.pdf", rows.get(0).getString("fileurl"));
    }
}
