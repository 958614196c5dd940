/*
 * A form plugin for a configuration bill whose entry rows pair a project kind with several
 * declaring orgs and one reporting org. The bill is shown as a project kind tree on the left and a
 * filtered grid on the right. The model always keeps the full entry list, sorted in tree order;
 * treeDataUpdateView swaps in a filtered copy only long enough to refresh the grid, so grid row
 * numbers differ from model row numbers, and LeftTreeRightGridBillSupport converts between them.
 * The page cache, keyed by page id, carries the current tree node ("001" is the root) and the
 * clicked grid row from the org picker's opening in beforeF7Select to closedCallBack, which writes
 * the picked orgs back. Org choices are limited by getHasPermAdminOrgList and checked by
 * validateProjectKindCtrl against the row's project kind.
 */
package kd.pmgt.pmbs.formplugin.budget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.pmgt.pmbs.business.helper.AuthProjectKindHelper;
import kd.pmgt.pmbs.business.helper.TreeNodeSearchHelper;
import kd.pmgt.pmbs.business.support.LeftTreeRightGridBillSupport;
import kd.pmgt.pmbs.common.utils.OrgTreeUtils;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;
import kd.pmgt.pmbs.formplugin.AbstractPmbsFormPlugin;

import org.jetbrains.annotations.NotNull;

/**
 * @Description 费用申报单位配置单据插件
 */
public class ReportOrgSettingPlugin extends AbstractPmbsFormPlugin
        implements BeforeF7SelectListener, SearchEnterListener, TreeNodeClickListener {

    /**
     * Used only in afterDoOperation, to log the cached current tree node id.
     */
    private static final Log logger = LogFactory.getLog(ReportOrgSettingPlugin.class);

    private static final String CONTROL_PROJECT_KIND_TREE_VIEW = "projectkindtreeview";

    private static final String CONTROL_PROJECT_KIND_SEARCH = "projectkindsearch";

    private static final String OPERATION_NEW_ENTRY = "newentry";

    private static final String OPERATION_DELETE_ENTRY = "deleteentry";

    /**
     * Suffix of a page cache key, prefixed with the page id; afterDoOperation reads it to re-click
     * the tree node.
     */
    private static final String PAGE_CACHE_PARENT_TREE_NODE_ID = "parenttreenodeid";

    /**
     * Suffix of the page cache key holding the selected tree node id; "001" means the root node
     * "All", otherwise the value is a bd_projectkind id.
     */
    private static final String PAGE_CACHE_CURRENT_TREE_NODE_ID = "currentnodeid";

    /**
     * Suffix of the page cache key holding the grid row number written when an org picker opens;
     * fillBackOrg parses it back with Integer.parseInt, so the picker must have been opened first.
     */
    private static final String PAGE_CACHE_CURRENT_GRID_ROW_NO = "currentgridrowno";

    /**
     * Action id for the multi-select declaring org picker, matched in closedCallBack.
     */
    private static final String CALL_BACK_DECLARE_ORG = "callbackdeclareorg";

    /**
     * Action id for the single-select reporting org picker, matched in closedCallBack.
     */
    private static final String CALL_BACK_REPORT_ORG = "callbackreportorg";

    /**
     * 单据没有项目分类时,隐藏左侧项目分类,及选择项目分类字段
     */
    private static final List<String> NON_PROJECT_KIND_BILLS = Arrays.asList("pmim_investbugetplan");

    /**
     * Hooks this plugin into F7 opening for declarateorg, reportorg and billcode, into Enter on
     * the project kind search box and into tree node clicks; the casts depend on those controls
     * having these types in the form.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        MulBasedataEdit fieldEdit = (MulBasedataEdit) this.getView().getControl("declarateorg");
        fieldEdit.addBeforeF7SelectListener(this);
        BasedataEdit reportOrgEdit = (BasedataEdit) this.getView().getControl("reportorg");
        reportOrgEdit.addBeforeF7SelectListener(this);
        BasedataEdit billEdit = (BasedataEdit) this.getView().getControl("billcode");
        billEdit.addBeforeF7SelectListener(this);
        Search projectKindSearch = (Search) this.getView().getControl(CONTROL_PROJECT_KIND_SEARCH);
        projectKindSearch.addEnterListener(this);
        TreeView projectKindTreeView = this.getControl(CONTROL_PROJECT_KIND_TREE_VIEW);
        projectKindTreeView.addTreeNodeClickListener(this);
    }

    /**
     * For a new bill, only builds the project kind tree for the current org, with a root labelled
     * "All".
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        AuthProjectKindHelper.buildCloudProjectKindTree(this.getView(), CONTROL_PROJECT_KIND_TREE_VIEW,
                ResManager.loadKDString("全部", "ReportOrgSettingPlugin_0", "pmgt-pmbs-formplugin", new Object[0]),
                null, false, RequestContext.get().getOrgId());
    }

    /**
     * Runs in order: rebuild the tree, show or hide the project kind controls for the chosen bill,
     * sort the entries into tree order, refresh the grid, then reset the cached node to the root
     * to match the full-list view.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        AuthProjectKindHelper.buildCloudProjectKindTree(this.getView(), CONTROL_PROJECT_KIND_TREE_VIEW,
                ResManager.loadKDString("全部", "ReportOrgSettingPlugin_0", "pmgt-pmbs-formplugin", new Object[0]),
                null, false, RequestContext.get().getOrgId());

        // 初始化各个单据没有项目分类的隐藏,或展示项目分类
        this.nonProjectKindBills();

        // 按项目分类树的顺序对分录进行排序
        this.sortReqOrgSetting();
        // The grid is refreshed after sorting because sortReqOrgSetting reorders the model's entry
        // collection in place.
        this.getView().updateView("entryentity");
        // Marks the root as current so that later view-to-model row conversions start from the
        // unfiltered list.
        this.getPageCache().put(this.getView().getPageId() + PAGE_CACHE_CURRENT_TREE_NODE_ID, "001");
        // Sorting changed the entry collection; clearing the flag keeps that from counting as a
        // user edit.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // A null or empty return means the picker was closed without a choice, so nothing is
        // written back.
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        if (returnData == null || returnData.isEmpty()) {
            return;
        }
        String actionId = closedCallBackEvent.getActionId();
        // Both branches write back the picked orgs and then re-filter the grid for the cached
        // node, so the changed row is shown under the same tree node.
        if (StringUtils.equals(CALL_BACK_DECLARE_ORG, actionId)) {
            // 获取缓存的当前树节点ID
            String currentTreeNodeId = this.getPageCache().get(this.getView().getPageId() + PAGE_CACHE_CURRENT_TREE_NODE_ID);

            // 申请单位回填
            fillBackOrg(returnData, "declarateorg");

            // 根据项目分类更新页面
            treeDataUpdateView(currentTreeNodeId);
        } else if (StringUtils.equals(CALL_BACK_REPORT_ORG, actionId)) {
            // 获取缓存的当前树节点ID
            String currentTreeNodeId = this.getPageCache().get(this.getView().getPageId() + PAGE_CACHE_CURRENT_TREE_NODE_ID);

            // 申报单位回填
            fillBackOrg(returnData, "reportorg");

            // 根据项目分类更新页面
            treeDataUpdateView(currentTreeNodeId);
        }
    }

    /**
     * 申请单位/申报单位回填
     *
     * @param returnData        回填的组织列表
     * @param orgMetaDataCode   申请单位/申报单位元数据编码 declarateorg/reportorg
     * @return 当前树节点ID
     */
    private String fillBackOrg(ListSelectedRowCollection returnData, String orgMetaDataCode) {
        // 获取缓存的当前树节点ID
        String currentTreeNodeId = this.getPageCache().get(this.getView().getPageId() + PAGE_CACHE_CURRENT_TREE_NODE_ID);
        // 获取缓存的当前点击行号
        String currentGridRowId = this.getPageCache().get(this.getView().getPageId() + PAGE_CACHE_CURRENT_GRID_ROW_NO);
        // Rebuilds the view-to-model mapping from the same inputs used when the picker opened
        // (cached row, cached node, the include-lower flag); the returned index is then used as a
        // row index into the full model entry list.
        LeftTreeRightGridBillSupport leftTreeRightGridBillSupport = new LeftTreeRightGridBillSupport("projectkind",
                this.buildRootNode(), Integer.parseInt(currentGridRowId),
                this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity"),
                currentTreeNodeId, (Boolean) this.getModel().getValue("iscontainlower"));
        int clickRowIndex = leftTreeRightGridBillSupport.switchCurrentViewIndex2GridIndex();
        DynamicObject clickRowData = this.getModel().getEntryRowEntity("entryentity", clickRowIndex);
        if (StringUtils.equals(orgMetaDataCode, "declarateorg")) {
            // Builds rows of the multi-basedata subentry type; each row holds the loaded org
            // object in fbasedataid and its id in fbasedataid_id, with one loadSingle per picked
            // org.
            DynamicObjectType orgDt = this.getModel().getEntryEntity("declarateorg").getDynamicObjectType();
            DynamicObjectCollection declareOrgObject = new DynamicObjectCollection();
            returnData.forEach(data -> {
                DynamicObject declareOrgEntry = new DynamicObject(orgDt);
                DynamicObject adminorg = BusinessDataServiceHelper.loadSingle(data.getPrimaryKeyValue(), "bos_adminorg");
                declareOrgEntry.set("fbasedataid", adminorg);
                declareOrgEntry.set("fbasedataid_id", Long.valueOf(data.getPrimaryKeyValue().toString()));
                declareOrgObject.add(declareOrgEntry);
            });

            // 增加申请单位对项目分类的管控
            DynamicObject projectKind = clickRowData.getDynamicObject("projectkind");
            // The control check runs only when the row has a project kind; rows without one take
            // any picked org.
            if (projectKind != null) {
                List<Long> orgIdList = declareOrgObject.stream()
                        .map(dyn -> dyn.getLong("fbasedataid_id"))
                        .collect(Collectors.toList());
                // On failure the row is left as it was: the whole pick is discarded, not only the
                // failing orgs, and validateProjectKindCtrl has already shown the message.
                Boolean result = validateProjectKindCtrl(projectKind.getLong("id"), orgIdList);
                if (Boolean.FALSE.equals(result)) {
                    return currentTreeNodeId;
                }
            }
            // Replaces the whole multi-value collection, so earlier declaring orgs that are not in
            // the new pick are dropped from the row.
            clickRowData.set(orgMetaDataCode, declareOrgObject);
        } else {
            // The reporting org picker is single-select, so only the first returned row is used.
            DynamicObject org = BusinessDataServiceHelper.loadSingle(returnData.get(0).getPrimaryKeyValue(), "bos_adminorg");

            // 增加申报单位对项目分类的管控
            DynamicObject projectKind = clickRowData.getDynamicObject("projectkind");
            if (projectKind != null) {
                Boolean result = validateProjectKindCtrl(projectKind.getLong("id"), Collections.singletonList(org.getLong("id")));
                if (Boolean.FALSE.equals(result)) {
                    return currentTreeNodeId;
                }
            }
            clickRowData.set(orgMetaDataCode, org);
        }
        return currentTreeNodeId;
    }

    /**
     * 校验项目分类的管控（返回true可以选择，false不可选择）
     *
     * @param projectKindId  项目分类
     * @param orgList        选择的组织列表
     * @return Boolean
     */
    private Boolean validateProjectKindCtrl(Long projectKindId, List<Long> orgList) {
        // 定义返回值
        List<Long> failOrgList = new ArrayList<>();
        // All orgs are checked before deciding, so a single message can name every org that fails.
        boolean validateResult = true;

        // 循环组织列表判断是否在项目分类控制方案
        for (Long orgId : orgList) {
            // The filter's value is taken as the set of bd_projectkind ids the org may use; the
            // cast needs that value to be a HashSet of Long. Example: org 10 may use {1, 2} and
            // the row's kind is 3, so org 10 is added to the failures.
            QFilter ctrlStrategyFilter = BaseDataServiceHelper.getBaseDataIdInFilter("bd_projectkind", orgId);
            // 获取该组织可使用的项目分类id列表
            HashSet<Long> hasPermList = (HashSet<Long>) ctrlStrategyFilter.getValue();
            if (!hasPermList.contains(projectKindId)) {
                validateResult = false;
                failOrgList.add(orgId);
            }
        }

        if (!validateResult) {
            // 获取组织名称
            QFilter orgFilter = new QFilter("id", "in", failOrgList);
            // Loads only id and name of the failing orgs, to join their names with commas for the
            // message.
            DynamicObject[] adminorgs = BusinessDataServiceHelper.load("bos_adminorg","id,name",new QFilter[]{orgFilter});
            String nameList = Arrays.stream(adminorgs)
                    .map(dyn -> dyn.getString("name"))
                    .collect(Collectors.joining(","));
            // Shows a message with only an OK button; the method returns right after this, and its
            // result does not depend on how the dialog is closed.
            this.getView().showConfirm(String.format(ResManager.loadKDString("%s组织无权使用此项目分类，请重新选择或给当前组织分配管控策略获得使用权。",
                            "ReportOrgSettingPlugin_1", "pmgt-pmbs-formplugin", new Object[0]), nameList),
                    MessageBoxOptions.OK, ConfirmTypes.Default, (new ConfirmCallBackListener((String) null, this)));
        }
        return validateResult;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // Dispatches on the field whose picker is opening; any other field keeps the default
        // picker.
        String key = e.getProperty().getName();

        switch (key) {
            case "declarateorg":
                // 申请单位可多选
                this.buildAndUseOwnOrgList(e, e.getRow(), "declarateorg", CALL_BACK_DECLARE_ORG, true);
                return;
            case "reportorg":
                // 申报单位只能单选
                this.buildAndUseOwnOrgList(e, e.getRow(), "reportorg", CALL_BACK_REPORT_ORG, false);
                return;
            // The bill picker excludes every bill already set on any stored pmbs_reqorgconf record
            // (the empty filter array loads them all) and, when the PMGT business cloud exists,
            // also restricts to forms of its apps.
            case "billcode":
                // 不允许选取已有的单据编号
                DynamicObject[] billObjectS = BusinessDataServiceHelper.load("pmbs_reqorgconf",
                        String.join(",", "number", "name", "description", "billcode"), new QFilter[] {});
                Set<Object> billObjectLevelIdSet = new HashSet<>();
                for (DynamicObject billObject : billObjectS) {
                    DynamicObject billCode = billObject.getDynamicObject("billcode");
                    // Records without a bill add nothing to the exclusion set.
                    if (billCode != null) billObjectLevelIdSet.add(billCode.getPkValue());
                }
                QFilter bizAppQFilter = null;
                // PMGT-项目与成本管理云
                QFilter qFilter = new QFilter("number", "=", "PMGT");
                DynamicObject bizCloud = BusinessDataServiceHelper.loadSingle("bos_devportal_bizcloud", "id", new QFilter[]{qFilter});
                // If the cloud is not found or has no apps, no app restriction is added and only
                // the exclusion filter applies.
                if (bizCloud != null) {
                    qFilter = new QFilter("bizcloud", "=", bizCloud.getPkValue().toString());
                    DynamicObject[] bizApps = BusinessDataServiceHelper.load("bos_devportal_bizapp", "id", new QFilter[]{qFilter});
                    if (bizApps.length > 0) {
                        List<String> bizAppIds = Arrays.stream(bizApps)
                                .map(o -> o.getPkValue().toString())
                                .collect(Collectors.toList());
                        bizAppQFilter = new QFilter("bizappid", "in", bizAppIds);
                    }
                }

                QFilter billObjectIdFilter = new QFilter("id", "not in", billObjectLevelIdSet.toArray());
                if(bizAppQFilter != null) billObjectIdFilter.and(bizAppQFilter);
                e.addCustomQFilter(billObjectIdFilter);
                return;
            default:
                break;
        }
    }

    /**
     * Caches the grid row for closedCallBack, sets the callback id and single or multiple
     * selection, then adds an org filter and preselects the row's current orgs.
     */
    private void buildAndUseOwnOrgList(BeforeF7SelectEvent e, int currentViewGridRowNo, String orgMetaDataCode,
            String closeCallBackId, Boolean isMultiSelect) {
        this.getPageCache().put(this.getView().getPageId() + PAGE_CACHE_CURRENT_GRID_ROW_NO, String.valueOf(currentViewGridRowNo));
        ListShowParameter parameter = (ListShowParameter) e.getFormShowParameter();
        // 设置回调及是否多选
        parameter.setCloseCallBack(new CloseCallBack(this, closeCallBackId));
        parameter.setMultiSelect(isMultiSelect);

        // Converts the clicked view row into the model row in the same way as fillBackOrg, so both
        // refer to the same entry.
        LeftTreeRightGridBillSupport leftTreeRightGridBillSupport = new LeftTreeRightGridBillSupport("projectkind",
                this.buildRootNode(), currentViewGridRowNo,
                this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity"),
                this.getPageCache().get(this.getView().getPageId() + PAGE_CACHE_CURRENT_TREE_NODE_ID),
                (Boolean) this.getModel().getValue("iscontainlower"));
        int gridIndex = leftTreeRightGridBillSupport.switchCurrentViewIndex2GridIndex();
        DynamicObject gridEntry = this.getModel().getEntryRowEntity("entryentity", gridIndex);

        // Declaring orgs: preselects the row's current orgs and hides orgs already used by other
        // rows with the same project kind.
        if (StringUtils.equals(orgMetaDataCode, "declarateorg")) {
            // 获取已选中的所有组织
            Object[] selectedOrgIds = gridEntry.getDynamicObjectCollection(orgMetaDataCode).stream()
                    .map(entry -> entry.get("fbasedataid_id"))
                    .toArray();
            QFilter orgIdFilter = buildDeclareOrgFilter(gridIndex);
            parameter.getListFilterParameter().getQFilters().add(orgIdFilter);
            parameter.setSelectedRows(selectedOrgIds);
            parameter.setF7ClickByFilter(true);
        } else {
            // 填充已有的申报单位
            DynamicObject reportOrg = gridEntry.getDynamicObject(orgMetaDataCode);
            if (reportOrg != null) {
                parameter.setSelectedRow(reportOrg.getPkValue());
            }

            // 申报单位只能选择有权限的组织
            QFilter qFilter = new QFilter("id", "=", 0L);
            List<Long> hasPermAdminOrgList = this.getHasPermAdminOrgList();
            if (!hasPermAdminOrgList.isEmpty()) {
                qFilter = new QFilter("id", "in", hasPermAdminOrgList);
            }
            parameter.getListFilterParameter().getQFilters().add(qFilter);
            parameter.setF7ClickByFilter(true);
        }
    }

    /**
     * 获取管控方案下,这个人他能看到的组织信息
     *
     * @return 所有加入到范围中的组织
     */
    private List<Long> getHasPermAdminOrgList() {
        // 账号+直接操作
        List<Long> accountPermOrgs = new ArrayList<>(16);
        // The current org is the starting point for the sub-unit lookup below.
        accountPermOrgs.add(RequestContext.get().getOrgId());

        // 管控组织
        String pattern = ProjectPermissionHelper.getPatternIdByParam(RequestContext.get().getOrgId(), "orgseparate");
        // Looks up the pattern for the current org with "orgseparate", then the sub org units
        // under that pattern starting from the current org.
        List<Long> accountOrgs = ProjectPermissionHelper.getAllSubOrgUnitsByPattern(pattern, accountPermOrgs, "01");
        List<Long> allOrgIds = new ArrayList<>();

        // With sub-units found, the result holds what getParentByOrgIds returns for them;
        // otherwise it is empty, and callers then fall back to a filter on id 0.
        if (!accountOrgs.isEmpty()) {
            List<Long> orgList = OrgTreeUtils.getParentByOrgIds(accountOrgs, "01");
            allOrgIds.addAll(orgList);
            return allOrgIds;
        }
        return allOrgIds;
    }

    /**
     * 构建申请单位过滤器
     *
     * @param rowIndex 分录行号
     * @return 申请单位未填过滤器
     */
    @NotNull
    private QFilter buildDeclareOrgFilter(int rowIndex) {
        // 获取当前选中行的信息
        DynamicObject currentReportOrgSetting = this.getModel().getEntryRowEntity("entryentity", rowIndex);
        // Rows whose project kinds are both null count as having the same kind, as do rows whose
        // kind primary keys are equal.
        DynamicObject currentProjectKind = currentReportOrgSetting.getDynamicObject("projectkind");
        // The current row's own orgs are removed from the exclusion set below, so they stay
        // selectable in the picker.
        DynamicObjectCollection declareOrgs = currentReportOrgSetting.getDynamicObjectCollection("declarateorg");
        // 获取所有分录
        DynamicObjectCollection reportOrgSettingEntries = this.getModel().getDataEntity(true).
                getDynamicObjectCollection("entryentity");
        // 同一项目分类下其他行已使用的申请单位
        Set<Object> declareOrgIdSet = reportOrgSettingEntries.stream()
                .filter(reportOrgSetting -> {
                    DynamicObject otherProjectKind = reportOrgSetting.getDynamicObject("projectkind");
                    // The current row itself passes this test; its orgs are removed again by the
                    // later filter.
                    return (currentProjectKind == null && otherProjectKind == null) || (currentProjectKind != null && otherProjectKind != null && Objects.equals(currentProjectKind.getPkValue(), otherProjectKind.getPkValue()));
                })
                .map(reportOrgSetting -> reportOrgSetting.getDynamicObjectCollection("declarateorg"))
                .flatMap(Collection::stream)
                .filter(Objects::nonNull)
                .filter(org -> org.getDynamicObject("fbasedataid") != null)
                .map(org -> org.get("fbasedataid_id"))
                .filter(orgId -> {
                    // Example: row A (kind K) has orgs {1, 2}, row B (kind K) has {2, 3}; picking
                    // for A collects 1, 2, 2, 3, drops 1 and 2 because A holds them, and excludes
                    // only 3.
                    return declareOrgs.stream().noneMatch(declareOrg -> StringUtils.equals(orgId.toString(), declareOrg.get("fbasedataid_id").toString()));
                })
                .collect(Collectors.toSet());
        // Combined with the permission list, so an org must be unused in this kind and permitted;
        // with no permitted orgs, the id-0 filter is added instead.
        QFilter qFilter = new QFilter("id", "not in", declareOrgIdSet);
        List<Long> hasPermAdminOrgList = this.getHasPermAdminOrgList();
        if (!hasPermAdminOrgList.isEmpty()) {
            qFilter.and(new QFilter("id", "in", hasPermAdminOrgList));
        } else {
            qFilter.and(new QFilter("id", "=", 0L));
        }
        return qFilter;
    }

    @Override
    public void search(SearchEnterEvent event) {
        // Searches the tree rebuilt from the page cache; the grid is re-filtered only when a
        // matching node is found.
        String searchText = event.getText();
        TreeView treeView = this.getControl(CONTROL_PROJECT_KIND_TREE_VIEW);
        TreeNode rootNode = this.buildRootNode();
        TreeNode treeNode = TreeNodeSearchHelper.searchTreeNode(this.getView(), treeView, rootNode, searchText);
        if (treeNode != null) {
            this.treeDataUpdateView(treeNode.getId());
        }
    }

    /**
     * 构造树根结点
     *
     * @return 树根结点
     */
    private TreeNode buildRootNode() {
        // The root has id "001" and an empty parent id; its children come from the JSON list under
        // "PROJECT_KIND_LIST_CACHE_KEY", and without that entry the tree is the root alone.
        TreeNode rootNode = new TreeNode("", "001",
                ResManager.loadKDString("全部", "ReportOrgSettingPlugin_0", "pmgt-pmbs-formplugin", new Object[0]));

        String childJson = this.getPageCache().get("PROJECT_KIND_LIST_CACHE_KEY");
        if (StringUtils.isBlank(childJson)) {
            return rootNode;
        }
        List<TreeNode> newChildren = SerializationUtils.fromJsonStringToList(childJson, TreeNode.class);
        newChildren.forEach(rootNode::addChild);
        return rootNode;
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // Caches the clicked node first, since later row conversions and new entries read the node
        // from the cache.
        String nodeId = evt.getNodeId().toString();
        this.getPageCache().put(this.getView().getPageId() + PAGE_CACHE_CURRENT_TREE_NODE_ID, nodeId);
        treeDataUpdateView(nodeId);
    }

    private void treeDataUpdateView(String nodeId) {
        // The clone must be taken before filtering, because getEntriesByProjectKind removes rows
        // from this live collection.
        DynamicObjectCollection reportOrgSettingEntries = this.getModel().getEntryEntity("entryentity");
        DynamicObjectCollection viewEntries = (DynamicObjectCollection) reportOrgSettingEntries.clone();
        getEntriesByProjectKind(nodeId, reportOrgSettingEntries);
        // With no entries there is nothing to show, so the model is left as it is.
        if (viewEntries == null || viewEntries.isEmpty()) {
            return;
        }
        // 将这些符合项目分类的行数据帖到页面里,更新视图
        this.getModel().getDataEntity(true).set("entryentity", reportOrgSettingEntries);
        this.getView().updateView("entryentity");

        // 将原本的符合树结构的数据返回给表单模型中
        this.getModel().getDataEntity(true).set("entryentity", viewEntries);
    }

    /**
     * 只保留符合所选项目分类结点的行
     *
     * @param nodeId                         树结点id
     * @param reportOrgSettingEntries        费用申报单位配置的分录信息
     */
    private void getEntriesByProjectKind(String nodeId, DynamicObjectCollection reportOrgSettingEntries) {
        // The kinds usable by the current org are loaded once per call and used by
        // checkIsShow2Panel to walk up the parent chain.
        Map<Long, DynamicObject> projectKindMap = this.getProjectKindMap();
        Iterator<DynamicObject> iterator = reportOrgSettingEntries.iterator();
        // 循环判断选中结点与行的项目分类是否是包含关系
        while (iterator.hasNext()) {
            DynamicObject viewEntry = iterator.next();
            DynamicObject projectKind = viewEntry.getDynamicObject("projectkind");
            if (!checkIsShow2Panel(nodeId, projectKind, projectKindMap)) {
                // Removing through the iterator allows deletion while looping over the same
                // collection.
                iterator.remove();
            }
        }
    }

    /**
     * 获取当前组织下的所有项目分类
     *
     * @return 当前组织下的所有项目分类
     */
    private Map<Long, DynamicObject> getProjectKindMap() {
        // 获取管控方案开启的数据
        Long orgId = RequestContext.get().getOrgId();
        // Restricts bd_projectkind to the ids the current org may use, loading parent so that
        // ancestors can be followed.
        QFilter ctrlStrategyFilter = BaseDataServiceHelper.getBaseDataIdInFilter("bd_projectkind", orgId);
        DynamicObject[] projectKindCol = BusinessDataServiceHelper.load("bd_projectkind",
                String.join(",", "number", "name", "parent"), new QFilter[]{ctrlStrategyFilter});
        Map<Long, DynamicObject> projectKindMap = new HashMap<>(projectKindCol.length);

        for (DynamicObject projectKind : projectKindCol) {
            // Keyed by the primary key cast to Long; the lookups in checkIsShow2Panel parse the
            // key back to a Long.
            projectKindMap.put((Long) projectKind.getPkValue(), projectKind);
        }
        return projectKindMap;
    }

    /**
     * 判断当前结点是否能够展示在面板上
     *
     * @param nodeId          左侧选中的项目分类结点ID
     * @param projectKind     行的项目分类信息
     * @param projectKindMap  当前组织下的所有项目分类
     * @return true:可已展示 false:不可展示
     */
    private boolean checkIsShow2Panel(String nodeId, DynamicObject projectKind, Map<Long, DynamicObject> projectKindMap) {
        // 是否包含下级
        boolean isContainLower = (boolean) this.getModel().getValue("iscontainlower");

        // 行上没有项目分类时,只在根结点下展示
        if (projectKind == null) {
            // A row without a project kind is shown only under the root node.
            return StringUtils.equals("001", nodeId);
        }
        // Under the root, rows with a project kind are shown only when "include lower" is on.
        if (StringUtils.equals("001", nodeId)) {
            // 根结点下,包含下级时才展示有项目分类的行
            return isContainLower;
        }
        // 如果行上的项目分类与选中左侧树结点相同,则可展示
        if (StringUtils.equals(nodeId, projectKind.getPkValue().toString())) {
            return true;
        }
        // Looks the kind up again in the current org's map to reach its parent; a kind the org may
        // not use, or one without a parent, is not shown.
        projectKind = projectKindMap.get(Long.parseLong(projectKind.getPkValue().toString()));
        if (projectKind == null || projectKind.get("parent") == null) {
            return false;
        }
        DynamicObject parent = projectKind.getDynamicObject("parent");
        // Example: kinds A > B > C and a row with kind C; with node A selected and "include lower"
        // on, C goes to B, then to A, which matches, so the row is shown; with the flag off it is
        // hidden. A parent missing from the map recurses with null and returns false, since the
        // node is not the root.
        if (isContainLower) {
            return checkIsShow2Panel(nodeId, projectKindMap.get(Long.parseLong(parent.getPkValue().toString())), projectKindMap);
        }
        return false;
    }

    /**
     * 将视图中选中的行转换为分录中的实际行
     */
    private void changeEntryColumnIndex() {
        // Maps the grid's selected view rows to model rows and selects those, so deleteentry
        // removes the rows the user picked rather than the rows at the same positions in the full
        // list.
        EntryGrid reqOrgEntryGrid = (EntryGrid) this.getView().getControl("entryentity");
        LeftTreeRightGridBillSupport leftTreeRightGridBillSupport = new LeftTreeRightGridBillSupport("projectkind",
                this.buildRootNode(), ((EntryGrid) this.getView().getControl("entryentity")).getSelectRows(),
                this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity"),
                this.getPageCache().get(this.getView().getPageId() + PAGE_CACHE_CURRENT_TREE_NODE_ID),
                (Boolean) this.getModel().getValue("iscontainlower"));
        int[] newSelectedRows = leftTreeRightGridBillSupport.switchSelectedViewIndex2GridIndex();
        // If no rows map, the grid selection is left unchanged.
        if (newSelectedRows.length > 0) {
            reqOrgEntryGrid.getEntryState().selectRow(newSelectedRows);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only deletion needs its selection corrected before the operation runs.
        if (StringUtils.equals(operateKey, OPERATION_DELETE_ENTRY)) {
            // 校正即将删除的分录的选中的行信息
            this.changeEntryColumnIndex();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String key = operate.getOperateKey();
        // 获取项目分类树的选中信息
        String parentTreeNodeId = this.getPageCache().get(this.getView().getPageId() + PAGE_CACHE_PARENT_TREE_NODE_ID);
        String currentTreeNodeId = this.getPageCache().get(this.getView().getPageId() + PAGE_CACHE_CURRENT_TREE_NODE_ID);
        logger.info("ReportOrgSettingPlugin#afterDoOperation currentTreeNodeId: {}", currentTreeNodeId);
        TreeView treeView = this.getControl(CONTROL_PROJECT_KIND_TREE_VIEW);
        switch (key) {
            // Appends a model row with seq equal to the current size and a newly generated id.
            case OPERATION_NEW_ENTRY:
                // 默认需要填入的项目分类信息
                DynamicObjectCollection reqOrgConfSettings = this.getModel().getDataEntity(true)
                        .getDynamicObjectCollection("entryentity");
                DynamicObjectType dt = reqOrgConfSettings.getDynamicObjectType();
                DynamicObject reqOrgConfSetting = new DynamicObject(dt);
                reqOrgConfSetting.set("seq", reqOrgConfSettings.size());
                reqOrgConfSetting.set("id", ORM.create().genLongId(reqOrgConfSetting.getDynamicObjectType()));
                // The new row gets the current node's project kind unless the root is selected; at
                // the root it has no kind.
                if (!StringUtils.equals(currentTreeNodeId, "001")) {
                    DynamicObject projectKind = BusinessDataServiceHelper.loadSingle(
                            Long.valueOf(Long.parseLong(currentTreeNodeId)), "bd_projectkind");
                    reqOrgConfSetting.set("projectkind", projectKind);
                }
                reqOrgConfSettings.add(reqOrgConfSetting);
                this.getModel().updateEntryCache(reqOrgConfSettings);

                // 重新排一下父子分录的关系
                this.sortReqOrgSetting();
                // Triggers the tree click on the cached node again after the entry list has
                // changed.
                treeView.treeNodeClick(parentTreeNodeId, currentTreeNodeId);
                return;
            case OPERATION_DELETE_ENTRY:
                // After deletion the same tree click runs again for the cached node.
                treeView.treeNodeClick(parentTreeNodeId, currentTreeNodeId);
                return;
            default:
                return;
        }
    }

    /**
     * 按项目分类树的顺序对费用申报单位配置的分录进行排序
     */
    protected void sortReqOrgSetting() {
        // Flattens the tree in preorder and rebuilds the entry list kind by kind; rows keep their
        // relative order within each kind. Example: root > A > A1, then B gives the order "", A,
        // A1, B, so rows with no kind come first.
        TreeNode rootNode = buildRootNode();
        DynamicObjectCollection reqOrgSettings = this.getModel().getEntryEntity("entryentity");
        List<String> sortedProjectKindIds = new ArrayList<>();
        DynamicObjectCollection cloneReqOrgSettings = (DynamicObjectCollection) reqOrgSettings.clone();
        // The live collection is emptied and refilled; a row whose kind id is not a node of the
        // tree is not re-added.
        reqOrgSettings.clear();
        sort(rootNode, sortedProjectKindIds);
        DynamicObjectCollection sortedReqOrgSettings = new DynamicObjectCollection();
        sortedProjectKindIds.forEach(projectKindId -> {
            cloneReqOrgSettings.stream()
                    .filter(reqOrgSetting -> {
                        DynamicObject projectKind = reqOrgSetting.getDynamicObject("projectkind");
                        // Rows with no kind get "", which matches the root's "" produced by sort.
                        String confProjectKindId = projectKind == null ? "" : projectKind.getPkValue().toString();
                        return StringUtils.equals(projectKindId, confProjectKindId);
                    })
                    .forEach(sortedReqOrgSettings::add);
        });
        reqOrgSettings.addAll(sortedReqOrgSettings);
    }

    /**
     * 递归的将树结点拍平
     *
     * @param treeNode               树结点信息
     * @param sortedProjectKindIds   排序结果
     */
    private void sort(TreeNode treeNode, List<String> sortedProjectKindIds) {
        if (treeNode == null) {
            return;
        }
        List<TreeNode> children = treeNode.getChildren();
        // Each node is added before its children; the root is recorded as "" so that rows without
        // a kind sort first.
        sortedProjectKindIds.add(StringUtils.equals(treeNode.getId(), "001") ? "" : treeNode.getId());
        if (children == null || children.isEmpty()) {
            return;
        }
        for (TreeNode child : children) {
            this.sort(child, sortedProjectKindIds);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        // Changing "include lower" re-filters the grid for the tree's focused node, taken from the
        // tree state rather than from the page cache.
        if (StringUtils.equals(fieldKey, "iscontainlower")) {
            TreeView projectKindTreeView = this.getControl(CONTROL_PROJECT_KIND_TREE_VIEW);
            Map<String, Object> focusNodeMap = projectKindTreeView.getTreeState().getFocusNode();
            String nodeParentId = focusNodeMap.get("parentid").toString();
            String nodeId = focusNodeMap.get("id").toString();
            String nodeText = focusNodeMap.get("text").toString();
            // Focuses the same node again, rebuilt from the focused node's parent id, id and text.
            projectKindTreeView.focusNode(new TreeNode(nodeParentId, nodeId, nodeText));
            this.treeDataUpdateView(nodeId);
        } else if (StringUtils.equals(fieldKey, "billcode")) {
            this.nonProjectKindBills();
        }
    }

    /**
     * 初始化各个单据没有项目分类的隐藏,或展示项目分类
     */
    private void nonProjectKindBills() {
        // 如果没有配置单据就不继续执行
        DynamicObject billCode = (DynamicObject) this.getModel().getValue("billcode");
        // With no bill chosen, control visibility is left unchanged.
        if (billCode == null) return;

        // Compares the bill's id string with the bills listed in NON_PROJECT_KIND_BILLS.
        if (NON_PROJECT_KIND_BILLS.contains(billCode.getString("id"))) {
            // Moves the tree focus back to the root before the tree is hidden.
            TreeNode rootNode = new TreeNode("", "001",
                    ResManager.loadKDString("全部", "ReportOrgSettingPlugin_0", "pmgt-pmbs-formplugin", new Object[0]));
            TreeView treeView = this.getView().getControl("projectkindtreeview");
            treeView.focusNode(rootNode);
            // Hides the tree, its search box, the "include lower" flag and the projectkind field;
            // any other bill shows all four again.
            this.getView().setVisible(Boolean.FALSE, "projectkindtreeview", "projectkindsearch", "iscontainlower", "projectkind");
        } else {
            this.getView().setVisible(Boolean.TRUE, "projectkindtreeview", "projectkindsearch", "iscontainlower", "projectkind");
        }
    }


}
