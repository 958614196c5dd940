/*
 * Tests the Excel import dialog, pmbs_importexcel, which is always opened from a parent form.
 * dialogOf builds that parent directly with one budget row and passes the sheet name and column
 * titles as custom parameters. The dialog reads these to build its download template. One test
 * checks the upload-and-confirm path. The other checks that the template differs with the parent's
 * form id. The static sheet helper, borrowed from the budget template test, turns a download URL
 * into rows of cell text so that whole sheets can be compared as lists.
 */
package kd.pmgt.pmbs.formplugin;

import static kd.pmgt.pmbs.formplugin.budget.BudgetTemplateBillPluginTest.sheet;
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
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.PlatformFiles;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

class ImportExcelFormPluginTest {
    /**
     * The six column titles passed to the dialog. Every template is expected to carry them
     * unchanged as its header row.
     */
    private static final List<String> TITLE = Arrays.asList("预算项编码", "预算项名称", "上级名称", "标准预算项", "预算金额", "备注");

    @BeforeEach
    void reset() {
        Store.get().clear();
        ServiceHost.reset();
        Session.login(1L, 100L);
    }

    /** A parent form of that id, with one budget row, and the dialog opened from it with the sheet name and titles. */
    private static FormView dialogOf(String parentId, String sheetName) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(parentId);
        FormView parent = new FormView(p);
        parent.setModel(new FormDataModel(parentId));
        // This single row, 直接费 with amount 100, is what budget-type parents copy into the
        // template's data row.
        int row = parent.getModel().createNewEntryRow("treeentryentity");
        parent.getModel().setValue("budgetitemname", "直接费", row);
        parent.getModel().setValue("budgetamount", 100, row);
        FormShowParameter d = new FormShowParameter();
        d.setFormId("pmbs_importexcel");
        d.setCustomParam("sheetname", sheetName);
        // The titles are copied into a JSONArray because the dialog receives them as a JSON custom
        // parameter.
        d.setCustomParam("title", new JSONArray(new ArrayList<Object>(TITLE)));
        return FormHost.open(d, parent);
    }

    /**
     * Builds one map per URL with only a "url" key, and pushes the list through the panel's
     * hostUpload as if the user had uploaded them.
     */
    private static void upload(FormView dialog, String... urls) {
        List<Map<String, Object>> files = new ArrayList<>();
        for (String url : urls) {
            Map<String, Object> f = new HashMap<>();
            f.put("url", url);
            files.add(f);
        }
        ((AttachmentPanel) dialog.getControl("attachmentpanel")).hostUpload(files);
    }

    /** Confirm returns the one uploaded file's URL to the parent and closes; with no file it stays open. */
    @Test
    void returnsTheUploadedUrl() {
        FormView dialog = dialogOf("pmbs_outbudgettpl", "");
        // The first confirm runs with nothing uploaded.
        FormHost.operate(dialog, "confirm");
        upload(dialog, "tempfile/download.do?id=a", "tempfile/download.do?id=b");
        FormHost.operate(dialog, "confirm");
        // Both refusals give the same tip: confirming with no file and confirming after a two-file
        // upload. Either way, the dialog stays open.
        assertEquals(Arrays.asList("未上传文件。", "未上传文件。"), dialog.getTipNotifications());
        assertFalse(dialog.isClosed());

        // A real temporary file is stored so that the URL points at actual bytes. After this
        // single upload, confirm closes the dialog and returns the URL unchanged.
        String url = PlatformFiles.putTemp("预算.xls", new byte[] {1});
        upload(dialog, url);
        FormHost.operate(dialog, "confirm");
        assertTrue(dialog.isClosed());
        assertEquals(url, dialog.getReturnData());
    }

    /** The template depends on the parent: budgets with amounts, approvals titles only, templates a must-fill name. */
    @Test
    void givesTheTemplateOfTheParentForm() throws IOException {
        // With a null sheet name, the title row falls back to "预算导入模板". The parent's row then
        // follows with all six cells, including the amount "100".
        FormView budget = dialogOf("pmas_inbudget", null);
        FormHost.operate(budget, "downloadtemplate");
        assertEquals(Arrays.asList(Collections.singletonList("预算导入模板"), TITLE, Arrays.asList("", "直接费", "", "", "100", "")),
                sheet(budget.getDownloads().get(0)));

        // For an approval parent, the sheet name itself becomes the title row, and no data rows
        // follow the header.
        FormView approval = dialogOf("pmas_pro_approval", "立项");
        FormHost.operate(approval, "downloadtemplate");
        assertEquals(Arrays.asList(Collections.singletonList("立项"), TITLE), sheet(approval.getDownloads().get(0)));

        // A sheet name of one space also falls back to a default title, "导入模板". The data row has
        // only five cells, with the name and no amount.
        FormView template = dialogOf("pmbs_inbudgettpl", " ");
        FormHost.operate(template, "downloadtemplate");
        String url = template.getDownloads().get(0);
        assertEquals(Arrays.asList(Collections.singletonList("导入模板"), TITLE, Arrays.asList("", "直接费", "", "", "")), sheet(url));
        // The fonts are read from the raw workbook bytes because sheet() returns text only. Cell 1
        // of row 0 must be bold and cell 0 must not.
        try (HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(PlatformFiles.get(url)))) {
            Row head = wb.getSheetAt(0).getRow(0);
            assertTrue(wb.getFontAt(head.getCell(1).getCellStyle().getFontIndexAsInt()).getBold());
            assertFalse(wb.getFontAt(head.getCell(0).getCellStyle().getFontIndexAsInt()).getBold());
        }

        // A parent form id outside the known ones gives no download at all.
        FormView other = dialogOf("pmas_other", "x");
        FormHost.operate(other, "downloadtemplate");
        assertTrue(other.getDownloads().isEmpty());
    }
}
