/*
 * A tree-shaped selection list for WBS records. When filters are set, it loads enabled "pmbs_wbs"
 * rows and rebuilds them into the "wbsentity" tree entry grid, pulling in ancestors that fall
 * outside the result. setFilter keeps the first filter list in the page cache and adds it back on
 * every later call, then hands the list to initList. buildDataRelationship and recursiveAddData
 * sort records into roots and per-parent child lists, and recursiveAddEntry writes them parent
 * before child. cellClick trims the selection for single-select mode and the "excludeWbs"
 * parameter, while beforeDoOperation returns the selected ids for "returnwbs" and closes the form.
 */
package kd.pmgt.pmbs.formplugin.wbs;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.EnableEnum;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.formplugin.AbstractPmbsListPlugin;

/**
 * WBS 树形 F7 列表插件
 *
 */
public class WBSF7ListPlugin extends AbstractPmbsListPlugin implements CellClickListener {

    private static Log logger = LogFactory.getLog(WBSF7ListPlugin.class);

    public final static String KEY_TREEENTRYENTITY = "wbsentity";
    public final static String WBS_ID = "wbsid";
    public final static String SELECTED_FIELDS = "id,number,name,isleaf,enable,parent,level";
    private final static String OPERATE_CLOSE = "close";
    private static final String RETURN_DATA = "returnwbs";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The click listener is attached only when the form actually contains the tree grid; the
        // other handlers make the same check before touching it.
        if (this.getView().getControl(KEY_TREEENTRYENTITY) != null) {
            TreeEntryGrid grid = this.getControl(KEY_TREEENTRYENTITY);
            grid.addCellClickListener(this);
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        // The first call stores the incoming filters. Each later call appends the stored ones to
        // the event's own list, so the opening filters keep applying after the user changes the
        // filter panel.
        if (this.getPageCache().get("initfilter") == null) {
            this.getPageCache().put("initfilter", SerializationUtils.toJsonString(qFilters));
        } else {
            qFilters.addAll(SerializationUtils.fromJsonStringToList(this.getPageCache().get("initfilter"), QFilter.class));
        }
        if (this.getView().getControl(KEY_TREEENTRYENTITY) != null) {
            initList(qFilters);
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        // Clears the default of the first common filter column. This assumes the list has at least
        // one column, since get(0) throws on an empty list.
        FilterColumn filterColumn = commonFilterColumns.get(0);
        filterColumn.setDefaultValue(null);
    }

    /**
     * 将过滤出来的树结构加载到界面上
     *
     * @param qFilters
     */
    private void initList(List<QFilter> qFilters) {
        logger.info(String.format("wbs 查询过滤条件%s", qFilters));
        // Old rows are removed first so that each filter change replaces the tree instead of
        // adding to it.
        this.getModel().deleteEntryData(KEY_TREEENTRYENTITY);
        QFilter enableFilter = new QFilter("enable", "=", EnableEnum.Enable.toString());
        // The enable condition is added to the caller's list itself, not to a copy, so the list
        // passed in grows by one filter.
        qFilters.add(enableFilter);
        DynamicObject[] wbsArr = BusinessDataServiceHelper.load("pmbs_wbs", SELECTED_FIELDS,
                qFilters.toArray(new QFilter[qFilters.size()]), "order");

        if (wbsArr != null && wbsArr.length != 0) {
            logger.info(String.format("查询出来的 wbs 数据：%s", wbsArr.length));
            DynamicObjectCollection entries = this.getModel().getEntryEntity(KEY_TREEENTRYENTITY);
            DynamicObjectType dt = entries.getDynamicObjectType();
            Map<Long, ArrayList<DynamicObject>> childMap = new HashMap<>();
            List<DynamicObject> firstLevelList = new ArrayList<>();

            // Example: for a result of [B, A] where B's parent is A and A has no parent,
            // firstLevelList ends as [A] and childMap as {A: [B]}.
            buildDataRelationship(wbsArr, firstLevelList, childMap);

            for (DynamicObject firstLevelData : firstLevelList) {
                recursiveAddEntry(entries, dt, firstLevelData, childMap);
            }
            this.getModel().updateEntryCache(entries);
            TreeEntryGrid treeEntryGrid = this.getView().getControl(KEY_TREEENTRYENTITY);
            // Expands every node so the whole filtered tree is visible at once.
            treeEntryGrid.setCollapse(false);
            this.getView().updateView(KEY_TREEENTRYENTITY);
        } else {
            logger.info("无法查询到 wbs 数据");
            // The view is refreshed even with no data, so the rows deleted above disappear from
            // the screen.
            this.getView().updateView(KEY_TREEENTRYENTITY);
        }
    }

    /**
     * 递归添加 entry 到分录中
     *
     * @param entries
     * @param dt
     * @param data
     * @param childMap
     */
    private void recursiveAddEntry(DynamicObjectCollection entries, DynamicObjectType dt, DynamicObject data, Map<Long, ArrayList<DynamicObject>> childMap) {
        addEntryData(entries, dt, data);
        // Children come out in the order recursiveAddData filed them, which follows the load order
        // by "order". Each parent row therefore precedes its whole subtree.
        ArrayList<DynamicObject> childList = childMap.get(data.getLong("id"));
        if (childList != null && childList.size() > 0) {
            for (DynamicObject child : childList) {
                recursiveAddEntry(entries, dt, child, childMap);
            }
        }
    }

    /**
     * 添加 单条数据到分录中
     *
     * @param entries
     * @param dt
     * @param data
     */
    private void addEntryData(DynamicObjectCollection entries, DynamicObjectType dt, DynamicObject data) {
        DynamicObject entry = new DynamicObject(dt);
        entry.set("id", data.getPkValue());
        entry.set("number", data.get("number"));
        entry.set("name", data.get("name"));
        entry.set("enable", data.get("enable"));
        DynamicObject parent = data.getDynamicObject("parent");
        // Root rows get pid 0. The tree grid links each row to the row whose id equals its pid.
        entry.set("pid", parent == null ? 0L : parent.getPkValue());
        entries.add(entry);
    }

    /**
     * 构建树的数据关系
     *
     * @param wbsList
     * @param firstLevelList
     * @param childMap
     */
    private void buildDataRelationship(DynamicObject[] wbsList, List<DynamicObject> firstLevelList, Map<Long, ArrayList<DynamicObject>> childMap) {
        Map<Long, DynamicObject> dataMap = new HashMap<>();
        for (DynamicObject wbs : wbsList) {
            // The id lookup lets a parent that is already in the result be reused without another
            // query.
            dataMap.put(wbs.getLong("id"), wbs);
        }
        Set<Long> hasAddedSet = new HashSet<>();
        for (DynamicObject wbs : wbsList) {
            recursiveAddData(wbs, firstLevelList, childMap, hasAddedSet, dataMap);
        }
    }

    /**
     * 递归将数据添加进去，找到第一层的数据
     *
     * @param wbs
     * @param firstLevelList
     * @param childMap
     * @param hasAddedSet
     */
    private void recursiveAddData(DynamicObject wbs, List<DynamicObject> firstLevelList, Map<Long, ArrayList<DynamicObject>> childMap,
                                  Set<Long> hasAddedSet, Map<Long, DynamicObject> dataMap) {
        long id = wbs.getLong("id");
        // The set keeps each record from being placed twice. This covers a parent reached once
        // through its own turn in the loop and again through a child, and siblings that share a
        // parent.
        if (!hasAddedSet.contains(id)) {
            // A missing parent reference is treated as id 0, which marks a root. The parent's
            // primary key is cast to Long.
            long parentId = wbs.getDynamicObject("parent") == null ? 0L : (Long) wbs.getDynamicObject("parent").getPkValue();
            if (parentId == 0L) {
                firstLevelList.add(wbs);
            } else {
                ArrayList<DynamicObject> childList = childMap.get(parentId);
                if (childList == null) {
                    childList = new ArrayList<>();
                    childMap.put(parentId, childList);
                }
                childList.add(wbs);

                DynamicObject parent = dataMap.get(parentId);
                if (parent == null) {
                    // A parent outside the loaded result, for example one filtered out, is fetched
                    // by id so its branch still connects to a root.
                    parent = BusinessDataServiceHelper.loadSingle(parentId, "pmbs_wbs");
                }
                recursiveAddData(parent, firstLevelList, childMap, hasAddedSet, dataMap);
            }
            // The id is marked only after its parent chain has been handled. A record seen first
            // as a parent is still filed under its own parent.
            hasAddedSet.add(wbs.getLong("id"));
        }
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (this.getView().getControl(KEY_TREEENTRYENTITY) != null) {
            List<Long> pkList = new ArrayList<>();
            TreeEntryGrid grid = this.getView().getControl(KEY_TREEENTRYENTITY);
            int[] selectRows = grid.getSelectRows();
            DynamicObjectCollection gridRows = this.getModel().getEntryEntity(KEY_TREEENTRYENTITY);
            // A selection of exactly [-1] means no row is selected, so pkList stays empty in that
            // case.
            if (selectRows != null && (selectRows.length != 1 || selectRows[0] != -1)) {
                for (int rowIndex : selectRows) {
                    pkList.add(gridRows.get(rowIndex).getLong("id"));
                }
            }
            // The returned rows come from this query, not from the grid. Their order follows the
            // query, and only ids that still exist are returned.
            DynamicObject[] wbsArr = BusinessDataServiceHelper.load("pmbs_wbs", SELECTED_FIELDS, new QFilter[]{new QFilter("id", "in", pkList)});
            switch (operateKey) {
                case RETURN_DATA:
                    // A non-null result of length zero blocks the return, and so does the [-1]
                    // no-selection form.
                    if (selectRows == null || selectRows.length == 0 || (selectRows.length == 1 && selectRows[0] == -1)) {
                        this.getView().showMessage(ResManager.loadKDStringExt("没有选中行。", "WBSF7ListPlugin_0", "pmgt-pmbs-formplugin", new Object[0]));
                        args.setCancel(true);
                        return;
                    }
                    // 如果界面的 multi select 打开 ，并且选择了多个进去返回的是多个数据
                    ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
                    boolean multiSelect = listShowParameter.isMultiSelect();
                    // In single-select mode, more than one selected row blocks the return.
                    if (!multiSelect && selectRows.length > 1) {
                        this.getView().showMessage(ResManager.loadKDStringExt("只能选中1行。", "WBSF7ListPlugin_3", "pmgt-pmbs-formplugin", new Object[0]));
                        args.setCancel(true);
                        return;
                    }
                    ListSelectedRowCollection returnData = new ListSelectedRowCollection();
                    for (DynamicObject row : wbsArr) {
                        ListSelectedRow returnProjectKind = new ListSelectedRow(row.getPkValue(), Boolean.TRUE);
                        returnData.add(returnProjectKind);
                    }
                    this.getView().returnDataToParent(returnData);
                    // The selection is handed to the parent form before the close operation runs.
                    this.getView().invokeOperation(OPERATE_CLOSE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void cellClick(CellClickEvent cellClickEvent) {
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        boolean isMultiSelect = listShowParameter.isMultiSelect();
        TreeEntryGrid grid = (TreeEntryGrid) cellClickEvent.getSource();
        // 单选时只保留当前点击的行
        int clickRow = cellClickEvent.getRow();
        int[] selectRows = grid.getSelectRows();
        // In single-select mode, any existing selection is replaced by the clicked row alone.
        if (!isMultiSelect && selectRows != null && selectRows.length > 0) {
            grid.selectRows(new int[]{clickRow}, clickRow);
        }
        // "excludeWbs" is an optional list of WBS ids that must not be picked. Its entries and the
        // row keys are both compared as parsed longs, so numeric strings and numbers match alike.
        JSONArray excludeWbs = (JSONArray) listShowParameter.getCustomParam("excludeWbs");
        if (excludeWbs != null) {
            DynamicObjectCollection wbsEntity = this.getModel().getEntryEntity(KEY_TREEENTRYENTITY);
            selectRows = grid.getSelectRows();
            List<Integer> newSelectRowsList = new ArrayList<>(10);
            for (int selectRow : selectRows) {
                boolean addToNewSelectRowsList = true;
                for (Object exclude : excludeWbs) {
                    Object selectRowPK = wbsEntity.get(selectRow).getPkValue();
                    if (Long.parseLong(selectRowPK.toString()) == Long.parseLong(exclude.toString())) {
                        addToNewSelectRowsList = false;
                        // One tip is shown for each excluded row found in the selection, and that
                        // row is dropped from the new selection.
                        this.getView().showTipNotification(ResManager.loadKDString(
                                "该WBS正在汇报，请勿重复选择。", "WBSF7ListPlugin_2", "pmgt-pmbs-formplugin", new Object[0]));
                        break;
                    }
                }
                if (addToNewSelectRowsList) {
                    newSelectRowsList.add(selectRow);
                }
            }
            //将新的RowIndex集合写入到TreeEntryGrid控件中
            int[] newSelectRows = newSelectRowsList.stream().mapToInt(Integer::intValue).toArray();
            // The filtered selection replaces the grid's selection; -1 passes no focus row.
            grid.selectRows(newSelectRows, -1);
        }
    }

    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {
    }
}
