/*
 * Drives the income budget template bill through FormHost. Its tree entry is edited by row
 * operations, filled from the budget item picker, and written to and read back from an xls
 * workbook. rows(), select() and add() work on the tree entry grid by index. sheet(), upload() and
 * sheetBytes() move workbook bytes through PlatformFiles and the import dialog's attachment panel.
 * Each test resets the Store and ServiceHost and logs in first.
 */
package kd.pmgt.pmbs.formplugin.budget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.FormHost;
import kd.bos.standin.PlatformFiles;
import kd.bos.standin.ServiceHost;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

public class BudgetTemplateBillPluginTest {
    /**
     * Key of the tree entry holding the template rows, also used as the grid control key.
     */
    private static final String ENTRY = "treeentryentity";

    @BeforeEach
    void reset() {
        Store.get().clear();
        ServiceHost.reset();
        Session.login(1L, 100L);
    }

    /** The rows as "parent name>name", "" for a top row. */
    static List<String> rows(FormView view) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity(ENTRY)) {
            String parent = "";
            // A row's parent is the row whose primary key as a string equals its pid; without a
            // match the row shows as a top row.
            for (DynamicObject p : view.getModel().getEntryEntity(ENTRY)) {
                if (String.valueOf(p.getPkValue()).equals(row.getString("pid"))) {
                    parent = p.getString("budgetitemname");
                }
            }
            rows.add(parent + ">" + row.getString("budgetitemname"));
        }
        return rows;
    }

    /**
     * With no indexes the focus row is -1; otherwise the first index is focused.
     */
    private static void select(FormView view, int... rows) {
        ((TreeEntryGrid) view.getControl(ENTRY)).selectRows(rows, rows.length == 0 ? -1 : rows[0]);
    }

    /**
     * Runs addrow or addsubordinate, then names the row the operation left selected, so the test
     * depends on that operation selecting its new row.
     */
    private static void add(FormView view, String op, String name) {
        FormHost.operate(view, op);
        int row = ((TreeEntryGrid) view.getControl(ENTRY)).getSelectRows()[0];
        FormHost.setValue(view, "budgetitemname", name, row);
    }

    /** Rows and sub-rows, a repeated name, raise and lower a level, moves, delete with descendants, name from item. */
    @Test
    void editsTheTemplateTree() {
        FormView view = FormHost.open("pmbs_inbudgettpl");
        add(view, "addrow", "建安费");
        add(view, "addsubordinate", "土建");
        add(view, "addrow", "安装");
        add(view, "addrow", "设备");
        assertEquals(Arrays.asList(">建安费", "建安费>土建", "建安费>安装", "建安费>设备"), rows(view));

        // Row 1 already holds this name, so renaming row 3 to it is refused: the old value stays
        // and one tip is shown.
        FormHost.setValue(view, "budgetitemname", "土建", 3);
        assertEquals("设备", view.getModel().getValue("budgetitemname", 3));
        assertEquals(Collections.singletonList("名称“土建”已存在，请重新录入。"), view.getTipNotifications());

        // Downgrade makes row 2 a child of the row above it, 土建; upgrade lifts row 3 out of 建安费 to
        // the top.
        select(view, 2);
        FormHost.operate(view, "downgrade");
        assertEquals(Arrays.asList(">建安费", "建安费>土建", "土建>安装", "建安费>设备"), rows(view));
        select(view, 3);
        FormHost.operate(view, "upgrade");
        assertEquals(Arrays.asList(">建安费", "建安费>土建", "土建>安装", ">设备"), rows(view));

        // Moving the top row 设备 up puts it ahead of 建安费, which moves with its whole subtree;
        // moving row 0 down restores the order.
        select(view, 3);
        FormHost.operate(view, "moveentryup");
        assertEquals(Arrays.asList(">设备", ">建安费", "建安费>土建", "土建>安装"), rows(view));
        select(view, 0);
        FormHost.operate(view, "moveentrydown");
        assertEquals(Arrays.asList(">建安费", "建安费>土建", "土建>安装", ">设备"), rows(view));
        // Refused moves return null: row 1 is the first child under its parent, row 3 is the last
        // top row, and a two-row selection is refused outright. Their three tips follow the
        // duplicate-name tip.
        select(view, 1);
        assertNull(FormHost.operate(view, "moveentryup"));
        select(view, 3);
        assertNull(FormHost.operate(view, "moveentrydown"));
        select(view, 1, 3);
        assertNull(FormHost.operate(view, "moveentryup"));
        assertEquals(Arrays.asList("不允许上移首行数据。", "不允许下移末行数据。", "上移操作仅支持单选。"),
                view.getTipNotifications().subList(1, 4));

        // Deleting 土建 after the confirm removes its child 安装 as well.
        select(view, 1);
        FormHost.operate(view, "deleterow");
        FormHost.answerConfirm(view, MessageBoxResult.Yes);
        assertEquals(Arrays.asList(">建安费", ">设备"), rows(view));

        // Picking a standard item on the new row 2 fills the row's name from the item.
        FormHost.operate(view, "addrow");
        FormHost.setValue(view, "budgetitem", item("03", "预备费", null).getPkValue(), 2);
        assertEquals(Arrays.asList(">建安费", ">设备", ">预备费"), rows(view));
    }

    /**
     * Saves an enabled budget item, either a level 1 top item or a level 2 leaf under the given
     * parent.
     */
    private static DynamicObject item(String number, String name, DynamicObject parent) {
        DynamicObject o = Store.newObject("pmbs_budgetitem");
        o.set("number", number);
        o.set("name", name);
        o.set("parent", parent == null ? null : parent.getPkValue());
        o.set("level", parent == null ? 1 : 2);
        o.set("isleaf", parent != null);
        o.set("enable", "1");
        return Store.get().save(o);
    }

    /** Standard items picked in the budget item picker come in as a tree, at the top or under each selected row. */
    @Test
    void addsStandardItems() {
        DynamicObject p = item("01", "建安费", null);
        DynamicObject c = item("0101", "土建", p);
        item("02", "其他费", null);
        DynamicObject tpl = Store.newObject("pmbs_inbudgettpl");
        tpl.set("name", new OrmLocaleValue("房建模板"));
        Store.get().save(tpl);
        FormView view = FormHost.open("pmbs_inbudgettpl", tpl.getPkValue());
        // Checking picker row 0 returns 01 with its child 0101; they arrive as a tree at the top,
        // with the item and its number copied into the row.
        FormHost.operate(view, "addbudget");
        FormView picker = view.getLastChildView();
        ((TreeEntryGrid) picker.getControl("budgetitementity")).clickCell("0", 0, false);
        FormHost.operate(picker, "doreturndata");
        assertEquals(Arrays.asList(">建安费", "建安费>土建"), rows(view));
        assertEquals(c.getPkValue(), ((DynamicObject) view.getModel().getValue("budgetitem", 1)).getPkValue());
        assertEquals("0101", view.getModel().getValue("budgetitemnum", 1));

        // With two rows selected, addbudget asks first; picking 其他费 at picker row 2 adds a copy
        // under each selected row.
        select(view, 0, 1);
        FormHost.operate(view, "addbudget");
        FormHost.answerConfirm(view, MessageBoxResult.Yes);
        picker = view.getLastChildView();
        ((TreeEntryGrid) picker.getControl("budgetitementity")).selectRows(new int[] {2}, 2);
        FormHost.operate(picker, "doreturndata");
        assertEquals(Arrays.asList(">建安费", "建安费>土建", "土建>其他费", "建安费>其他费"), rows(view));
    }

    /** The cells of the first sheet of a kept file, row by row. */
    public static List<List<String>> sheet(String url) throws IOException {
        // The first entry is the sheet name, then one list per row of cell texts as DataFormatter
        // shows them; absent cells below a row's last cell number come out as empty strings.
        List<List<String>> rows = new ArrayList<>();
        try (HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(PlatformFiles.get(url)))) {
            rows.add(Collections.singletonList(wb.getSheetName(0)));
            for (Row r : wb.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                for (int c = 0; c < r.getLastCellNum(); c++) {
                    cells.add(new DataFormatter().formatCellValue(r.getCell(c)));
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    /** Export writes the tree under the typed template name; the upload dialog's file comes back in as the new tree. */
    @Test
    void exportsAndImportsExcel() throws IOException {
        // Row 1 gets item 01, the number A01 and a note, so the export shows both filled and empty
        // columns. The sheet takes the template name, followed by a title row and one row per
        // entry carrying its parent's name.
        DynamicObject p = item("01", "建安费", null);
        FormView view = FormHost.open("pmbs_inbudgettpl");
        FormHost.setValue(view, "name", "房建模板");
        add(view, "addrow", "直接费");
        add(view, "addsubordinate", "人工费");
        FormHost.setValue(view, "budgetitem", p.getPkValue(), 1);
        FormHost.setValue(view, "budgetitemnum", "A01", 1);
        FormHost.setValue(view, "descriptionentry", "按定额", 1);
        FormHost.operate(view, "exportexcel");
        String url = view.getDownloads().get(0);
        List<String> title = Arrays.asList("预算项编码", "预算项名称", "上级名称", "标准预算项", "备注");
        assertEquals(Arrays.asList(Collections.singletonList("房建模板"), title, Arrays.asList("", "直接费", "", "", ""),
                Arrays.asList("A01", "人工费", "直接费", "01", "按定额")), sheet(url));

        // Deleting the top row after the confirm empties the tree, so the rows seen afterwards
        // come only from the import.
        select(view, 0);
        FormHost.operate(view, "deleterow");
        FormHost.answerConfirm(view, MessageBoxResult.Yes);
        FormHost.operate(view, "importexcel");
        FormView dialog = view.getLastChildView();
        // The dialog receives the template name as the sheet name it expects.
        assertEquals("房建模板", dialog.getFormShowParameter().getCustomParam("sheetname"));
        upload(dialog, url);
        FormHost.operate(dialog, "confirm");
        assertTrue(dialog.isClosed());
        assertEquals(Arrays.asList(">直接费", "直接费>人工费"), rows(view));
        assertEquals(p.getPkValue(), ((DynamicObject) view.getModel().getValue("budgetitem", 1)).getPkValue());
        assertEquals("按定额", view.getModel().getValue("descriptionentry", 1));

        // A workbook whose header differs from the exported title row is refused with a tip, and
        // the tree keeps its two rows.
        FormHost.operate(view, "importexcel");
        dialog = view.getLastChildView();
        upload(dialog, PlatformFiles.putTemp("x.xls", sheetBytes(Arrays.asList("编码", "名称"))));
        FormHost.operate(dialog, "confirm");
        assertEquals(Collections.singletonList("模板不正确，请使用引出的模板。"), view.getTipNotifications());
        assertEquals(2, rows(view).size());
    }

    /**
     * Hands the dialog's attachment panel one file map that holds only the url.
     */
    static void upload(FormView dialog, String url) {
        Map<String, Object> file = new HashMap<>();
        file.put("url", url);
        ((AttachmentPanel) dialog.getControl("attachmentpanel")).hostUpload(Collections.singletonList(file));
    }

    /**
     * Builds an xls with one sheet, s, containing a single header row of the given cells, and
     * returns its bytes.
     */
    static byte[] sheetBytes(List<String> head) throws IOException {
        try (HSSFWorkbook wb = new HSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Row r = wb.createSheet("s").createRow(0);
            for (int i = 0; i < head.size(); i++) {
                r.createCell(i).setCellValue(head.get(i));
            }
            wb.write(out);
            return out.toByteArray();
        }
    }
}
