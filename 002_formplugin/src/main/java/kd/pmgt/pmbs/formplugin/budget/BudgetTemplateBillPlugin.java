/*
 * Edits a budget template whose budget items are held as a tree in the entry "treeentryentity".
 * Toolbar operations are sent from beforeDoOperation to BudgetEntryOperateHelper, which adds,
 * deletes, moves, upgrades and downgrades rows and handles import and export. Steps that need a
 * second answer come back through two callbacks. confirmCallBack handles the Yes/No answers for
 * deleting rows and for adding standard items to several rows. closedCallBack handles the closed
 * standard-item picker (IMPORTBUDGETITEM) and the closed Excel upload (IMPORTEXCEL). One lazily
 * built header row is shared by the Excel template, the header check on import, and the export.
 */
package kd.pmgt.pmbs.formplugin.budget;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.pmgt.pmbs.common.tree.Tree;
import kd.pmgt.pmbs.common.tree.TreeNode;
import kd.pmgt.pmbs.common.utils.BudgetEntryOperateHelper;
import kd.pmgt.pmbs.formplugin.AbstractPmbsBillPlugin;

public class BudgetTemplateBillPlugin extends AbstractPmbsBillPlugin implements UploadListener {
    private static final String ADDROW = "addrow";
    private static final String ADDSUBORDINATE = "addsubordinate";
    private static final String DELETEROW = "deleterow";
    private static final String ADDBUDGET = "addbudget";
    private static final String MOVEENTRYUP = "moveentryup";
    private static final String MOVEENTRYDOWN = "moveentrydown";
    private static final String IMPORTEXCEL = "importexcel";
    private static final String EXPORTEXCEL = "exportexcel";
    private static final String IMPORTBUDGETITEM = "importbudgetitem";
    private static final String UPGRADE = "upgrade";
    private static final String DOWNGRADE = "downgrade";

    private static final String SAVE = "save";
    private static final String NAME = "name";
    /**
     * Built once per plugin instance by getTitle. Import writes these headers, import checks them,
     * and export uses them, so their order must match the column order the helper expects.
     */
    private String[] title=null;

    /**
     * Loads the five localized headers on first use and returns the same array afterwards.
     */
    private String[] getTitle(){
        if(title==null){
            title=new String[]{
                    ResManager.loadKDString("预算项编码", "BudgetTemplateBillPlugin_17", "pmgt-pmbs-formplugin", new Object[0]),
                    ResManager.loadKDString("预算项名称", "BudgetTemplateBillPlugin_0", "pmgt-pmbs-formplugin", new Object[0]), 
                    ResManager.loadKDString("上级名称", "BudgetTemplateBillPlugin_1", "pmgt-pmbs-formplugin", new Object[0]),
                    ResManager.loadKDString("标准预算项", "BudgetTemplateBillPlugin_14", "pmgt-pmbs-formplugin", new Object[0]), 
                    ResManager.loadKDString("备注", "BudgetTemplateBillPlugin_3", "pmgt-pmbs-formplugin", new Object[0])};
        }
        return title;

    }


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        TreeEntryGrid grid = this.getControl("treeentryentity");
        // The tree is shown fully expanded when the form opens.
        grid.setCollapse(false);
        this.getModel().updateCache();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        // Only the first change is examined, and its row index decides which entry row is read and
        // written.
        ChangeData changeData = changeSet[0];
        int rowIndex = changeData.getRowIndex();
        switch (name) {
            case "budgetitem":
                DynamicObject budgetItem = (DynamicObject) this.getModel().getValue("budgetitem", rowIndex);
                String budgetItemName = (String) this.getModel().getValue("budgetitemname", rowIndex);
                // The picked item's name is copied only into an empty name cell, so a name the
                // user typed is kept.
                if (StringUtils.isEmpty(budgetItemName) && budgetItem != null) {
                    this.getModel().setValue("budgetitemname", budgetItem.getString("name"), rowIndex);
                }
                break;
                
            case "budgetitemname":
                //验证名字重复
                boolean isRepeat = BudgetEntryOperateHelper.checkNameIsRepeat(rowIndex, "treeentryentity", "budgetitemname", getView());
                if (isRepeat) {
                    // A duplicate is undone by writing back the value the cell held before the
                    // change.
                    this.getModel().setValue("budgetitemname", changeData.getOldValue(), rowIndex);
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        // 树形控件，同级多选操作
        TreeEntryGrid treeEntryGrid = this.getControl("treeentryentity");
        // The selection and the sheet name are read once here, ahead of the switch, and shared by
        // several cases below.
        int[] selectRows = treeEntryGrid.getSelectRows();
        Object templateName = this.getModel().getValue(NAME);
        String sheetName = "";
        // The sheet name uses only the zh_CN text of the template's localized name; if it is
        // missing, the name stays "" and the cases below fall back to fixed titles.
        if (templateName != null && ((OrmLocaleValue) templateName).getLocaleValue_zh_CN() != null) {
            sheetName = ((OrmLocaleValue) templateName).getLocaleValue_zh_CN();
        }

        switch (operateKey) {
            // 新增行
            case ADDROW:
                // Adding a sibling row and adding a child row use the same helper call; only the
                // last argument differs.
                BudgetEntryOperateHelper.addRow(this.getView(), "treeentryentity", null, false, ADDROW);
                break;
                // 新增下级
            case ADDSUBORDINATE:
                BudgetEntryOperateHelper.addRow(this.getView(), "treeentryentity", null, false, ADDSUBORDINATE);
                break;
                // 删除行
            case DELETEROW:
                // The plugin itself and the DELETEROW key are passed in. confirmCallBack handles a
                // DELETEROW callback by removing the selected rows and their descendants.
                BudgetEntryOperateHelper.deleteRow(this, "treeentryentity", null, null, DELETEROW, false);
                break;
                // 添加标准预算项
            case ADDBUDGET:
                // With several rows selected, the user must confirm first. The picker is then
                // opened from confirmCallBack on Yes, not here.
                if (selectRows != null && selectRows.length > 1) {
                    // 提示
                    this.getView().showConfirm(ResManager.loadKDString("将同时为多个预算项添加子级，请确认是否继续？", "BudgetTemplateBillPlugin_4", "pmgt-pmbs-formplugin", new Object[0]),
                            MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener(ADDBUDGET, this));
                    return;
                }
                // With zero or one row selected, the standard-item picker opens directly. Its
                // result is handled in closedCallBack under IMPORTBUDGETITEM.
                BudgetEntryOperateHelper.importBudgetItem(this, IMPORTBUDGETITEM);

                break;
                // 上移
            case MOVEENTRYUP:
                if (selectRows == null || selectRows.length == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择需移动的数据。", "BudgetTemplateBillPlugin_5", "pmgt-pmbs-formplugin", new Object[0]));
                    return;
                }
                // Moves work on exactly one row. Selecting more than one, or trying to move the
                // first row, cancels the operation with a tip.
                if (selectRows.length > 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("上移操作仅支持单选。", "BudgetTemplateBillPlugin_15", "pmgt-pmbs-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                if (!BudgetEntryOperateHelper.isAllowMoveUp(this.getModel(), selectRows, "treeentryentity")) {
                    this.getView().showTipNotification(ResManager.loadKDString("不允许上移首行数据。", "BudgetTemplateBillPlugin_7", "pmgt-pmbs-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // When no check blocks it, the operation goes on; this plugin does not move the
                // row itself.
                break; // 下移
            case MOVEENTRYDOWN:
                if (selectRows == null || selectRows.length == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择需移动的数据。", "BudgetTemplateBillPlugin_5", "pmgt-pmbs-formplugin", new Object[0]));
                    return;
                }
                if (selectRows.length > 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("下移操作仅支持单选。", "BudgetTemplateBillPlugin_16", "pmgt-pmbs-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                // The mirror of the move-up checks, except that the last row cannot move down.
                if (!BudgetEntryOperateHelper.isAllowMoveDown(this.getModel(), selectRows, "treeentryentity")) {
                    this.getView().showTipNotification(ResManager.loadKDString("不允许下移末行数据。", "BudgetTemplateBillPlugin_9", "pmgt-pmbs-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                break;
            case IMPORTEXCEL:
                // The download template takes the template's name as its sheet name, or a fixed
                // title when the name is blank. The uploaded file comes back to closedCallBack
                // under IMPORTEXCEL.
                String tplSheetName = sheetName;
                if ("".equals(sheetName.trim())) {
                    tplSheetName = ResManager.loadKDString("预算模板导入模板", "BudgetTemplateBillPlugin_10", "pmgt-pmbs-formplugin", new Object[0]);
                }
                BudgetEntryOperateHelper.importExcel(this, tplSheetName,
                        getTitle(), IMPORTEXCEL);
                break;
            case EXPORTEXCEL:
                // 导出
                String exportSheetName = sheetName;
                if ("".equals(sheetName.trim())) {
                    exportSheetName = ResManager.loadKDString("预算模板", "BudgetTemplateBillPlugin_11", "pmgt-pmbs-formplugin", new Object[0]);
                }
                // The field keys give the entry and its name, standard item, code and remark
                // columns, in the same order as the headers from getTitle.
                BudgetEntryOperateHelper.exportExcel(this.getView(),
                        "treeentryentity", exportSheetName, "budgetitemname",
                        null, "budgetitem", "budgetitemnum", "descriptionentry",
                        getTitle(), false, false);
                break;
                // 升级
            case UPGRADE:
                // Upgrade and downgrade pass the same field keys, so one tree operation keeps all
                // four columns of a row together.
                BudgetEntryOperateHelper.upgrade(this.getView(), "treeentryentity", "budgetitem", "budgetitemname", null, null, "budgetitemnum", "descriptionentry", false);

                break;
                // 降级
            case DOWNGRADE:
                BudgetEntryOperateHelper.downgrade(this.getView(), "treeentryentity", "budgetitem", "budgetitemname", null, null, "budgetitemnum", "descriptionentry", false);

                break;

            default:
                break;
        }

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        switch (callBackId) {
            case DELETEROW:
                if (MessageBoxResult.Yes.equals(result)) {
                    TreeEntryGrid treeEntryGrid = this.getControl("treeentryentity");
                    int[] selectRows = treeEntryGrid.getSelectRows();
                    // The helper works out the rows to remove from the selection and the whole
                    // entry. The set is then copied into an int array, because deleteEntryRows
                    // takes one.
                    Set<Integer> allChildRowIndex = BudgetEntryOperateHelper.getAllChildRowIndex(selectRows, this.getModel().getEntryEntity("treeentryentity"));

                    // 多选删除
                    int i = 0;
                    int[] deleteRows = new int[allChildRowIndex.size()];
                    for (Integer rowIndex : allChildRowIndex) {
                        deleteRows[i] = rowIndex;
                        i++;
                    }

                    ((IEntryOperate) this.getModel()).deleteEntryRows("treeentryentity", deleteRows);
                }
                break;
            case ADDBUDGET:
                // 确认是否导入预算项树
                if (MessageBoxResult.Yes.equals(result)) {
                    // After Yes, the picker opens just as in the single-selection case, so
                    // closedCallBack later inserts the items under every selected row.
                    BudgetEntryOperateHelper.importBudgetItem(this, IMPORTBUDGETITEM);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        if (IMPORTBUDGETITEM.equals(actionId)) {
            // 导入标准预算项
            TreeEntryGrid treeEntryGrid = this.getControl("treeentryentity");
            int[] selectRows = treeEntryGrid.getSelectRows();
            // Primary keys are collected before any insert. Inserting a subtree shifts later row
            // indexes, so each target row is found again by id. For example, with rows 1 and 5
            // selected, three items inserted under row 1 move the second target to row 8.
            ArrayList<Object> selectRowIds = new ArrayList<>();
            ArrayList<DynamicObject> selectRowObjects = new ArrayList<>();
            for (int index : selectRows) {
                selectRowIds.add(this.getModel().getEntryRowEntity("treeentryentity", index).getPkValue());
                selectRowObjects.add(this.getModel().getEntryRowEntity("treeentryentity", index));
            }
            ListSelectedRowCollection listSelectedRowCollection = (ListSelectedRowCollection) e.getReturnData();

            // No return data means the picker was closed without choosing anything.
            if (listSelectedRowCollection == null) {
                return;
            }
            Object[] primaryKeyValues = listSelectedRowCollection.getPrimaryKeyValues();
            // The picked keys are turned into a tree, so that the picked items keep their
            // parent-child links when they are inserted.
            Tree budgetItemTree = BudgetEntryOperateHelper.buildBudgetItemTree(primaryKeyValues);

            // With no row selected, each root of the picked tree is appended as a top-level entry
            // row.
            if (selectRows.length == 0) { // 没有选中行，直接填 根节点
                List<TreeNode> allRootNode = budgetItemTree.getAllRootNode();
                if (allRootNode != null) {
                    for (TreeNode rootNode : budgetItemTree.getAllRootNode()) {
                        BudgetEntryOperateHelper.fillRootNode(this.getView(), "treeentryentity", "budgetitem", "budgetitemname", "budgetitemnum", "descriptionentry", rootNode);
                    }
                }

            } else { // 选中行，在其下插入预算项树
                for (Object rowId : selectRowIds) {
                    int row = BudgetEntryOperateHelper.findRowIndexById(rowId, this.getModel().getEntryEntity("treeentryentity"));
                    // A row that can no longer be found by its id (-1) is skipped.
                    if (row != -1) {
                        BudgetEntryOperateHelper.insertBudgetItemTree(this.getView(), "treeentryentity", "budgetitem", "budgetitemname", "budgetitemnum", "descriptionentry", budgetItemTree, row);
                        // 展开选中节点
                        treeEntryGrid.expand(row);
                    }
                }
            }

        } else if (IMPORTEXCEL.equals(actionId)) {
            // 导入Excel成功回调，检查格式
            String url = (String) e.getReturnData();
            // A null or blank URL means the upload dialog was closed or cancelled without a file.
            if (url == null || "".equals(url.trim())) {
                // 关闭X  或按了取消
                return;
            }

            // 检查表头
            List<String> title = BudgetEntryOperateHelper.getHeadByExcel(url);
            //验证预算模板是否正确
            boolean flag = BudgetEntryOperateHelper.checkTitle(title, getTitle());
            if (flag) {
                // 构建树形模板
                Tree tree = BudgetEntryOperateHelper.buildTreeFromExcel(url, this.getView(), "template");
                // A null tree, or one with no nodes, means nothing usable was read, and the user
                // is told the import is empty.
                if (tree != null && tree.getList().size() > 0) {

                    // 树中的所有 根节点填值
                    BudgetEntryOperateHelper.fillEntryData(this.getView(), "treeentryentity", "budgetitemname", tree, "template");

                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("导入内容为空，模板不匹配或者导入文件内容为空。", "BudgetTemplateBillPlugin_12", "pmgt-pmbs-formplugin", new Object[0]));

                }
            }else{
                // The headers did not match, so the user is asked to use the exported template.
                this.getView().showTipNotification(ResManager.loadKDString("模板不正确，请使用引出的模板。", "BudgetTemplateBillPlugin_13", "pmgt-pmbs-formplugin", new Object[0]));

            }

        }

    }

}
