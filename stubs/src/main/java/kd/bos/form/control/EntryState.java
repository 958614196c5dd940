// Stand-in for the platform's state of an entry grid or list (kd.bos.form.control.EntryState): selected rows, focus
// row and page.
package kd.bos.form.control;

public class EntryState {
    private int[] selectedRows = new int[0];
    private int focusRow = -1;
    private int currentPageIndex;

    public int[] getSelectedRows() {
        return selectedRows.clone();
    }

    public void selectRow(int[] rows) {
        selectedRows = rows == null ? new int[0] : rows.clone();
        focusRow = selectedRows.length > 0 ? selectedRows[0] : -1;
    }

    public void select(int[] rows, int focus) {
        selectedRows = rows == null ? new int[0] : rows.clone();
        focusRow = focus;
    }

    public int getFocusRow() {
        return focusRow;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }
}
