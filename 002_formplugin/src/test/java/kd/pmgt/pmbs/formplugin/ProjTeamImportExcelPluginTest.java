/*
 * Tests the team import dialog, which collects an uploaded Excel file and hands out a blank
 * template. dialog() opens the form with the file and sheet names the template must use. upload()
 * simulates the attachment panel receiving a file URL. The confirm test checks that the latest
 * upload wins; the template test reads the generated workbook back.
 */
package kd.pmgt.pmbs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.PlatformFiles;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class ProjTeamImportExcelPluginTest {

    @BeforeEach
    void reset() {
        Store.get().clear();
        Session.login(1L, 100L);
    }

    /**
     * fileName names the downloaded template and sheetName names its only sheet.
     */
    private static FormView dialog() {
        Map<String, Object> params = new HashMap<>();
        params.put("fileName", "项目团队");
        params.put("sheetName", "团队成员");
        return FormHost.open("pmbs_projteamimportexcel", null, params);
    }

    /**
     * Each call passes one attachment carrying only its URL.
     */
    private static void upload(FormView dialog, String url) {
        Map<String, Object> f = new HashMap<>();
        f.put("url", url);
        ((AttachmentPanel) dialog.getControl("attachmentpanel")).hostUpload(Collections.singletonList(f));
    }

    /** Confirm without a file keeps the dialog open; after uploads it returns the latest file's URL and closes. */
    @Test
    void returnsTheLatestUploadedUrl() {
        FormView dialog = dialog();
        FormHost.operate(dialog, "confirm");
        assertEquals(Collections.singletonList("未上传文件。"), dialog.getTipNotifications());
        assertFalse(dialog.isClosed());

        // Two uploads in a row, so the test can show that only the later URL is returned.
        upload(dialog, PlatformFiles.putTemp("旧.xls", new byte[] {1}));
        String latest = PlatformFiles.putTemp("团队.xls", new byte[] {2});
        upload(dialog, latest);
        FormHost.operate(dialog, "confirm");
        assertTrue(dialog.isClosed());
        assertEquals(latest, dialog.getReturnData());
    }

    /** The template is a sheet of the six captions only, named by the opener, with the name column marked must-fill. */
    @Test
    void givesABlankTemplate() throws IOException {
        FormView dialog = dialog();
        FormHost.operate(dialog, "downloadtemplate");
        String url = dialog.getDownloads().get(0);
        // The template name is fileName with .xls appended.
        assertEquals("项目团队.xls", PlatformFiles.tempName(url));
        try (HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(PlatformFiles.get(url)))) {
            Sheet sheet = wb.getSheetAt(0);
            assertEquals("团队成员", sheet.getSheetName());
            // Last row index 0 means the sheet holds only the caption row.
            assertEquals(0, sheet.getLastRowNum());
            Row head = sheet.getRow(0);
            List<String> captions = new ArrayList<>();
            for (int c = 0; c < head.getLastCellNum(); c++) {
                captions.add(head.getCell(c).getStringCellValue());
            }
            assertEquals(Arrays.asList("姓名", "角色", "联系电话", "工号", "人员类型", "备注"), captions);
            // The must-fill mark is a bold font on the caption cell; the other captions are
            // checked through the second one.
            Font name = wb.getFontAt(head.getCell(0).getCellStyle().getFontIndexAsInt());
            assertTrue(name.getBold());
            assertFalse(wb.getFontAt(head.getCell(1).getCellStyle().getFontIndexAsInt()).getBold());
        }
    }
}
