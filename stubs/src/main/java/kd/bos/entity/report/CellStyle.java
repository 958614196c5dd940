// Stand-in for the platform's class kd.bos.entity.report.CellStyle: the colours of one cell of a grid (row, field).
package kd.bos.entity.report;

public class CellStyle {
    private int row;
    private String fieldKey;
    private String foreColor;
    private String backColor;

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    /** The style text of the cell, built from its colours. */
    public String setStyles() {
        StringBuilder sb = new StringBuilder();
        if (foreColor != null) {
            sb.append("color:").append(foreColor).append(';');
        }
        if (backColor != null) {
            sb.append("background-color:").append(backColor).append(';');
        }
        return sb.toString();
    }
}
