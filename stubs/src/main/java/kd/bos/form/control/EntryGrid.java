// Stand-in for the platform's class kd.bos.form.control.EntryGrid: the grid of an entry (its key is the entry's key):
// selected rows (the focus row becomes the model's current row), cell styles, column properties, and the listeners
// for links, cells, rows and cells about to be shown.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataListener;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.TextEdit;

public class EntryGrid extends Control {
    private final EntryState entryState = new EntryState();
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private final List<CellClickListener> cellListeners = new ArrayList<>();
    private final List<RowClickEventListener> rowListeners = new ArrayList<>();
    private final List<PackageDataListener> packageDataListeners = new ArrayList<>();
    private final List<CellStyle> cellStyles = new ArrayList<>();
    private final Map<String, Map<String, Object>> columnProperties = new LinkedHashMap<>();

    public EntryGrid() {
    }

    public EntryGrid(String key) {
        super(key);
    }

    public IDataModel getModel() {
        return getView() == null ? null : getView().getModel();
    }

    public EntryState getEntryState() {
        return entryState;
    }

    public int[] getSelectRows() {
        return entryState.getSelectedRows();
    }

    public void selectRows(int[] rows, int focusRow) {
        entryState.select(rows, focusRow);
        IDataModel model = getModel();
        if (model != null && focusRow >= 0) {
            model.setEntryCurrentRowIndex(getKey(), focusRow);
        }
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        addOnce(hyperListeners, listener);
    }

    public void addCellClickListener(CellClickListener listener) {
        addOnce(cellListeners, listener);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        addOnce(rowListeners, listener);
    }

    public void addPackageDataListener(PackageDataListener listener) {
        addOnce(packageDataListeners, listener);
    }

    public void setCellStyle(List<CellStyle> styles) {
        cellStyles.addAll(styles);
    }

    public List<CellStyle> getCellStyles() {
        return cellStyles;
    }

    public void setColumnProperty(String fieldKey, String property, Object value) {
        columnProperties.computeIfAbsent(fieldKey, k -> new LinkedHashMap<>()).put(property, value);
    }

    public void setColumnProperty(String fieldKey, String property, LocaleString value) {
        setColumnProperty(fieldKey, property, (Object) value);
    }

    public Map<String, Map<String, Object>> getColumnProperties() {
        return columnProperties;
    }

    // ---------------------------------------------------------------- the host's side

    /** The host clicks a row: it is selected and the row listeners hear it (row selection listeners too). */
    public void clickRow(int row) {
        selectRows(rowsAfterClick(row), row);
        RowClickEvent e = new RowClickEvent(this, row);
        for (RowClickEventListener l : new ArrayList<>(rowListeners)) {
            l.entryRowClick(e);
            if (l instanceof SelectRowsEventListener) {
                ((SelectRowsEventListener) l).selectRows(e);
            }
        }
    }

    /** The rows selected after a click on that row: that row alone. */
    protected int[] rowsAfterClick(int row) {
        return new int[] {row};
    }

    /**
     * The host clicks a cell (once, or twice for a double click): the row becomes the selection; a click on the
     * selection check box (field key "0") adds the row to the selection or takes it out.
     */
    public void clickCell(String fieldKey, int row, boolean doubleClick) {
        if ("0".equals(fieldKey)) {
            java.util.Set<Integer> rows = new java.util.TreeSet<>();
            for (int r : getSelectRows()) {
                rows.add(r);
            }
            if (!rows.remove(row)) {
                rows.add(row);
            }
            selectRows(rows.stream().mapToInt(Integer::intValue).toArray(), row);
        } else {
            selectRows(new int[] {row}, row);
        }
        CellClickEvent e = new CellClickEvent(this, fieldKey, row);
        for (CellClickListener l : new ArrayList<>(cellListeners)) {
            if (doubleClick) {
                l.cellDoubleClick(e);
            } else {
                l.cellClick(e);
            }
        }
    }

    /** The host clicks a link cell. */
    public void clickHyperLink(String fieldKey, int row) {
        HyperLinkClickEvent e = new HyperLinkClickEvent(this, fieldKey, row);
        for (HyperLinkClickListener l : new ArrayList<>(hyperListeners)) {
            l.hyperLinkClick(e);
        }
    }

    /**
     * The grid shows its rows: the package-data listeners hear each cell (the source is the field's control, a TextEdit
     * when the form has none). Returns the shown value of each cell by "row:field", and the cells whose link was
     * dropped under "row:field:nolink".
     */
    public Map<String, Object> packageData() {
        Map<String, Object> shown = new LinkedHashMap<>();
        IDataModel model = getModel();
        if (model == null) {
            return shown;
        }
        DynamicObjectCollection rows = model.getEntryEntity(getKey());
        for (int r = 0; r < rows.size(); r++) {
            DynamicObject row = rows.get(r);
            List<String> fields = new ArrayList<>();
            for (IDataEntityProperty p : row.getDynamicObjectType().getProperties()) {
                if (!(p instanceof EntryProp)) {
                    fields.add(p.getName());
                }
            }
            for (String f : fields) {
                Control c = getView().getControl(f);
                Object source = c != null ? c : new TextEdit(f);
                PackageDataEvent e = new PackageDataEvent(source, row, r, row.get(f), new HashSet<>(), new HashSet<>());
                for (PackageDataListener l : new ArrayList<>(packageDataListeners)) {
                    l.packageData(e);
                }
                shown.put(r + ":" + f, e.getFormatValue());
                if (e.getNoLinkKey().contains(f)) {
                    shown.put(r + ":" + f + ":nolink", Boolean.TRUE);
                }
            }
        }
        return shown;
    }
}
