// Stand-in for the platform's class kd.bos.form.control.TreeEntryGrid: the grid of a tree entry (rows with parent
// rows) with collapsed and expanded rows.
package kd.bos.form.control;

import java.util.Set;
import java.util.TreeSet;

public class TreeEntryGrid extends EntryGrid {
    private boolean collapse = true;
    private boolean droppable;
    private final Set<Integer> expandedRows = new TreeSet<>();

    public TreeEntryGrid() {
    }

    public TreeEntryGrid(String key) {
        super(key);
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

    public boolean isCollapse() {
        return collapse;
    }

    public void setDroppable(boolean droppable) {
        this.droppable = droppable;
    }

    public boolean isDroppable() {
        return droppable;
    }

    public void expand(int row) {
        expandedRows.add(row);
    }

    public void collapse(int[] rows) {
        for (int r : rows) {
            expandedRows.remove(r);
        }
    }

    public Set<Integer> getExpandedRows() {
        return expandedRows;
    }
}
