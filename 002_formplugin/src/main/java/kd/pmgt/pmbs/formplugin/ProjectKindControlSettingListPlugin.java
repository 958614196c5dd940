/*
 * Runs a tree-list page: the left tree lists project kinds and the right panel edits the control
 * setting (pmbs_prokindctrlsetting) of the selected leaf kind. Clicking a leaf clears the panel
 * and loads the stored setting through initSettingPanel and its add* helpers. Saving runs the
 * other way: beforeDoOperation checks the panel, saveProjectKindControlSetting copies each section
 * into a loaded or new setting through its set* helpers, and one SaveServiceHelper call stores it.
 * Values shared between events sit in the page cache: the current node id, stage row indexes, the
 * stage rows selected at load, a flag to re-enter edit mode and a flag to rebuild the tree. Child
 * forms report back through closedCallBack keyed by action id, and confirm boxes through
 * confirmCallBack keyed by callback id.
 */
package kd.pmgt.pmbs.formplugin;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.lang.Lang;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.business.helper.ProjectKindHelper;
import kd.pmgt.pmbs.business.helper.SupervisionEntryHelper;
import kd.pmgt.pmbs.business.helper.SupervisionPropDBHelper;
import kd.pmgt.pmbs.business.helper.reference.BaseDataReferenceCheckHelper;
import kd.pmgt.pmbs.business.model.pmbs.SupervisePropModel;
import kd.pmgt.pmbs.business.projectkind.ProjectKindService;
import kd.pmgt.pmbs.common.enums.BudgetCtlModeEnum;
import kd.pmgt.pmbs.common.enums.BudgetStageEnum;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.enums.MajorTypeEnum;
import kd.pmgt.pmbs.common.enums.OverallCtrlYearEnums;
import kd.pmgt.pmbs.common.enums.ProBudgetCtrlEnums;
import kd.pmgt.pmbs.common.enums.ProjectCtrlBudgetEnums;
import kd.pmgt.pmbs.common.enums.ProjectStageEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.tree.Tree;
import kd.pmgt.pmbs.common.utils.BudgetEntryOperateHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Tree-list plugin for the kind control settings. It also takes row clicks on the two stage card
 * entries, clicks on the key-property button and hyperlink clicks in the supervision entry grid,
 * each wired up in registerListener.
 */
public class ProjectKindControlSettingListPlugin extends AbstractTreeListPlugin
        implements SelectRowsEventListener, RowClickEventListener,HyperLinkClickListener {

    /**
     * Used only by entryRowClick, to log how the card selection compares with the cached
     * selection.
     */
    private final static Log logger = LogFactory.getLog(ProjectKindControlSettingListPlugin.class);
    /**
     * Page cache key for the id of the leaf kind shown on the panel. initSettingPanel writes it
     * under the same literal text. Save, delete, the major-type checks and the stage card save
     * read it back.
     */
    private static final String PAGECACHE_ID = "CurrentTreeNodeId";
    /**
     * Key under which initSettingPanel stores the parent id of the node focused in the tree view.
     */
    private static final String PAGECACHE_PARENTID = "ParentNodeId";
    /**
     * Holds the card row being unchecked while the confirm box about its supervision rows is open.
     * The cancel-project-stage branch of confirmCallBack reads it as an int and then removes it.
     */
    private static final String PAGECACHE_PROJECT_STAGE_ROW = "projectstagerow";
    /**
     * Comma-joined, ascending row indexes of the project-stage cards checked when the panel was
     * loaded, e.g. "0,2". entryRowClick restores this selection when a card is clicked outside
     * edit mode.
     */
    private static final String PAGECACHE_PROJECT_STAGES_SELECTED_ROWS = "projectStagesSelectedRows";
    /**
     * Same as the project-stage key, but for the budget-stage card. addBudgetStage fills it and
     * entryRowClick reads it.
     */
    private static final String PAGECACHE_BUDGET_STAGES_SELECTED_ROWS = "budgetStagesSelectedRows";
    /**
     * While "true", treeNodeClick does not reload the panel and afterBindData re-enters edit mode
     * once and then resets it to "false". The save confirm sets it after a failed save so the user
     * returns to the unsaved node.
     */
    private static final String PAGECACHE_SET_EDIT = "setedit";
    /**
     * Callback ids. The save and delete ids and the cancel-project-stage id route confirm boxes.
     * The kind, outlay, income and project-stage ids route closed child forms.
     */
    private static final String SAVECONFRIMCALLBACKID = "savesetting";
    private static final String DELETECONFRIMCALLBACKID = "deletesetting";
    private static final String PROKINDSBACKID = "back_prokinds";
    private static final String OUTBUDGETCALLBACKID = "outbudgetcallback";
    private static final String INBUDGETCALLBACKID = "inbudgetcallback";
    private static final String PROJECTSTAGEBACKID = "projectstageback";
    private static final String CANCEL_PROJECT_STAGE_CALLBACK_ID = "cancelprojectstage";
    /**
     * Toolbar keys whose enabled state mirrors the setting's enable flag, so only the button that
     * would change the state can be clicked.
     */
    private static final String BTN_DISABLE = "bardisable";
    private static final String BTN_ENABLE = "barenable";
    /**
     * Operation keys handled in beforeDoOperation. The new-entry and insert-entry keys also serve
     * as close-callback ids for the field picker, and the close key also names the confirm box
     * raised by beforeClosed.
     */
    private static final String OPERATE_NEWENTRY = "donewentry";
    private static final String OPERATE_INSERTENTRY = "doinsertentry";
    private static final String OPERATE_DELETEENTRY = "dodeleteentry";
    private static final String OPERATE_MOVEUP = "domoveup";
    private static final String OPERATE_MOVEDOWN = "domovedown";
    private static final String OPERATE_EDIT = "doedit";
    private static final String OPERATE_SAVE = "dosave";
    private static final String OPERATE_DELETE = "dodelete";
    private static final String OPERATE_DISABLE = "dodisable";
    private static final String OPERATE_ENABLE = "doenable";
    private static final String OPERATE_OPENKIND = "openkind";
    private static final String OPERATE_OUTBUDGET = "addoutbudget";
    private static final String OPERATE_INBUDGET = "addinbudget";
    private static final String OPERATE_DELOUTBUDGET = "deleteentryout";
    private static final String OPERATE_DELINBUDGET = "deleteentryin";
    private static final String OPERATE_DELETESPVENTRY = "deletespventry";
    private static final String OPERATE_CLOSE = "close";
    private static final String OPERATE_DOONEENTRY = "dooneentry";
    private static final String OPERATE_DODELENTRY = "dodelentry";
    private static final String OPERATE_DONEWROW = "donewrow";
    private static final String OPERATE_DODELROW = "dodelrow";
    private static final String OPERATE_PROKINDSYNC = "prokindsync";
    private static final String OPERATE_DOMOVEENTRYUP = "domoveentryup";
    private static final String OPERATE_DOMOVEENTRYDOWN = "domoveentrydown";
    private static final String OPERATE_DOINSERTSPVENTRY = "doinsertspventry";
    /**
     * Card entry listing the enabled project stages. A checked card is a stage stored on the
     * setting, and its row index is what the stage row caches point at.
     */
    private static final String PROJEXTSTAGEENTRY = "projectstageentry";
    /**
     * Page cache keys for the card rows of the proposal, feasibility-study and implementation
     * stages, written by setRowIndexCache while the cards are built.
     */
    private static final String LXROWINDEX = "lxrowindx";
    private static final String KYROWINDEX = "kyrowindx";
    private static final String SSROWINDEX = "ssrowindx";
    /**
     * Card entry of enabled budget stages, checked for the stages stored on the setting.
     */
    private static final String BUDGETSTAGEENTRY = "budgetstageentry";
    /**
     * Page cache keys for the budget card rows of the PREINSTALL_4 and PREINSTALL_2 stages. The
     * first is checked by default when nothing is stored. The second is checked whenever the
     * feasibility stage is checked, and unchecked when it is dropped.
     */
    private static final String YSROWINDEX = "ysrowindx";
    private static final String GSROWINDEX = "gsrowindx";
    /**
     * Tree entry grids of outlay and income budget items. They are rebuilt from a budget item tree
     * built out of the chosen ids, so parents and their children nest.
     */
    private static final String OUTTREEENTRYENTITY = "outtreeentryentity";
    private static final String INTREEENTRYENTITY = "intreeentryentity";
    /**
     * Entries for the application materials (attach type plus a required flag) and the process
     * files (file type, a required flag and a multi-upload flag).
     */
    private static final String ATTACHTYPEENTRY = "attachtypeentry";
    private static final String FILETYPEENTRY = "filetypeentry";
    /**
     * Field names shared by the budget grids, the load code and the save code. The number fields
     * hold the budget item number taken from the tree node data.
     */
    private static final String OUTBUDGETITEM = "outbudgetitem";
    private static final String INBUDGETITEM = "inbudgetitem";
    private static final String OUTBUDGETNUMBER = "outbudgetnumber";
    private static final String INBUDGETNUMBER = "inbudgetnumber";
    private static final String ATTACHTYPE = "attachtype";
    private static final String NECESSARY = "necessary";
    private static final String FILETYPE = "filetype";
    private static final String MUSTRECORD = "mustrecord";
    private static final String MOREUPLOADS = "moreuploads";
    /**
     * Columns loaded for the project kinds picked as sync targets. Only id and name are read
     * afterwards.
     */
    public static final String SELECTED_FIELDS = "id,number,name,isleaf,enable,parent,level";
    /**
     * Operation keys for the modal cost-control parameter form and the project-stage picker that
     * adds supervision rows.
     */
    private static final String COST_CONTROL_PARAMS = "setcostcontrolparams";
    private static final String POP_PROJECT_STAGE = "popprojectstage";
    /**
     * Close-callback id of the key-property condition form, both when it is opened from the button
     * and when it is opened from the hyperlink.
     */
    private static final String ACTION_ID_SPV_CONFIG = "spvconfig";

    /**
     * Supplies the tree nodes of the project kinds the current org may see, used when no node list
     * is cached.
     */
    private ProjectKindService projectKindService = new ProjectKindService();

    /**
     * Page cache key for a JSON list of tree nodes. When it is set, rebuildProjectKindTree takes
     * its children from it instead of calling the service.
     */
    private static final String PROJECT_KIND_LIST_CACHE_KEY = "PROJECT_KIND_LIST_CACHE_KEY";
    /**
     * Set to "true" by createNewData and by the refresh operation. afterBindData rebuilds the tree
     * while it is "true", and rebuildProjectKindTree sets it back to "false" once the tree model
     * is ready.
     */
    private static final String NEED_TO_REBUILD_TREE = "NEED_TO_REBUILD_TREE";
    private static final String TREE_VIEW = "treeview";
    private static final String OPERATE_REFRESH = "refresh";
    /**
     * Operation keys that add or remove rows of the index entry.
     */
    private static final String OPERATE_INDEX_DELETE_ENTRY = "indexdeleteentry";
    private static final String OPERATE_INDEX_NEW_ENTRY = "indexnewentry";

    /**
     * 注册事件监听
     */
    public void registerListener(EventObject e) {
        // Base listeners first. Row clicks on both stage cards then go to entryRowClick, which can
        // undo or react to a change of the checked cards.
        super.registerListener(e);
        CardEntry cardEntry = getControl(PROJEXTSTAGEENTRY);
        cardEntry.addRowClickListener(this);

        CardEntry budgetEntry = getControl(BUDGETSTAGEENTRY);
        budgetEntry.addRowClickListener(this);

        // The key-property button goes to click, which opens the config form for the current
        // supervision row with editing allowed.
        this.addClickListeners("keypropconfig");

        // Hyperlinks in the supervision grid go to hyperLinkClick, which opens the same form
        // read-only for the clicked row's stored config.
        EntryGrid spvEntryEntity = this.getControl("spventryentity");
        spvEntryEntity.addHyperClickListener(this);
    }

    /**
     * 属性值改变
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Only the first change in the set is read. Its row index is the entry row that changed,
        // and it is used by the stage and index name cases.
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        Object oldValue = changeData.getOldValue();
        int rowIndex = changeData.getRowIndex();
        switch (propName) {
            // After any work-item edit the whole supervision entry is checked again for duplicate
            // names within a stage. The check only shows a tip and keeps the new value; a save
            // runs it again and refuses.
            case "workitem":
                DynamicObjectCollection spvEntryEntities = this.getModel().getEntryEntity("spventryentity");
                this.checkWorkItem(spvEntryEntities);
                break;
            // Editing the key-property text drops the current row's config id and JSON, so no
            // older config stays paired with the edited text.
            case "keypropconfig":
                int currentRowIndex = this.getModel().getEntryCurrentRowIndex("spventryentity");
                this.getModel().setValue("keypropconfigid", null, currentRowIndex);
                this.getModel().setValue("keypropconfigjson", null, currentRowIndex);
                break;
            // A different system bill makes any key-property config of the old bill meaningless,
            // so the text, id and JSON of that row are all cleared below.
            case "sysbill":
                DynamicObjectCollection sdc = this.getModel().getDataEntity(true).getDynamicObjectCollection("spventryentity");
                DynamicObject projectStage = (DynamicObject)this.getModel().getValue("spvprojectstage", rowIndex);
                // A row that has no stage yet takes the stage of the row above it, so a row added
                // after a stage group keeps that group's stage.
                if (projectStage == null){
                    projectStage = (DynamicObject)this.getModel().getValue("spvprojectstage", rowIndex - 1);
                    this.getModel().setValue("spvprojectstage", projectStage, rowIndex);
                }
                this.getModel().setValue("keypropconfig", null, rowIndex);
                this.getModel().setValue("keypropconfigid", null, rowIndex);
                this.getModel().setValue("keypropconfigjson", null, rowIndex);
                break;
            //考量指标同名校验
            case "indexname":
                // A cleared index name needs no duplicate check.
                if(null==newValue){
                    return;
                }
                // Names are compared by primary key with every other row. On a match the old value
                // is written back and handling stops. For example, if row 0 holds index A and row
                // 2 is changed to A, row 2 gets its previous index again.
                Object newPK = ((DynamicObject) newValue).getPkValue();
                DynamicObjectCollection indexEntries = getModel().getEntryEntity("indexentry");
                for (int index=0;index<indexEntries.size();index++){
                    DynamicObject indexEntry = indexEntries.get(index);
                    DynamicObject indexName = indexEntry.getDynamicObject("indexname");
                    // The changed row itself is skipped so the value is not compared with itself.
                    if(index == rowIndex){
                        continue;
                    }
                    if( null!=indexName && indexName.getPkValue().equals(newPK)){
                        getView().showTipNotification(ResManager.loadKDString("已存在同名的考量指标，请重新输入。","ProjectKindControlSettingListPlugin_38", "pmgt-pmbs-formplugin", new Object[0]));
                        getModel().setValue("indexname",oldValue,rowIndex);
                        return;
                    }
                }
                break;
            // Mode "0" leaves the budget control choice to the user. Any other mode forces
            // CTRL_SUMYEARBUDGET and locks the field. A cleared mode unlocks it again.
            case "budgetcontrolmode":
                if(null != newValue){
                    String budgetControlMode=newValue.toString();
                    if("0".equals(budgetControlMode)){
                        this.getView().setEnable(true, "probudgetctrl");
                    }else{
                        this.getView().getModel().setValue("probudgetctrl",ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET.getValue());
                        this.getView().setEnable(false, "probudgetctrl");
                    }
                }else{
                    this.getView().setEnable(true, "probudgetctrl");
                }
                break;
        }
    }

    /**
     * Returns false when two rows of one project stage share the same work-item text in the
     * request language. Rows with blank text or no stage are dropped first, and the rest are
     * grouped by stage name, so stages sharing a name are checked together. For example Design
     * rows (Survey, Survey, Build) have size 3 but 2 distinct names, so that stage fails. A tip is
     * shown for each failing stage, not just the first.
     */
    private boolean checkWorkItem(DynamicObjectCollection spvEntryEntities) {
        // One-element array, so the lambda below can clear the flag that the method returns.
        boolean[] workItemOk = {true};
        Map<String, List<DynamicObject>>  map =spvEntryEntities.stream().filter(entry -> StringUtils.isNotBlank(getLocaleStringByLang(entry)))
                .filter(entry -> entry.getDynamicObject("spvprojectstage") != null)
                .collect(Collectors.groupingBy(entry -> entry.getDynamicObject("spvprojectstage").getString("name")));
        map.forEach((projectStageName, spvEntities) -> {
            int originalSize = spvEntities.size();
            long distinctCount = spvEntities.stream()
                    .map(this::getLocaleStringByLang)
                    .filter(Objects::nonNull)
                    .distinct()
                    .count();
            // A distinct count below the row count means at least one text repeats within this
            // stage.
            if (originalSize != distinctCount) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("项目阶段“%s”存在同名工作项，请重新输入。", "ProjectKindControlSettingListPlugin_23", "pmgt-pmbs-formplugin", new Object[0]), projectStageName),3000);
                workItemOk[0] = false;
            }
        });
        return workItemOk[0];
    }

    public void createNewData(BizDataEventArgs e) {
        // Only sets the flag here. The rebuild itself waits for afterBindData, when the tree list
        // view is bound.
        getPageCache().put(NEED_TO_REBUILD_TREE, Boolean.TRUE.toString());
    }

    /**
     * 绑定数据
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // Rebuilds only while flagged. The rebuild clears the flag and clicks the root, so the
        // panel starts hidden.
        boolean needToRebuildTree = Boolean.parseBoolean(getPageCache().get(NEED_TO_REBUILD_TREE));
        if (needToRebuildTree) {
            final TreeNode root = rebuildProjectKindTreeRoot();
            rebuildProjectKindTree(getTreeListView(), root, root.getId());
        }

        // The detail panel is editable only while isedit is on. A load through initSettingPanel
        // turns isedit off.
        Boolean isEdit = (Boolean) getModel().getValue("isedit");
        getView().setEnable(isEdit, "flexpanelapdetial");

        // The detail panel shows only for a leaf kind: a non-root node whose id no bd_projectkind
        // row names as parent. For non-root nodes the id must parse as a long.
        Object currentNodeId = this.getTreeListView().getTreeModel().getCurrentNodeId();
        boolean isRoot = this.getTreeModel().getRoot().getId().equals(currentNodeId);
        boolean hasChild = false;
        if (!isRoot) {
            QFilter filter = new QFilter("parent", QCP.equals, Long.parseLong(currentNodeId.toString()));
            ORM orm = ORM.create();
            hasChild = orm.exists("bd_projectkind", new QFilter[]{filter});
        }
        this.getView().setVisible((!isRoot) && (!hasChild), "flexpanelapdetial");

        // After a failed save from the switch-node confirm, the edit operation runs once and the
        // flag goes back to "false". Otherwise the page lands in view mode.
        String setEdit = getPageCache().get(PAGECACHE_SET_EDIT);
        if (setEdit != null && Boolean.parseBoolean(setEdit)) {
            this.getView().invokeOperation(OPERATE_EDIT);
            getPageCache().put(PAGECACHE_SET_EDIT, String.valueOf(Boolean.FALSE));
        } else {
            this.getView().setStatus(OperationStatus.VIEW);
        }
    }

    /**
     * 点击树节点
     */
    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        super.treeNodeClick(e);
        Object currentNodeId = e.getNodeId();
        Boolean isEdit = (Boolean) getModel().getValue("isedit");
        // The id still cached is the node whose setting is on the panel, i.e. the node being left.
        String lastTreeNodeId = getPageCache().get(PAGECACHE_ID);

        // Leaving a node while editing asks whether to save first. confirmCallBack handles the
        // answer and loads the new node itself. Clicking the same node, or clicking while not
        // editing, loads it directly.
        if (lastTreeNodeId != null && !"".equals(lastTreeNodeId.trim())
                && isEdit && !lastTreeNodeId.equals(currentNodeId)) {
            this.getView().showConfirm(ResManager.loadKDString(
                    "是否保存当前项目分类的管控设置？", "ProjectKindControlSettingListPlugin_0", "pmgt-pmbs-formplugin", new Object[0]), MessageBoxOptions.YesNo, new ConfirmCallBackListener(SAVECONFRIMCALLBACKID, this));
        } else if(getPageCache().get(PAGECACHE_SET_EDIT) == null|| !Boolean.parseBoolean(getPageCache().get(PAGECACHE_SET_EDIT))){
            initSettingPanel(currentNodeId);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        // Only the key-property button is handled. Passing no id makes showSpvConfigForm take the
        // config id from the current supervision row.
        if (StringUtils.equals(key, "keypropconfig")) {
            this.showSpvConfigForm(null, true);
        }
    }

    /**
     * Opens the key-property condition form modally for the current supervision row. That row
     * needs a system bill whose pmbs_spvprop record is flagged configurable; otherwise a tip ends
     * it. The config id comes from the caller when given, else from the row, and the row's unsaved
     * JSON is sent too. The edited model returns in closedCallBack under ACTION_ID_SPV_CONFIG.
     */
    private void showSpvConfigForm(String spvPk, boolean enableUpdate) {
        DynamicObject sysBill = (DynamicObject) this.getModel().getValue("sysbill");
        if (sysBill == null) {
            this.getView().showTipNotification(ResManager.loadKDString("未选择系统单据。", "ProjectKindControlSettingListPlugin_21", "pmgt-pmbs-formplugin", new Object[0]));
            return;
        }
        // The system bill value is a pmbs_spvprop record. It is loaded in full to read its
        // configurable flag and the name of the bill it stands for.
        DynamicObject superviseProp = BusinessDataServiceHelper.loadSingle(sysBill.getPkValue(), "pmbs_spvprop");
        boolean configurable = superviseProp.getBoolean("configurable");
        if (!configurable) {
            String msg = String.format(ResManager.loadKDString("%s单据暂不支持设置关键属性。", "ProjectKindControlSettingListPlugin_31", "pmgt-pmbs-formplugin", new Object[0]),
                    superviseProp.getDynamicObject("sysbill").getString("name"));
            this.getView().showTipNotification(msg);
            return;
        }

        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("spventryentity");
        DynamicObject currentEntry = this.getModel().getEntryRowEntity("spventryentity", currentRowIndex);
        // An explicit id wins; a blank one falls back to the id stored on the current row.
        if (StringUtils.isBlank(spvPk)) {
            spvPk = currentEntry.getString("keypropconfigid");
        }
        // The JSON may hold edits that have not been saved yet, since the id is only refreshed at
        // save time.
        String spvJson = currentEntry.getString("keypropconfigjson");

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("pmbs_supervisepropcond");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("spv_prop_bill_pk", sysBill.getPkValue());
        formShowParameter.setCustomParam("spv_prop_pk", spvPk);
        formShowParameter.setCustomParam("spv_prop_json", spvJson);
        // Both flags are passed as the text "true" or "false".
        formShowParameter.setCustomParam("spv_project_kind_enable", Boolean.FALSE.toString());
        formShowParameter.setCustomParam("spv_enable_update", String.valueOf(enableUpdate));
        formShowParameter.setCloseCallBack(new CloseCallBack(this, ACTION_ID_SPV_CONFIG));
        this.getView().showForm(formShowParameter);
    }

    /**
     * 操作前
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs arg) {
        super.beforeDoOperation(arg);
        // Root and non-leaf kinds have no setting of their own. Every operation except close,
        // refresh, cost-control parameters and kind sync stops here with a tip, so none of the
        // cases below run for them.
        Object currentNodeId = this.getTreeModel().getCurrentNodeId();
        boolean isRoot = this.getTreeModel().getRoot().getId().equals(currentNodeId);
        IDataModel model = this.getModel();
        FormOperate operate = (FormOperate) arg.getSource();
        String operateKey = operate.getOperateKey();
        EntryGrid grid = getControl("entryentity");
        boolean hasChild = false;
        // A node is non-leaf when some bd_projectkind row names it as parent. The node id must
        // parse as a long.
        if (!isRoot) {
            QFilter filter = new QFilter("parent", QCP.equals, Long.valueOf(currentNodeId.toString()));
            ORM orm = ORM.create();
            hasChild = orm.exists("bd_projectkind", new QFilter[]{filter});
        }
        if ((isRoot || hasChild) && !OPERATE_CLOSE.equals(operateKey)
                && !OPERATE_REFRESH.equals(operateKey)
                && !COST_CONTROL_PARAMS.equals(operateKey)
                && !OPERATE_PROKINDSYNC.equals(operateKey)) {
            if (isRoot) {
                this.getView().showTipNotification(ResManager.loadKDString(
                        "非明细节点不可编辑，请选择明细节点。",
                        "ProjectKindControlSettingListPlugin_51", "pmgt-pmbs-formplugin", new Object[0]));
            } else {
                // For a non-leaf kind the tip names the kind and asks the user to sync its leaves
                // first.
                DynamicObject projectKind = BusinessDataServiceHelper.loadSingle(Long.valueOf(currentNodeId.toString()), "bd_projectkind");
                this.getView().showTipNotification(String.format(ResManager.loadKDString("%s：非明细节点不可编辑，请先同步该项目分类的明细节点。", "ProjectKindControlSettingListPlugin_33", "pmgt-pmbs-formplugin", new Object[0]),
                        projectKind.getString("name")),3000);
            }
            return;
        }
        // Reference to the stored setting, or null while the kind has none yet. Delete, disable
        // and enable depend on it.
        DynamicObject setting = (DynamicObject) this.getModel().getValue("setting");
        DynamicObject proBillType;
        DynamicObject proposalBillType;
        DynamicObject proApplyBillType;
        DynamicObjectCollection indexEntries;
        Boolean isEnable;
        boolean ok;
        DynamicObjectCollection indexEntries1;
        String name;
        String msg;
        int currentRowIndex;
        int newRowIndex;
        DynamicObject currentRowObject;
        DynamicObjectCollection outEntryEntity;
        List<Object> outEntryIds;
        Map<String, Object> formMap;
        ListShowParameter outBudgetParam;
        ListFilterParameter outBudgetFilterParam;
        DynamicObjectCollection inEntryEntity;
        List<Object> inEntryIds;
        Map<String, Object> inFormMap;
        ListShowParameter inBudgetParam;
        ListFilterParameter inBudgetFilterParam;
        switch (operateKey) {
            // Edit opens the panel. The major-type switch is locked only when it is on and some
            // pmpm_majortype row already has this kind as its group, so it cannot be turned off
            // under existing major types.
            case OPERATE_EDIT:
                this.getView().setVisible(Boolean.TRUE, "flexpanelapdetial");
                this.getView().setEnable(Boolean.TRUE, "flexpanelapdetial");
                this.getModel().setValue("isedit", Boolean.TRUE);
                boolean isReferencedByMajorType = this.isReferencedByMajorType();
                boolean isMajorType = (Boolean) this.getModel().getValue("ismajortype");
                if (isReferencedByMajorType && isMajorType) {
                    getView().setEnable(Boolean.FALSE, "ismajortype");
                } else {
                    getView().setEnable(Boolean.TRUE, "ismajortype");
                }
                this.getView().setStatus(OperationStatus.EDIT);
                // Refreshes the supervision grid so its cells show up in edit state.
                this.getView().updateView("spventryentity");
                break;
            // Save first checks the three default bill types, then that every index row has a
            // name, that work items are filled and unique per stage, that application and process
            // file rows are complete, and that a budget stage is checked. Any failure shows a tip
            // and ends the operation; nothing has been written by then.
            case OPERATE_SAVE:
                proBillType = (DynamicObject) this.getModel().getValue("probilltype");
                if (proBillType == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请填写项目立项的默认单据类型。", "ProjectKindControlSettingListPlugin_36", "pmgt-pmbs-formplugin", new Object[0]));
                    break;
                }
                proposalBillType = (DynamicObject) this.getModel().getValue("proposalbilltype");
                if (proposalBillType == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请填写项目建议书的默认单据类型。", "ProjectKindControlSettingListPlugin_46", "pmgt-pmbs-formplugin", new Object[0]));
                    break;
                }
                proApplyBillType = (DynamicObject) this.getModel().getValue("proapplybilltype");
                if (proApplyBillType == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请填写项目立项申请的默认单据类型。", "ProjectKindControlSettingListPlugin_47", "pmgt-pmbs-formplugin", new Object[0]));
                    break;
                }
                //考量指标名称必录
                indexEntries = this.getModel().getEntryEntity("indexentry");
                for (DynamicObject indexEntry : indexEntries) {
                    if (indexEntry.getDynamicObject("indexname") == null) {
                        getView().showTipNotification(ResManager.loadKDString("请填写考量指标名称。", "ProjectKindControlSettingListPlugin_39", "pmgt-pmbs-formplugin", new Object[0]));
                        return;
                    }
                }
                // Every supervision row needs a work-item name, and names must be unique within
                // each stage.
                ok = this.beforeSetKeyPropConfigId();
                if (!ok) {
                    break;
                }
                //立项申请材料集合
                indexEntries1 = this.getModel().getEntryEntity("attachtypeentry");
                for (DynamicObject attachEntry : indexEntries1) {
                    if (attachEntry.getDynamicObject("attachtype") == null) {
                        getView().showTipNotification(ResManager.loadKDString("请填写立项申报材料-文件类型。", "ProjectKindControlSettingListPlugin_41", "pmgt-pmbs-formplugin", new Object[0]));
                        return;
                    } else if (StringUtils.isBlank(attachEntry.get("necessary"))) {
                        getView().showTipNotification(ResManager.loadKDString("请填写立项申报材料-是否必录。", "ProjectKindControlSettingListPlugin_42", "pmgt-pmbs-formplugin", new Object[0]));
                        return;
                    }
                }
                //过程文件集合
                indexEntries1 = this.getModel().getEntryEntity("filetypeentry");
                for (DynamicObject fileEntry : indexEntries1) {
                    if (fileEntry.getDynamicObject(FILETYPE) == null) {
                        getView().showTipNotification(ResManager.loadKDString("请填写过程文件-文件类型。", "ProjectKindControlSettingListPlugin_43", "pmgt-pmbs-formplugin", new Object[0]));
                        return;
                    } else if (StringUtils.isBlank(fileEntry.getString(MUSTRECORD))) {
                        getView().showTipNotification(ResManager.loadKDString("请填写过程文件-是否必录。", "ProjectKindControlSettingListPlugin_44", "pmgt-pmbs-formplugin", new Object[0]));
                        return;
                    } else if (StringUtils.isBlank(fileEntry.get(MOREUPLOADS))) {
                        getView().showTipNotification(ResManager.loadKDString("请填写过程文件-是否允许多次上传。", "ProjectKindControlSettingListPlugin_45", "pmgt-pmbs-formplugin", new Object[0]));
                        return;
                    }
                }
                //项目预算阶段
                CardEntry budgetStage = this.getControl(BUDGETSTAGEENTRY);
                // The checked budget cards are the budget stages that will be stored, so at least
                // one is needed.
                int budgetRows[] = budgetStage.getSelectRows();
                if (budgetRows.length == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("保存失败：请选择项目预算阶段。",
                            "ProjectKindControlSettingListPlugin_32", "pmgt-pmbs-formplugin", new Object[0]));
                    break;
                }
                // Key-property JSON is stored first, so each row carries the id of its saved
                // config before the setting copies the rows.
                setKeyPropConfigId();
                // beforeSaveSetting can still refuse. After a success the panel is reloaded from
                // storage, which also turns isedit off.
                boolean isSuccess = this.saveProjectKindControlSetting(this.getPageCache().get("CurrentTreeNodeId"), false);
                if (isSuccess) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "ProjectKindControlSettingListPlugin_11", "pmgt-pmbs-formplugin", new Object[0]));
                    this.initSettingPanel(this.getPageCache().get("CurrentTreeNodeId"));
                }
                // The view returns to view mode whether or not the save went through.
                this.getView().setStatus(OperationStatus.VIEW);
                break;
            // Delete needs a stored setting that is disabled and a kind with no references in
            // other data. The actual delete waits for the confirm box.
            case OPERATE_DELETE:
                if (!this.validateSaved()) {
                    return;
                }

                isEnable = (Boolean) this.getModel().getValue("enable");
                if (isEnable) {
                    this.getView().showTipNotification(ResManager.loadKDString("不可删除启用数据。", "ProjectKindControlSettingListPlugin_2", "pmgt-pmbs-formplugin", new Object[0]));
                    return;
                } else {
                    Object pkValue = this.getPageCache().get("CurrentTreeNodeId");
                    if (pkValue != null) {
                        DynamicObject projectKind = BusinessDataServiceHelper.loadSingle(pkValue, "bd_projectkind");
                        // The setting entity is handed over as the one entity to leave out of the
                        // reference check on the kind.
                        List<String> ignoreRefEntityIdList = new ArrayList<>(1);
                        DynamicObjectType dt = EntityMetadataCache.getDataEntityType("pmbs_prokindctrlsetting");
                        ignoreRefEntityIdList.add(dt.getExtendName());
                        String refDetailInfo = BaseDataReferenceCheckHelper.checkReferenceOnPmCloud(projectKind, operate, ignoreRefEntityIdList);
                        // A non-null result holds the reference details. It is shown in a message
                        // and blocks the delete.
                        if (refDetailInfo != null) {
                            getView().showMessage(String.format(ResManager.loadKDString("%s失败。", "ProjectKindControlSettingListPlugin_52", "pmgt-pmbs-formplugin", new Object[0]), operate.getOperateName()), refDetailInfo, MessageTypes.Default);
                            return;
                        }
                    }

                    this.getView().showConfirm(ResManager.loadKDString("是否删除该项目分类管控设置？", "ProjectKindControlSettingListPlugin_4", "pmgt-pmbs-formplugin", new Object[0]), MessageBoxOptions.YesNo, ConfirmTypes.Delete, new ConfirmCallBackListener(DELETECONFRIMCALLBACKID, this));
                    break;
                }
            // Disable and enable first set the panel flag. When a setting is stored, it is
            // reloaded in full, given the new flag and saved. Then the toolbar state is flipped so
            // only the opposite button is clickable.
            case OPERATE_DISABLE:
                if (!this.validateSaved()) {
                    return;
                } else {
                    this.getModel().setValue("enable", Boolean.FALSE);
                    if (setting != null) {
                        setting = BusinessDataServiceHelper.loadSingle(setting.getPkValue(), "pmbs_prokindctrlsetting");
                        setting.set("enable", Boolean.FALSE);
                        SaveServiceHelper.save(new DynamicObject[]{setting});
                    }

                    this.getView().setEnable(Boolean.FALSE, "bardisable");
                    this.getView().setEnable(Boolean.TRUE, "barenable");
                    this.getView().showSuccessNotification(ResManager.loadKDString("禁用成功。", "ProjectKindControlSettingListPlugin_5", "pmgt-pmbs-formplugin", new Object[0]));
                    break;
                }
            case OPERATE_ENABLE:
                if (!this.validateSaved()) {
                    return;
                } else {
                    this.getModel().setValue("enable", Boolean.TRUE);
                    if (setting != null) {
                        setting = BusinessDataServiceHelper.loadSingle(setting.getPkValue(), "pmbs_prokindctrlsetting");
                        setting.set("enable", Boolean.TRUE);
                        SaveServiceHelper.save(new DynamicObject[]{setting});
                    }

                    this.getView().setEnable(Boolean.TRUE, "bardisable");
                    this.getView().setEnable(Boolean.FALSE, "barenable");
                    this.getView().showSuccessNotification(ResManager.loadKDString("启用成功。", "ProjectKindControlSettingListPlugin_6", "pmgt-pmbs-formplugin", new Object[0]));
                    break;
                }
            // Opens the field picker. The chosen pmbs_depotfield rows come back in closedCallBack,
            // each appended as a new fixed-field row.
            case OPERATE_NEWENTRY:
                this.openListShowPage("pmbs_depotfield", OPERATE_NEWENTRY);
                break;
            // Insert needs exactly one selected row. The picked fields go in at the current row
            // index plus their position in the pick, e.g. current row 3 and three fields gives
            // indexes 3, 4 and 5.
            case OPERATE_INSERTENTRY:
                if (!this.validateEntrySelect(false, "entryentity")) {
                    return;
                } else {
                    this.openListShowPage("pmbs_depotfield", OPERATE_INSERTENTRY);
                    break;
                }
            case OPERATE_DELETEENTRY:
                // Multi-select is allowed, and every selected fixed-field row is removed in one
                // call.
                if (!this.validateEntrySelect(true, "entryentity")) {
                    return;
                } else {
                    ((IEntryOperate) model).deleteEntryRows("entryentity", grid.getSelectRows());
                    break;
                }
            // Removes the selected outlay rows. No tree rule is applied, so a parent can be
            // removed while its children stay.
            case OPERATE_DELOUTBUDGET:
                EntryGrid outGrid = this.getControl(OUTTREEENTRYENTITY);
                int[] outSelectRows = outGrid.getSelectRows();
                if (outSelectRows.length < 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选中要执行的分录行。", "ProjectKindControlSettingListPlugin_8", "pmgt-pmbs-formplugin", new Object[0]));
                    return;
                }
                ((IEntryOperate) model).deleteEntryRows(OUTTREEENTRYENTITY, outSelectRows);
                break;
            case OPERATE_DELINBUDGET:
                EntryGrid inGrid = this.getControl(INTREEENTRYENTITY);
                int[] inSelectRows = inGrid.getSelectRows();
                if (inSelectRows.length < 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选中要执行的分录行。", "ProjectKindControlSettingListPlugin_8", "pmgt-pmbs-formplugin", new Object[0]));
                    return;
                }
                ((IEntryOperate) model).deleteEntryRows(INTREEENTRYENTITY, inSelectRows);
                break;
            // Removes the selected supervision rows of any stage.
            case OPERATE_DELETESPVENTRY:
                EntryGrid spvGrid = this.getControl("spventryentity");
                int[] selectSpvRows = spvGrid.getSelectRows();
                if (selectSpvRows.length < 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选中要执行的分录行。", "ProjectKindControlSettingListPlugin_8", "pmgt-pmbs-formplugin", new Object[0]));
                    return;
                }
                ((IEntryOperate) model).deleteEntryRows("spventryentity", selectSpvRows);
                break;
            // Moves the selected fixed-field rows. Their position decides the fieldkey suffix
            // assigned at save time.
            case OPERATE_MOVEDOWN:
                if (!this.validateEntrySelect(true, "entryentity")) {
                    return;
                } else {
                    ((IEntryOperate) model).moveEntryRowsDown("entryentity", grid.getSelectRows());
                    break;
                }
            case OPERATE_MOVEUP:
                if (!this.validateEntrySelect(true, "entryentity")) {
                    return;
                } else {
                    ((IEntryOperate) model).moveEntryRowsUp("entryentity", grid.getSelectRows());
                    break;
                }
            // Supervision rows may only move within one stage, so rows stay grouped by stage. The
            // selection must lie in one stage and must not already start at that stage's first
            // row. The stage named in the tip comes from the current row.
            case OPERATE_DOMOVEENTRYUP:
                if (!this.validateEntrySelect(true, "spventryentity")) {
                    return;
                }
                grid = this.getControl("spventryentity");
                int[] selectRows = grid.getSelectRows();
                currentRowIndex = this.getModel().getEntryCurrentRowIndex("spventryentity");
                DynamicObjectCollection spvEntryEntities = this.getModel().getEntryEntity("spventryentity");
                boolean isSameProjectStage = SupervisionEntryHelper.isSameProjectStage(selectRows, spvEntryEntities, "spvprojectstage");
                if (!isSameProjectStage) {
                    this.getView().showTipNotification(ResManager.loadKDString("不支持不同阶段工作项同时上移。",
                            "ProjectKindControlSettingListPlugin_28", "pmgt-pmbs-formplugin", new Object[0]),3000);
                    return;
                }
                boolean allowMove = SupervisionEntryHelper.allowEntriesMove(selectRows, spvEntryEntities, "spvprojectstage", SupervisionEntryHelper.MoveType.UP);
                DynamicObject projectStage = spvEntryEntities.get(currentRowIndex).getDynamicObject("spvprojectstage");
                if (!allowMove) {
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("该行已经是%s的第一行，不能上移。", "ProjectKindControlSettingListPlugin_26", "pmgt-pmbs-formplugin", new Object[0]),
                            projectStage.getString("name")),3000);
                    return;
                }
                ((IEntryOperate) model).moveEntryRowsUp("spventryentity", selectRows);
                break;
            // Mirror of the move-up rule: a single stage, and the selection must not already end
            // at that stage's last row.
            case OPERATE_DOMOVEENTRYDOWN:
                if (!this.validateEntrySelect(true, "spventryentity")) {
                    return;
                }
                grid = this.getControl("spventryentity");
                selectRows = grid.getSelectRows();
                currentRowIndex = this.getModel().getEntryCurrentRowIndex("spventryentity");
                spvEntryEntities = this.getModel().getEntryEntity("spventryentity");
                isSameProjectStage = SupervisionEntryHelper.isSameProjectStage(selectRows, spvEntryEntities, "spvprojectstage");
                if (!isSameProjectStage) {
                    this.getView().showTipNotification(ResManager.loadKDString("不支持不同阶段工作项同时下移。",
                            "ProjectKindControlSettingListPlugin_48", "pmgt-pmbs-formplugin", new Object[0]),3000);
                    return;
                }
                allowMove = SupervisionEntryHelper.allowEntriesMove(selectRows, spvEntryEntities, "spvprojectstage", SupervisionEntryHelper.MoveType.DOWN);
                projectStage = spvEntryEntities.get(currentRowIndex).getDynamicObject("spvprojectstage");
                if (!allowMove) {
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("该行已经是%s的最后一行，不能下移。",
                            "ProjectKindControlSettingListPlugin_27", "pmgt-pmbs-formplugin", new Object[0]), projectStage.getString("name")),3000);
                    return;
                }
                ((IEntryOperate) model).moveEntryRowsDown("spventryentity", selectRows);
                break;
            // Multi-select list of enabled project kinds, narrowed by ProjectKindHelper's id
            // filter. closedCallBack copies this panel's setting onto each chosen leaf kind.
            case OPERATE_OPENKIND:
                ListShowParameter parameter = ShowFormHelper.createShowListForm("bd_projectkind", true);
                parameter.setFormId("bd_projectkindlistmulf7");
                QFilter idsFilter = ProjectKindHelper.projectKindIdFilter();
                QFilter enableFilter = new QFilter("enable", QCP.equals, EnableEnum.ENABLE.getValue());
                parameter.getListFilterParameter().setFilter(idsFilter);
                parameter.getListFilterParameter().getQFilters().add(enableFilter);
                parameter.setCloseCallBack(new CloseCallBack(this, PROKINDSBACKID));
                this.getView().showForm(parameter);
                break;
            // Opens the kind sync form modally with no close callback, so nothing here reacts when
            // it closes.
            case OPERATE_PROKINDSYNC:
                Map<String, Object> syncMap = new HashMap<>();
                syncMap.put("formId", "pmbs_projectkindsync");
                FormShowParameter syncShowParameter = FormShowParameter.createFormShowParameter(syncMap);
                syncShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(syncShowParameter);
                break;
            // Opens the budget item list with the outlay items already present passed in as
            // selectedItemIds, limited to enabled items. The returned set replaces the whole
            // outlay entry.
            case OPERATE_OUTBUDGET:
                //获取支出预算分录已有的预算项Id
                outEntryEntity = this.getModel().getEntryEntity(OUTTREEENTRYENTITY);
                // Every outlay row must hold a budget item for this mapping to work.
                outEntryIds = outEntryEntity.stream().map(outEntry -> outEntry.getDynamicObject(OUTBUDGETITEM).getPkValue()).collect(Collectors.toList());
                //把已有的预算项传到预算项列表
                formMap = new HashMap<>();
                formMap.put("selectedItemIds", outEntryIds);
                outBudgetParam = ShowFormHelper.createShowListForm("pmbs_budgetitem", true);
                outBudgetParam.setCloseCallBack(new CloseCallBack(this, OUTBUDGETCALLBACKID));
                outBudgetParam.setCustomParams(formMap);
                outBudgetFilterParam = new ListFilterParameter();
                outBudgetFilterParam.setFilter(new QFilter("enable", QCP.equals, '1'));
                outBudgetParam.setListFilterParameter(outBudgetFilterParam);
                this.getView().showForm(outBudgetParam);
                break;
            // Same flow as the outlay picker, for income items and the income entry.
            case OPERATE_INBUDGET:
                //获取收入预算分录已有的预算项Id
                inEntryEntity = this.getModel().getEntryEntity(INTREEENTRYENTITY);
                inEntryIds = inEntryEntity.stream().map(inEntry -> inEntry.getDynamicObject(INBUDGETITEM).getPkValue()).collect(Collectors.toList());
                //把已有的预算项传到预算项列表
                inFormMap = new HashMap<>();
                inFormMap.put("selectedItemIds", inEntryIds);
                inBudgetParam = ShowFormHelper.createShowListForm("pmbs_budgetitem", true);
                inBudgetParam.setCloseCallBack(new CloseCallBack(this, INBUDGETCALLBACKID));
                inBudgetParam.setCustomParams(inFormMap);
                inBudgetFilterParam = new ListFilterParameter();
                inBudgetFilterParam.setFilter(new QFilter("enable", QCP.equals, '1'));
                inBudgetParam.setListFilterParameter(inBudgetFilterParam);
                this.getView().showForm(inBudgetParam);
                break;
            // New application-material and process-file rows start empty; save refuses them until
            // type and flags are filled.
            case OPERATE_DOONEENTRY:
                this.getModel().createNewEntryRow(ATTACHTYPEENTRY);
                break;
            case OPERATE_DODELENTRY:
                EntryGrid attachGrid = this.getControl(ATTACHTYPEENTRY);
                int[] attachSelectRows = attachGrid.getSelectRows();
                if (attachSelectRows.length < 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选中要执行的分录行。", "ProjectKindControlSettingListPlugin_8", "pmgt-pmbs-formplugin", new Object[0]));
                    return;
                }
                ((IEntryOperate) model).deleteEntryRows(ATTACHTYPEENTRY, attachSelectRows);
                break;
            case OPERATE_DONEWROW:
                this.getModel().createNewEntryRow(FILETYPEENTRY);
                break;
            case OPERATE_DODELROW:
                EntryGrid fileGrid = this.getControl(FILETYPEENTRY);
                int[] fileSelectRows = fileGrid.getSelectRows();
                if (fileSelectRows.length < 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选中要执行的分录行。", "ProjectKindControlSettingListPlugin_8", "pmgt-pmbs-formplugin", new Object[0]));
                    return;
                }
                ((IEntryOperate) model).deleteEntryRows(FILETYPEENTRY, fileSelectRows);
                break;
            // Opens the cost-control parameter form. It is allowed even on root and non-leaf nodes
            // by the guard above.
            case COST_CONTROL_PARAMS:
                this.setGroupPprojectsCostControlParams();
                break;
            case POP_PROJECT_STAGE:
                this.popProjectStage();
                break;
            // Inserts one row right after the single selected supervision row and gives it that
            // row's stage, so the new work item stays inside its stage group.
            case OPERATE_DOINSERTSPVENTRY:
                if (!this.validateEntrySelect(false, "spventryentity")) {
                    return;
                }
                currentRowIndex = this.getModel().getEntryCurrentRowIndex("spventryentity");

                newRowIndex = this.getModel().insertEntryRow("spventryentity", currentRowIndex + 1);
                currentRowObject = this.getModel().getEntryRowEntity("spventryentity", currentRowIndex);
                this.getModel().setValue("spvprojectstage", currentRowObject.getDynamicObject("spvprojectstage"), newRowIndex);
                break;
            case OPERATE_REFRESH:
                // Only sets the flag; the tree is rebuilt at the next afterBindData.
                getPageCache().put(NEED_TO_REBUILD_TREE, Boolean.TRUE.toString());
                break;
            case OPERATE_INDEX_NEW_ENTRY:
                getModel().createNewEntryRow("indexentry");
                break;
            // Removes the selected index rows. Once gone, they no longer take part in the
            // duplicate-name check.
            case OPERATE_INDEX_DELETE_ENTRY:
                EntryGrid indexEntryGrid = this.getControl("indexentry");
                int[] indexSelectRows = indexEntryGrid.getSelectRows();
                if (indexSelectRows.length < 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选中要执行的分录行。", "ProjectKindControlSettingListPlugin_8", "pmgt-pmbs-formplugin", new Object[0]));
                    return;
                }
                ((IEntryOperate) model).deleteEntryRows("indexentry", indexSelectRows);
                break;
        }

    }

    /**
     * Opens a multi-select project-stage list limited to the stages checked on the stage card.
     * Picked stages come back under PROJECTSTAGEBACKID as new supervision rows. With no card
     * checked only a tip is shown.
     */
    private void popProjectStage() {
        EntryGrid spvEntryGrid = this.getControl("projectstageentry");
        int[] selectRows = spvEntryGrid.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择项目阶段。",
                    "ProjectKindControlSettingListPlugin_24", "pmgt-pmbs-formplugin", new Object[0]), 3000);
            return;
        }

        ListShowParameter projectStageShowParameter = ShowFormHelper.createShowListForm("pmbs_projectstage", false);
        projectStageShowParameter.setFormId("bos_listf7");
        projectStageShowParameter.setCloseCallBack(new CloseCallBack(this, PROJECTSTAGEBACKID));
        projectStageShowParameter.setMultiSelect(true);
        // Each checked card holds its stage id as text in projectstageid. Checked rows {0, 2}
        // therefore give a list of two stage ids for the filter.
        List<Long> spvProjectStageIds = Arrays
                .stream(selectRows)
                .boxed()
                .map(row -> Long.parseLong(this.getModel().getValue("projectstageid", row).toString()))
                .collect(Collectors.toList());
        QFilter projectStageIds = new QFilter("id", QCP.in, spvProjectStageIds);
        projectStageShowParameter.getListFilterParameter().setFilter(projectStageIds);

        this.getView().showForm(projectStageShowParameter);
    }

    private boolean beforeSetKeyPropConfigId() {
        // Save check for supervision rows. Each row needs a non-blank work item in the first entry
        // of its multilanguagetext collection; a failure names the 1-based row, e.g. index 4 is
        // reported as row 5. The per-stage duplicate check runs last.
        DynamicObjectCollection spvEntryEntities = this.getModel().getEntryEntity("spventryentity");
        for (int i = 0; i < spvEntryEntities.size(); i++) {
            DynamicObject spvEntry = spvEntryEntities.get(i);
            LocaleDynamicObjectCollection multiLanguageText = (LocaleDynamicObjectCollection) spvEntry.get("multilanguagetext");
            if (multiLanguageText == null
                    || multiLanguageText.isEmpty()
                    || StringUtils.isBlank(((DynamicObject) multiLanguageText.get(0)).get("workitem"))) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("保存失败：分录第%s行“工作项名称”未填写。","ProjectKindControlSettingListPlugin_25", "pmgt-pmbs-formplugin", new Object[0]),i+1));
                return false;
            }
        }
        return this.checkWorkItem(spvEntryEntities);
    }

    private void setGroupPprojectsCostControlParams() {
        // Opens pmbs_costcontrolparamsf7 modally, without a callback.
        Map<String, Object> map = new HashMap<>();
        map.put("formId", "pmbs_costcontrolparamsf7");
        FormShowParameter parameter = FormShowParameter.createFormShowParameter(map);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(parameter);
    }
    /**
     * 确认框回调
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // Read before any branch. For the save confirm this is the node just clicked, while the
        // page cache still holds the node being left.
        Object currentNodeId = this.getTreeListView().getTreeModel().getCurrentNodeId();
        switch (callBackId) {
            // Yes saves the node being left. On failure the re-edit flag is set and that node is
            // clicked and focused again, so the user is back on it with the edits kept. No turns
            // edit mode off. After a successful save or No, the clicked node is loaded.
            case SAVECONFRIMCALLBACKID:
                if (MessageBoxResult.Yes.equals(result)) {
                    boolean isSuccess = this.saveProjectKindControlSetting(this.getPageCache().get("CurrentTreeNodeId"), false);
                    if (!isSuccess) {
                        getPageCache().put(PAGECACHE_SET_EDIT, String.valueOf(Boolean.TRUE));
                        final TreeNode node = this.getTreeModel().getRoot().getTreeNode(getPageCache().get("CurrentTreeNodeId"));
                        this.getTreeListView().getTreeView().treeNodeClick(node.getParentid(), node.getId());
                        this.getTreeListView().getTreeView().focusNode(node);
                        return;
                    }

                    this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "ProjectKindControlSettingListPlugin_11", "pmgt-pmbs-formplugin", new Object[0]));
                } else {
                    this.getModel().setValue("isedit", false);
                    this.getView().updateView("flexpanelapright");
                }
                this.initSettingPanel(currentNodeId);
                break;
            // Deletes the stored setting by pk, then reloads the panel for the same node, which is
            // now empty and shows the defaults.
            case DELETECONFRIMCALLBACKID:
                if (MessageBoxResult.Yes.equals(result)) {
                    DynamicObject setting = (DynamicObject) this.getModel().getValue("setting");
                    DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("pmbs_prokindctrlsetting"), new Object[]{setting.getPkValue()});
                    this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "ProjectKindControlSettingListPlugin_7", "pmgt-pmbs-formplugin", new Object[0]));
                    this.initSettingPanel(this.getPageCache().get("CurrentTreeNodeId"));
                }
                break;
            // Answer to unchecking a stage that supervision rows still use. Cancel checks the card
            // again. OK drops that stage's supervision rows, except for the proposal stage, which
            // stays checked with a tip. The feasibility and implementation stages then go through
            // their plan and task reference checks.
            case CANCEL_PROJECT_STAGE_CALLBACK_ID:
                // The row was stored as text by entryRowClick just before the confirm box opened.
                int focusRow = Integer.parseInt(this.getPageCache().get(PAGECACHE_PROJECT_STAGE_ROW));
                this.getPageCache().remove(PAGECACHE_PROJECT_STAGE_ROW);
                CardEntry modelEntry = this.getControl("projectstageentry");
                int rows[] = modelEntry.getSelectRows();
                List<Integer> list = Arrays.stream(rows).boxed().collect(Collectors.toList());
                if (MessageBoxResult.Cancel.equals(result)) {
                    list.add(focusRow);
                    // The unchecked row is added back to the current selection, which checks it
                    // again.
                    rows = list.stream().mapToInt(Integer::valueOf).toArray();
                    modelEntry.selectRows(rows, focusRow);
                } else {
                    String number = (String) this.getModel().getValue("projectstagenumber", focusRow);
                    //获取项目预算阶段的控件
                    CardEntry budgetStageEntry = this.getControl(BUDGETSTAGEENTRY);
                    int budgetRows[] = budgetStageEntry.getSelectRows();
                    if (ProjectStageEnum.PROPOSALSTAGE_S.getValue().equalsIgnoreCase(number)) {
                        cancelProposalStage(focusRow, modelEntry, list);
                    } else {
                        DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("spventryentity");
                        // Keeps the rows whose stage number differs from the stage being dropped.
                        // Every row must have a stage for this filter.
                        List<DynamicObject> newEntities = entryEntities.stream().filter(entry -> {
                            return !StringUtils.equals(number, entry.getDynamicObject("spvprojectstage").getString("number"));
                        }).collect(Collectors.toList());
                        //清除现有的
                        this.getModel().deleteEntryData("spventryentity");
                        updateSpvEntryEntity(newEntities);
                        if (ProjectStageEnum.FEASIBILITYSTUDYSTAGE_S.getValue().equalsIgnoreCase(number)) {
                            cancelFeasibilityStudyStage(focusRow, modelEntry, list, budgetStageEntry, budgetRows);
                        } else if (ProjectStageEnum.IMPLEMENTATIONSTAGE_S.getValue().equalsIgnoreCase(number)) {
                            cancelImplementationStage(focusRow, modelEntry, list);
                        }
                    }
                }
                break;
            // Yes turns isedit off first, so beforeClosed lets the second close through.
            case OPERATE_CLOSE:
                if (MessageBoxResult.Yes.equals(result)) {
                    this.getModel().setValue("isedit", false);
                    this.getView().invokeOperation(OPERATE_CLOSE);
                }
        }
    }

    /**
     * The proposal stage cannot be dropped. A tip names it, and the card is checked again by
     * adding its row back to the selection.
     */
    private void cancelProposalStage(int focusRow, CardEntry modelEntry, List<Integer> list) {
        String name = (String) this.getModel().getValue("projectstagename", focusRow);
        String msg = String.format(ResManager.loadKDString("%s为必选阶段，不能清除。", "ProjectKindControlSettingListPlugin_15", "pmgt-pmbs-formplugin", new Object[0]),
                name);
        this.getView().showTipNotification(msg);
        list.add(focusRow);
        int[] rows = list.stream().mapToInt(Integer::valueOf).toArray();
        modelEntry.selectRows(rows, focusRow);
    }

    /**
     * Refuses to drop the feasibility stage while this kind's pmpm_majortype record with the
     * FEASIBILITYSTUDY_S number is used by a project plan or a task; the card is then checked
     * again. Otherwise the budget card loses the GSROWINDEX row and keeps its other rows.
     */
    private void cancelFeasibilityStudyStage(int focusRow, CardEntry modelEntry, List<Integer> list, CardEntry budgetStageEntry, int[] budgetRows) {
        String lastTreeNodeId = this.getPageCache().get("CurrentTreeNodeId");
        if (null != lastTreeNodeId) {
            QFilter qFilter = new QFilter("number", QCP.equals, MajorTypeEnum.FEASIBILITYSTUDY_S.getValue());
            qFilter.and(new QFilter("group", QCP.equals, Long.parseLong(lastTreeNodeId)));
            // Only the first matching major type is checked.
            DynamicObject majorTypes[] = BusinessDataServiceHelper.load("pmpm_majortype",
                    "id,number,name", new QFilter[]{qFilter});
            if (null != majorTypes && majorTypes.length > 0) {
                DynamicObject majorType = majorTypes[0];
                if (this.isReferencedByPlan(majorType)) {
                    //判断是否有计划引用该专业类型，若有则不允许清除
                    list.add(focusRow);
                    String msg = String.format(ResManager.loadKDString("%s专业类型已被项目计划引用，不能清除。", "ProjectKindControlSettingListPlugin_16", "pmgt-pmbs-formplugin", new Object[0]),
                            majorType.getString("name"));
                    this.getView().showTipNotification(msg);
                    int[] rows = list.stream().mapToInt(Integer::valueOf).toArray();
                    modelEntry.selectRows(rows, focusRow);
                    return;
                } else if (this.isReferencedByTask(majorType)) {
                    //判断是否有任务引用该专业类型，若有则不允许清除
                    list.add(focusRow);
                    String msg = String.format(ResManager.loadKDString("%s专业类型已被项目任务引用，不能清除。", "ProjectKindControlSettingListPlugin_17", "pmgt-pmbs-formplugin", new Object[0]),
                            majorType.getString("name"));
                    this.getView().showTipNotification(msg);
                    int[] rows = list.stream().mapToInt(Integer::valueOf).toArray();
                    modelEntry.selectRows(rows, focusRow);
                    return;
                }
            }
        }
        // Removes the GSROWINDEX row from the checked budget rows, e.g. {0, 1, 3} with that row at
        // 1 becomes {0, 3}.
        String gsRowindx = this.getPageCache().get(GSROWINDEX);
        if (null != gsRowindx) {
            int gsrow = Integer.parseInt(gsRowindx);
            List<Integer> newBudgetList = new ArrayList<>();
            //清除勾选
            for (int ysRow : budgetRows) {
                if (ysRow != gsrow) {
                    newBudgetList.add(ysRow);
                }
            }
            budgetRows = newBudgetList.stream().mapToInt(Integer::valueOf).toArray();
            budgetStageEntry.selectRows(budgetRows, 0);
        }
    }

    /**
     * Same reference guard as for the feasibility stage, using the CONSTRUCTIONAPPLICATION_S major
     * type. The budget card is not touched.
     */
    private void cancelImplementationStage(int focusRow, CardEntry modelEntry, List<Integer> list) {
        String lastTreeNodeId = this.getPageCache().get("CurrentTreeNodeId");
        if (null != lastTreeNodeId) {
            QFilter qFilter = new QFilter("number", QCP.equals, MajorTypeEnum.CONSTRUCTIONAPPLICATION_S.getValue());
            qFilter.and(new QFilter("group", QCP.equals, Long.parseLong(lastTreeNodeId)));
            DynamicObject majorTypes[] = BusinessDataServiceHelper.load("pmpm_majortype",
                    "id,number,name", new QFilter[]{qFilter});
            if (null != majorTypes && majorTypes.length > 0) {
                DynamicObject majorType = majorTypes[0];
                if (this.isReferencedByPlan(majorType)) {
                    //判断是否有计划引用该专业类型，若有则不允许清除
                    list.add(focusRow);
                    String msg = String.format(ResManager.loadKDString("%s专业类型已被项目计划引用，不能清除。", "ProjectKindControlSettingListPlugin_16", "pmgt-pmbs-formplugin", new Object[0]),
                            majorType.getString("name"));
                    this.getView().showTipNotification(msg);
                    int[] rows = list.stream().mapToInt(Integer::valueOf).toArray();
                    modelEntry.selectRows(rows, focusRow);
                    return;
                } else if (this.isReferencedByTask(majorType)) {
                    //判断是否有任务引用该专业类型，若有则不允许清除
                    list.add(focusRow);
                    String msg = String.format(ResManager.loadKDString("%s专业类型已被项目任务引用，不能清除。", "ProjectKindControlSettingListPlugin_17", "pmgt-pmbs-formplugin", new Object[0]),
                            majorType.getString("name"));
                    this.getView().showTipNotification(msg);
                    int[] rows = list.stream().mapToInt(Integer::valueOf).toArray();
                    modelEntry.selectRows(rows, focusRow);
                }
            }
        }
    }

    private void updateSpvEntryEntity(List<DynamicObject> newEntities) {
        // A null or empty list changes nothing, so callers that want an empty entry must clear it
        // themselves.
        if (CollectionUtils.isEmpty(newEntities)) return;
        // Each row is rebuilt as a view row by fillSpvPropEntry, which also looks up its
        // key-property text.
        DynamicObjectCollection newViewEntities = new DynamicObjectCollection();
        newEntities.forEach(entry -> {
            newViewEntities.add(this.fillSpvPropEntry(entry));
        });
        // The rows go into the model's entry cache, and the grid is refreshed to show them.
        this.getModel().updateEntryCache(newViewEntities);
        this.getView().updateView("spventryentity");
    }

    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Every branch needs at least one returned row; a form closed without a pick does nothing
        // here.
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        if (returnData != null && returnData.size() > 0) {
            List<Object> fieldIdList = new ArrayList<>();
            for (ListSelectedRow row : returnData) {
                fieldIdList.add(row.getPrimaryKeyValue());
            }
            // Kind sync. The panel's setting is saved onto each picked kind that is a leaf (isleaf
            // "1"), reusing that kind's stored setting when it has one. Each save runs the panel
            // validation, and the tip gives the number of targets, successes and failures.
            if (PROKINDSBACKID.equals(actionId)) {
                QFilter qFilter = new QFilter("id", QCP.in, fieldIdList);
                qFilter.and("isleaf", QCP.equals, "1");
                DynamicObject[] projectKinds = BusinessDataServiceHelper.load("bd_projectkind",
                        SELECTED_FIELDS, new QFilter[]{qFilter});
                int succNum = 0;
                List<String> failName = new ArrayList<>();
                for (DynamicObject kind : projectKinds) {
                    boolean succ = this.saveProjectKindControlSetting(kind.getString("id"), true);
                    if (succ) {
                        succNum++;
                    } else {
                        failName.add(kind.getString("name"));
                    }
                }
                if (projectKinds.length > 0) {
                    if (failName.size() < 1) {
                        // With no failures the target count equals the success count, so succNum
                        // fills both places.
                        getView().showSuccessNotification(String.format(ResManager.loadKDString("同步目标%1$s个，成功%2$s个，失败0个。", "ProjectKindControlSettingListPlugin_19", "pmgt-pmbs-formplugin", new Object[0]),
                                succNum, succNum),2000);
                    } else {
                        // Failed kind names are joined with commas, e.g. "A,B".
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String name : failName) {
                            if (stringBuilder.length() < 1) {
                                stringBuilder.append(name);
                            } else {
                                stringBuilder.append(',');
                                stringBuilder.append(name);
                            }
                        }
                        getView().showTipNotification(String.format(ResManager.loadKDString("同步目标%1$s个，成功%2$s个，失败%3$s个，分别是：%4$s。", "ProjectKindControlSettingListPlugin_20", "pmgt-pmbs-formplugin", new Object[0]),
                                projectKinds.length, succNum, failName.size(), stringBuilder));
                    }
                }
            } else if (OUTBUDGETCALLBACKID.equals(actionId)) {
                // The picked item ids are built into a tree. The outlay entry is emptied and
                // refilled from each root down through its children.
                Object[] primaryKeyValues = returnData.getPrimaryKeyValues();
                Tree budgetItemTree = BudgetEntryOperateHelper.buildBudgetItemTree(primaryKeyValues);
                getModel().deleteEntryData(OUTTREEENTRYENTITY);
                List<kd.pmgt.pmbs.common.tree.TreeNode> allRootNode = budgetItemTree.getAllRootNode();
                if (allRootNode != null) {
                    for (kd.pmgt.pmbs.common.tree.TreeNode treeNode : budgetItemTree.getAllRootNode()) {
                        fillRootNode(this.getView(), OUTTREEENTRYENTITY, OUTBUDGETITEM, OUTBUDGETNUMBER, treeNode);
                    }
                }

            } else if (INBUDGETCALLBACKID.equals(actionId)) {
                Object[] primaryKeyValues = returnData.getPrimaryKeyValues();
                Tree budgetItemTree = BudgetEntryOperateHelper.buildBudgetItemTree(primaryKeyValues);
                getModel().deleteEntryData(INTREEENTRYENTITY);
                List<kd.pmgt.pmbs.common.tree.TreeNode> allRootNode = budgetItemTree.getAllRootNode();
                if (allRootNode != null) {
                    for (kd.pmgt.pmbs.common.tree.TreeNode treeNode : budgetItemTree.getAllRootNode()) {
                        fillRootNode(this.getView(), INTREEENTRYENTITY, INBUDGETITEM, INBUDGETNUMBER, treeNode);
                    }
                }
            } else if (StringUtils.equals(ACTION_ID_SPV_CONFIG, actionId)) {
                // The config returns as a model in the first row. Its description and JSON go on
                // the current supervision row, while the id is refreshed only at save time by
                // setKeyPropConfigId.
                SupervisePropModel spvPropModel = (SupervisePropModel) returnData.get(0).getPrimaryKeyValue();

                int currentRowIndex = this.getModel().getEntryCurrentRowIndex("spventryentity");
                DynamicObject currentEntry = this.getModel().getEntryRowEntity("spventryentity", currentRowIndex);
                currentEntry.set("keypropconfig", spvPropModel.getPropDesc());
                currentEntry.set("keypropconfigjson", JSON.toJSONString(spvPropModel));
                this.getView().updateView("spventryentity");
            } else if (StringUtils.equals(PROJECTSTAGEBACKID, actionId)) {
                DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("spventryentity");
                Object[] selectedPk = returnData.getPrimaryKeyValues();
                // Each picked stage adds one row to the entry collection, holding only the stage.
                for (Object pk : selectedPk) {
                    DynamicObject insertObject = entryEntities.addNew();
                    DynamicObject projectStage = BusinessDataServiceHelper.loadSingle(pk.toString(), "pmbs_projectstage");
                    insertObject.set("spvprojectstage", projectStage);
                }

                entryEntities = this.getModel().getEntryEntity("spventryentity");
                DynamicObjectType dt = entryEntities.getDynamicObjectType();
                // The entry is sorted by stage and rebuilt from new objects of the same row type.
                // The copy takes the stage, work item, system bill, key flag and key-property
                // fields.
                List<DynamicObject> sortedEntries = SupervisionEntryHelper.sortSpvEntry("spvprojectstage", entryEntities);
                this.getModel().deleteEntryData("spventryentity");
                DynamicObjectCollection newEntities = new DynamicObjectCollection();
                sortedEntries.forEach(entry -> {
                    DynamicObject newEntry = new DynamicObject(dt);
                    newEntry.set("spvprojectstage", entry.get("spvprojectstage"));
                    newEntry.set("workitem", entry.get("workitem"));
                    newEntry.set("sysbill", entry.get("sysbill"));
                    newEntry.set("keyitem", entry.get("keyitem"));
                    newEntry.set("keypropconfig", entry.get("keypropconfig"));
                    newEntry.set("keypropconfigid", entry.get("keypropconfigid"));
                    newEntry.set("keypropconfigjson", entry.get("keypropconfigjson"));
                    newEntities.add(newEntry);
                });

                this.getModel().updateEntryCache(newEntities);
                this.getView().updateView("spventryentity");
            } else {
                // Any other action id comes from the field picker. Each picked pmbs_depotfield
                // fills a new row, appended or inserted from the current row on.
                DynamicObject[] fields = BusinessDataServiceHelper.load(fieldIdList.toArray(), EntityMetadataCache.getDataEntityType("pmbs_depotfield"));
                int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");

                for (int i = 0; i < fields.length; ++i) {
                    switch (actionId) {
                        case OPERATE_NEWENTRY:
                            this.setFieldEntryRowData(fields[i], this.getModel().createNewEntryRow("entryentity"));
                            break;
                        case OPERATE_INSERTENTRY:
                            this.setFieldEntryRowData(fields[i], this.getModel().insertEntryRow("entryentity", currentRowIndex + i));
                    }
                }
            }
        }
    }

    /**
     * Returns true when at least one row is selected and, if multi-select is not allowed, exactly
     * one; otherwise it shows the matching tip.
     */
    private boolean validateEntrySelect(boolean isMutiSelected, String entryName) {
        EntryGrid grid = this.getControl(entryName);
        int[] selectRows = grid.getSelectRows();
        if (selectRows != null && selectRows.length != 0) {
            if (selectRows.length > 1 && !isMutiSelected) {
                this.getView().showTipNotification(ResManager.loadKDString("该操作不支持多选。", "ProjectKindControlSettingListPlugin_9", "pmgt-pmbs-formplugin", new Object[0]));
                return false;
            } else {
                return true;
            }
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("请选中要执行的分录行。", "ProjectKindControlSettingListPlugin_8", "pmgt-pmbs-formplugin", new Object[0]));
            return false;
        }
    }

    private boolean validateSaved() {
        // Without a stored setting reference there is nothing to delete, enable or disable.
        if (this.getModel().getValue("setting") == null) {
            this.getView().showTipNotification(ResManager.loadKDString("当前项目分类没有管控设置，请先进行“编辑”操作。", "ProjectKindControlSettingListPlugin_10", "pmgt-pmbs-formplugin", new Object[0]));
            return false;
        } else {
            return true;
        }
    }

    private boolean isReferencedByMajorType() {
        // True when some pmpm_majortype row has the current kind as its group. A missing id or "0"
        // counts as no reference.
        Object pkValue = getPageCache().get(PAGECACHE_ID);
        if (pkValue == null || StringUtils.equals(String.valueOf(0), String.valueOf(pkValue))) {
            return false;
        } else {
            ORM orm = ORM.create();
            return orm.exists("pmpm_majortype", new QFilter[]{new QFilter("group", QCP.equals, Long.parseLong(pkValue.toString()))});
        }
    }

    private boolean isReferencedByFileType() {
        // True when pmfs_projectprocessdoc holds at least one document for the kind in the page
        // cache. A missing id or "0" counts as none.
        String pkValue = getPageCache().get(PAGECACHE_ID);
        if (pkValue == null || StringUtils.equals("0", pkValue)) {
            return false;
        } else {
            DynamicObject[] projectProDocs = BusinessDataServiceHelper.load("pmfs_projectprocessdoc", String.join(",",
                    "project", "attachtype"), new QFilter[]{new QFilter("projectkind", QCP.equals, Long.parseLong(pkValue))});
            return projectProDocs.length > 0;
        }
    }

    private void openListShowPage(String pageId, String callBackId) {
        // Multi-select list of enabled records with used-data and quick filter shown. The
        // operation key is also the callback id, which tells closedCallBack to append or insert.
        ListShowParameter para = ShowFormHelper.createShowListForm(pageId, true);
        para.setShowUsed(true);
        para.setShowQuickFilter(true);
        para.getListFilterParameter().getQFilters().add(new QFilter("enable", QCP.equals, "1"));
        CloseCallBack closeCallBack = new CloseCallBack(this, callBackId);
        para.setCloseCallBack(closeCallBack);
        this.getView().showForm(para);
    }

    private void setFieldEntryRowData(DynamicObject field, int rowIndex) {
        // The field name fills both the fixed name and the editable display name. The fieldkey is
        // left to beforeSaveSetting.
        this.getModel().setValue("fieldname", field.getString("name"), rowIndex);
        this.getModel().setValue("showname", field.getString("name"), rowIndex);
        this.getModel().setValue("fieldtype", field.getString("fieldtype"), rowIndex);
        DynamicObject assistantGroup = null;
        if ((assistantGroup = field.getDynamicObject("assistgroup")) != null) {
            this.getModel().setValue("assistgroup", assistantGroup.getPkValue(), rowIndex);
        }

    }

    private void initSettingPanel(Object currentNodeId) {
        // Clears the panel. For a leaf kind it then shows the panel read-only, records the node in
        // the page cache and loads each section from the stored setting, if any. Root and non-leaf
        // nodes just hide the panel.
        this.clearProjectKindControlSetting();
        boolean isRoot = this.getTreeModel().getRoot().getId().equals(currentNodeId);
        if (isRoot) {
            this.getView().setVisible(Boolean.FALSE, "flexpanelapdetial");
        } else {
            // The node id must arrive as a String that parses as a long.
            QFilter filter = new QFilter("parent", QCP.equals, Long.valueOf((String)currentNodeId));
            ORM orm = ORM.create();
            boolean hasChild = orm.exists("bd_projectkind", new QFilter[]{filter});
            if (!hasChild) {
                this.getView().setVisible(Boolean.TRUE, "flexpanelapdetial");
                this.getModel().setValue("isedit", Boolean.FALSE);
                this.getView().setEnable(Boolean.FALSE, "flexpanelapdetial");
                // The stage cards stay disabled until the edit operation enables the panel.
                this.getView().setEnable(Boolean.FALSE, new String[]{"projectstageflex", "projectstageentry", "cardentryviewap", "projectstagecard"});
                // Both buttons are enabled here; inputProjectKindControlSetting narrows them when
                // a setting exists.
                this.getView().setEnable(Boolean.TRUE, new String[]{"bardisable", "barenable"});
                this.getPageCache().put("CurrentTreeNodeId", currentNodeId.toString());
                // The parent id is read from the tree view's focus state, not from the clicked id.
                Map<String, Object> focusNode = this.getTreeListView().getTreeView().getTreeState().getFocusNode();
                this.getPageCache().put("ParentNodeId", focusNode.get("parentid").toString());
                QFilter qFilter = new QFilter("projectkind", QCP.equals, Long.parseLong(currentNodeId.toString()));
                // One query loads the header and every entry the panel shows. A field left out of
                // this list cannot be read by the loaders below.
                DynamicObject[] settings = BusinessDataServiceHelper.load("pmbs_prokindctrlsetting", "id,proapplybilltype,proposalctrlapplyamt,applyctrlapprovalamt,budgetauditctrldrawupamt,absolutectrl,projectbugamtctrl,proyearbudgetamtctrl,probudgetctrl,overallctrlyear,projectctrlbudget,investbudgeconamt,outbudgettpl,inbudgettpl,ismajortype,enable,budgetcontrolmode,projectcostcontrol,probilltype,proposalbilltype,entryentity.id,entryentity.fieldname,entryentity.showname,entryentity.fieldtype,entryentity.ismustinput,entryentity.fieldkey,entryentity.assistgroup,spventryentity.id,spventryentity.spvprojectstage,spventryentity.workitem,spventryentity.keyitem,spventryentity.sysbill,spventryentity.keypropconfigid,projectkind,projectstageentry.id,projectstageentry.projectstage,budgetstageentry.id,budgetstageentry.budgetstage,outtreeentryentity.id,outtreeentryentity.outbudgetitem,outtreeentryentity.outbudgetname,intreeentryentity.id,intreeentryentity.inbudgetitem,intreeentryentity.inbudgetname,attachtypeentry.id,attachtypeentry.attachtype,attachtypeentry.necessary,filetypeentry.id,filetypeentry.filetype,filetypeentry.mustrecord,filetypeentry.moreuploads,indexentry.indexname,indexentry.standardindex,indexentry.excellentindex", new QFilter[]{qFilter});
                if (settings != null && settings.length > 0) {
                    this.inputProjectKindControlSetting(settings[0]);
                }

                // The loaders run even when nothing is stored, so the budget card, bill types and
                // control defaults are filled for a new setting.
                this.addProjectStage(settings);
                this.addBudgetStage(settings);
                this.addProjectCostControlParams(settings);
                this.addProStageSpvProp(settings);
                this.addBillTypeParams(settings);
                this.addInvestBudgeControlParams(settings);
                this.addBudgetCtrlModel(settings);
                this.addApprovalSetting(settings);
            } else {
                this.getView().setVisible(Boolean.FALSE, "flexpanelapdetial");
            }
        }
    }

    private void addApprovalSetting(DynamicObject[] settings) {
        // Copies the absolute-control flag and the two amount limits. With no stored setting these
        // fields are not written.
        if (settings != null && settings.length > 0) {
            Boolean absoluteCtrl = settings[0].getBoolean("absolutectrl");
            BigDecimal projectBugAmtCtrl = settings[0].getBigDecimal("projectbugamtctrl");
            BigDecimal proYearBudgetAmtCtrl = settings[0].getBigDecimal("proyearbudgetamtctrl");
            this.getModel().setValue("absolutectrl", absoluteCtrl);
            this.getModel().setValue("projectbugamtctrl", projectBugAmtCtrl);
            this.getModel().setValue("proyearbudgetamtctrl", proYearBudgetAmtCtrl);
        }
    }

    private void addBudgetCtrlModel(DynamicObject[] settings) {
        // Blank stored values, or no setting at all, fall back to CTRL_SUMYEARBUDGET and the two
        // STRICT_CTRL values, the same defaults the save uses for nulls.
        String proBudgetCtrl = null;
        String overallCtrlYear = null;
        String projectCtrlBudget = null;
        if (settings != null && settings.length > 0) {
            proBudgetCtrl = settings[0].getString("probudgetctrl");
            overallCtrlYear = settings[0].getString("overallctrlyear");
            projectCtrlBudget = settings[0].getString("projectctrlbudget");
        }
        proBudgetCtrl = StringUtils.isBlank(proBudgetCtrl) ? ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET.getValue() : proBudgetCtrl;
        overallCtrlYear = StringUtils.isBlank(overallCtrlYear) ? OverallCtrlYearEnums.STRICT_CTRL.getValue() : overallCtrlYear;
        projectCtrlBudget = StringUtils.isBlank(projectCtrlBudget) ? ProjectCtrlBudgetEnums.STRICT_CTRL.getValue() : projectCtrlBudget;
        this.getModel().setValue("probudgetctrl", proBudgetCtrl);
        this.getModel().setValue("overallctrlyear", overallCtrlYear);
        this.getModel().setValue("projectctrlbudget", projectCtrlBudget);
    }

    private void addInvestBudgeControlParams(DynamicObject[] settings) {
        // Copies the three amount control choices as text. With no setting the fields are not
        // written.
        if (settings != null && settings.length > 0) {
            String proposalCtrlApplyAmt = settings[0].getString("proposalctrlapplyamt");
            String applyCtrlApprovalAmt = settings[0].getString("applyctrlapprovalamt");
            String budgetAuditCtrlDrawUpAmt = settings[0].getString("budgetauditctrldrawupamt");
            this.getModel().setValue("proposalctrlapplyamt", proposalCtrlApplyAmt);
            this.getModel().setValue("applyctrlapprovalamt", applyCtrlApprovalAmt);
            this.getModel().setValue("budgetauditctrldrawupamt", budgetAuditCtrlDrawUpAmt);
        }
    }

    private void addBillTypeParams(DynamicObject[] settings) {
        // Uses the stored bill types, or the helper defaults for a kind with no setting. A stored
        // null stays null and later fails the save check.
        DynamicObject proBillType;
        DynamicObject proposalBillType;
        DynamicObject proApplyBillType;
        if (settings != null && settings.length > 0) {
            proBillType = settings[0].getDynamicObject("probilltype");
            proposalBillType = settings[0].getDynamicObject("proposalbilltype");
            proApplyBillType = settings[0].getDynamicObject("proapplybilltype");
        } else {
            proBillType = ProjectKindHelper.getDefProApprovalBillType();
            proposalBillType = ProjectKindHelper.getDefProjectProposalBillType();
            proApplyBillType = ProjectKindHelper.getDefProApplyBillType();
        }
        this.getModel().setValue("probilltype", proBillType);
        this.getModel().setValue("proposalbilltype", proposalBillType);
        this.getModel().setValue("proapplybilltype", proApplyBillType);
    }

    private void addProStageSpvProp(DynamicObject[] settings) {
        // The entry is emptied first, so a kind with no setting shows no supervision rows.
        this.getModel().deleteEntryData("spventryentity");
        if (settings != null && settings.length > 0) {
            List<DynamicObject> sortedEntities = SupervisionEntryHelper.
                    sortSpvEntry("spvprojectstage", settings[0].getDynamicObjectCollection("spventryentity"));
            this.updateSpvEntryEntity(sortedEntities);
        }
    }

    /**
     * Builds a view row of the grid's row type from a stored row. The key-property text and JSON
     * are looked up by the stored config id and stay empty when no config is found.
     */
    private DynamicObject fillSpvPropEntry(DynamicObject spvEntry) {
        DynamicObject newEntry = new DynamicObject(this.getModel().getEntryEntity("spventryentity").getDynamicObjectType());
        newEntry.set("spvprojectstage", spvEntry.get("spvprojectstage"));
        newEntry.set("workitem", spvEntry.getLocaleString("workitem"));
        newEntry.set("keyitem", spvEntry.get("keyitem"));
        newEntry.set("sysbill", spvEntry.get("sysbill"));
        Long keyPropConfigId = spvEntry.getLong("keypropconfigid");
        newEntry.set("keypropconfigid", keyPropConfigId);
        SupervisePropModel spvPropModel = SupervisionPropDBHelper.getById(keyPropConfigId);
        if (spvPropModel != null) {
            newEntry.set("keypropconfig", spvPropModel.getPropDesc());
            newEntry.set("keypropconfigjson", JSON.toJSONString(spvPropModel));
        }
        return newEntry;
    }

    private String getLocaleStringByLang(DynamicObject spvEntry) {
        // Exact names zh_CN and zh_TW pick the Chinese texts; any other language reads the English
        // text.
        ILocaleString workItemLocale = spvEntry.getLocaleString("workitem");
        Lang lang = RequestContext.get().getLang();
        String workItem;
        if ("zh_CN".equals(lang.name())) {
            workItem = workItemLocale.getLocaleValue_zh_CN();
        } else if ("zh_TW".equals(lang.name())) {
            workItem = workItemLocale.getLocaleValue_zh_TW();
        } else {
            workItem = workItemLocale.getLocaleValue_en();
        }
        return workItem;
    }

    private void addProjectCostControlParams(DynamicObject[] settings) {
        // With no setting the mode is NOTCONTROL and the cost control value is null.
        String budgetControlMode = BudgetCtlModeEnum.NOTCONTROL.getValue();
        String projectCostControl = null;
        if (settings != null && settings.length > 0) {
            budgetControlMode = settings[0].getString("budgetcontrolmode");
            projectCostControl = settings[0].getString("projectcostcontrol");
        }
        this.getModel().setValue("budgetcontrolmode", budgetControlMode);
        this.getModel().setValue("projectcostcontrol", projectCostControl);
    }

    private void addBudgetStage(DynamicObject[] settings) {
        // Maps a budget stage id to the pk of the stored entry row that holds it.
        Map<String, String> map = new HashMap<>();
        if (settings != null && settings.length > 0) {
            DynamicObjectCollection budgetStageEntries = settings[0].getDynamicObjectCollection(BUDGETSTAGEENTRY);
            if (budgetStageEntries != null && budgetStageEntries.size() > 0) {
                for (DynamicObject entry : budgetStageEntries) {
                    DynamicObject budgetStage = entry.getDynamicObject("budgetstage");
                    if (null != budgetStage) {
                        map.put(budgetStage.getString("id"), entry.getPkValue().toString());
                    }

                }
            }
        }
        QFilter qFilter = new QFilter("enable", QCP.equals, EnableEnum.ENABLE.getValue());
        // Enabled budget stages in seqno order; the card row index equals the array index.
        DynamicObject[] budgetStages = BusinessDataServiceHelper.load("pmbs_budgetstage",
                "id,number,name", new QFilter[]{qFilter}, "seqno asc");
        this.getModel().deleteEntryData(BUDGETSTAGEENTRY);
        // 获取项目预算阶段的控件
        EntryGrid entryGrid = this.getControl(BUDGETSTAGEENTRY);
        //被选中的行号
        Set<Integer> setRowIndex = new HashSet<>();
        if (budgetStages != null && budgetStages.length > 0) {
            // The new row indexes are used as array indexes. That lines up because the entry was
            // emptied just before.
            int rowIndexes[] = this.getModel().batchCreateNewEntryRow(BUDGETSTAGEENTRY, budgetStages.length);
            for (int rowIndex : rowIndexes) {
                DynamicObject budgetStage = budgetStages[rowIndex];
                String name = budgetStage.getString("name");
                String number = budgetStage.getString("number");
                String id = budgetStage.getString("id");
                this.getModel().setValue("budgetstagename", name, rowIndex);
                this.getModel().setValue("budgetstageid", id, rowIndex);
                this.getModel().setValue("budgetstagenumber", number, rowIndex);
                // A stored stage gets its card checked and keeps its entry pk in budgetentryid,
                // which the save reuses.
                String budgetEntryId = map.get(id);
                if (budgetEntryId != null) {
                    //被选中的行号增加
                    setRowIndex.add(rowIndex);
                    this.getModel().setValue("budgetentryid", budgetEntryId, rowIndex);
                }
                if (BudgetStageEnum.PREINSTALL_4.getValue().equalsIgnoreCase(number)) {
                    //把该预算阶段所在的行号放到 pagecache的 ysrowindx中
                    this.getPageCache().put(YSROWINDEX, String.valueOf(rowIndex));
                }
                if (BudgetStageEnum.PREINSTALL_2.getValue().equalsIgnoreCase(number)) {
                    //把该预算阶段所在的行号放到 pagecache的 gsrowindx中
                    this.getPageCache().put(GSROWINDEX, String.valueOf(rowIndex));
                }
            }
        }
        //没有已保存的预算阶段时，默认选中 ysrowindx 所在行
        if(setRowIndex.isEmpty()){
            String budgetStageIndex = this.getPageCache().get(YSROWINDEX);
            if(StringUtils.isNotEmpty(budgetStageIndex)){
                int rowIndex = Integer.parseInt(this.getPageCache().get(YSROWINDEX));
                setRowIndex.add(rowIndex);
            }
        }
        int rows[] = setRowIndex.stream().mapToInt(Integer::valueOf).toArray();
        // Cached sorted and comma-joined, e.g. rows {3, 0} become "0,3"; entryRowClick compares
        // the card's selection with this text.
        this.getPageCache().put(PAGECACHE_BUDGET_STAGES_SELECTED_ROWS, setRowIndex.stream().sorted().map(String::valueOf).collect(Collectors.joining(",")));
        if (rows.length != 0) {
            // The first row in the set gets the focus.
            entryGrid.selectRows(rows, rows[0]);
        }
    }

    private void addProjectStage(DynamicObject[] settings) {
        // Runs only when a setting is stored. The card shows enabled pmbs_projectstage records
        // visible to the kind's creating org, in serial order. Stored stages are checked, and the
        // proposal stage is checked in every case.
        if (settings != null && settings.length > 0) {
            Map<String, String> projectStageMap = this.getSelectedProjectStage(settings,
                    PROJEXTSTAGEENTRY, "projectstage");
            QFilter qFilter = new QFilter("enable", QCP.equals, EnableEnum.ENABLE.getValue());
            Object projectKindId = settings[0].getDynamicObject("projectkind").getPkValue();
            DynamicObject projectKind = BusinessDataServiceHelper.loadSingle(projectKindId, "bd_projectkind");
            //加载项目阶段集合的时候，加载组管的交集空间
            QFilter ctrlStrategyFilter = BaseDataServiceHelper.getBaseDataIdInFilter("pmbs_projectstage",
                    Long.parseLong(projectKind.getDynamicObject("createorg").getPkValue().toString()));
            DynamicObject[] projectStages = BusinessDataServiceHelper.load("pmbs_projectstage",
                    "id,number,name", new QFilter[]{qFilter, ctrlStrategyFilter}, "serial asc");
            this.getModel().deleteEntryData(PROJEXTSTAGEENTRY);
            //  获取项目阶段明细的控件
            EntryGrid entryGrid = this.getControl(PROJEXTSTAGEENTRY);
            Set<Integer> setRowIndex = new HashSet<>();
            if (projectStages != null && projectStages.length > 0) {
                int rowIndexes[] = this.getModel().batchCreateNewEntryRow(PROJEXTSTAGEENTRY, projectStages.length);
                for (int rowIndex : rowIndexes) {
                    DynamicObject projectStage = projectStages[rowIndex];
                    // Fills id, number, name and, for a stored stage, the entry pk into the card
                    // row.
                    this.setCardViewData(projectStageMap, projectStage, rowIndex,
                            "projectstageid", "projectstagenumber", "projectstagename",
                            "projectenryid");
                    this.setSelectedRowIndex(projectStageMap,setRowIndex,projectStage,rowIndex,true);
                    this.setRowIndexCache(projectStage,rowIndex);
                }
            }
            int rows[];
            rows =setRowIndex.stream().mapToInt(Integer::valueOf).toArray();
            // Cached the same way as the budget rows, for the same comparison in entryRowClick.
            this.getPageCache().put(PAGECACHE_PROJECT_STAGES_SELECTED_ROWS, setRowIndex.stream().sorted().map(String::valueOf).collect(Collectors.joining(",")));
            if (rows.length != 0) {
                entryGrid.selectRows(rows, rows[0]);
            }
        }
    }

    private void setSelectedRowIndex(Map<String, String> projectStageMap,Set<Integer> setRowIndex, DynamicObject projectStage, int rowIndex,boolean needDefault) {
        // Adds the row when the stage is stored. With needDefault it also adds the proposal stage,
        // so that stage is checked even on a setting that lacks it.
        String projectEntryId = projectStageMap.get(projectStage.getString("id"));
        String number = projectStage.getString("number");
        if (projectEntryId != null) {
            setRowIndex.add(rowIndex);
        }
        if (needDefault && ProjectStageEnum.PROPOSALSTAGE_S.getValue().equalsIgnoreCase(number)) {
            setRowIndex.add(rowIndex);
        }
    }

    private void setCardViewData(Map<String, String> projectStageMap, DynamicObject projectStage, int rowIndex,String... propName) {
        String number = projectStage.getString("number");
        String id = projectStage.getString("id");
        String name =  projectStage.getString("name");

        // The order of propName matters: id, number, name, then the field for the stored entry pk.
        this.getModel().setValue(propName[0], id, rowIndex);
        this.getModel().setValue(propName[1], number, rowIndex);
        this.getModel().setValue(propName[2], name, rowIndex);
        String projectEntryId = projectStageMap.get(projectStage.getString("id"));
        if (projectEntryId != null) {
            this.getModel().setValue(propName[3], projectEntryId, rowIndex);
        }
    }

    private void  setRowIndexCache(DynamicObject projectStage,int rowIndex) {
        String number = projectStage.getString("number");
        // Only the three special stages get a cached row. Other stages are found by number where
        // needed.
        if (ProjectStageEnum.PROPOSALSTAGE_S.getValue().equalsIgnoreCase(number)) {
            this.getPageCache().put(LXROWINDEX, String.valueOf(rowIndex));
        }
        //把项目阶段('可行性研究阶段')所在的行号放到 pagecache的 identityKey = kyrowindx中
        if (ProjectStageEnum.FEASIBILITYSTUDYSTAGE_S.getValue().equalsIgnoreCase(number)) {
            this.getPageCache().put(KYROWINDEX, String.valueOf(rowIndex));
        }
        //把项目阶段('实施阶段')所在的行号放到 pagecache的 identityKey = ssrowindx中
        if (ProjectStageEnum.IMPLEMENTATIONSTAGE_S.getValue().equalsIgnoreCase(number)) {
            this.getPageCache().put(SSROWINDEX, String.valueOf(rowIndex));
        }
    }

    /**
     * Maps stage id to stored entry pk for one card entry of the first setting. It returns an
     * empty map, never null, when nothing is stored.
     */
    @NotNull
    private Map<String, String> getSelectedProjectStage(DynamicObject[] settings, String entryName, String propName) {
        Map<String, String> map = new HashMap<>();
        if (settings != null && settings.length > 0) {
            DynamicObjectCollection projectstageentry = settings[0].getDynamicObjectCollection(entryName);
            if (projectstageentry != null && projectstageentry.size() > 0) {
                for (DynamicObject entry : projectstageentry) {
                    DynamicObject projectStage = entry.getDynamicObject(propName);
                    if (null != projectStage) {
                        map.put(projectStage.getString("id"), entry.getPkValue().toString());
                    }
                }
            }
        }
        return map;
    }

    private void clearProjectKindControlSetting() {
        // Resets the header references and empties the grid entries. The stage cards, supervision
        // rows and scalar fields are set by the add* loaders that follow.
        this.getModel().setValue("setting", null);
        this.getModel().setValue("outbudgettpl", null);
        this.getModel().setValue("inbudgettpl", null);
        this.getModel().setValue("projectkind", null);
        this.getModel().setValue("ismajortype", Boolean.FALSE);
        this.getModel().deleteEntryData("entryentity");
        this.getModel().deleteEntryData(OUTTREEENTRYENTITY);
        this.getModel().deleteEntryData(INTREEENTRYENTITY);
        this.getModel().deleteEntryData(ATTACHTYPEENTRY);
        this.getModel().deleteEntryData(FILETYPEENTRY);
        this.getModel().deleteEntryData("indexentry");
    }

    private void inputProjectKindControlSetting(DynamicObject setting) {
        // Header references are set by pk, so the model resolves them.
        this.getModel().setValue("setting", setting.getPkValue());
        DynamicObject outBudgetTpl = setting.getDynamicObject("outbudgettpl");
        if (outBudgetTpl != null) {
            this.getModel().setValue("outbudgettpl", outBudgetTpl.getPkValue());
        }

        DynamicObject inBudgetTpl = setting.getDynamicObject("inbudgettpl");
        if (inBudgetTpl != null) {
            this.getModel().setValue("inbudgettpl", inBudgetTpl.getPkValue());
        }

        DynamicObject projectKind = setting.getDynamicObject("projectkind");
        if (projectKind != null) {
            this.getModel().setValue("projectkind", projectKind.getPkValue());
        }

        boolean isMajorType = setting.getBoolean("ismajortype");
        this.getModel().setValue("ismajortype", isMajorType);

        boolean isEnable = setting.getBoolean("enable");
        this.getModel().setValue("enable", isEnable);
        // Only the button that would change the state stays clickable.
        this.getView().setEnable(isEnable, BTN_DISABLE);
        this.getView().setEnable(!isEnable, BTN_ENABLE);

        //初始化固定字段
        DynamicObjectCollection entryEntity = setting.getDynamicObjectCollection("entryentity");
        if (entryEntity != null && entryEntity.size() > 0) {
            // Rows are created in one batch and indexed like the stored collection. The stored pk
            // goes into entryid, so a later save updates the same entry row.
            int rowIndexes[] = this.getModel().batchCreateNewEntryRow("entryentity", entryEntity.size());
            for (int index : rowIndexes) {
                DynamicObject entry = entryEntity.get(index);
                this.getModel().setValue("entryid", entry.getPkValue(), index);
                this.getModel().setValue("fieldkey", entry.get("fieldkey"), index);
                this.getModel().setValue("fieldname", entry.get("fieldname"), index);
                this.getModel().setValue("showname", entry.get("showname"), index);
                this.getModel().setValue("fieldtype", entry.get("fieldtype"), index);
                this.getModel().setValue("ismustinput", entry.get("ismustinput"), index);
                DynamicObject assistGroup = entry.getDynamicObject("assistgroup");
                if (assistGroup != null) {
                    this.getModel().setValue("assistgroup", entry.get("assistgroup"), index);
                }

            }
        }

        //初始化支出预算集合
        DynamicObjectCollection outEntryEntity = setting.getDynamicObjectCollection(OUTTREEENTRYENTITY);
        if (outEntryEntity != null && outEntryEntity.size() > 0) {
            // The stored items are flat. Rebuilding the tree from their ids nests parents and
            // children again before the grid is filled.
            Tree budgetItemTree = BudgetEntryOperateHelper.buildBudgetItemTree(outEntryEntity.stream().map(o -> o.getDynamicObject(OUTBUDGETITEM).getPkValue()).toArray());
            this.getModel().deleteEntryData(OUTTREEENTRYENTITY);
            List<kd.pmgt.pmbs.common.tree.TreeNode> allRootNode = budgetItemTree.getAllRootNode();
            if (allRootNode != null) {
                for (kd.pmgt.pmbs.common.tree.TreeNode treeNode : budgetItemTree.getAllRootNode()) {
                    fillRootNode(this.getView(), OUTTREEENTRYENTITY, OUTBUDGETITEM, OUTBUDGETNUMBER, treeNode);
                }
            }
        }
        //初始化收入预算集合
        DynamicObjectCollection inEntryEntity = setting.getDynamicObjectCollection(INTREEENTRYENTITY);
        if (inEntryEntity != null && inEntryEntity.size() > 0) {
            Tree budgetItemTree = BudgetEntryOperateHelper.buildBudgetItemTree(inEntryEntity.stream().map(o -> o.getDynamicObject(INBUDGETITEM).getPkValue()).toArray());
            this.getModel().deleteEntryData(INTREEENTRYENTITY);
            List<kd.pmgt.pmbs.common.tree.TreeNode> allRootNode = budgetItemTree.getAllRootNode();
            if (allRootNode != null) {
                for (kd.pmgt.pmbs.common.tree.TreeNode treeNode : budgetItemTree.getAllRootNode()) {
                    fillRootNode(this.getView(), INTREEENTRYENTITY, INBUDGETITEM, INBUDGETNUMBER, treeNode);
                }
            }
        }

        //初始化立项申报材料集合
        DynamicObjectCollection attachEntity = setting.getDynamicObjectCollection(ATTACHTYPEENTRY);
        if (attachEntity != null && attachEntity.size() > 0) {
            int rowIndexes[] = this.getModel().batchCreateNewEntryRow(ATTACHTYPEENTRY, attachEntity.size());
            for (int index : rowIndexes) {
                DynamicObject entry = attachEntity.get(index);
                // The type is set only when present, so a row whose type reference is gone shows
                // empty and then fails the save check.
                this.getModel().setValue("necessary", entry.get(NECESSARY), index);
                //可以不存在此字段
                DynamicObject attachType = entry.getDynamicObject(ATTACHTYPE);
                if (attachType != null) {
                    this.getModel().setValue(ATTACHTYPE, entry.get(ATTACHTYPE), index);
                }
            }
        }

        //初始化过程文件集合
        DynamicObjectCollection fileEntity = setting.getDynamicObjectCollection(FILETYPEENTRY);
        if (fileEntity != null && fileEntity.size() > 0) {
            int rowIndexes[] = this.getModel().batchCreateNewEntryRow(FILETYPEENTRY, fileEntity.size());
            for (int index : rowIndexes) {
                DynamicObject entry = fileEntity.get(index);
                this.getModel().setValue(MUSTRECORD, entry.get(MUSTRECORD), index);
                this.getModel().setValue(MOREUPLOADS, entry.get(MOREUPLOADS), index);
                //可以不存在此字段
                DynamicObject fileType = entry.getDynamicObject(FILETYPE);
                if (fileType != null) {
                    this.getModel().setValue(FILETYPE, entry.get(FILETYPE), index);
                }
            }
        }

        //初始化考量指标
        DynamicObjectCollection indexEntity = setting.getDynamicObjectCollection("indexentry");
        if (indexEntity != null && indexEntity.size() > 0) {
            int rowIndexes[] = this.getModel().batchCreateNewEntryRow("indexentry", indexEntity.size());
            for (int rowIndex : rowIndexes) {
                DynamicObject entry = indexEntity.get(rowIndex);
                this.getModel().setValue("indexname", entry.get("indexname"),rowIndex);
                this.getModel().setValue("standardindex", entry.get("standardindex"),rowIndex);
                this.getModel().setValue("excellentindex", entry.get("excellentindex"),rowIndex);
            }
        }
        // Commits the batch-created rows to the model cache.
        this.getModel().updateCache();
    }

    private boolean saveProjectKindControlSetting(String projectKindId, boolean synchKind) {
        // Returns false only when beforeSaveSetting refuses. Otherwise it loads or creates the
        // target setting, writes each panel section into it and saves it in one call. In sync mode
        // (synchKind) the target is the stored setting of projectKindId. Entry pks from the panel
        // are then dropped, so the target gets its own entry rows.
        boolean isSuccess = this.beforeSaveSetting();
        if (!isSuccess) {
            return false;
        } else {
            DynamicObject setting = null;
            if (synchKind) {
                // Only id and projectkind are loaded here, so the record is reloaded in full
                // below.
                DynamicObject[] kindSetting = BusinessDataServiceHelper.load("pmbs_prokindctrlsetting", "id,projectkind", new QFilter[]{new QFilter("projectkind", QCP.equals, Long.parseLong(projectKindId))});
                if (kindSetting.length > 0) {
                    setting = kindSetting[0];
                }
            } else {
                setting = (DynamicObject) this.getModel().getValue("setting");
            }

            if (setting != null) {
                // Reloaded in full, so fields that the panel does not cover keep their stored
                // values.
                setting = BusinessDataServiceHelper.loadSingle(setting.getPkValue(), "pmbs_prokindctrlsetting");
            } else {
                setting = new DynamicObject(EntityMetadataCache.getDataEntityType("pmbs_prokindctrlsetting"));
            }

            // All sections are written before the single save, so a failure in any set* call
            // leaves nothing saved.
            this.setProjectCostControlParams(setting);
            this.setHeadFieldData(projectKindId, synchKind, setting);
            this.setProStageSpvProp(setting);
            this.setEntryEntityData(synchKind, setting);
            this.setProStageCardEntry(projectKindId, synchKind, setting);
            this.setBudgetStageCardEntry(synchKind, setting);
            this.setBillType(setting);
            this.setInvestBudgeControl(setting);
            this.setBudgetCtrlModel(setting);
            this.setApprovalSetting(setting);
            SaveServiceHelper.save(new DynamicObject[]{setting});
            return true;
        }
    }

    private void setApprovalSetting(DynamicObject setting) {
        // Copied as is; the panel must hold a Boolean and two BigDecimal values, and nulls are
        // stored as nulls.
        Boolean absoluteCtrl = (Boolean) this.getModel().getValue("absolutectrl");
        BigDecimal projectBugAmtCtrl = (BigDecimal) this.getModel().getValue("projectbugamtctrl");
        BigDecimal proYearBudgetAmtCtrl = (BigDecimal) this.getModel().getValue("proyearbudgetamtctrl");
        setting.set("absolutectrl", absoluteCtrl);
        setting.set("projectbugamtctrl", projectBugAmtCtrl);
        setting.set("proyearbudgetamtctrl", proYearBudgetAmtCtrl);
    }

    private void setBudgetCtrlModel(DynamicObject setting) {
        // Null panel values fall back to the same defaults that addBudgetCtrlModel uses when
        // loading.
        String proBudgetCtrl = this.getModel().getValue("probudgetctrl") == null ? ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET.getValue() : (String) this.getModel().getValue("probudgetctrl");
        String overallCtrlYear = this.getModel().getValue("overallctrlyear") == null ? OverallCtrlYearEnums.STRICT_CTRL.getValue() : (String) this.getModel().getValue("overallctrlyear");
        String projectCtrlBudget = this.getModel().getValue("projectctrlbudget") == null ? ProjectCtrlBudgetEnums.STRICT_CTRL.getValue() : (String) this.getModel().getValue("projectctrlbudget");
        setting.set("probudgetctrl", proBudgetCtrl);
        setting.set("overallctrlyear", overallCtrlYear);
        setting.set("projectctrlbudget", projectCtrlBudget);
    }

    private void setInvestBudgeControl(DynamicObject setting) {
        // Amount control choices are copied straight from the panel.
        setting.set("proposalctrlapplyamt", this.getModel().getValue("proposalctrlapplyamt"));
        setting.set("applyctrlapprovalamt", this.getModel().getValue("applyctrlapprovalamt"));
        setting.set("budgetauditctrldrawupamt", this.getModel().getValue("budgetauditctrldrawupamt"));
    }

    private void setBillType(DynamicObject setting) {
        setting.set("probilltype", this.getModel().getValue("probilltype"));
        setting.set("proposalbilltype", this.getModel().getValue("proposalbilltype"));
        setting.set("proapplybilltype", this.getModel().getValue("proapplybilltype"));
    }

    //保存关键属性
    private void setProStageSpvProp(DynamicObject setting) {
        // Replaces the stored supervision rows with new rows copied from the grid in display
        // order, with seq from 1. The new rows carry no pk. References are stored by pk, and every
        // row must hold a stage.
        DynamicObjectCollection dbSpvEntryEntities = setting.getDynamicObjectCollection("spventryentity");
        //视图层工作项集合
        DynamicObjectCollection spvEntryEntities = this.getModel().getEntryEntity("spventryentity");
        //新的分录集合
        DynamicObjectCollection newSpvEntryEntities = new DynamicObjectCollection();
        for (int i = 0; i < spvEntryEntities.size(); ++i) {
            DynamicObject viewSpvEntry = spvEntryEntities.get(i);
            DynamicObject spvEntry = new DynamicObject(dbSpvEntryEntities.getDynamicObjectType());
            spvEntry.set("spvprojectstage", viewSpvEntry.getDynamicObject("spvprojectstage").getPkValue());
            // The work item is copied as it stands in the view row.
            spvEntry.set("workitem", viewSpvEntry.get("workitem"));
            spvEntry.set("keyitem", viewSpvEntry.get("keyitem"));
            DynamicObject sysBill = viewSpvEntry.getDynamicObject("sysbill");
            if (sysBill != null) {
                spvEntry.set("sysbill", sysBill.getPkValue());
            }
            spvEntry.set("keypropconfigid", viewSpvEntry.get("keypropconfigid"));
            spvEntry.set("seq", i + 1);
            newSpvEntryEntities.add(spvEntry);
        }
        //清除现有的
        dbSpvEntryEntities.clear();
        dbSpvEntryEntities.addAll(newSpvEntryEntities);
    }

    /**
     * Stores each row's key-property JSON through SupervisionPropDBHelper and puts the returned id
     * on the row. Rows without JSON keep the id they had.
     */
    private void setKeyPropConfigId() {
        DynamicObjectCollection spvEntryEntities = this.getModel().getEntryEntity("spventryentity");
        spvEntryEntities.forEach(spvEntry -> {
            String propConfigJson = spvEntry.getString("keypropconfigjson");
            if (StringUtils.isNotBlank(propConfigJson)) {
                SupervisePropModel spvPropModel = JSON.parseObject(propConfigJson, SupervisePropModel.class);
                Long propConfigId = SupervisionPropDBHelper.save(spvPropModel);
                spvEntry.set("keypropconfigid", propConfigId);
            }
        });
    }

    private void setProjectCostControlParams(DynamicObject setting) {
        // Budget control mode and cost control are copied as they are.
        setting.set("budgetcontrolmode", this.getModel().getValue("budgetcontrolmode"));
        setting.set("projectcostcontrol", this.getModel().getValue("projectcostcontrol"));
    }

    private void setBudgetStageCardEntry(boolean synchKind, DynamicObject setting) {
        // Rewrites the stored budget-stage entry from the checked cards in selection order, with
        // seq from 1. The stored entry pk in budgetentryid is reused unless syncing.
        EntryProp budgetStageentryProp = (EntryProp) EntityMetadataCache.getDataEntityType("pmbs_prokindctrlsetting").getProperty("budgetstageentry");
        DynamicObjectType budgetStageEntryDt = budgetStageentryProp.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection bdStageEntity = setting.getDynamicObjectCollection("budgetstageentry");
        // Cleared in place when present, or a detached collection is made; either way it is set
        // back on the setting at the end.
        if (bdStageEntity != null && !bdStageEntity.isEmpty()) {
            bdStageEntity.clear();
        } else if (bdStageEntity == null) {
            bdStageEntity = new DynamicObjectCollection();
        }
        CardEntry bdEntry = this.getControl("budgetstageentry");
        int bdRows[] = bdEntry.getSelectRows();
        int index = 0;
        for (int row : bdRows) {
            DynamicObject entry = new DynamicObject(budgetStageEntryDt);
            Object entryId = this.getModel().getValue("budgetentryid", row);
            if (synchKind) {
                entryId = null;
            }

            // A blank or missing pk leaves the id unset, so the row is stored as a new one.
            if (entryId != null && !"".equals(entryId.toString().trim())) {
                entry.set("id", entryId);
            }

            entry.set("budgetstage", this.getModel().getValue("budgetstageid", row));
            entry.set("seq", index + 1);
            bdStageEntity.add(index, entry);
            ++index;
        }
        setting.set("budgetstageentry", bdStageEntity);
    }

    private void setProStageCardEntry(String projectKindId, boolean synchKind, DynamicObject setting) {
        // Rewrites the stored project-stage entry from the checked cards. It also keeps two system
        // pmpt_majortype records of the kind in step, numbered "<kind number>_" plus
        // FEASIBILITYSTUDY_S or CONSTRUCTIONAPPLICATION_S. A checked feasibility or implementation
        // stage creates its record when missing. After the loop, the record of a stage that is not
        // checked is deleted.
        EntryProp projectStageEntryProp = (EntryProp) EntityMetadataCache.getDataEntityType("pmbs_prokindctrlsetting").getProperty("projectstageentry");
        DynamicObjectType projectStageEntryDt = projectStageEntryProp.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection projextStageEntity = setting.getDynamicObjectCollection("projectstageentry");
        if (projextStageEntity != null && projextStageEntity.size() > 0) {
            projextStageEntity.clear();
        } else if (projextStageEntity == null) {
            projextStageEntity = new DynamicObjectCollection();
        }
        CardEntry proStageEntry = this.getControl(PROJEXTSTAGEENTRY);
        int proStageRows[] = proStageEntry.getSelectRows();
        // The kind comes from the page cache, or from projectKindId when syncing. It must parse as
        // a long for the filters below.
        String lastTreeNodeId = getPageCache().get(PAGECACHE_ID);
        if (synchKind) {
            lastTreeNodeId = projectKindId;
        }
        DynamicObject group = null;
        if (null != lastTreeNodeId) {
            group = BusinessDataServiceHelper.loadSingle(Long.parseLong(lastTreeNodeId),
                    "bd_projectkind");
        }
        //记录添加进去的项目阶段，为了源管控项目阶段配置变更,删除项目阶段专业类型
        List<String> checkList = new ArrayList<>(10);
        String groupNumber = group == null ? "" : group.getString("number");
        //可行性阶段编码
        String feasNumber = String.format("%s_%s", groupNumber, MajorTypeEnum.FEASIBILITYSTUDY_S.getValue());
        QFilter feasFilter = new QFilter("number", QCP.equals, feasNumber);
        feasFilter.and("group", QCP.equals, Long.parseLong(lastTreeNodeId));
        // Only records flagged as system records are matched, so major types the users created
        // themselves are left alone.
        feasFilter.and("issysfield", QCP.equals, '1');
        DynamicObject majorTypesByFeas = BusinessDataServiceHelper.loadSingle("pmpt_majortype",
                "id,number,name,group,status,enable", new QFilter[]{feasFilter});
        //实施阶段编码
        String implNumber = String.format("%s_%s", groupNumber, MajorTypeEnum.CONSTRUCTIONAPPLICATION_S.getValue());
        QFilter implFilter = new QFilter("number", QCP.equals, implNumber);
        implFilter.and("group", QCP.equals, Long.parseLong(lastTreeNodeId));
        implFilter.and("issysfield", QCP.equals, '1');
        DynamicObject majorTypesByImpl = BusinessDataServiceHelper.loadSingle("pmpt_majortype",
                "id,number,name,group,status,enable", new QFilter[]{implFilter});
        int index = 0;
        // Rows follow the card's selection order, and their seq starts at 1.
        for (int proStageRow : proStageRows) {
            DynamicObject projectStageObj = new DynamicObject(projectStageEntryDt);
            Object proEntryId = this.getModel().getValue("projectenryid", proStageRow);
            if (synchKind) {
                proEntryId = null;
            }

            if (proEntryId != null && !"".equals(proEntryId.toString().trim())) {
                projectStageObj.set("id", proEntryId);
            }

            projectStageObj.set("projectstage", this.getModel().getValue("projectstageid", proStageRow));
            String number = (String) this.getModel().getValue("projectstagenumber", proStageRow);
            //可行性阶段
            if (ProjectStageEnum.FEASIBILITYSTUDYSTAGE_S.getValue().equalsIgnoreCase(number)) {
                checkList.add(ProjectStageEnum.FEASIBILITYSTUDYSTAGE_S.getValue());
                if (majorTypesByFeas == null) {
                    // A missing record is created with the name of the matching pmbs_projectstage,
                    // temp-save status, enabled, flagged as system, plantype 2, under this kind.
                    // It is stored through the platform save operation.
                    DynamicObject pmptMaj = new DynamicObject(EntityMetadataCache.getDataEntityType("pmpt_majortype"));
                    pmptMaj.set("number", feasNumber);
                    DynamicObject projectStage = BusinessDataServiceHelper.loadSingle("pmbs_projectstage", "number,name", new QFilter[]{new QFilter("number", QCP.equals,
                            ProjectStageEnum.FEASIBILITYSTUDYSTAGE_S.getValue())});
                    if (projectStage != null) {
                        pmptMaj.set("name", projectStage.getLocaleString("name"));
                    }
                    pmptMaj.set("group", group);
                    pmptMaj.set("status", StatusEnum.TEMPSAVE.getValue());
                    pmptMaj.set("enable", 1);
                    pmptMaj.set("issysfield", Boolean.TRUE);
                    pmptMaj.set("plantype", 2);
                    pmptMaj.set("masterid", pmptMaj.getPkValue());
                    OperationServiceHelper.executeOperate("save", "pmpt_majortype", new DynamicObject[]{pmptMaj}, OperateOption.create());
                }
            } else if (ProjectStageEnum.IMPLEMENTATIONSTAGE_S.getValue().equalsIgnoreCase(number)) {
                //实施阶段
                checkList.add(ProjectStageEnum.IMPLEMENTATIONSTAGE_S.getValue());
                if (majorTypesByImpl == null) {
                    // Same creation as for the feasibility record, with the implementation number
                    // and stage name.
                    DynamicObject pmptMaj = new DynamicObject(EntityMetadataCache.getDataEntityType("pmpt_majortype"));
                    pmptMaj.set("number", implNumber);
                    DynamicObject projectStage = BusinessDataServiceHelper.loadSingle("pmbs_projectstage", "number,name", new QFilter[]{new QFilter("number", QCP.equals,
                            ProjectStageEnum.IMPLEMENTATIONSTAGE_S.getValue())});
                    if (projectStage != null) {
                        pmptMaj.set("name", projectStage.getLocaleString("name"));
                    }
                    pmptMaj.set("group", group);
                    pmptMaj.set("status", StatusEnum.TEMPSAVE.getValue());
                    pmptMaj.set("enable", 1);
                    pmptMaj.set("issysfield", Boolean.TRUE);
                    pmptMaj.set("plantype", 2);
                    pmptMaj.set("masterid", pmptMaj.getPkValue());
                    OperationServiceHelper.executeOperate("save", "pmpt_majortype", new DynamicObject[]{pmptMaj}, OperateOption.create());
                }
           }
            projectStageObj.set("seq", index + 1);
            projextStageEntity.add(index, projectStageObj);
            ++index;
        }
        // checkList now names the special stages that are checked.
        setting.set("projectstageentry", projextStageEntity);
        //处理专业类型的保存，更新时将之前存在的项目阶段删除不要的专业类型
        if(!checkList.contains(ProjectStageEnum.FEASIBILITYSTUDYSTAGE_S.getValue())&&majorTypesByFeas!=null){
            OperationServiceHelper.executeOperate("delete", "pmpt_majortype", new DynamicObject[]{majorTypesByFeas}, OperateOption.create());
        }
        if(!checkList.contains(ProjectStageEnum.IMPLEMENTATIONSTAGE_S.getValue())&&majorTypesByImpl!=null){
            OperationServiceHelper.executeOperate("delete", "pmpt_majortype", new DynamicObject[]{majorTypesByImpl}, OperateOption.create());
        }
    }

    private void setEntryEntityData(boolean synchKind, DynamicObject setting) {
        // Rewrites six entries of the setting from the panel: fixed fields, outlay, income,
        // application materials, process files and index. Each is cleared in place or created,
        // then filled with seq from 1. Only the fixed-field rows keep their stored pk, from
        // entryid, and that pk is dropped when syncing.
        DynamicObjectCollection entryEntity = setting.getDynamicObjectCollection("entryentity");
        if (entryEntity != null && entryEntity.size() > 0) {
            entryEntity.clear();
        } else if (entryEntity == null) {
            entryEntity = new DynamicObjectCollection();
        }
        //固定字段
        DynamicObjectCollection listEntryEntity = this.getModel().getEntryEntity("entryentity");
        if (listEntryEntity != null && listEntryEntity.size() > 0) {
            int index = 0;
            EntryProp entryProp = (EntryProp) EntityMetadataCache.getDataEntityType("pmbs_prokindctrlsetting").getProperty("entryentity");
            DynamicObjectType settingEntryDt = entryProp.getDynamicCollectionItemPropertyType();
            for (DynamicObject listEntry : listEntryEntity){
                DynamicObject entry = new DynamicObject(settingEntryDt);
                Object entryId = listEntry.get("entryid");
                // When syncing, the target is another kind's setting, so this panel's entry pks
                // must not be reused.
                if (synchKind) {
                    entryId = null;
                }
                if (entryId != null && !"".equals(entryId.toString().trim())) {
                    entry.set("id", entryId);
                }
                entry.set("fieldkey", listEntry.get("fieldkey"));
                entry.set("fieldname", listEntry.get("fieldname"));
                entry.set("showname", listEntry.get("showname"));
                entry.set("fieldtype", listEntry.get("fieldtype"));
                entry.set("ismustinput", listEntry.get("ismustinput"));
                // Auxiliary groups are stored by pk.
                DynamicObject assistGroup = listEntry.getDynamicObject("assistgroup");
                if (assistGroup != null) {
                    entry.set("assistgroup", assistGroup.getPkValue());
                }
                entry.set("seq", index + 1);
                entryEntity.add(index, entry);
                ++index;
            }
        }
        setting.set("entryentity", entryEntity);
        //支出预算集合
        EntryProp outEntryProp = (EntryProp) EntityMetadataCache.getDataEntityType("pmbs_prokindctrlsetting").getProperty(OUTTREEENTRYENTITY);
        DynamicObjectType settingOutEntryDt = outEntryProp.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection outEntryEntity = setting.getDynamicObjectCollection(OUTTREEENTRYENTITY);
        if (outEntryEntity != null && outEntryEntity.size() > 0) {
            outEntryEntity.clear();
        } else if (outEntryEntity == null) {
            outEntryEntity = new DynamicObjectCollection();
        }
        DynamicObjectCollection listOutEntryEntity = this.getModel().getEntryEntity(OUTTREEENTRYENTITY);
        if (listOutEntryEntity != null && listOutEntryEntity.size() > 0) {
            int index = 0;
            for (DynamicObject listEntry : listOutEntryEntity) {
                DynamicObject entry = new DynamicObject(settingOutEntryDt);
                // Budget rows keep only item and number. The tree nesting is not stored and is
                // rebuilt from the ids when loading.
                entry.set(OUTBUDGETITEM, listEntry.get(OUTBUDGETITEM));
                entry.set(OUTBUDGETNUMBER, listEntry.get(OUTBUDGETNUMBER));
                entry.set("seq", index + 1);
                outEntryEntity.add(index, entry);
                ++index;
            }
        }
        setting.set(OUTTREEENTRYENTITY, outEntryEntity);
        //收入预算集合
        EntryProp inEntryProp = (EntryProp) EntityMetadataCache.getDataEntityType("pmbs_prokindctrlsetting").getProperty(INTREEENTRYENTITY);
        DynamicObjectType settingInEntryDt = inEntryProp.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection inEntryEntity = setting.getDynamicObjectCollection(INTREEENTRYENTITY);
        if (inEntryEntity != null && inEntryEntity.size() > 0) {
            inEntryEntity.clear();
        } else if (inEntryEntity == null) {
            inEntryEntity = new DynamicObjectCollection();
        }
        DynamicObjectCollection listInEntryEntity = this.getModel().getEntryEntity(INTREEENTRYENTITY);
        if (listInEntryEntity != null && listInEntryEntity.size() > 0) {
            int index = 0;
            for (DynamicObject listEntry : listInEntryEntity) {
                DynamicObject entry = new DynamicObject(settingInEntryDt);
                entry.set(INBUDGETITEM, listEntry.get(INBUDGETITEM));
                entry.set(INBUDGETNUMBER, listEntry.get(INBUDGETNUMBER));
                entry.set("seq", index + 1);
                inEntryEntity.add(index, entry);
                ++index;
            }

        }
        setting.set(INTREEENTRYENTITY, inEntryEntity);
        //立项申报材料集合
        EntryProp attachProp = (EntryProp) EntityMetadataCache.getDataEntityType("pmbs_prokindctrlsetting").getProperty(ATTACHTYPEENTRY);
        DynamicObjectType settingAttachDt = attachProp.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection attachEntity = setting.getDynamicObjectCollection(ATTACHTYPEENTRY);
        if (attachEntity != null && attachEntity.size() > 0) {
            attachEntity.clear();
        } else if (attachEntity == null) {
            attachEntity = new DynamicObjectCollection();
        }
        DynamicObjectCollection listAttachEntity = this.getModel().getEntryEntity(ATTACHTYPEENTRY);
        if (listAttachEntity != null && listAttachEntity.size() > 0) {
            int index = 0;
            for (DynamicObject listEntry : listAttachEntity) {
                DynamicObject entry = new DynamicObject(settingAttachDt);
                // Each material row stores its type and required flag.
                entry.set(ATTACHTYPE, listEntry.get(ATTACHTYPE));
                entry.set(NECESSARY, listEntry.get(NECESSARY));
                entry.set("seq", index + 1);
                attachEntity.add(index, entry);
                ++index;
            }

        }
        setting.set(ATTACHTYPEENTRY, attachEntity);
        //过程文件集合
        EntryProp fileProp = (EntryProp) EntityMetadataCache.getDataEntityType("pmbs_prokindctrlsetting").getProperty(FILETYPEENTRY);
        DynamicObjectType settingFileDt = fileProp.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection fileEntity = setting.getDynamicObjectCollection(FILETYPEENTRY);
        if (fileEntity != null && fileEntity.size() > 0) {
            fileEntity.clear();
        } else if (fileEntity == null) {
            fileEntity = new DynamicObjectCollection();
        }
        DynamicObjectCollection listFileEntity = this.getModel().getEntryEntity(FILETYPEENTRY);
        if (listFileEntity != null && listFileEntity.size() > 0) {
            int index = 0;
            for (DynamicObject listEntry : listFileEntity) {
                DynamicObject entry = new DynamicObject(settingFileDt);
                // Each process file row stores its type and both flags.
                entry.set(FILETYPE, listEntry.get(FILETYPE));
                entry.set(MUSTRECORD, listEntry.get(MUSTRECORD));
                entry.set(MOREUPLOADS, listEntry.get(MOREUPLOADS));
                entry.set("seq", index + 1);
                fileEntity.add(index, entry);
                ++index;
            }
        }
        setting.set(FILETYPEENTRY, fileEntity);

        //考量指标
        EntryProp indexProp = (EntryProp) EntityMetadataCache.getDataEntityType("pmbs_prokindctrlsetting").getProperty("indexentry");
        DynamicObjectType settingIndexDt = indexProp.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection indexEntity = setting.getDynamicObjectCollection("indexentry");
        if (indexEntity != null && indexEntity.size() > 0) {
            indexEntity.clear();
        } else if (indexEntity == null) {
            indexEntity = new DynamicObjectCollection();
        }
        DynamicObjectCollection listIndexEntity = this.getModel().getEntryEntity("indexentry");
        if (listIndexEntity != null && listIndexEntity.size() > 0) {
            int index = 0;
            for (DynamicObject listEntry : listIndexEntity) {
                DynamicObject entry = new DynamicObject(settingIndexDt);
                // Each index row stores its name and its standard and excellent values.
                entry.set("indexname", listEntry.get("indexname"));
                entry.set("standardindex", listEntry.get("standardindex"));
                entry.set("excellentindex", listEntry.get("excellentindex"));
                entry.set("seq", index + 1);
                indexEntity.add(index, entry);
                ++index;
            }
        }
        setting.set("indexentry", indexEntity);
    }

    private void setHeadFieldData(String projectKindId, boolean synchKind, DynamicObject setting) {
        // Budget templates are stored by pk, or cleared when the panel has none.
        DynamicObject outBudgetTpl = (DynamicObject) this.getModel().getValue("outbudgettpl");
        if (outBudgetTpl != null) {
            setting.set("outbudgettpl", outBudgetTpl.getPkValue());
        } else {
            setting.set("outbudgettpl", null);
        }

        DynamicObject inBudgetTpl = (DynamicObject) this.getModel().getValue("inbudgettpl");
        if (inBudgetTpl != null) {
            setting.set("inbudgettpl", inBudgetTpl.getPkValue());
        } else {
            setting.set("inbudgettpl", null);
        }

        DynamicObject projectKind = (DynamicObject) this.getModel().getValue("projectkind");
        // When syncing, the target kind always wins. Otherwise the panel's kind is used, with
        // projectKindId as the fallback for a new setting.
        if (synchKind) {
            setting.set("projectkind", projectKindId);
        } else if (projectKind != null) {
            setting.set("projectkind", projectKind.getPkValue());
        } else {
            setting.set("projectkind", projectKindId);
        }

        // The switch must hold a Boolean; a null value here would fail the unboxing.
        boolean isMajorType = (Boolean) this.getModel().getValue("ismajortype");
        setting.set("ismajortype", isMajorType);
    }

    private boolean beforeSaveSetting() {
        //校验固定字段的显示名称
        DynamicObjectCollection listEntryEntity = this.getModel().getEntryEntity("entryentity");
        int size = listEntryEntity.size();
        HashMap<String, Integer> showNameMap = new HashMap<>();
        for (int i = 0; i < size; ++i) {
            DynamicObject listEntry = listEntryEntity.get(i);
            String showName = listEntry.getString("showname");
            if (showName == null || "".equals(showName.trim())) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("保存失败：分录第%s行显示名称未录入。", "ProjectKindControlSettingListPlugin_12", "pmgt-pmbs-formplugin", new Object[0]),
                        i + 1));
                return false;
            }
            // The map holds 1-based row numbers, e.g. display names repeated on indexes 1 and 3
            // report rows 4 and 2.
            if (showNameMap.get(showName) != null) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("保存失败：分录第%1$s行与第%2$s行显示名称重复。", "ProjectKindControlSettingListPlugin_13", "pmgt-pmbs-formplugin", new Object[0]),
                        i + 1, showNameMap.get(showName)));
                return false;
            } else {
                showNameMap.put(showName, i + 1);
                // The key follows the row position, so after moving rows the same field gets a
                // different suffix on the next save.
                listEntry.set("fieldkey", "dynamickey_" + i);
            }
        }
        //如果启用专业类型校验,如果选中可行性研究阶段，不能取消是否区分专业类型字段选择
        boolean ismajortype = (boolean) this.getModel().getValue("ismajortype");
        CardEntry projectStage = this.getControl(PROJEXTSTAGEENTRY);
        int rows[] = projectStage.getSelectRows();
        List<Integer> list = Arrays.stream(rows).boxed().collect(Collectors.toList());

        // Row index cached when the stage card was built. A missing key skips this check.
        String kyRowindx = this.getPageCache().get(KYROWINDEX);
        if (null != kyRowindx) {
            int kyrow = Integer.parseInt(kyRowindx);
            if (list.contains(kyrow) && !ismajortype) {
                // The switch is turned on before refusing, so a second save passes this check.
                this.getModel().setValue("ismajortype", Boolean.TRUE);
                String name = (String) this.getModel().getValue("projectstagename", kyrow);
                String msg = String.format(ResManager.loadKDString("选了%s阶段，不能取消是否区分专业类型。", "ProjectKindControlSettingListPlugin_14", "pmgt-pmbs-formplugin", new Object[0]),
                        name);
                this.getView().showTipNotification(msg);
                return false;
            }
        }
        // 如果启用专业类型校验,如果选中实施阶段，不能取消是否区分专业类型字段选择
        String ssRowindx = this.getPageCache().get(SSROWINDEX);
        if (null != ssRowindx) {
            int ssRow = Integer.parseInt(ssRowindx);
            if (list.contains(ssRow) && !ismajortype) {
                this.getModel().setValue("ismajortype", Boolean.TRUE);
                String name = (String) this.getModel().getValue("projectstagename", ssRow);
                String msg = String.format(ResManager.loadKDString("选了%s阶段，不能取消是否区分专业类型。", "ProjectKindControlSettingListPlugin_14", "pmgt-pmbs-formplugin", new Object[0]),
                        name);
                this.getView().showTipNotification(msg);
                return false;
            }
        }
        DynamicObject proBillType = (DynamicObject) this.getModel().getValue("probilltype");
        if (proBillType == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写项目立项的默认单据类型。", "ProjectKindControlSettingListPlugin_36", "pmgt-pmbs-formplugin", new Object[0]));
            return false;
        }

        DynamicObject proposalBillType = (DynamicObject) this.getModel().getValue("proposalbilltype");
        if (proposalBillType == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写项目建议书的的默认单据类型。", "ProjectKindControlSettingListPlugin_37", "pmgt-pmbs-formplugin", new Object[0]));
            return false;
        }

        // Repeats the index name check, because the sync path does not pass through the save
        // operation's checks.
        DynamicObjectCollection indexEntries = this.getModel().getEntryEntity("indexentry");
        for (DynamicObject indexEntry : indexEntries) {
            if (indexEntry.getDynamicObject("indexname") == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请填写考量指标名称。",
                        "ProjectKindControlSettingListPlugin_39", "pmgt-pmbs-formplugin", new Object[0]));
                return false;
            }
        }
        return true;
    }

    /**
     * True when some project plan uses this major type; null counts as not used.
     */
    private boolean isReferencedByPlan(DynamicObject majoyrType) {
        if (null != majoyrType) {
            ORM orm = ORM.create();
            return orm.exists("pmpm_projectplan", new QFilter[]{new QFilter("majortype", QCP.equals, majoyrType.getPkValue())});
        }
        return false;
    }

    /**
     * True when some project task uses this major type; null counts as not used.
     */
    private boolean isReferencedByTask(DynamicObject majoyrType) {
        if (null != majoyrType) {
            ORM orm = ORM.create();
            return orm.exists("pmpm_task", new QFilter[]{new QFilter("majortype", QCP.equals, majoyrType.getPkValue())});
        }
        return false;
    }

    private void fillRootNode(IFormView formView, String entryId, String budgetItemId, String budgetNameId, kd.pmgt.pmbs.common.tree.TreeNode rootNode) {
        // Appends a row for a root budget item with its id and number, then inserts its whole
        // subtree through fillChildNodes.
        IDataModel dataModel = formView.getModel();
        int index = dataModel.createNewEntryRow(entryId);
        dataModel.setValue(budgetItemId, rootNode.getId(), index);
        dataModel.setValue(budgetNameId, rootNode.getData().get("number"), index);
        fillChildNodes(formView, entryId, budgetItemId, budgetNameId, rootNode, index);

    }

    private void fillChildNodes(IFormView formView, String entryId, String budgetItemId, String budgetNameId, kd.pmgt.pmbs.common.tree.TreeNode parentNode, int parentRow) {
        // Inserts one row per child with insertEntryRow at the parent's row, fills it, and
        // recurses into the child with that row. The parent is expanded once all its children
        // exist. Leaf nodes insert nothing.
        IDataModel dataModel = formView.getModel();
        TreeEntryGrid treeEntryGrid = (TreeEntryGrid) formView.getControl(entryId);
        List<kd.pmgt.pmbs.common.tree.TreeNode> childs = parentNode.getChild();
        if (childs != null && childs.size() > 0) {
            for (kd.pmgt.pmbs.common.tree.TreeNode child : childs) {
                int index = dataModel.insertEntryRow(entryId, parentRow);
                dataModel.setValue(budgetItemId, child.getId(), index);
                dataModel.setValue(budgetNameId, child.getData().get("number"), index);
                fillChildNodes(formView, entryId, budgetItemId, budgetNameId, child, index);
            }
            treeEntryGrid.expand(parentRow);
        }

    }

    /**
     * Handles clicks on both stage cards. Outside edit mode any change of the checked set is
     * undone by checking the cached rows again. In edit mode on the project-stage card, unchecking
     * a stage used by supervision rows asks first, and the proposal stage cannot be unchecked.
     * Checking feasibility or implementation turns the major-type switch on; unchecking either
     * runs its reference check.
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
        Control source = (Control) evt.getSource();
        int focusRow = evt.getRow();
        String key = source.getKey();
        CardEntry modelEntry = (CardEntry) source;
        int rows[] = modelEntry.getSelectRows();
        boolean isSameValue = false;
        boolean isEdit = (boolean) this.getModel().getValue("isedit");
        String selectedRowString;
        // 如果不是编辑状态，那么工作项选择了就不能改变，控制选择的行
        if (StringUtils.equals(PROJEXTSTAGEENTRY, key)) {
            selectedRowString = this.getPageCache().get(PAGECACHE_PROJECT_STAGES_SELECTED_ROWS);
        } else {
            selectedRowString = this.getPageCache().get(PAGECACHE_BUDGET_STAGES_SELECTED_ROWS);
        }
        // Compares the card's selection, joined in the order returned, with the cached text, e.g.
        // cached "0,2" against [0, 2, 3] differs.
        if (StringUtils.equals(selectedRowString, Arrays.stream(rows).mapToObj(String::valueOf).collect(Collectors.joining(",")))) {
            isSameValue = true;
        }
        logger.info("isSameValue: {}, isEdit:{}, selectedRowString:{}", isSameValue, isEdit,selectedRowString);
        if (!isSameValue && !isEdit) {
            // Blank parts are skipped, so an empty cached text unchecks every card.
            int[] list = Arrays.stream(selectedRowString.split(",")).filter(StringUtils::isNotBlank).map(Integer::valueOf).mapToInt(Integer::valueOf).toArray();
            modelEntry.selectRows(list, focusRow);
            return;
        }

        // The click is already applied to the selection, so a focus row missing from it means that
        // card was just unchecked.
        if (StringUtils.equals(PROJEXTSTAGEENTRY, key)) {
            List<Integer> list = Arrays.stream(rows).boxed().collect(Collectors.toList());
            String number = (String) this.getModel().getValue("projectstagenumber", focusRow);
            // 获取项目预算阶段的控件
            CardEntry budgetStageEntry = this.getControl(BUDGETSTAGEENTRY);
            int budgetRows[] = budgetStageEntry.getSelectRows();
            List<Integer> budgetList = Arrays.stream(budgetRows).boxed().collect(Collectors.toList());
            if (!list.contains(focusRow)) {
                // 判断取消方案的项目阶段是否已经引用了，如果引用了则提示，未引用就删除行
                DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("spventryentity");
                // A match on stage number with any supervision row triggers the confirm. The
                // answer is handled in confirmCallBack.
                boolean contains = entryEntities.stream().anyMatch(entry -> StringUtils.equals(number, entry.getDynamicObject("spvprojectstage").getString("number")));
                if (contains) {
                    this.getPageCache().put(PAGECACHE_PROJECT_STAGE_ROW, String.valueOf(focusRow));
                    this.getView().showConfirm(ResManager.loadKDString("取消该项目阶段，将删除该项目阶段的工作督导设置，请确认是否继续？", "ProjectKindControlSettingListPlugin_30", "pmgt-pmbs-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CANCEL_PROJECT_STAGE_CALLBACK_ID, this));
                    return;
                } else {
                    if (ProjectStageEnum.PROPOSALSTAGE_S.getValue().equalsIgnoreCase(number)) {
                        this.cancelProposalStage(focusRow, modelEntry, list);
                        return;
                    }
                }
            }
            // 如果启用专业类型校验,如果选中可行性研究阶段，必须控制项目预算阶段里勾选的
            if (ProjectStageEnum.FEASIBILITYSTUDYSTAGE_S.getValue().equalsIgnoreCase(number)
                    && list.contains(focusRow)) {
                // Checking feasibility turns the switch on and adds the GSROWINDEX budget row to
                // the checked budget cards if it is missing.
                this.getModel().setValue("ismajortype", Boolean.TRUE);
                //保留原有勾选的
                String gsRowindx = this.getPageCache().get(GSROWINDEX);
                if (null != gsRowindx) {
                    int gsrow = Integer.parseInt(gsRowindx);
                    if (!budgetList.contains(gsrow)) {
                        budgetList.add(gsrow);
                    }
                    budgetRows = budgetList.stream().mapToInt(Integer::valueOf).toArray();
                    budgetStageEntry.selectRows(budgetRows, 0);
                }
            } else if (ProjectStageEnum.FEASIBILITYSTUDYSTAGE_S.getValue().equalsIgnoreCase(number)
                    && !list.contains(focusRow)) {
                this.cancelFeasibilityStudyStage(focusRow, modelEntry, list, budgetStageEntry, budgetRows);
            }
            //选中实施阶段时必须区分专业类型
            if (ProjectStageEnum.IMPLEMENTATIONSTAGE_S.getValue().equalsIgnoreCase(number)
                    && list.contains(focusRow)) {
                // Checking implementation only turns the switch on; the budget card is left as is.
                this.getModel().setValue("ismajortype", Boolean.TRUE);
            }else if(ProjectStageEnum.IMPLEMENTATIONSTAGE_S.getValue().equalsIgnoreCase(number)
                    && !list.contains(focusRow)){
                 this.cancelImplementationStage(focusRow,modelEntry,list);
            }
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String fieldName = event.getFieldName();
        int rowIndex = event.getRowIndex();
        // Only the key-property link is handled. The form opens read-only with the clicked row's
        // stored config id.
        if (StringUtils.equals("keypropconfig", fieldName)) {
            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("spventryentity", rowIndex);
            String keyPropConfigId = entryRowEntity.getString("keypropconfigid");
            this.showSpvConfigForm(keyPropConfigId, false);
        }
    }

    protected TreeNode rebuildProjectKindTreeRoot() {
        // Synthetic root with a fixed id and the localized "全部" text. Root checks elsewhere
        // compare with the tree model root's id.
        TreeNode root = new TreeNode();
        root.setId("8609760E-EF83-4775-A9FF-CCDEC7C0B689");
        root.setText(this.getRootNodeName());
        return root;
    }

    public String getRootNodeName() {
        return ResManager.loadKDString("全部",
                "ProjectKindControlSettingListPlugin_35", "pmgt-pmbs-formplugin", new Object[0]);
    }

    protected void rebuildProjectKindTree(ITreeListView treeListView, TreeNode root, String focusNodeId) {
        // 树模型未加载完成时不重构树
        if (getTreeListView() == null || getTreeListView().getTreeModel() == null
                || getTreeListView().getTreeModel().getRoot() == null
                || getTreeListView().getTreeModel().getRoot().getChildren() == null) {
            return;
        }

        // Cleared before the rebuild, so later binds do not rebuild again unless something sets
        // the flag.
        getPageCache().put(NEED_TO_REBUILD_TREE, Boolean.FALSE.toString());

        String projectKinds = getPageCache().get(PROJECT_KIND_LIST_CACHE_KEY);
        List<TreeNode> childrenNodes;
        treeListView.getTreeView().deleteAllNodes();
        treeListView.getTreeView().addNode(root);
        treeListView.getTreeModel().setRoot(root);
        if (StringUtils.isBlank(projectKinds)) {
            childrenNodes = projectKindService.getAuthorizedProjectKindNodeList(RequestContext.get().getOrgId());
        } else {
            childrenNodes = SerializationUtils.fromJsonStringToList(
                    getPageCache().get(PROJECT_KIND_LIST_CACHE_KEY), TreeNode.class);
        }

        // With no children the root keeps no child list.
        if (!childrenNodes.isEmpty()) {
            root.setChildren(childrenNodes);
        }

        root.setIsOpened(true);

        TreeView treeView = this.getControl(TREE_VIEW);
        // The focus id is the root id passed by afterBindData, so the root ends up selected.
        treeView.treeNodeClick(null, focusNodeId);
        treeView.focusNode(root.getTreeNode(focusNodeId));
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // While editing, closing is cancelled and a confirm is shown instead. Yes in
        // confirmCallBack turns isedit off and closes again, which then goes through.
        boolean isEdit = (boolean) this.getModel().getValue("isedit");
        if (isEdit) {
            this.getView().showConfirm(ResManager.loadKDString(
                    "编辑状态可能存在数据修改，是否不保存直接退出？",
                    "ProjectKindControlSettingListPlugin_40", "pmgt-pmbs-formplugin", new Object[0]), MessageBoxOptions.YesNo, new ConfirmCallBackListener(OPERATE_CLOSE, this));
            e.setCancel(true);
        }
    }
}
