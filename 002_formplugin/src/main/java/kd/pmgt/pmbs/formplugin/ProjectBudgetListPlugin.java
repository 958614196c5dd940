/*
 * Shows project budget records as an expandable tree in the list's tree entry grid and hands the
 * chosen rows' primary keys back to the calling page. Each filter pass reloads the records, files
 * them under their parents (loading ancestors the filter left out) and writes them depth first, so
 * every subtree is a contiguous block right after its root. Cell clicks rely on that layout to
 * tell leaves from parents and to add or drop a row with all its descendants. The resulting
 * selection is kept in the page cache between clicks, and the return operation reads the grid's
 * current selection.
 */
package kd.pmgt.pmbs.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @desc 查询项目预算插件
 */
public class ProjectBudgetListPlugin extends AbstractListPlugin implements CellClickListener
{
	private static final String KEY_TREEENTRYENTITY = "treeentryentity";
	/**
	 * Operation key handled in afterDoOperation to return the selected rows.
	 */
	private static final String RETURN_DATA = "doreturndata";
    private static final String OPERATE_CLOSE = "close";
    /**
     * Custom show parameter; its mere presence, whatever its value, lets non-leaf rows be
     * selected.
     */
    private static final String NOTONLYLEAF_PARAM = "notonlyleaf";
    /**
     * Compared with the clicked field key; only on a match is the new grid selection diffed
     * against the cached one to find the toggled row.
     */
    public static final String FIELD_CHECKBOX = "0";

	
	@Override
	public void setFilter(SetFilterEvent setFilterEvent)
	{
	    super.setFilter(setFilterEvent);
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        
        // The first call stores its filters; every later call appends those stored filters to its
        // own, so the first pass's restriction is kept on each reload.
        Object initFilter = this.getPageCache().get("initfilter");
        if(initFilter == null) {
            this.getPageCache().put("initfilter", SerializationUtils.toJsonString(qFilters));
        } else {
            List<QFilter> filters = SerializationUtils.fromJsonStringToList(this.getPageCache().get("initfilter"), QFilter.class);
            qFilters.addAll(filters);
        }
		
		initList(qFilters);
	}
	
	private void initList(List<QFilter> qFilters)
	{
        // Clears the old tree first so rows don't pile up across filter passes.
        this.getModel().deleteEntryData("treeentryentity");
        // Sorting by sequence makes siblings from the result reach childMap, and so the grid, in
        // sequence order.
        DynamicObject[] projectBudgets = BusinessDataServiceHelper.load("pmas_projectbudget", "name,number, description, siamount, viamount, budgetamount, vichangeamount, budgetitem, sourcetype, project, parent, currency, sequence", qFilters.toArray(new QFilter[qFilters.size()]), "sequence asc");
        
        // An empty result still refreshes the grid so the cleared tree is shown.
        if (projectBudgets == null || projectBudgets.length == 0) {
            this.getView().updateView("treeentryentity");
            return;
        }
        
        DynamicObjectCollection entries = this.getModel().getEntryEntity("treeentryentity");
        final DynamicObjectType dt = entries.getDynamicObjectType();
        HashMap<Long, ArrayList<DynamicObject>> childMap = new HashMap();
        ArrayList<DynamicObject> firstLevelList = new ArrayList();
        this.buildDataRelationship(projectBudgets, firstLevelList, childMap);
        
        // Each root is followed by its whole subtree, giving the contiguous layout the click
        // handling depends on.
        for(DynamicObject firstLevelData : firstLevelList) {
            this.recursiveAddEntry(entries, dt, firstLevelData, childMap);
        }
        
        this.getModel().updateEntryCache(entries);
        TreeEntryGrid treeEntryGrid = this.getView().getControl("treeentryentity");
        // Shows the tree fully expanded.
        treeEntryGrid.setCollapse(false);
        this.getView().updateView("treeentryentity");
	}
    
    /**
     * Indexes the loaded rows by id so parents in the result are found without a query, then files
     * each row; firstLevelList and childMap are filled in place.
     */
    private void buildDataRelationship(DynamicObject[] projectBudgets, ArrayList<DynamicObject> firstLevelList, HashMap<Long, ArrayList<DynamicObject>> childMap) {
        HashMap<Long, DynamicObject> dataMap = new HashMap();
        
        for (DynamicObject projectBudget : projectBudgets) {
            dataMap.put(projectBudget.getLong("id"), projectBudget);
        }
        
        HashSet<Long> hasAddedSet = new HashSet();
        
        for (DynamicObject projectBudget : projectBudgets) {
            this.recursiveAddData(projectBudget, firstLevelList, childMap, hasAddedSet, dataMap);
        }
        
    }
    
    /**
     * Files the row under its parent, or as a root when parent is 0 or the parent no longer
     * exists, then climbs to the parent. An
     * ancestor outside the filtered result is loaded by id, so it still appears and the filtered
     * rows hang under it. The id is recorded only after the climb, and a row already seen is
     * skipped, so shared ancestors are filed once.
     */
    private void recursiveAddData(DynamicObject projectBudget, ArrayList<DynamicObject> firstLevelList, HashMap<Long, ArrayList<DynamicObject>> childMap, HashSet<Long> hasAddedSet, HashMap<Long, DynamicObject> dataMap) {
        long id = projectBudget.getLong("id");
        if (!hasAddedSet.contains(id)) {
            long parentId = projectBudget.getLong("parent");
            
            ArrayList childList;
            if(parentId == 0L) {
                firstLevelList.add(projectBudget);
            } else {
                childList = childMap.get(parentId);
                if(childList == null) {
                    childList = new ArrayList();
                    childMap.put(parentId, childList);
                }
                
                childList.add(projectBudget);
                DynamicObject parent = dataMap.get(parentId);
                // Only a parent missing from the result costs queries: an existence check, then a
                // load by id.
                if (parent == null && QueryServiceHelper.exists("pmas_projectbudget", parentId)) {
                    parent = BusinessDataServiceHelper.loadSingle(parentId, "pmas_projectbudget");
                }
                // the parent may no longer exist
                if (parent != null) {
                    recursiveAddData(parent, firstLevelList, childMap, hasAddedSet, dataMap);
                } else {
                    // The row was also put in childMap under the missing parent, but no row with
                    // that id is ever emitted, so that list is never reached; listing it as a root
                    // is what makes it show.
                    firstLevelList.add(projectBudget);
                }
            }
            hasAddedSet.add(projectBudget.getLong("id"));
        }
    }
    
    /**
     * Pre-order walk: a row is appended before its children, so its first child, if any, sits
     * directly below it.
     */
    private void recursiveAddEntry(DynamicObjectCollection entries, DynamicObjectType dt, DynamicObject data, HashMap<Long, ArrayList<DynamicObject>> childMap) {
        this.addEntryData(entries, dt, data);
        ArrayList<DynamicObject> childList = childMap.get(data.getLong("id"));
        if (childList != null && childList.size() > 0) {
            for(DynamicObject child : childList) {
                this.recursiveAddEntry(entries, dt, child, childMap);
            }
        }
    }
    
    private void addEntryData(DynamicObjectCollection entries, DynamicObjectType dt, DynamicObject projectbudget) {
        DynamicObject entry = new DynamicObject(dt);
        entry.set("id", projectbudget.getPkValue());
        entry.set("name", projectbudget.get("name"));
        entry.set("budgetitem", projectbudget.getDynamicObject("budgetitem"));
        entry.set("project", projectbudget.getDynamicObject("project"));
        entry.set("desc", projectbudget.get("description"));
        // Roots get 0 here, or the id of a parent that no longer exists; leaf detection and
        // subtree collection compare this value with the row above's id.
        entry.set("pid", projectbudget.getLong("parent"));
        entries.add(entry);
    }	
	
	@Override
	public void registerListener(EventObject eventObject)
	{
	    // Hooks this plugin up as the tree grid's click handler so cellClick runs for every cell
	    // click.
	    super.registerListener(eventObject);
        TreeEntryGrid grid = this.getControl("treeentryentity");
        grid.addCellClickListener(this);
	}
	@Override
	public void cellClick(CellClickEvent cellClickEvent) {
	    
	    ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
	    boolean isMultiSelect = listShowParameter.isMultiSelect();
	    boolean notOnlyLeaf = listShowParameter.getCustomParam(NOTONLYLEAF_PARAM) != null;
	    
	    TreeEntryGrid grid = (TreeEntryGrid) cellClickEvent.getSource();
	    int row = cellClickEvent.getRow();
	    int[] selectRows = grid.getSelectRows();
	    int rowCount = this.getModel().getEntryRowCount(KEY_TREEENTRYENTITY);
	    String fieldKey = cellClickEvent.getFieldKey();
	    
	    // In single select, whatever the grid reports is replaced by just the clicked row.
	    if (!isMultiSelect && selectRows != null && selectRows.length > 0) {
	        selectRows = new int[] { row };
	    }
	    
	    Set<Integer> selectRowSet = new HashSet<>(10);
	    Set<Integer> isLeafRowSet = new HashSet<Integer>(0);
	    // Unless notOnlyLeaf is set, parent rows are dropped, so only leaves can end up selected.
	    if (selectRows != null && selectRows.length > 0) {
	        isLeafRowSet = getIsLeafRowIndex();
	        for (int index : selectRows) {
	            boolean isLeaf = isLeafRowSet.contains(index);
	            if (isLeaf || notOnlyLeaf) {
	                selectRowSet.add(index);
	            }
	        }
	    }
	    
        // A click on the last row skips this block; getIsLeafRowIndex always counts that row as a
        // leaf, and it has no rows below it.
        if (isMultiSelect && row != rowCount - 1) {
            boolean isAllSelectOrClear = false;
            // An empty or full selection is taken as a select-all or clear and kept as filtered
            // above, with no subtree handling.
            if (selectRows == null || selectRows.length == 0 || (selectRows.length == rowCount)) {
                isAllSelectOrClear = true;
            }

            String selectRowString;
            boolean isCancelSelect = false;
            Set<Integer> reduceRowSet = new HashSet<>();
            // Example: cache "3,4" and grid now 3,4,5 gives 2 < 3, a selection, and row becomes 5;
            // cache "3,4,5" and grid 3,4 gives 3 > 2, a cancel, and row becomes 5.
            if (!isAllSelectOrClear && FIELD_CHECKBOX.equals(fieldKey)) {
                selectRowString = this.getPageCache().get("ProBudgetItemSelectRows");
                if (selectRowString != null) {
                    String[] rowStringArray = selectRowString.split(",");
                    if (rowStringArray.length > selectRows.length) {
                        isCancelSelect = true;
                    }
                    if (selectRows.length > 0) {
                        Set<Integer> selectRowStringSet = new HashSet<>(rowStringArray.length);
                        for (String rowString : rowStringArray) {
                            Integer index = Integer.valueOf(rowString);
                            selectRowStringSet.add(index);
                        }
                        if (isCancelSelect) {
                            // The first cached row no longer selected is taken as the one the user
                            // unticked.
                            for (int rowIndex : selectRowStringSet) {
                                if (!selectRowSet.contains(rowIndex)) {
                                    row = rowIndex;
                                    break;
                                }
                            }
                        } else {
                            // Without a break, the last newly selected row not in the cache wins.
                            for (int i : selectRows) {
                                if (!selectRowStringSet.contains(i)) {
                                    row = i;
                                }
                            }
                        }
                    }
                } else {
                    // With no cached selection, or on a non-checkbox click, clicking a parent row
                    // is treated as deselecting it.
                    if (!isLeafRowSet.contains(row)) {
                        isCancelSelect = true;
                    }
                }
            } else {
                if (!isLeafRowSet.contains(row)) {
                    isCancelSelect = true;
                }
            }
            if(!isAllSelectOrClear) {
                // A cancel removes the row and every descendant; with notOnlyLeaf, a selection
                // adds the row and every descendant.
                if (isCancelSelect) {
                    reduceRowSet.add(row);
                    getSubRowIndex(row, rowCount, reduceRowSet);
                    selectRowSet.removeAll(reduceRowSet);
                } else if (notOnlyLeaf) {
                    selectRowSet.add(row);
                    getSubRowIndex(row, rowCount, selectRowSet);
                }
            }
        }
        
        int[] finalSelectRows = new int[selectRowSet.size()];
        int i = 0;
        StringBuilder stringBuilder = new StringBuilder();
        for (int rowIndex : selectRowSet) {
            finalSelectRows[i] = rowIndex;
            stringBuilder.append(rowIndex).append(',');
            i++;
        }
        // The set becomes the grid selection, with row passed as the focused row.
        grid.selectRows(finalSelectRows, row);
        // Stored as comma-joined indexes for the next click's diff, or null when nothing is
        // selected.
        this.getPageCache().put("ProBudgetItemSelectRows", stringBuilder.length() == 0 ? null : stringBuilder.substring(0, stringBuilder.length() - 1));
	}
	
    /**
     * Adds every descendant of row to the set and returns the last index of row's subtree, or
     * rowCount when it runs to the end. Each direct child is added, its own subtree is walked
     * recursively, and the loop resumes after it. Example with rows 0 A, 1 B (child of A), 2 C
     * (child of B), 3 D (child of A), 4 E (root): starting at 0 adds 1, 2, 3 and returns 3.
     */
    private int getSubRowIndex(int row, int rowCount, Set<Integer> selectRowSet) {
        DynamicObject rowEntity = this.getModel().getEntryRowEntity(KEY_TREEENTRYENTITY, row);

        Object pkValue = rowEntity.getPkValue();
        for (int i = row + 1; i < rowCount; i++) {
            rowEntity = this.getModel().getEntryRowEntity(KEY_TREEENTRYENTITY, i);
            if (pkValue.toString().equals(rowEntity.getString("pid"))) {
                selectRowSet.add(i);
            } else {
                // The first row that isn't a child ends the subtree, so the index before it is
                // returned.
                i -= 1;
                return i;
            }
            i = getSubRowIndex(i, rowCount, selectRowSet);
        }
        return rowCount;
    }
    
    /**
     * A row is a leaf when the next row's pid isn't its id, because under the pre-order layout a
     * first child directly follows its parent. Example: A, B (child of A), C (child of A) gives B
     * and C as leaves and A not; the last row is always a leaf.
     */
    private Set<Integer> getIsLeafRowIndex() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(KEY_TREEENTRYENTITY);
        Set<Integer> rowSet = new HashSet<>();
        if (entryEntity != null && entryEntity.size() > 0) {
            long previousRowId = 0L;
            int previousIndex = -1;
            for (DynamicObject entry : entryEntity) {
                if (previousIndex != -1) {
                    long pid = entry.getLong("pid");
                    if (pid != previousRowId) {
                        rowSet.add(previousIndex);
                    }
                }
                previousRowId = entry.getLong("id");
                // Starting at -1 and incrementing after each row keeps previousIndex equal to the
                // current row's index.
                ++previousIndex;
            }
            rowSet.add(previousIndex);
        }
        return rowSet;
    }
    
    @Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        TreeEntryGrid grid = (TreeEntryGrid)getView().getControl(KEY_TREEENTRYENTITY);
        int[] selectRows = grid.getSelectRows();
        switch (operateKey) {
            case RETURN_DATA:
                // Nothing selected: a tip is shown and nothing is returned.
                if (selectRows == null || selectRows.length == 0) {
                    getView().showTipNotification(ResManager.loadKDString("没有选中行。", "ProjectBudgetListPlugin_0", "pmgt-pmbs-formplugin", new Object[0]));
                    return;
                }
                ListSelectedRowCollection returnData = new ListSelectedRowCollection();
                // Uses the grid's current selection, not the page cache, and returns each selected
                // row's primary key.
                for (int index : selectRows) {
                    ListSelectedRow selectedRow = new ListSelectedRow(this.getModel().getEntryRowEntity(KEY_TREEENTRYENTITY, index).getPkValue(), Boolean.TRUE);
                    returnData.add(selectedRow);
                }
                this.getView().returnDataToParent(returnData);
                // Closes this page once the rows are handed back.
                this.getView().invokeOperation("close"); 
                break;
        }
	}

	/**
	 * Double clicks do nothing, leaving selection and cache unchanged.
	 */
	public void cellDoubleClick(CellClickEvent cellClickEvent) {}
}
