/*
 * Builds a one-sheet .xls workbook in memory from headers and JSON rows, stores it in the
 * temporary file cache and returns the URL the cache gives. exportExcel styles and sizes the
 * header row, writes the data rows below it, serializes the workbook to bytes, settles the file
 * name and then saves; an I/O failure is logged and rethrown unchecked.
 */
package kd.pmgt.pmbs.common.utils.poi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.WorkbookUtil;

/**
 * Excel（.xls）导出
 */
public class POIHelper {

    private static final Log logger = LogFactory.getLog(POIHelper.class);

    /**
     * 生成 .xls 并存入临时文件缓存，返回下载地址。
     * Row 0 holds the headers; the headers listed in mustFillColumns are written in red bold. Each
     * JSON object of rows is one data row, its value under columnKeys[i] going to column i: numbers
     * as numeric cells, anything else as text. The file name gets ".xls" when it does not end with it.
     */
    public static String exportExcel(String fileName, String sheetName, String[] headers, String[] columnKeys,
            List<String> mustFillColumns, JSONArray rows) {
        try (HSSFWorkbook wb = new HSSFWorkbook()) {
            // createSafeSheetName replaces characters Excel rejects and shortens long names; a
            // blank name leaves the default sheet name.
            HSSFSheet sheet = StringUtils.isBlank(sheetName) ? wb.createSheet() : wb.createSheet(WorkbookUtil.createSafeSheetName(sheetName));
            // The two styles are created once and shared by all header cells, since an .xls
            // workbook holds a limited number of cell styles.
            HSSFCellStyle headStyle = wb.createCellStyle();
            headStyle.setAlignment(HorizontalAlignment.CENTER);
            HSSFCellStyle mustFillStyle = wb.createCellStyle();
            mustFillStyle.setAlignment(HorizontalAlignment.CENTER);
            HSSFFont mustFillFont = wb.createFont();
            mustFillFont.setBold(true);
            mustFillFont.setColor(IndexedColors.RED.getIndex());
            mustFillStyle.setFont(mustFillFont);

            HSSFRow headRow = sheet.createRow(0);
            for (int i = 0; i < headers.length; i++) {
                HSSFCell cell = headRow.createCell(i);
                cell.setCellValue(headers[i]);
                // Required columns are matched on header text, so a mustFillColumns entry must
                // equal the header exactly.
                boolean mustFill = mustFillColumns != null && mustFillColumns.contains(headers[i]);
                cell.setCellStyle(mustFill ? mustFillStyle : headStyle);
                // POI widths are in 1/256 of a character: 4024 is about 15.7 characters.
                sheet.setColumnWidth(i, 4024);
            }
            if (rows != null) {
                // Data row r goes to sheet row r + 1 because row 0 holds the headers.
                for (int r = 0; r < rows.size(); r++) {
                    JSONObject rowData = rows.getJSONObject(r);
                    HSSFRow row = sheet.createRow(r + 1);
                    // Values are placed by columnKeys and titled by headers, so the two arrays
                    // must list the columns in the same order.
                    for (int i = 0; i < columnKeys.length; i++) {
                        Object value = rowData.get(columnKeys[i]);
                        // A missing or null value leaves no cell at all rather than empty text.
                        if (value == null) {
                            continue;
                        }
                        HSSFCell cell = row.createCell(i);
                        if (value instanceof Number) {
                            // Every Number, BigDecimal and Long included, is stored as a double.
                            cell.setCellValue(((Number) value).doubleValue());
                        } else {
                            // Other values, booleans and dates included, are written as their
                            // toString text.
                            cell.setCellValue(value.toString());
                        }
                    }
                }
            }
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            wb.write(os);
            String name = fileName == null ? "" : fileName;
            // The extension check ignores case: "Plan.XLS" stays as it is, "Plan" becomes
            // "Plan.xls", and a null name gives ".xls".
            if (!name.toLowerCase().endsWith(".xls")) {
                name = name + ".xls";
            }
            // The result is the cache's URL for the stored bytes, not the bytes themselves.
            return CacheFactory.getCommonCacheFactory().getTempFileCache()
                    .saveAsUrl(name, new ByteArrayInputStream(os.toByteArray()), 5000);
        } catch (IOException e) {
            // The IOException is logged and then wrapped as unchecked, so callers need no throws
            // clause.
            logger.error(e);
            throw new IllegalStateException(e);
        }
    }
}
