// Stand-in for the platform's enum kd.bos.fileservice.enums.PreviewParams: the keys and status values of a file preview.
package kd.bos.fileservice.enums;

public enum PreviewParams {
    STATUS, RESULT, ERROR, NOT_NEED_CHANGE, PDF_SUCCESS, XLSX_SUCCESS;

    public String getEnumName() {
        return name();
    }
}
