/*
 * Writes upgrade results into a four-column Excel sheet and hands it to the form's user as a
 * download. ExcelVo carries one result row. exportExcel builds the workbook with setWorkbook and
 * passes it to writeAndDownLoad, which serializes it into memory, stores it in the temporary file
 * cache, and registers a permission check for the resulting URL. It then starts the download and
 * closes the workbook.
 */
package kd.pmgt.pmbs.business.helper.dataupgrade;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.pmgt.pmbs.common.enums.dataupgrade.UpgradeTypeEnum;
import kd.pmgt.pmbs.common.param.PermCheckParam;
import kd.pmgt.pmbs.common.utils.CheckPermissionHelper;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.jetbrains.annotations.NotNull;

public class ExcelUtil {

    private static final Log logger = LogFactory.getLog(ExcelUtil.class);

    /**
     * One output row: result type, bill type, bill number and message, written to columns 0 to 3
     * in that order.
     */
    public static class ExcelVo {

        private UpgradeTypeEnum type;

        private String billType;

        private String billNo;

        private String message;

        /**
         * Requires type to be set, since the enum's name is read directly.
         */
        public String getType() {
            return type.getName();
        }

        public void setType(UpgradeTypeEnum type) {
            this.type = type;
        }

        public String getBillType() {
            return billType;
        }

        public void setBillType(String billType) {
            this.billType = billType;
        }

        public String getBillNo() {
            return billNo;
        }

        public void setBillNo(String billNo) {
            this.billNo = billNo;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }


    public static void exportExcel(IFormView formView, List<ExcelVo> voList) {
        HSSFWorkbook wb = setWorkbook(formView, voList);
        writeAndDownLoad(formView, wb);
    }

    @NotNull
    private static HSSFWorkbook setWorkbook(IFormView formView, List<ExcelVo> voList) {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet();
        // One style object is shared by all four header cells, so setting the data format through
        // any header cell changes it for all of them.
        HSSFCellStyle style = wb.createCellStyle();
        style.setAlignment(HorizontalAlignment.CENTER_SELECTION);
        DataFormat format = sheet.getWorkbook().createDataFormat();
        HSSFRow row = sheet.createRow(0);
        HSSFCell titleCell0 = row.createCell(0);
        titleCell0.setCellValue(ResManager.loadKDString("结果类型", "ExcelUtil_0", "pmgt-pmbs-business"));
        titleCell0.setCellStyle(style);
        titleCell0.getCellStyle().setDataFormat(format.getFormat("TEXT"));
        // Widths are in 1/256 of a character, so 4024 makes each column about 15.7 characters
        // wide.
        sheet.setColumnWidth(0,4024);
        HSSFCell titleCell1 = row.createCell(1);
        titleCell1.setCellValue(ResManager.loadKDString("单据类型", "ExcelUtil_1", "pmgt-pmbs-business"));
        titleCell1.setCellStyle(style);
        titleCell1.getCellStyle().setDataFormat(format.getFormat("TEXT"));
        sheet.setColumnWidth(1,4024);
        HSSFCell titleCell2 = row.createCell(2);
        titleCell2.setCellValue(ResManager.loadKDString("单据编号", "ExcelUtil_2", "pmgt-pmbs-business"));
        titleCell2.setCellStyle(style);
        titleCell2.getCellStyle().setDataFormat(format.getFormat("TEXT"));
        sheet.setColumnWidth(2,4024);
        HSSFCell titleCell3 = row.createCell(3);
        titleCell3.setCellValue(ResManager.loadKDString("升级信息", "ExcelUtil_3", "pmgt-pmbs-business"));
        titleCell3.setCellStyle(style);
        titleCell3.getCellStyle().setDataFormat(format.getFormat("TEXT"));
        sheet.setColumnWidth(3,4024);
        // Data rows start at index 1, just below the header row; an empty voList yields a sheet
        // with only the header.
        int index = 1;
        for (ExcelVo vo : voList) {
           Row cur = sheet.createRow(index);
            Cell cell0 = cur.createCell(0);
            // Data cells get no style of their own; the TEXT format is applied through whatever
            // style getCellStyle returns for them.
            cell0.getCellStyle().setDataFormat(format.getFormat("TEXT"));
            cell0.setCellValue(vo.getType());
           Cell cell1 = cur.createCell(1);
           cell1.getCellStyle().setDataFormat(format.getFormat("TEXT"));
            cell1.setCellValue(vo.getBillType());
            Cell cell2 = cur.createCell(2);
            cell2.getCellStyle().setDataFormat(format.getFormat("TEXT"));
            cell2.setCellValue(vo.getBillNo());
            Cell cell3 = cur.createCell(3);
            cell3.getCellStyle().setDataFormat(format.getFormat("TEXT"));
            cell3.setCellValue(vo.getMessage());
            index++;
        }
        return wb;
    }

    private static void writeAndDownLoad(IFormView formView,HSSFWorkbook wb){
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The whole workbook is buffered in memory before it is stored.
        try {
            wb.write(os);
        } catch (IOException e) {
            logger.error(e);
        }
        byte[] content = os.toByteArray();
        InputStream in = new ByteArrayInputStream(content);
        // The bytes are stored under the localized result file name, and the cache returns the URL
        // the download will use.
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(ResManager.loadKDString("升级结果.xls", "ExcelUtil_4", "pmgt-pmbs-business"), in, 5000);
        // 登记下载文件的权限校验参数
        PermCheckParam permCheckParam=new PermCheckParam(url,formView.getEntityId(),
                formView.getFormShowParameter().getAppId(),"47150e89000000ac");
        CheckPermissionHelper.setFileUrlPermCheckParam(permCheckParam);
        formView.download(url);
        // The workbook is closed only after its bytes have been copied out; a failure to close is
        // logged and does not undo the download.
        if(wb != null){
            try {
                wb.close();
            } catch (IOException e) {
                logger.error(e);
            }
        }
    }
}
