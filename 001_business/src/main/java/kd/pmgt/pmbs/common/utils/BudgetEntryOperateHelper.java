/*
 * Works on a budget item tree shown in a TreeEntryGrid. Simple edits act on the model directly:
 * adding rows, asking to delete, checking names and checking moves. Structural moves turn the rows
 * into TreeNode objects through EntryForest, rearrange the child lists, and write every row back
 * through rebuild. Standard budget items and Excel rows are first built into a Tree with
 * Tree.buildTreeByPid and then written by fillNodes. fillNodes inserts each node right after its
 * parent, followed by its descendants. Delete, the item picker and the Excel upload only open
 * dialogs; the work finishes in the calling plugin's callbacks under the given callback id.
 */
package kd.pmgt.pmbs.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.param.PermCheckParam;
import kd.pmgt.pmbs.common.tree.Tree;
import kd.pmgt.pmbs.common.tree.TreeNode;
import kd.pmgt.pmbs.common.utils.poi.POIHelper;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * 预算项树形分录（TreeEntryGrid）的操作：增删行、升降级、上下移校验、引入标准预算项、Excel 引入引出。
 * Rows are linked by "pid", the id of the parent row (0 or empty for a top row), and are kept in
 * tree order: each row is followed by its descendants. New rows go through createNewEntryRow (a top
 * row at the end) and insertEntryRow(entry, parentRow) (the last child of parentRow).
 */
public class BudgetEntryOperateHelper {

    /**
     * Used only by readRows, to log a file that could not be read.
     */
    private static final Log logger = LogFactory.getLog(BudgetEntryOperateHelper.class);

    /**
     * The operation key that makes addRow add a child of the selected row instead of a sibling.
     */
    private static final String ADDSUBORDINATE = "addsubordinate";

    /**
     * Entity of the standard budget items. It is used by the picker list, by buildBudgetItemTree,
     * and by the Excel import's lookup by number.
     */
    private static final String ENTITY_BUDGETITEM = "pmbs_budgetitem";

    /**
     * 上传 Excel 的对话框（ImportExcelFormPlugin），它读取 "sheetname" 和 "title" 两个自定义参数
     */
    private static final String IMPORT_EXCEL_FORM = "pmbs_importexcel";

    /**
     * Permission item id sent with every exported file's download permission check.
     */
    private static final String PERM_ITEM_ID = "47150e89000000ac";

    /**
     * 预算模板（mode "template"）的分录与字段，列顺序与引入引出的列一致
     */
    private static final String TEMPLATE_MODE = "template";
    /**
     * The row type of this entry gives the objects built by buildTreeFromExcel, and fillEntryData
     * reads the same field keys back from them.
     */
    private static final String TEMPLATE_ENTRY = "treeentryentity";
    private static final String TEMPLATE_NUM = "budgetitemnum";
    private static final String TEMPLATE_NAME = "budgetitemname";
    private static final String TEMPLATE_ITEM = "budgetitem";
    private static final String TEMPLATE_DESC = "descriptionentry";

    /**
     * Column positions of the Excel layout: number, name, parent name, standard budget item number,
     * (amount, only for budgets), remark.
     */
    private static final int COL_NUM = 0;
    private static final int COL_NAME = 1;
    private static final int COL_PARENT = 2;
    private static final int COL_ITEM = 3;
    /**
     * Remark position when there is no amount column. A budget export adds the amount at index 4,
     * which moves the remark to index 5.
     */
    private static final int COL_TEMPLATE_DESC = 4;

    /**
     * 写入一个树节点对应的分录行
     */
    private interface RowWriter {
        /**
         * Called by fillNodes right after the node's row is created, with row being the new row's
         * index.
         */
        void write(IDataModel model, TreeNode node, int row);
    }

    // ---------------------------------------------------------------- row operations

    /**
     * 新增行。opKey 为 "addsubordinate" 时在选中行下新增下级行，否则新增选中行的同级行（无选中行时新增顶级行）。
     * amountKey and isBudget are accepted for the budget bills; the callers here pass null and
     * false, and they change nothing.
     */
    public static void addRow(IFormView view, String entryKey, String amountKey, boolean isBudget, String opKey) {
        IDataModel model = view.getModel();
        TreeEntryGrid grid = view.getControl(entryKey);
        int[] selectRows = grid.getSelectRows();
        // Only the first selected row counts; -1 means nothing is selected.
        int focusRow = selectRows != null && selectRows.length > 0 ? selectRows[0] : -1;
        int newRow;
        if (ADDSUBORDINATE.equals(opKey)) {
            if (focusRow < 0) {
                view.showTipNotification(ResManager.loadKDString("请先选择上级行。", "BudgetEntryOperateHelper_0", "pmgt-pmbs-business"));
                return;
            }
            // The new row becomes the last child of the selected row, and the expand makes it
            // visible.
            newRow = model.insertEntryRow(entryKey, focusRow);
            grid.expand(focusRow);
        } else {
            DynamicObjectCollection entry = model.getEntryEntity(entryKey);
            // A top row's parent id is "", which matches no row id, so parentRow becomes -1 and a
            // top row is appended. If the focus row 4 has a pid equal to row 1's id, parentRow is
            // 1 and the new row becomes row 1's last child, not necessarily next to row 4.
            int parentRow = focusRow < 0 ? -1 : findRowIndexById(getParentId(entry.get(focusRow)), entry);
            newRow = parentRow < 0 ? model.createNewEntryRow(entryKey) : model.insertEntryRow(entryKey, parentRow);
        }
        // The new row is selected so it gets focus.
        grid.selectRows(new int[]{newRow}, newRow);
    }

    /**
     * 删除行：先请用户确认，确认后由插件在 confirmCallBack（callBackId）中删除选中行及其下级行。
     * amountKey, otherKey and isBudget are accepted for the budget bills; the callers here pass
     * null, null and false, and they change nothing.
     */
    public static void deleteRow(AbstractFormPlugin plugin, String entryKey, String amountKey, String otherKey,
            String callBackId, boolean isBudget) {
        IFormView view = plugin.getView();
        TreeEntryGrid grid = view.getControl(entryKey);
        int[] selectRows = grid.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要删除的行。", "BudgetEntryOperateHelper_1", "pmgt-pmbs-business"));
            return;
        }
        // Nothing is removed here; the plugin's confirmCallBack with callBackId does the deletion.
        // getAllChildRowIndex gives the rows that a delete "with its subordinates" covers.
        view.showConfirm(ResManager.loadKDString("删除选中行将同时删除其下级行，是否继续？", "BudgetEntryOperateHelper_2", "pmgt-pmbs-business"),
                MessageBoxOptions.YesNo, new ConfirmCallBackListener(callBackId, plugin));
    }

    /**
     * 选中行及其所有下级行的行号，升序
     */
    public static Set<Integer> getAllChildRowIndex(int[] rows, DynamicObjectCollection entry) {
        // The TreeSet keeps the row numbers unique and in ascending order; null rows give an empty
        // set.
        Set<Integer> result = new TreeSet<>();
        Set<String> ids = new HashSet<>(16);
        if (rows == null) {
            return result;
        }
        for (int row : rows) {
            result.add(row);
            ids.add(getId(entry.get(row)));
        }
        // Full passes repeat until one adds nothing, so descendants at any depth are found
        // whatever their row order. Take rows {2}, where row 3's pid is row 2's id and row 5's pid
        // is row 3's id. The first pass adds 3 and then 5, because row 3's id is already in ids,
        // and the second pass adds nothing.
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int i = 0; i < entry.size(); i++) {
                if (!result.contains(i) && ids.contains(getParentId(entry.get(i)))) {
                    result.add(i);
                    ids.add(getId(entry.get(i)));
                    changed = true;
                }
            }
        }
        return result;
    }

    /**
     * 行 id 对应的行号，找不到时为 -1
     */
    public static int findRowIndexById(Object rowId, DynamicObjectCollection entry) {
        if (rowId == null) {
            return -1;
        }
        // Ids are compared as text, so a numeric pk matches its string form.
        String id = String.valueOf(rowId);
        for (int i = 0; i < entry.size(); i++) {
            if (id.equals(getId(entry.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 选中行前面是否还有同级行
     */
    public static boolean isAllowMoveUp(IDataModel model, int[] rows, String entryKey) {
        DynamicObjectCollection entry = model.getEntryEntity(entryKey);
        // Siblings are rows with the same parent id, and only the first selected row is checked.
        // The scan walks backwards to the top of the entry.
        String parentId = getParentId(entry.get(rows[0]));
        for (int i = rows[0] - 1; i >= 0; i--) {
            if (parentId.equals(getParentId(entry.get(i)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 选中行后面是否还有同级行
     */
    public static boolean isAllowMoveDown(IDataModel model, int[] rows, String entryKey) {
        DynamicObjectCollection entry = model.getEntryEntity(entryKey);
        // Same test as isAllowMoveUp, scanning forwards to the end of the entry.
        String parentId = getParentId(entry.get(rows[0]));
        for (int i = rows[0] + 1; i < entry.size(); i++) {
            if (parentId.equals(getParentId(entry.get(i)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 升级：选中行（连同下级）成为原上级的同级行，紧随原上级之后。
     * The entry is rebuilt in the new order and each row keeps the values of the given keys (null
     * keys are skipped); isBudget changes nothing (the callers here pass false).
     */
    public static void upgrade(IFormView view, String entryKey, String itemKey, String nameKey, String amountKey,
            String otherKey, String numKey, String descKey, boolean isBudget) {
        int row = getSingleSelectRow(view, entryKey,
                ResManager.loadKDString("请选择要升级的行。", "BudgetEntryOperateHelper_3", "pmgt-pmbs-business"),
                ResManager.loadKDString("升级操作仅支持单选。", "BudgetEntryOperateHelper_4", "pmgt-pmbs-business"));
        if (row < 0) {
            return;
        }
        // The forest is rebuilt from the current rows. forest.nodes is in row order, so the row
        // number indexes the selected node.
        EntryForest forest = new EntryForest(view.getModel().getEntryEntity(entryKey));
        TreeNode node = forest.nodes.get(row);
        TreeNode parent = forest.parentOf(node);
        // parentOf is null for a top row, which has no level above it to move to.
        if (parent == null) {
            view.showTipNotification(ResManager.loadKDString("顶级行不能升级。", "BudgetEntryOperateHelper_5", "pmgt-pmbs-business"));
            return;
        }
        // The node leaves its parent's children and is placed right after the parent among the
        // parent's siblings, keeping its own subtree. With top rows [P, Q] and P's children [X,
        // Y], upgrading X gives top rows [P, X, Q] and leaves P with [Y].
        List<TreeNode> parentSiblings = forest.siblingsOf(parent);
        parent.getChild().remove(node);
        parentSiblings.add(parentSiblings.indexOf(parent) + 1, node);
        rebuild(view, entryKey, forest, node, itemKey, nameKey, amountKey, otherKey, numKey, descKey);
    }

    /**
     * 降级：选中行（连同下级）成为前一个同级行的最后一个下级行。
     * Same keys and rebuild as upgrade.
     */
    public static void downgrade(IFormView view, String entryKey, String itemKey, String nameKey, String amountKey,
            String otherKey, String numKey, String descKey, boolean isBudget) {
        int row = getSingleSelectRow(view, entryKey,
                ResManager.loadKDString("请选择要降级的行。", "BudgetEntryOperateHelper_6", "pmgt-pmbs-business"),
                ResManager.loadKDString("降级操作仅支持单选。", "BudgetEntryOperateHelper_7", "pmgt-pmbs-business"));
        if (row < 0) {
            return;
        }
        EntryForest forest = new EntryForest(view.getModel().getEntryEntity(entryKey));
        TreeNode node = forest.nodes.get(row);
        List<TreeNode> siblings = forest.siblingsOf(node);
        int index = siblings.indexOf(node);
        // Index 0 is the first child or the first top row, so there is no earlier sibling to
        // become the new parent.
        if (index <= 0) {
            view.showTipNotification(ResManager.loadKDString("前面没有同级行，不能降级。", "BudgetEntryOperateHelper_8", "pmgt-pmbs-business"));
            return;
        }
        // After the removal, index - 1 still points at the previous sibling. With siblings [A, B,
        // C] and C selected at index 2, removing it gives [A, B], and C with its subtree becomes
        // B's last child.
        siblings.remove(index);
        siblings.get(index - 1).addChild(node);
        rebuild(view, entryKey, forest, node, itemKey, nameKey, amountKey, otherKey, numKey, descKey);
    }

    /**
     * 名称是否与分录中其他行重复；重复时提示。空名称不算重复。
     */
    public static boolean checkNameIsRepeat(int row, String entryKey, String nameKey, IFormView view) {
        IDataModel model = view.getModel();
        // Names are compared after trimming, so " A" and "A" clash. toText reads a localized name
        // as its locale value.
        String name = toText(model.getValue(nameKey, row)).trim();
        if (name.isEmpty()) {
            return false;
        }
        int rowCount = model.getEntryRowCount(entryKey);
        // Every other row is compared, and the first duplicate shows the tip and returns true.
        for (int i = 0; i < rowCount; i++) {
            if (i != row && name.equals(toText(model.getValue(nameKey, i)).trim())) {
                view.showTipNotification(String.format(ResManager.loadKDString("名称“%s”已存在，请重新录入。", "BudgetEntryOperateHelper_9", "pmgt-pmbs-business"), name));
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- standard budget items

    /**
     * 打开标准预算项（启用的）多选列表，选择结果（ListSelectedRowCollection）回到插件的 closedCallBack（callBackId）
     */
    public static void importBudgetItem(AbstractFormPlugin plugin, String callBackId) {
        // true opens the list for multi-select; the filter below lists only enabled items.
        ListShowParameter showParameter = ShowFormHelper.createShowListForm(ENTITY_BUDGETITEM, true);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, callBackId));
        ListFilterParameter filterParameter = new ListFilterParameter();
        filterParameter.setFilter(new QFilter("enable", QCP.equals, EnableEnum.ENABLE.getValue()));
        showParameter.setListFilterParameter(filterParameter);
        plugin.getView().showForm(showParameter);
    }

    /**
     * 由选中的标准预算项构建树：节点 id 为预算项 id，数据为预算项（number、name），同级按编码排序。
     * Only the picked items are in the tree; an item whose parent was not picked is a root.
     */
    public static Tree buildBudgetItemTree(Object[] budgetItemPks) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(ENTITY_BUDGETITEM);
        // Items are sorted by number before the nodes are made, and buildTreeByPid keeps input
        // order among siblings, so every level ends up in number order.
        List<DynamicObject> items = new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load(budgetItemPks, type)));
        items.sort(Comparator.comparing(item -> toText(item.get("number"))));
        List<TreeNode> nodes = new ArrayList<>(items.size());
        for (DynamicObject item : items) {
            DynamicObject parent = item.getDynamicObject("parent");
            // The parent pk is stored as text. When that parent was not picked, no node has this
            // id and the item becomes a root.
            String pid = parent == null ? null : String.valueOf(parent.getPkValue());
            nodes.add(new TreeNode(String.valueOf(item.getPkValue()), pid, item.getString("name"), item));
        }
        return Tree.buildTreeByPid(nodes);
    }

    /**
     * 把一棵标准预算项树作为顶级行追加到分录末尾（下级行依次插在上级下，并展开上级）
     */
    public static void fillRootNode(IFormView view, String entryKey, String itemKey, String nameKey, String numKey,
            String descKey, TreeNode rootNode) {
        // -1 makes fillNodes append the root as a top row, with its subtree following under it.
        fillNodes(view, entryKey, Collections.singletonList(rootNode), -1,
                budgetItemWriter(itemKey, nameKey, numKey, descKey), null);
        view.updateView(entryKey);
    }

    /**
     * 把标准预算项树的各根节点作为 parentRow 的下级行插入
     */
    public static void insertBudgetItemTree(IFormView view, String entryKey, String itemKey, String nameKey, String numKey,
            String descKey, Tree tree, int parentRow) {
        List<TreeNode> roots = tree.getAllRootNode();
        if (roots == null) {
            return;
        }
        // Each root in turn becomes the last child of parentRow, so the roots keep their number
        // order under it.
        fillNodes(view, entryKey, roots, parentRow, budgetItemWriter(itemKey, nameKey, numKey, descKey), null);
        view.updateView(entryKey);
    }

    /**
     * Name, number (and the item's remark when it has one) and the item are written without change
     * events, so the bill plugin's name check does not undo the name of an item added under several
     * selected rows at once.
     */
    private static RowWriter budgetItemWriter(String itemKey, String nameKey, String numKey, String descKey) {
        return (model, node, row) -> {
            DynamicObject item = node.getData();
            model.beginInit();
            try {
                model.setValue(nameKey, item.getString("name"), row);
                model.setValue(numKey, item.getString("number"), row);
                // The remark is written only when a key is given and the item has a non-null
                // description; otherwise the new row keeps its default remark.
                if (descKey != null && item.containsProperty("description") && item.get("description") != null) {
                    model.setValue(descKey, item.getString("description"), row);
                }
                model.setValue(itemKey, item.getPkValue(), row);
            } finally {
                // endInit sits in finally, so the model leaves init mode even when a setValue
                // fails.
                model.endInit();
            }
        };
    }

    // ---------------------------------------------------------------- Excel

    /**
     * 打开 Excel 上传对话框；对话框返回上传文件的地址（String）到插件的 closedCallBack（callBackId）。
     * The dialog can also export an import template with these titles and sheet name.
     */
    public static void importExcel(AbstractFormPlugin plugin, String sheetName, String[] titles, String callBackId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(IMPORT_EXCEL_FORM);
        showParameter.setCaption(ResManager.loadKDString("引入Excel", "BudgetEntryOperateHelper_10", "pmgt-pmbs-business"));
        JSONArray titleArray = new JSONArray();
        // The titles travel to the dialog as a JSON array under "title".
        Collections.addAll(titleArray, (Object[]) titles);
        showParameter.setCustomParam("title", titleArray);
        showParameter.setCustomParam("sheetname", sheetName);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, callBackId));
        plugin.getView().showForm(showParameter);
    }

    /**
     * Excel 第一个工作表的第一行（去掉末尾的空单元格）；文件读不出时为空列表
     */
    public static List<String> getHeadByExcel(String url) {
        List<List<String>> rows = readRows(url);
        return rows.isEmpty() ? new ArrayList<>(0) : rows.get(0);
    }

    /**
     * 表头是否与给定标题逐列相同
     */
    public static boolean checkTitle(List<String> head, String[] titles) {
        // The column counts must match exactly. Head cells already arrive trimmed from readRows,
        // and each title is trimmed here before the comparison.
        if (head == null || titles == null || head.size() != titles.length) {
            return false;
        }
        for (int i = 0; i < titles.length; i++) {
            if (!StringUtils.equals(head.get(i), titles[i] == null ? null : titles[i].trim())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 由引入的 Excel 构建树（mode "template"：预算模板的列）。
     * Each data row with a name is a node whose data is a row of the view's "treeentryentity" holding
     * the number, name, standard budget item (found by its number) and remark. The parent is the
     * row with the name given in the parent column; a row without one, or whose parent name is not
     * in the file, is a root. Null for another mode or an unreadable file.
     */
    public static Tree buildTreeFromExcel(String url, IFormView view, String mode) {
        if (!TEMPLATE_MODE.equals(mode)) {
            return null;
        }
        List<List<String>> rows = readRows(url);
        if (rows.isEmpty()) {
            return null;
        }
        // Each node's data is a new object of this entry's row type that is not added to the
        // entry, so it carries exactly the fields fillEntryData later reads.
        DynamicObjectType rowType = view.getModel().getEntryEntity(TEMPLATE_ENTRY).getDynamicObjectType();
        Map<String, String> nameToId = new HashMap<>(rows.size());
        Set<String> itemNumbers = new HashSet<>(16);
        // The first pass skips the header row and maps each name to its sheet row index, so a
        // parent is found on any row. It also gathers item numbers so that all items load in one
        // query. With duplicate names, the first row wins as parent.
        for (int i = 1; i < rows.size(); i++) {
            String name = cell(rows.get(i), COL_NAME);
            if (!name.isEmpty()) {
                nameToId.putIfAbsent(name, String.valueOf(i));
                String itemNumber = cell(rows.get(i), COL_ITEM);
                if (!itemNumber.isEmpty()) {
                    itemNumbers.add(itemNumber);
                }
            }
        }
        Map<String, DynamicObject> items = new HashMap<>(itemNumbers.size());
        if (!itemNumbers.isEmpty()) {
            DynamicObject[] loaded = BusinessDataServiceHelper.load(ENTITY_BUDGETITEM, "id,number,name",
                    new QFilter[]{new QFilter("number", QCP.in, itemNumbers)});
            for (DynamicObject item : loaded) {
                // Items are keyed by number. A number with no item stays unmapped, and that row's
                // item is left null.
                items.put(item.getString("number"), item);
            }
        }
        List<TreeNode> nodes = new ArrayList<>(rows.size());
        for (int i = 1; i < rows.size(); i++) {
            List<String> cells = rows.get(i);
            String name = cell(cells, COL_NAME);
            if (name.isEmpty()) {
                // Rows without a name make no node and cannot be named as a parent either.
                continue;
            }
            DynamicObject data = new DynamicObject(rowType);
            data.set(TEMPLATE_NUM, cell(cells, COL_NUM));
            data.set(TEMPLATE_NAME, name);
            data.set(TEMPLATE_ITEM, items.get(cell(cells, COL_ITEM)));
            data.set(TEMPLATE_DESC, cell(cells, COL_TEMPLATE_DESC));
            // The node id is the sheet row index as text, and the pid is the parent name's row
            // index. Row 1 "Cost" with no parent and row 2 "Labour" with parent "Cost" give node
            // "1" as a root and node "2" with pid "1". A blank or unknown parent name gives a null
            // pid, which makes a root.
            nodes.add(new TreeNode(String.valueOf(i), nameToId.get(cell(cells, COL_PARENT)), name, data));
        }
        return Tree.buildTreeByPid(nodes);
    }

    /**
     * 用树替换分录的全部行（mode "template"：写入编码、名称、标准预算项、备注）
     */
    public static void fillEntryData(IFormView view, String entryKey, String nameKey, Tree tree, String mode) {
        if (!TEMPLATE_MODE.equals(mode) || tree.getAllRootNode() == null) {
            return;
        }
        String[] keys = {TEMPLATE_NUM, TEMPLATE_ITEM, TEMPLATE_DESC};
        IDataModel model = view.getModel();
        model.beginInit();
        try {
            // The old rows are cleared and the tree is written inside init mode, so no change
            // events fire until endInit; updateView then shows the result.
            model.deleteEntryData(entryKey);
            fillNodes(view, entryKey, tree.getAllRootNode(), -1, (m, node, row) -> {
                DynamicObject data = node.getData();
                // The name goes to the caller's nameKey, while number, item and remark use the
                // template field keys directly.
                m.setValue(nameKey, data.get(TEMPLATE_NAME), row);
                for (String key : keys) {
                    m.setValue(key, data.get(key), row);
                }
            }, null);
        } finally {
            model.endInit();
        }
        view.updateView(entryKey);
    }

    /**
     * 引出分录（entryKey 为 null 时只引出标题）。
     */
    public static void exportExcel(IFormView view, String entryKey, String sheetName, String nameKey, String amountKey,
            String itemKey, String numKey, String descKey, String[] titles, boolean fromParentView, boolean isBudget) {
        exportExcel(view, entryKey, sheetName, nameKey, amountKey, itemKey, numKey, descKey, titles, fromParentView, isBudget, false);
    }

    /**
     * 引出分录（entryKey 为 null 时只引出标题）为 "sheetName.xls" 并下载。
     * fromParentView: the entry is read from the view's parent (the form that opened the import
     * dialog). Columns, under the given titles: number, name, parent row's name, standard budget item
     * number, amount (only when isBudget and amountKey is given), remark. isTemplate: the file is an
     * import template, and the name column header is marked as must-fill.
     */
    public static void exportExcel(IFormView view, String entryKey, String sheetName, String nameKey, String amountKey,
            String itemKey, String numKey, String descKey, String[] titles, boolean fromParentView, boolean isBudget,
            boolean isTemplate) {
        boolean withAmount = isBudget && amountKey != null;
        List<String> columnKeys = new ArrayList<>(6);
        columnKeys.add(numKey);
        columnKeys.add(nameKey);
        // A null placeholder holds the parent name column at COL_PARENT; its value comes from
        // idToName rather than from a field.
        columnKeys.add(null);
        columnKeys.add(itemKey);
        if (withAmount) {
            columnKeys.add(amountKey);
        }
        columnKeys.add(descKey);
        String[] cellKeys = new String[columnKeys.size()];
        for (int i = 0; i < cellKeys.length; i++) {
            // The keys c0, c1 and so on tie each JSON value to its column for POIHelper.
            cellKeys[i] = "c" + i;
        }
        JSONArray rows = new JSONArray();
        if (entryKey != null) {
            IDataModel model = (fromParentView ? view.getParentView() : view).getModel();
            DynamicObjectCollection entry = model.getEntryEntity(entryKey);
            // The first pass maps every row id to its name, so a parent's name is found whatever
            // its position in the entry.
            Map<String, String> idToName = new LinkedHashMap<>(entry.size());
            for (DynamicObject row : entry) {
                idToName.put(getId(row), nameKey == null ? "" : toText(row.get(nameKey)));
            }
            for (DynamicObject row : entry) {
                JSONObject rowData = new JSONObject();
                for (int i = 0; i < cellKeys.length; i++) {
                    String key = columnKeys.get(i);
                    Object value;
                    // The position is tested before the null key, so the parent column is filled.
                    // A top row's parent id "" is not in the map, so its cell value is null.
                    if (i == COL_PARENT) {
                        value = idToName.get(getParentId(row));
                    } else if (key == null) {
                        value = null;
                    } else if (key.equals(itemKey)) {
                        DynamicObject item = row.getDynamicObject(key);
                        // The item is exported as its number, which buildTreeFromExcel uses to
                        // find the item again on import.
                        value = item == null ? null : item.getString("number");
                    } else if (withAmount && key.equals(amountKey)) {
                        // The amount stays a BigDecimal, so the cell gets a number and not text.
                        value = row.getBigDecimal(key);
                    } else {
                        value = toText(row.get(key));
                    }
                    rowData.put(cellKeys[i], value);
                }
                rows.add(rowData);
            }
        }
        // Only the name column's title is marked must-fill, and only for templates.
        List<String> mustFill = isTemplate && titles.length > COL_NAME ? Collections.singletonList(titles[COL_NAME])
                : Collections.emptyList();
        String url = POIHelper.exportExcel(sheetName + ".xls", sheetName, titles, cellKeys, mustFill, rows);
        // 登记下载文件的权限校验参数
        PermCheckParam permCheckParam = new PermCheckParam(url, view.getEntityId(), view.getFormShowParameter().getAppId(), PERM_ITEM_ID);
        // The permission check parameters are registered before the download is started for the
        // same url.
        CheckPermissionHelper.setFileUrlPermCheckParam(permCheckParam);
        view.download(url);
    }

    /**
     * The cell texts of the first sheet, row by row, without trailing blank cells. The file is read
     * from the temp file cache (where uploads go) as .xls; an unreadable file gives an empty list.
     */
    private static List<List<String>> readRows(String url) {
        List<List<String>> rows = new ArrayList<>(16);
        // try-with-resources closes both the stream and the workbook, whichever way the block
        // ends.
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
             HSSFWorkbook wb = new HSSFWorkbook(in)) {
            if (wb.getNumberOfSheets() == 0) {
                return rows;
            }
            Sheet sheet = wb.getSheetAt(0);
            DataFormatter formatter = new DataFormatter();
            // getLastRowNum is the index of the last row, so <= reaches it. Missing rows add empty
            // lists, so the list index stays equal to the sheet row index that buildTreeFromExcel
            // uses as a node id.
            for (int r = 0; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                List<String> cells = new ArrayList<>(8);
                if (row != null) {
                    // getLastCellNum is one past the last cell. Missing cells become "" so that
                    // column positions hold.
                    for (int c = 0; c < row.getLastCellNum(); c++) {
                        Cell cell = row.getCell(c);
                        // DataFormatter gives each cell's displayed text, which is then trimmed.
                        cells.add(cell == null ? "" : formatter.formatCellValue(cell).trim());
                    }
                }
                // Trailing blanks are removed, so rows can be shorter than the layout; cell()
                // covers that case.
                while (!cells.isEmpty() && cells.get(cells.size() - 1).isEmpty()) {
                    cells.remove(cells.size() - 1);
                }
                rows.add(cells);
            }
        } catch (IOException | RuntimeException e) {
            logger.error(String.format("read excel %s failed: %s", url, e.getMessage()), e);
            // Partly read rows are dropped, so any failure reaches callers as an empty list.
            rows.clear();
        }
        return rows;
    }

    private static String cell(List<String> cells, int index) {
        // An index past the end of a shortened row reads as "".
        return index < cells.size() ? cells.get(index) : "";
    }

    // ---------------------------------------------------------------- tree rows

    /**
     * Appends the nodes (a top row each when parentRow is -1, else the last children of parentRow)
     * and their descendants in tree order, expanding every row that gets children. rowOf, when
     * given, receives each node's new row.
     */
    private static void fillNodes(IFormView view, String entryKey, List<TreeNode> nodes, int parentRow, RowWriter writer,
            Map<TreeNode, Integer> rowOf) {
        IDataModel model = view.getModel();
        TreeEntryGrid grid = view.getControl(entryKey);
        for (TreeNode node : nodes) {
            // Each node becomes a top row or the last child of parentRow, so later nodes land
            // after earlier nodes' subtrees.
            int row = parentRow < 0 ? model.createNewEntryRow(entryKey) : model.insertEntryRow(entryKey, parentRow);
            writer.write(model, node, row);
            if (rowOf != null) {
                rowOf.put(node, row);
            }
            List<TreeNode> children = node.getChild();
            if (children != null && !children.isEmpty()) {
                // Children are filled right after their parent, depth first, which gives tree
                // order. The row is expanded once it has children.
                fillNodes(view, entryKey, children, row, writer, rowOf);
                grid.expand(row);
            }
        }
    }

    /**
     * Clears the entry and writes the forest back in its new order, copying the given keys from each
     * old row, then selects the moved row.
     */
    private static void rebuild(IFormView view, String entryKey, EntryForest forest, TreeNode moved, String... keys) {
        IDataModel model = view.getModel();
        Map<TreeNode, Integer> rowOf = new HashMap<>(forest.nodes.size());
        List<String> copyKeys = new ArrayList<>(keys.length);
        // Null keys are dropped so callers can pass null for fields their entry lacks.
        for (String key : keys) {
            if (key != null) {
                copyKeys.add(key);
            }
        }
        model.beginInit();
        try {
            model.deleteEntryData(entryKey);
            fillNodes(view, entryKey, forest.roots, -1, (m, node, row) -> {
                DynamicObject oldRow = node.getData();
                for (String key : copyKeys) {
                    // node.getData() is the row object that EntryForest captured before the entry
                    // was cleared.
                    m.setValue(key, oldRow.get(key), row);
                }
            }, rowOf);
        } finally {
            model.endInit();
        }
        view.updateView(entryKey);
        // rowOf records every node's new row, so the moved row is selected at its new position.
        int movedRow = rowOf.get(moved);
        TreeEntryGrid grid = view.getControl(entryKey);
        grid.selectRows(new int[]{movedRow}, movedRow);
    }

    /**
     * The one selected row, or -1 after a tip when none or several are selected.
     */
    private static int getSingleSelectRow(IFormView view, String entryKey, String noneTip, String severalTip) {
        TreeEntryGrid grid = view.getControl(entryKey);
        int[] selectRows = grid.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            view.showTipNotification(noneTip);
            return -1;
        }
        if (selectRows.length > 1) {
            view.showTipNotification(severalTip);
            return -1;
        }
        return selectRows[0];
    }

    /**
     * The entry's rows as a forest of nodes (data = the row), by id and pid, in row order.
     */
    private static class EntryForest {
        private final List<TreeNode> nodes;
        private final Map<String, TreeNode> byId;
        private final List<TreeNode> roots;

        EntryForest(DynamicObjectCollection entry) {
            nodes = new ArrayList<>(entry.size());
            byId = new HashMap<>(entry.size());
            for (DynamicObject row : entry) {
                // data is the row itself, so rebuild can copy its values; the name is unused here.
                TreeNode node = new TreeNode(getId(row), getParentId(row), "", row);
                nodes.add(node);
                byId.put(node.getId(), node);
            }
            // buildTreeByPid links these same node objects, so nodes, byId and roots all share
            // them, and edits to child lists reshape the forest.
            roots = Tree.buildTreeByPid(nodes).getAllRootNode();
        }

        TreeNode parentOf(TreeNode node) {
            TreeNode parent = byId.get(node.getPid());
            // A pid equal to the row's own id counts as a top row, as it does in buildTreeByPid.
            return parent == node ? null : parent;
        }

        List<TreeNode> siblingsOf(TreeNode node) {
            TreeNode parent = parentOf(node);
            // The live list is returned, so the callers' add and remove calls change the forest
            // itself.
            return parent == null ? roots : parent.getChild();
        }
    }

    private static String getId(DynamicObject row) {
        return String.valueOf(row.getPkValue());
    }

    /**
     * The parent row's id, "" for a top row (pid empty or 0).
     */
    private static String getParentId(DynamicObject row) {
        Object pid = row.get("pid");
        // Trimmed text makes a numeric pid and its string form compare equal.
        String text = pid == null ? "" : String.valueOf(pid).trim();
        return "0".equals(text) ? "" : text;
    }

    private static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof ILocaleString) {
            // A localized value gives its locale text, and null becomes "".
            String text = ((ILocaleString) value).getLocaleValue();
            return text == null ? "" : text;
        }
        return value.toString();
    }
}
