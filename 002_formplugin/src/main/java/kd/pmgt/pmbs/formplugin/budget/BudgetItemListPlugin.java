/*
 * Shows budget items as a tree in an entry grid and runs the list's new, enable, disable, delete
 * and return-data operations against it. On each filter change, setFilter loads the matching
 * items, lays them out parent-first through initList and fillTreeList, and then folds every row
 * deeper than level 1. beforeDoOperation turns the selected grid rows into item ids and reloads
 * those items. It then validates them and either saves or deletes at once, or opens a confirmation
 * whose answer arrives in confirmCallBack, which repeats the work and extends it to descendants.
 * beforeShowBill turns a plain "new" into "new child of the selected row", and closedCallBack
 * refreshes the tree after the child or edit form closes. cellClick keeps cascading checkbox
 * selection for the multi-select F7 form, keeping the previous selection in the page cache under
 * "BudgetItemSelectRows".
 */
package kd.pmgt.pmbs.formplugin.budget;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.formplugin.AbstractPmbsListPlugin;

/**
 * 预算项树形列表插件
 */
public class BudgetItemListPlugin extends AbstractPmbsListPlugin implements HyperLinkClickListener, CellClickListener {
    /**
     * 层级
     */
    public static final String FIELD_LEVEL = "level";
    /**
     * 编号
     */
    public static final String FIELD_NUMBER = "number";
    /**
     * 父节点
     */
    public static final String FIELD_PARENT = "parent";
    /**
     * 预算项
     */
    public static final String FIELD_PROJECTKINDNUMBER = "budgetitemnumber";
    /**
     * 预算项id
     */
    public static final String FIELD_PROJECTKINDNUMBERID = "budgetitemnumber_id";
    /**
     * 树形分录
     */
    public static final String KEY_TREEENTRYENTITY = "budgetitementity";
    /**
     * 是否启用
     */
    public static final String FIELD_ENABLE = "enable";
    /**
     * id
     */
    public static final String FIELD_ID = "id";

    /**
     * Tells whether an item has children: non-leaf selections trigger the cascade confirmations,
     * and deleteProjectKind sets it to true on parents that are left with no children.
     */
    public static final String FIELD_ISLEAF = "isleaf";

    /**
     * Every load in this class asks for this property list, and the code reads number, enable,
     * parent, level and isleaf from the loaded items.
     */
    public static final String SELECTED_FIELDS = "id,number,name,isleaf,enable,parent,level";
    /**
     * 成本项
     */
    public static final String COST_ITEM = "costitem";
    /**
     * 新增操作
     */
    private static final String OPERATE_NEW = "new";
    /**
     * 删除操作
     */
    private static final String OPERATE_DELETE = "dodelete";
    /**
     * 启用操作
     */
    private static final String OPERATE_ENABLE = "doenable";
    /**
     * 禁用操作
     */
    private static final String OPERATE_DISABLE = "dodisable";
    /**
     * 刷新
     */
    private static final String OPERATE_REFRESH = "refresh";
    /**
     * 关闭
     */
    private static final String OPERATE_CLOSE = "close";
    /**
     * 返回数据
     */
    private static final String RETURN_DATA = "doreturndata";
    /**
     * 增加callBackId
     */
    private static final String CALLBACKKEY_ADDNEW = "projectkind_addnew";
    /**
     * 禁用callBackId
     */
    private static final String CALLBACKKEY_DISABLE = "projectkind_disable";
    /**
     * 删除callBackId
     */
    private static final String CALLBACKKEY_DELETE = "projectkind_delete";
    /**
     * 编辑callBackId
     */
    private static final String CALLBACKKEY_EDIT = "budgetitem_edit";
    /**
     * 预算项实体标识
     */
    private static final String PMBS_BUDGETITEM = "pmbs_budgetitem";
    /**
     * Field key compared with the clicked cell's key in cellClick; only a click whose key equals
     * it makes cellClick compare the grid selection with the cached one.
     */
    public static final String FIELD_CHECKBOX = "0";

    /**
     * Rebuilds the whole tree each time the list filter is applied. The framework's filters are
     * copied into an array for the load, the grid is refilled, and then deeper rows are collapsed.
     * The collapse has to come after initList because it works on the row indexes that initList
     * creates.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // 获取过滤条件
        List<QFilter> filters = e.getQFilters();
        QFilter[] qFilters = new QFilter[filters.size()];
        int i = 0;
        for (QFilter qFilter : filters) {
            qFilters[i] = qFilter;
            i++;
        }
        initList(qFilters);
        setCollapseAndExpand();
    }

    /**
     * Preselects the rows whose budget item id is in the "selectedItemIds" custom parameter of the
     * opener. The parameter is cast to List<Long>, so contains only matches Long ids. Example:
     * with ids [7, 9], where rows 1 and 3 hold items 7 and 9, rows {1, 3} end up selected.
     */
    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        List<Long> selectedItemIds = (List<Long>) getView().getFormShowParameter().getCustomParam("selectedItemIds");
        DynamicObjectCollection valueItems = getModel().getEntryEntity(KEY_TREEENTRYENTITY);
        // If the parameter is missing or empty, the grid is left with the selection it already
        // has.
        if (selectedItemIds != null && selectedItemIds.size() > 0) {
            Set<Integer> seleteRows = new HashSet<>();
            for (int i = 0; i < valueItems.size(); i++) {
                DynamicObject rowEntity = valueItems.get(i);
                // Expects every row to hold a budget item reference; the primary key of that item
                // is cast to Long so it can be compared with the passed ids.
                Long id = (Long) rowEntity.getDynamicObject(FIELD_PROJECTKINDNUMBER).getPkValue();
                if (selectedItemIds.contains(id)) {
                    seleteRows.add(i);
                }
            }
            // selectRows takes an int array, so the set of row indexes is copied out in the set's
            // own iteration order.
            int[] rowIndexs = new int[seleteRows.size()];
            int n = 0;
            for (Integer seleteRow : seleteRows) {
                rowIndexs[n++] = seleteRow;
            }
            if (!seleteRows.isEmpty()) {
                TreeEntryGrid treeEntryGrid = this.getControl(KEY_TREEENTRYENTITY);
                // Only reached when at least one row matched, so findAny always has a value; the
                // focused row is whichever member the set hands out, not necessarily the smallest.
                treeEntryGrid.selectRows(rowIndexs, seleteRows.stream().findAny().get());
            }
        }
    }

    /**
     * Clears the grid entries and loads all items matching the filters, sorted by number. Each
     * item is grouped twice: by level, and under its parent's primary key. The method then walks
     * level 1 up to the highest level found and starts a top row for each item still left in that
     * level's list. fillTreeList removes every child it places, so an item already placed under
     * its parent is not added again as a top row.
     */
    private void initList(QFilter[] qFilters) {
        TreeEntryGrid grid = getControl(BudgetItemListPlugin.KEY_TREEENTRYENTITY);
        FormDataModel dataModel = (FormDataModel) grid.getModel();
        // Removing the old rows first keeps a repeated filter call from appending a second copy of
        // the tree.
        dataModel.deleteEntryData(BudgetItemListPlugin.KEY_TREEENTRYENTITY);
        // 加载预算项数据
        DynamicObject[] projectKinds = BusinessDataServiceHelper.load(PMBS_BUDGETITEM, SELECTED_FIELDS, qFilters, FIELD_NUMBER);

        // The highest level bounds the later pass loop; levels with no items give a null list,
        // which fillTreeList skips.
        int maxLevel = 0;
        for (DynamicObject budgetItem : projectKinds) {
            maxLevel = budgetItem.getInt(FIELD_LEVEL) > maxLevel ? budgetItem.getInt(FIELD_LEVEL) : maxLevel;
        }

        // Keys are parent primary keys; each child list keeps load order, that is, ordered by
        // number.
        Map<Object, List<DynamicObject>> sonListMap = new HashMap<>();
        // The per-level lists are LinkedLists because fillTreeList removes placed children from
        // them while the passes run.
        Map<Integer, List<DynamicObject>> dataMap = new LinkedHashMap<>();

        if (projectKinds.length > 0) {
            for (DynamicObject projectKind : projectKinds) {
                int level = projectKind.getInt(FIELD_LEVEL);

                // 添加到相应级次中
                List<DynamicObject> xList = dataMap.get(level);
                if (xList != null) {
                    xList.add(projectKind);
                } else {
                    dataMap.put(level, new LinkedList<>());
                    dataMap.get(level).add(projectKind);
                }

                // Items with no parent are only grouped by level and can only appear as top rows.
                DynamicObject parent = projectKind.getDynamicObject(FIELD_PARENT);
                if (parent != null) {
                    List<DynamicObject> sonList = sonListMap.get(parent.getPkValue());
                    if (sonList != null) {
                        sonList.add(projectKind);
                    } else {
                        sonList = new ArrayList<>();
                        sonList.add(projectKind);
                        sonListMap.put(parent.getPkValue(), sonList);
                    }
                }
            }

            // Example: A at level 1 with child A1 at level 2, and B2 at level 2 whose parent was
            // filtered out. Pass 1 adds A, inserts A1 beneath it and drops A1 from the level-2
            // list. Pass 2 then only finds B2 and appends it as a top row. Levels below 1 are
            // never used to start top rows.
            for (int i = 1; i <= maxLevel; i++) {
                fillTreeList(dataMap, sonListMap, i);
            }
        }
    }

    /**
     * Starts one level pass: the level's remaining items become top rows appended at the end of
     * the grid.
     */
    private void fillTreeList(Map<Integer, List<DynamicObject>> dataMap,
                              Map<Object, List<DynamicObject>> sonListMap, int level) {
        fillTreeList(dataMap, sonListMap, false, 0,
                dataMap.get(level), false);
    }


    /**
     * Places one row per item in dataList and recurses depth-first into that item's children. Top
     * rows are appended with createNewEntryRow. Children are placed with insertEntryRow at the row
     * index of their parent, and the index it returns becomes the anchor for the child's own
     * children.
     */
    private void fillTreeList(Map<Integer, List<DynamicObject>> dataMap,
                              Map<Object, List<DynamicObject>> sonListMap,
                              boolean isSon,
                              int rowIndex,
                              List<DynamicObject> dataList,
                              boolean needToReverse) {
        // 该级次没有数据时直接返回
        if (dataList == null) {
            // A null list means no item has that level, or the level's list was never created.
            return;
        }

        TreeEntryGrid grid = getControl(BudgetItemListPlugin.KEY_TREEENTRYENTITY);
        FormDataModel model = (FormDataModel) grid.getModel();

        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            DynamicObject data = dataList.get(i);

            int rIndex = 0;
            if (isSon) {
                rIndex = model.insertEntryRow(BudgetItemListPlugin.KEY_TREEENTRYENTITY, rowIndex);
            } else {
                rIndex = model.createNewEntryRow(BudgetItemListPlugin.KEY_TREEENTRYENTITY);
            }
            // Rows are kept expanded while the tree is filled; setCollapseAndExpand chooses the
            // folded rows afterwards.
            grid.setCollapse(false);

            // Only the item id is written; the row shows the fields of the budget item reference
            // it points to.
            model.setValue(BudgetItemListPlugin.FIELD_PROJECTKINDNUMBER, data.get(FIELD_ID), rIndex);

            if (isSon) {
                // Drops the placed child from its level's list so that the later pass for that
                // level does not append it again as a top row.
                dataMap.get(data.getInt(FIELD_LEVEL)).remove(data);
            }

            // Children are looked up by the item's own primary key, matching the parent keys
            // collected in initList.
            List<DynamicObject> sonList = sonListMap.get(data.getPkValue());
            if (sonList != null && sonList.size() > 0) {
                fillTreeList(dataMap, sonListMap, true, rIndex, sonList, !needToReverse);
            }
        }
    }

    /**
     * Collapses each row whose item level is greater than 1. Top rows stay open and show their
     * direct children, while deeper branches start folded. Example: rows with levels [1, 2, 3, 2]
     * give the collapse array [1, 2, 3].
     */
    private void setCollapseAndExpand() {
        DynamicObjectCollection entries = getModel().getEntryEntity(BudgetItemListPlugin.KEY_TREEENTRYENTITY);

        List collapseRowList = new ArrayList(10);

        int rowIndex = 0;
        for (DynamicObject entry : entries) {
            // The level is read from the row's referenced budget item, not from a column of the
            // entry row.
            Integer level = entry.getDynamicObject(FIELD_PROJECTKINDNUMBER).getInt(FIELD_LEVEL);
            //默认折叠一级以下的预算项
            if (level > 1) {
                collapseRowList.add(rowIndex);
            }
            rowIndex++;
        }

        TreeEntryGrid grid = this.getControl(BudgetItemListPlugin.KEY_TREEENTRYENTITY);
        // 折叠预算项
        int[] collapseRowArray = new int[collapseRowList.size()];
        for (int i = 0; i < collapseRowList.size(); i++) {
            collapseRowArray[i] = (Integer) collapseRowList.get(i);
        }
        // Collapse is applied in a single call with the collected indexes; an empty array is
        // passed when every item is at level 1.
        grid.collapse(collapseRowArray);
    }


    /**
     * 处理新增、启用、禁用、删除、返回数据操作
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Every operation first maps the grid's selected rows to item ids and reloads those items
        // from the store. Only "new" and return-data cancel args. Enable, disable and delete save
        // or delete through the service helpers here and show their own result messages.
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        DynamicObjectCollection gridRows = getModel().getEntryEntity(KEY_TREEENTRYENTITY);
        TreeEntryGrid grid = this.getView().getControl(KEY_TREEENTRYENTITY);
        // 获取选中行
        int[] selectRows = grid.getSelectRows();
        // 找到被选中的rows对应的预算项
        List<Object> pkList = new ArrayList<>();
        // A selection of exactly [-1] is treated as nothing selected and leaves pkList empty.
        if ((selectRows != null && !(selectRows.length == 1 && selectRows[0] == -1))) {
            for (int rowIndex : selectRows) {
                pkList.add(gridRows.get(rowIndex).get("budgetitemnumber_id"));
            }
        }
        // 加载选中的预算项数据
        DynamicObject[] projectKinds = BusinessDataServiceHelper.load(PMBS_BUDGETITEM, SELECTED_FIELDS, new QFilter[]{new QFilter(FIELD_ID, "in", pkList)});

        // 用于记录操作的结果
        int failCount = 0;
        StringBuilder failMessage = new StringBuilder();
        // 记录是否需要提示二次确认
        boolean showConfirm = false;
        // 将要被删除的数据
        Set<Object> deleteIds = new HashSet<>();
        // 更新的数据
        List<DynamicObject> updateList = new ArrayList<>();

        // Operation keys with no case here pass through untouched after the shared load.
        switch (operateKey) {
            /*
                新增
                1. 不能多选，提示“不能选中多行新增。”
                2. 选中项为启用，才允许新增下级
                3. 选中项为禁用，则给出提示 “该节点已被禁用，无法新增下级节点。”
             */
            case OPERATE_NEW:
                if (selectRows != null && selectRows.length > 1) {
                    getView().showTipNotification(ResManager.loadKDString("不能选中多行新增。", "BudgetItemListPlugin_28", "pmgt-pmbs-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // With nothing selected, a plain top-level new is allowed; with one row, that
                // row's item has to pass the parent checks below.
                if (selectRows != null && selectRows.length == 1 ) {
                    DynamicObject row = gridRows.get(selectRows[0]);
                    DynamicObject projectKind =  row.getDynamicObject(FIELD_PROJECTKINDNUMBER);

                    String isEnable = projectKind.getString(FIELD_ENABLE);
                    // "0" in enable means disabled, as the tip text shows; a disabled item cannot
                    // take children.
                    if ("0".equals(isEnable)) {
                        getView().showTipNotification(ResManager.loadKDString("该节点已被禁用，无法新增下级节点。", "BudgetItemListPlugin_29", "pmgt-pmbs-formplugin", new Object[0]));
                        args.setCancel(true);
                        return;
                    }
                    // This is the same item read from the selected row; it is the one that will
                    // become the parent of the new item.
                    DynamicObject parent = row.getDynamicObject(FIELD_PROJECTKINDNUMBER);
                    if (parent != null) {
                        // 只要上级预算项已经映射过成本项，那么这里就不让新增下级。
                        DynamicObjectCollection costItemList = parent.getDynamicObjectCollection(COST_ITEM);
                        if (!costItemList.isEmpty()) {
                            getView().showTipNotification(String.format(ResManager.loadKDString("上级 %s 预算项已经映射过成本项，不允许新增下级。", "BudgetItemListPlugin_26", "pmgt-pmbs-formplugin", new Object[0]), parent.getLocaleString("name").getLocaleValue()));
                            args.setCancel(true);
                            return;
                        }
                        // 只要上级预算项已经被其他业务数据引用过，那么这里就不让新增下级。
                        List<BaseDataRefenceKey> allRefs = BaseDataRefrenceHelper.getAllRefs(PMBS_BUDGETITEM, parent.getPkValue());
                        // References whose entity key is pmbs_budgetitem are ignored, so being
                        // referenced by other budget items does not block adding a child; any
                        // other referencing entity does.
                        Optional<BaseDataRefenceKey> refOptional = allRefs.stream().filter(ref -> !PMBS_BUDGETITEM.equals(ref.getRefEntityKey())).findFirst();
                        if (refOptional.isPresent()) {
                            getView().showTipNotification(String.format(ResManager.loadKDString("上级 %s 预算项已被业务数据引用，不允许新增下级。", "BudgetItemListPlugin_27", "pmgt-pmbs-formplugin", new Object[0]), parent.getLocaleString("name").getLocaleValue()));
                            args.setCancel(true);
                            return;
                        }
                    }
                }
                // Passing all checks leaves args uncancelled; beforeShowBill then attaches the
                // selected row as the parent.
                break;
              /*
                    “启用”：批量启用
                    1. 若选中项已为启用，则提示：“数据已为启用状态。”
                    2. 若选中项的父节点为禁用，则无法启用，提示：“父节点未启用。”
                    3. 若未选中任何项，则提示：“请选择要执行的数据。”
                    4. 将执行结果失败项的 number 与失败原因输出到结果提示中。
                    5. 默认情况下，当执行成功时，给出成功提示“启用成功。”
             */
            case OPERATE_ENABLE:
                // An empty selection shows a tip without cancelling args and without saving
                // anything.
                if (selectRows == null || selectRows.length == 0) {
                    getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "BudgetItemListPlugin_30", "pmgt-pmbs-formplugin", new Object[0]));
                    return;
                }
                 // Each loaded item either fails (already "1", or its parent is "0") with a line
                 // in the message, or is set to "1" and queued. The parent state is read from the
                 // loaded parent reference.
                 for(DynamicObject projectKind : projectKinds){
                     String isEnable = projectKind.getString(FIELD_ENABLE);
                     if ("1".equals(isEnable)) {
                         failMessage.append(String.format(ResManager.loadKDString("%s：数据已为启用状态。", "BudgetItemListPlugin_31", "pmgt-pmbs-formplugin", new Object[0]), projectKind.getString(FIELD_NUMBER)));;
                         failCount++;
                     } else {
                         DynamicObject parent = projectKind.getDynamicObject(FIELD_PARENT);
                         if (parent != null) {
                             // 如果该节点的父节点没有启用，则不允许启用
                             if ("0".equals(parent.getString(FIELD_ENABLE))) {
                                 failMessage.append(String.format(ResManager.loadKDString("%s：父节点未启用。", "BudgetItemListPlugin_32", "pmgt-pmbs-formplugin", new Object[0]), projectKind.getString(FIELD_NUMBER)));;
                                 failCount++;
                                 continue;
                             }
                         }
                         projectKind.set(FIELD_ENABLE, "1");
                         updateList.add(projectKind);
                     }
                 }
                 // All queued items are saved in one call; the array is empty when every item
                 // failed.
                 SaveServiceHelper.save(updateList.toArray(new DynamicObject[updateList.size()]));

                //提示判断：无失败项时直接提示成功；否则给出部分失败提示
                if (failCount > 0) {
                    // A single selection shows only the failure reason. A multiple selection shows
                    // a summary with the reasons as detail; example: 3 selected and 1 already
                    // enabled gives total 3, enabled 2, failed 1.
                    if (selectRows.length == 1) {
                        getView().showTipNotification( failMessage.toString());
                    } else {
                        String msg = String.format(ResManager.loadKDString("共%1$s张单据，成功启用%2$s张，失败%3$s张。", "BudgetItemListPlugin_5", "pmgt-pmbs-formplugin", new Object[0]), selectRows.length, updateList.size(), failCount);
                        getView().showConfirm(msg, failMessage.toString(), MessageBoxOptions.OK, ConfirmTypes.Default, null);
                    }
                } else {
                    getView().showSuccessNotification(ResManager.loadKDString("启用成功。", "BudgetItemListPlugin_6", "pmgt-pmbs-formplugin", new Object[0]));
                }
                // Refresh makes the grid show the saved enable states.
                getView().invokeOperation(OPERATE_REFRESH);
                break;
                /* “禁用”：批量禁用
                 *   1. 若选中项已为禁用，则提示：“数据已为禁用状态。”
                 *   2. 若选中项有下级，则给出二次确认，内容为：“选中项目分类有下级项目分类，此次禁用将禁用其所有下级项目分类，是否继续？”
                 *   3. 若未选中任何项，则提示：“请选择要执行的数据。”
                 *   4. 将执行结果失败项的 number 与失败原因输出到结果提示中。
                 *   5. 默认情况下，当执行成功时，给出成功提示“禁用成功。”
                 */
            case OPERATE_DISABLE:
                if (selectRows == null || selectRows.length == 0) {
                    getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "BudgetItemListPlugin_30", "pmgt-pmbs-formplugin", new Object[0]));
                    return;
                }
                // If any selected item has children, the whole batch goes to the confirmation.
                // confirmCallBack then re-reads the selection and disables the descendants too,
                // while a selection of leaves only is disabled right here.
                for(DynamicObject projectKind : projectKinds){
                    boolean isLeaf = projectKind.getBoolean("isleaf");
                    if(!isLeaf){
                        showConfirm = true;
                        break;
                    }
                }
                if (showConfirm) {
                    // The answer comes back through confirmCallBack under CALLBACKKEY_DISABLE;
                    // nothing is saved before it.
                    getView().showConfirm(ResManager.loadKDString("禁用提示", "BudgetItemListPlugin_7", "pmgt-pmbs-formplugin", new Object[0]),
                            ResManager.loadKDString("选中项目分类有下级项目分类，此次禁用将禁用其所有下级项目分类，是否继续？", "BudgetItemListPlugin_8", "pmgt-pmbs-formplugin", new Object[0]),
                            MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                            new ConfirmCallBackListener(CALLBACKKEY_DISABLE, this));
                } else {
                    // Same pattern as enable: items already "0" fail, the rest are set to "0" and
                    // saved together, and the messages follow the same single versus multiple
                    // rule.
                    for(DynamicObject projectKind : projectKinds){
                        String isEnable = projectKind.getString(FIELD_ENABLE);
                        if ("0".equals(isEnable)) {
                            failMessage.append(String.format(ResManager.loadKDString("%s：数据已为禁用状态。", "BudgetItemListPlugin_33", "pmgt-pmbs-formplugin", new Object[0]), projectKind.getString(FIELD_NUMBER)));;
                            failCount++;
                        } else {
                            projectKind.set(FIELD_ENABLE, "0");
                            updateList.add(projectKind);
                        }
                    }
                    SaveServiceHelper.save(updateList.toArray(new DynamicObject[updateList.size()]));

                    //提示判断：无失败项时直接提示成功；否则给出部分失败提示
                    if (failCount > 0) {
                        if (selectRows.length == 1) {
                            getView().showTipNotification( failMessage.toString());
                        } else {
                            String msg = String.format(ResManager.loadKDString("共%1$s张单据，成功禁用%2$s张，失败%3$s张。", "BudgetItemListPlugin_34", "pmgt-pmbs-formplugin", new Object[0]), selectRows.length, updateList.size(), failCount);
                            getView().showConfirm(msg, failMessage.toString(), MessageBoxOptions.OK, ConfirmTypes.Default, null);
                        }
                    } else {
                        getView().showSuccessNotification(ResManager.loadKDString("禁用成功。", "BudgetItemListPlugin_11", "pmgt-pmbs-formplugin", new Object[0]));
                    }
                    getView().invokeOperation(OPERATE_REFRESH);
                }
                break;

               /*
                    “删除”：批量删除
                    1. 若选中项有下级，则给出二次确认，内容为：“选中预算项有下级预算项，此次删除将删除其所有下级预算项，是否继续？”
                    2. 若选中项已为禁用，则提示：“数据已禁用，不能删除。”
                    3. 若选中项已有其他单据引用，则提示：“数据已被其他单据引用。”
                    4. 若未选中任何项，则提示：“请选择要执行的数据。”
                    5. 将执行结果失败项的 number 与失败原因输出到结果提示中。
                    6. 默认情况下，当执行成功时，给出成功提示“删除成功。”
               */
            case OPERATE_DELETE:
                if (selectRows == null || selectRows.length == 0) {
                    getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "BudgetItemListPlugin_30", "pmgt-pmbs-formplugin", new Object[0]));
                    return;
                }
                // Any non-leaf item in the selection sends the whole batch to the delete
                // confirmation, whose answer is handled in confirmCallBack.
                for(DynamicObject projectKind : projectKinds){
                    boolean isLeaf = projectKind.getBoolean(FIELD_ISLEAF);
                    if(!isLeaf){
                        showConfirm = true;
                        break;
                    }
                }
                if (showConfirm) {
                    getView().showConfirm(ResManager.loadKDString("删除提示", "BudgetItemListPlugin_12", "pmgt-pmbs-formplugin", new Object[0]),
                            ResManager.loadKDString("选中预算项有下级预算项，此次删除将删除其所有下级预算项，是否继续？", "BudgetItemListPlugin_13", "pmgt-pmbs-formplugin", new Object[0]),
                            MessageBoxOptions.OKCancel, ConfirmTypes.Delete,
                            new ConfirmCallBackListener(CALLBACKKEY_DELETE, this));
                } else {
                    // The parents of the deleted items are gathered so their isleaf flag can be
                    // recomputed after the delete.
                    LinkedList<Object> parentIdList = new LinkedList<>();
                    for(DynamicObject projectKind : projectKinds){
                        String isEnable = projectKind.getString(FIELD_ENABLE);
                        // Disabled items fail first, then items with any reference; only the rest
                        // are queued. Each delete failure line ends with CRLF, while the enable
                        // and disable messages have no separator.
                        if ("0".equals(isEnable)) {
                            failMessage.append(String.format(ResManager.loadKDString("%s：数据已禁用，不能删除。", "BudgetItemListPlugin_38", "pmgt-pmbs-formplugin", new Object[0]), projectKind.getString(FIELD_NUMBER)));;
                            failMessage.append("\r\n");
                            failCount++;
                        } else {
                            boolean isRefrenced = BaseDataRefrenceHelper.isRefrenced(PMBS_BUDGETITEM, projectKind.getPkValue());
                            if (isRefrenced) {
                                failMessage.append(String.format(ResManager.loadKDString("%s：数据已被其他单据引用。", "BudgetItemListPlugin_39", "pmgt-pmbs-formplugin", new Object[0]), projectKind.getString(FIELD_NUMBER)));;
                                failMessage.append("\r\n");
                                failCount++;
                            } else {
                                deleteIds.add(projectKind.getPkValue());
                                DynamicObject parent = projectKind.getDynamicObject(FIELD_PARENT);
                                if (parent != null) {
                                    parentIdList.add(parent.getPkValue());
                                }
                            }
                        }
                    }
                    QFilter qFilter = new QFilter(FIELD_ID, "in", parentIdList);
                    // The parents are loaded before the delete; deleteProjectKind checks them
                    // against the store once the delete is done.
                    DynamicObject[] parents = BusinessDataServiceHelper.load(PMBS_BUDGETITEM, SELECTED_FIELDS, new QFilter[]{qFilter});
                    deleteProjectKind(deleteIds, parents);
                    //提示判断：若无异常数据，则提示成功信息；若有部分异常数据，则给出部分失败提示。
                    if(failCount > 0){
                        if (selectRows.length == 1) {
                            getView().showTipNotification( failMessage.toString());
                        } else {
                            // The success count is the size of deleteIds after deleteProjectKind
                            // has expanded it; example: 4 leaves selected and 1 disabled gives
                            // total 4, deleted 3, failed 1.
                            String msg = String.format(ResManager.loadKDString("共%1$s张单据，成功删除%2$s张，失败%3$s张。", "BudgetItemListPlugin_36", "pmgt-pmbs-formplugin", new Object[0]), selectRows.length, deleteIds.size(), failCount);
                            getView().showConfirm(msg, failMessage.toString(), MessageBoxOptions.OK, ConfirmTypes.Default, null);
                        }
                    }else{
                        getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "BudgetItemListPlugin_17", "pmgt-pmbs-formplugin", new Object[0]));
                    }
                    getView().invokeOperation(OPERATE_REFRESH);
                }
                break;
                /*
                 *  返回数据：把选中的数据带回父页面
                 *  1、若没有选中行，则提示：“没有选中行。”
                 *  2、单选时，当选中 2 行及以上时，提示：“只能选中 1 行。”
                 *  3、关闭弹出框
                 */
            case RETURN_DATA:
                // An empty selection shows a message and cancels, so the form stays open.
                if (selectRows == null || selectRows.length == 0) {
                    getView().showMessage(ResManager.loadKDStringExt("没有选中行。", "BudgetItemListPlugin_18", "pmgt-pmbs-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                } else {
                    // 获取列表显示参数
                    ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
                    // 是否多选
                    boolean multiSelect = listShowParameter.isMultiSelect();
                    // 单选的情况下不能选择多行
                    if (!multiSelect && selectRows.length > 1) {
                        getView().showMessage(ResManager.loadKDStringExt("只能选中1行。", "BudgetItemListPlugin_37", "pmgt-pmbs-formplugin", new Object[0]));
                        args.setCancel(true);
                        return;
                    }
                    // Each loaded item goes back as a selected row keyed by its primary key, in
                    // load order; the close operation then closes the list.
                    ListSelectedRowCollection returnData = new ListSelectedRowCollection();
                    for (DynamicObject row : projectKinds) {
                        // 返回数据
                        ListSelectedRow returnProjectKind = new ListSelectedRow(row.getPkValue(), Boolean.TRUE);
                        returnData.add(returnProjectKind);
                    }
                    getView().returnDataToParent(returnData);
                    getView().invokeOperation(OPERATE_CLOSE);
                }
                break;
        }
    }


    /**
     * 递归收集所有下级预算项的id
     */
    private void addAllSons(Set<Object> ids, Set<Object> parentIds) {
        // 找子元素
        QFilter qFilter = new QFilter("parent", "in", parentIds);
        // Works level by level: each call loads the direct children of parentIds, adds every child
        // to ids, and passes only the non-leaf children to the next call. The recursion stops when
        // a call loads no children. Example: deleting {A}, where A has leaf A1 and non-leaf A2
        // with leaf A21: the first call adds A1 and A2, the second call from {A2} adds A21, and
        // the third call from an empty set loads nothing.
        DynamicObject[] sons = BusinessDataServiceHelper.load(PMBS_BUDGETITEM, SELECTED_FIELDS, new QFilter[]{qFilter});
        Set<Object> parentPkList = new HashSet<>();
        if (sons != null && sons.length > 0) {
            for (DynamicObject son : sons) {
                if (!son.getBoolean(FIELD_ISLEAF)) {
                    parentPkList.add(son.getPkValue());
                }
                ids.add(son.getPkValue());
            }
            addAllSons(ids, parentPkList);
        }
    }

    /**
     * Order matters: the descendants are added to deleteIds first, then all ids are deleted in one
     * call, and only after that is each preloaded parent tested for remaining children. If the
     * exists check ran before the delete, every parent would still see the children being deleted.
     * Parents left with no children get isleaf set to true and are saved together.
     */
    private void deleteProjectKind(Set<Object> deleteIds, DynamicObject[] parents) {
        // 递归收集所有下级
        addAllSons(deleteIds, deleteIds);

        // 执行删除
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(PMBS_BUDGETITEM), deleteIds.toArray(new Object[deleteIds.size()]));

        // 更新父的isLeaf属性
        LinkedList<DynamicObject> updateList = new LinkedList<>();
        ORM orm = ORM.create();
        for (DynamicObject parent : parents) {
            QFilter qFilter = new QFilter(FIELD_PARENT, "=", parent.getPkValue());
            // Checks the store directly, so children deleted in the previous step no longer count.
            boolean isExist = orm.exists(PMBS_BUDGETITEM, new QFilter[]{qFilter});
            if (!isExist) {
                parent.set(FIELD_ISLEAF, Boolean.TRUE);
                updateList.add(parent);
            }
        }
        SaveServiceHelper.save(updateList.toArray(new DynamicObject[updateList.size()]));
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without these registrations hyperLinkClick and cellClick would not be called for this
        // grid.
        TreeEntryGrid grid = this.getControl(KEY_TREEENTRYENTITY);
        // 给树形分录绑定超链接单击事件和单元格点击事件
        grid.addHyperClickListener(this);
        grid.addCellClickListener( this );
    }

    /**
     * 点击预算项超链接，打开预算项详情页面
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // Reacts only to the budget item field. It opens the clicked row's item as a modal form:
        // read-only when the current view is the pmbs_budgetitemf7 form, editable otherwise. Only
        // the editable case registers a close callback, so only edits refresh the tree.
        String fieldName = hyperLinkClickEvent.getFieldName();
        DynamicObjectCollection gridRows = getModel().getEntryEntity(BudgetItemListPlugin.KEY_TREEENTRYENTITY);
        int rowIndex = hyperLinkClickEvent.getRowIndex();
        // 对预算项字段添加超链接点击事件
        if (BudgetItemListPlugin.FIELD_PROJECTKINDNUMBER.equals(fieldName)) {
            BillShowParameter showParameter = new BillShowParameter();
            // 传递被点击行的预算项ID
            showParameter.setPkId(gridRows.get(rowIndex).get("budgetitemnumber_id"));
            showParameter.setFormId(PMBS_BUDGETITEM);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            // F7页面以查看状态打开，其他以编辑状态打开
            if("pmbs_budgetitemf7".equals(this.getView().getEntityId())){
                showParameter.setStatus(OperationStatus.VIEW);
            }else{
                showParameter.setStatus(OperationStatus.EDIT);
                showParameter.setCloseCallBack(new CloseCallBack(this, CALLBACKKEY_EDIT));
            }
            this.getView().showForm(showParameter);
        }
    }

    /**
     * 禁用时，递归收集所有启用的下级，并将其设为禁用
     *
     * @param enableSonList 接收所有启用的下级
     * @param parentIds     上层id的list
     */
    private void addAllEnableSons(Set<DynamicObject> enableSonList, List<Object> parentIds) {

        // Loads only the enabled direct children of parentIds, sets each to "0" in memory, and
        // collects it for the caller to save. Their ids become the next round's parents, so the
        // cascade continues until a round finds none. A child that is already disabled is not
        // collected, and its branch is not visited.
        if (parentIds.size() > 0) {
            QFilter qFilter = new QFilter("parent", "in", parentIds);
            qFilter.and(new QFilter("enable", "=", "1"));

            DynamicObject[] enableSons = BusinessDataServiceHelper.load(PMBS_BUDGETITEM, SELECTED_FIELDS, new QFilter[]{qFilter});
            ArrayList<Object> parentPkList = new ArrayList<>();
            if (enableSons != null && enableSons.length > 0) {
                for (DynamicObject son : enableSons) {
                    son.set(FIELD_ENABLE, "0");
                    enableSonList.add(son);
                    parentPkList.add(son.getPkValue());
                }
            }
            addAllEnableSons(enableSonList, parentPkList);
        }
    }

    /**
     * 删除时，收集下级叶子节点
     * 查询直接下级，如果是叶子，则加入leafSons;否则，加入下次查询的上层id
     *
     * @param leafSons  接收下级节点
     * @param parentIds 上层id的list
     */
    private void getAllLeafSons(Set<DynamicObject> leafSons, List<Object> parentIds) {
        // Only leaf children are returned; an intermediate non-leaf child is never added itself.
        // The recursion stops once a round passes an empty id list.
        if (parentIds.size() > 0) {
            QFilter qFilter = new QFilter("parent", "in", parentIds);

            DynamicObject[] sons = BusinessDataServiceHelper.load(PMBS_BUDGETITEM, SELECTED_FIELDS, new QFilter[]{qFilter});
            ArrayList<Object> parentPkList = new ArrayList<>();
            if (sons != null && sons.length > 0) {
                for (DynamicObject son : sons) {
                    if (son.getBoolean(FIELD_ISLEAF)) {
                        leafSons.add(son);
                    } else {
                        parentPkList.add(son.getPkValue());
                    }
                }
            }
            // Leaf children are taken directly. Non-leaf ones are searched in the next round,
            // whether they are enabled or not.
            getAllLeafSons(leafSons, parentPkList);
        }
    }

    /**
     * 禁用、删除二次确认后的回调处理
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Runs for every confirmation that closes and acts only when the callback id matches and
        // the answer is Yes. The selection is read again from the grid at this point, so it
        // reflects the grid when the dialog closes, not when it opened.
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        DynamicObjectCollection gridRows = getModel().getEntryEntity(KEY_TREEENTRYENTITY);
        TreeEntryGrid grid = this.getView().getControl(KEY_TREEENTRYENTITY);
        int[] selectRows = grid.getSelectRows();
        // 选中行对应的预算项id
        ArrayList<Object> pkList = new ArrayList<>();
        for (int rowIndex : selectRows) {
            pkList.add(gridRows.get(rowIndex).get("budgetitemnumber_id"));
        }
        DynamicObject[] projectKinds = BusinessDataServiceHelper.load(PMBS_BUDGETITEM, SELECTED_FIELDS, new QFilter[]{new QFilter(FIELD_ID, "in", pkList)});
        int failCount = 0;
        StringBuilder failMessage = new StringBuilder();
        Set<DynamicObject> updateList = new HashSet<>();
        HashSet<Object> deleteIds = new HashSet<>();
        // Items already "0" fail. The rest are set to "0", and non-leaf ones seed
        // addAllEnableSons, which adds the enabled descendants to the same set before a single
        // save.
        if (CALLBACKKEY_DISABLE.equals(callBackId) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            ArrayList<Object> parentIds = new ArrayList<>();
            for (DynamicObject projectKind : projectKinds) {
                String isEnable = projectKind.getString(FIELD_ENABLE);
                if ("0".equals(isEnable)) {
                    failMessage.append(String.format(ResManager.loadKDString("%s：数据已为禁用状态。", "BudgetItemListPlugin_33", "pmgt-pmbs-formplugin", new Object[0]), projectKind.getString(FIELD_NUMBER)));;
                    failCount++;
                } else {
                    boolean isLeaf = projectKind.getBoolean(FIELD_ISLEAF);
                    if (!isLeaf) {
                        // 非叶子节点，则记录其所有子集并进行更新
                        parentIds.add(projectKind.getPkValue());
                    }
                    projectKind.set(FIELD_ENABLE, "0");
                    updateList.add(projectKind);
                }
            }
            addAllEnableSons(updateList, parentIds);
            SaveServiceHelper.save(updateList.toArray(new DynamicObject[updateList.size()]));

            //提示判断：无失败项时直接提示成功；否则给出部分失败提示
            if (failCount > 0) {
                if (selectRows.length == 1) {
                    getView().showTipNotification( failMessage.toString());
                } else {
                    // The total and the success count include the cascaded descendants. Example: 2
                    // selected, one already disabled and the other with 3 enabled descendants,
                    // gives total 5, disabled 4, failed 1.
                    String msg = String.format(ResManager.loadKDString("共%1$s张单据，成功禁用%2$s张，失败%3$s张。", "BudgetItemListPlugin_34", "pmgt-pmbs-formplugin", new Object[0]), updateList.size() + failCount, updateList.size(), failCount);
                    getView().showConfirm(msg, failMessage.toString(), MessageBoxOptions.OK, ConfirmTypes.Default, null);
                }
            } else {
                getView().showSuccessNotification(ResManager.loadKDString("禁用成功。", "BudgetItemListPlugin_11", "pmgt-pmbs-formplugin", new Object[0]));
            }
            getView().invokeOperation(OPERATE_REFRESH);
        } else if (CALLBACKKEY_DELETE.equals(callBackId) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            // An item is deleted only if it is enabled and not referenced. For a non-leaf item,
            // every leaf below it must also be unreferenced; the scan stops at the first
            // referenced leaf and fails the whole branch.
            LinkedList<Object> parentIdList = new LinkedList<>();
            for (DynamicObject projectKind : projectKinds) {
                String isEnable = projectKind.getString(FIELD_ENABLE);
                if ("0".equals(isEnable)) {
                    // This failure line is built as the number followed by a separate text key,
                    // not through the "%s：" format the other lines use.
                    failMessage.append(projectKind.getString(FIELD_NUMBER));
                    failMessage.append(ResManager.loadKDString("数据已禁用，不能删除。", "BudgetItemListPlugin_35", "pmgt-pmbs-formplugin", new Object[0]));
                    failMessage.append("\r\n");
                    failCount++;
                } else {
                    boolean isRefrenced = BaseDataRefrenceHelper.isRefrenced(PMBS_BUDGETITEM, projectKind.getPkValue());
                    if (isRefrenced) {
                        failMessage.append(String.format(ResManager.loadKDString("%s：数据已被其他单据引用。", "BudgetItemListPlugin_39", "pmgt-pmbs-formplugin", new Object[0]), projectKind.getString(FIELD_NUMBER)));;
                        failMessage.append("\r\n");
                        failCount++;
                    } else {
                        boolean isLeaf = projectKind.getBoolean(FIELD_ISLEAF);
                        if (!isLeaf) {
                            HashSet<DynamicObject> leafSons = new HashSet<>();
                            ArrayList<Object> queryParentList = new ArrayList<>();
                            queryParentList.add(projectKind.getPkValue());
                            getAllLeafSons(leafSons, queryParentList);
                            boolean isRefrenced1 = false;
                            for (DynamicObject leaf : leafSons) {
                                isRefrenced1 = BaseDataRefrenceHelper.isRefrenced(PMBS_BUDGETITEM, leaf.getPkValue());
                                if (isRefrenced1) {
                                    break;
                                }
                            }
                            if (isRefrenced1) {
                                failMessage.append(String.format(ResManager.loadKDString("%s：其下游数据已被其他单据引用。", "BudgetItemListPlugin_40", "pmgt-pmbs-formplugin", new Object[0]), projectKind.getString(FIELD_NUMBER)));;
                                failMessage.append("\r\n");
                                failCount++;
                                continue;
                            }
                        }
                        // Passing items are queued by primary key, and their parents are gathered
                        // for the isleaf update.
                        deleteIds.add(projectKind.getPkValue());
                        DynamicObject parent = projectKind.getDynamicObject(FIELD_PARENT);
                        if (parent != null) {
                            parentIdList.add(parent.getPkValue());
                        }
                    }
                }
            }
            QFilter qFilter = new QFilter(FIELD_ID, "in", parentIdList);
            DynamicObject[] parents = BusinessDataServiceHelper.load(PMBS_BUDGETITEM, SELECTED_FIELDS, new QFilter[]{qFilter});
            // 执行删除
            deleteProjectKind(deleteIds, parents);
            //提示判断：若无异常数据，则提示成功信息；若有部分异常数据，则给出部分失败提示。
            if(failCount > 0){
                if (selectRows.length == 1) {
                    getView().showTipNotification( failMessage.toString());
                } else {
                    // Here the success count is the selection size minus the failures; example: 5
                    // selected and 2 failed gives 3 deleted.
                    String msg = String.format(ResManager.loadKDString("共%1$s张单据，成功删除%2$s张，失败%3$s张。", "BudgetItemListPlugin_36", "pmgt-pmbs-formplugin", new Object[0]), selectRows.length, selectRows.length - failCount, failCount);
                    getView().showConfirm(msg, failMessage.toString(), MessageBoxOptions.OK, ConfirmTypes.Default, null);
                }
            }else{
                getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "BudgetItemListPlugin_17", "pmgt-pmbs-formplugin", new Object[0]));
            }
            getView().invokeOperation(OPERATE_REFRESH);
        }
    }

    /**
     * 新增时若选中了一行，则把选中行作为新增预算项的上级
     */
    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        // Applies only when the bill form opens in ADDNEW status and exactly one row is selected.
        // It passes "tree_parent_id", a map with "key" set to the parent field and "value" set to
        // the selected row's item primary key. It also registers a close callback so the tree
        // reloads after the new item is saved.
        DynamicObjectCollection gridRows = getModel().getEntryEntity(KEY_TREEENTRYENTITY);
        TreeEntryGrid grid = this.getView().getControl(KEY_TREEENTRYENTITY);
        int[] selectRows = grid.getSelectRows();
        // 拦截新增，将其变为新增下级
        if (e.getParameter().getStatus() == OperationStatus.ADDNEW && (selectRows != null && selectRows.length == 1)) {
            Map<String, Object> parentInfo = new HashMap<>();
            // tree_parent_id值为父级id
            parentInfo.put("key", FIELD_PARENT);
            parentInfo.put("value",gridRows.get(selectRows[0]).getDynamicObject(FIELD_PROJECTKINDNUMBER).getPkValue());
            e.getParameter().setCustomParam("tree_parent_id", parentInfo);
            // 关闭页面后刷新树
            e.getParameter().setCloseCallBack(new CloseCallBack(this, CALLBACKKEY_ADDNEW));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Both callback ids run refresh so the grid reloads after the child or edit form closes;
        // any other action id is ignored.
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case CALLBACKKEY_ADDNEW:
                // 关闭弹窗，树需要刷新
                getView().invokeOperation(OPERATE_REFRESH);
                break;
            case CALLBACKKEY_EDIT:
                // 关闭弹窗，树需要刷新
                getView().invokeOperation(OPERATE_REFRESH);
                break;
            default:
                break;
        }
    }

    @Override
    public void cellClick(CellClickEvent event) {
        // In a single-select list, any click while rows are selected forces the selection to just
        // the clicked row. In the multi-select pmbs_budgetitemf7 form it works out which row
        // changed by comparing the grid with the cached previous selection. It then adds or
        // removes that row together with its whole subtree, applies the result to the grid and
        // caches it.
        String fieldKey = event.getFieldKey();
        String formId = getView().getFormShowParameter().getFormId();
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
        // 是否多选
        boolean isMultiSelect = listShowParameter.isMultiSelect();
        TreeEntryGrid grid = (TreeEntryGrid) event.getSource();

        // 获取点击行
        int row = event.getRow();
        // 获取选中行
        int[] selectRows = grid.getSelectRows();

        int rowCount = this.getModel().getEntryRowCount(KEY_TREEENTRYENTITY);

        // Single-select lists stop here apart from resetting the selection; no cascade runs and
        // nothing is cached.
        if (!isMultiSelect && (selectRows != null && selectRows.length > 0)) {
            grid.selectRows(new int[]{row}, row);
        }
        // Cascading selection only applies to the multi-select F7 form. Every row, the last one
        // included, passes through here so the cached selection stays in step with the grid.
        if (isMultiSelect && "pmbs_budgetitemf7".equals(formId)) {
            // 记录选中行
            Set<Integer> selectRowSet = new HashSet<>();
            boolean isAllSelectOrClear = false;
            // 判断是否全选或全部取消
            if (selectRows == null || selectRows.length == 0 || selectRows.length == rowCount) {
                isAllSelectOrClear = true;
            }
            //记录选择的行
            if (selectRows != null && selectRows.length > 0) {
                for (int i : selectRows) {
                    selectRowSet.add(i);
                }
            }
            // 是否是取消行
            boolean isCancelSelect = false;
            Set<Integer> reduceRowSet = new HashSet<>();
            // 如果不是全选，且点击的是选择框
            if (!isAllSelectOrClear && FIELD_CHECKBOX.equals(fieldKey)) {
                String selectRowString;
                // 查看数据行缓存，获取上次选中的行下标
                selectRowString = getPageCache().get("BudgetItemSelectRows");
                if (selectRowString != null) {
                    String[] rowStringArray = selectRowString.split(",");
                    // 上次选择行多于当前选择行
                    if (rowStringArray.length > selectRows.length) {
                        isCancelSelect = true;
                    }
                    if (selectRows.length > 0) {
                        // 存储上次选择行
                        HashSet<Integer> selectRowStringSet = new HashSet<>();
                        for (String rowString : rowStringArray) {
                            Integer index = Integer.valueOf(rowString);
                            selectRowStringSet.add(index);
                        }
                        // 取消选定
                        if (isCancelSelect) {
                            for (Integer rowIndex : selectRowStringSet) {
                                if (!selectRowSet.contains(rowIndex)) {
                                    // 修改行默认为取消行
                                    row = rowIndex;
                                    break;
                                }
                            }
                        } else { //勾选
                            // 找到当前选中行并修改新选中行下标
                            for (int i : selectRows) {
                                if (!selectRowStringSet.contains(i)) {
                                    row = i;
                                }
                            }
                        }
                    }
                }
            }
            if (!isAllSelectOrClear) {
                if (!isCancelSelect) { //勾选
                    selectRowSet.add(row); // 选择行
                    getSubRowIndex(row, rowCount, selectRowSet); //记录下级
                } else { // 取消选定
                    reduceRowSet.add(row); // 减少
                    getSubRowIndex(row, rowCount, reduceRowSet); // 记录下级行
                    // 从选择集合中去除下级行
                    selectRowSet.removeAll(reduceRowSet);
                }
            }

            // The int array and the comma string are built in the same pass over the set, so the
            // grid and the cache hold the same rows.
            int[] finalSelectRows = new int[selectRowSet.size()];
            int i = 0;
            StringBuilder stringBuilder = new StringBuilder();
            for (Integer integer : selectRowSet) {
                finalSelectRows[i] = integer;
                stringBuilder.append(integer);
                stringBuilder.append(',');
                i++;
            }
            //默认选中行
            grid.selectRows(finalSelectRows, row);
            // 将选中行下标放到缓存中
            getPageCache()
                    .put("BudgetItemSelectRows", stringBuilder.length() == 0 ? null : stringBuilder.substring(0, stringBuilder.length() - 1));
        }
    }

    /**
     * 收集下级行下标
     * @param row                   当前选中行
     * @param rowCount              总行数
     * @param selectRowSet          选择行集合
     * @return                      最后一个下级行的下标，到达末尾时为总行数
     */
    private int getSubRowIndex(int row, int rowCount, Set<Integer> selectRowSet) {
        // Adds every descendant of row, using the order fillTreeList creates, where a row's
        // descendants follow it directly. It compares the row's entry primary key with each
        // following row's "pid", and recurses into each child so the loop jumps past that child's
        // block. Example: rows A, A1(pid A), A11(pid A1), A2(pid A), B, starting from 0, collect
        // {1, 2, 3}: the call for A1 returns 2, the call for A2 returns 3, and B stops the walk.
        Object pkValue = this.getModel().getEntryRowEntity(KEY_TREEENTRYENTITY, row).getPkValue();
        String pidStr;
        for (int i = row + 1; i < rowCount; i++) {
            DynamicObject rowEntity = this.getModel().getEntryRowEntity(KEY_TREEENTRYENTITY, i);
            pidStr = rowEntity.getString("pid");
            // 与当前行无关时退出
            if (!pkValue.toString().equals(pidStr)) {
                // The first unrelated row ends this block, and the index just before it is
                // returned so the caller's loop resumes on that row.
                return i - 1;
            }
            selectRowSet.add(i); // 选择行
            i = getSubRowIndex(i, rowCount, selectRowSet);
        }
        // Reaching the end of the grid returns rowCount, which also ends every caller's loop.
        return rowCount;
    }

    /**
     * Left empty to satisfy CellClickListener, so double clicks change nothing here.
     */
    @Override
    public void cellDoubleClick(CellClickEvent event) {

    }
}
