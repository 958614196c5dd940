/*
 * Shows enabled, checked project kinds from bd_projectkind in a left tree and the set synced to
 * the project side in a right tree, and lets the user move nodes between them before saving. The
 * page cache holds two comma-separated id lists. OLD_PMGT_IDS is the synced set as last loaded or
 * saved, and NEW_PMGT_IDS is the set the right tree currently shows. The add and delete operations
 * rewrite only NEW, while save compares OLD with NEW, keeps any id still referenced elsewhere,
 * hands the keep and remove sets to ProjectKindHelper.syncToPMGT, then sets both keys to the
 * rebuilt tree's ids. The search boxes and the shownumber field rebuild the trees, and checking
 * tree nodes turns the add and remove buttons on or off.
 */
package kd.pmgt.pmbs.formplugin;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.pmgt.pmbs.business.helper.ConstructorTreeDataHelper;
import kd.pmgt.pmbs.business.helper.ProjectKindHelper;
import kd.pmgt.pmbs.business.helper.TreeNodeSearchHelper;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;

/**
 * @Description 项目分类同步
 **/
public class ProjectKindSyncFormPlugin extends AbstractTreeListPlugin implements SearchEnterListener, TreeNodeCheckListener {
    /**
     * 系统云项目分类
     */
    private static final String BD_PROJECTKIND = "bd_projectkind";
    /**
     * 项目云项目分类
     */
    private static final String PMBS_PROJECTKIND = "pmbs_projectkind";
    /**
     * 系统云项目分类树
     */
    private static final String BD_TREE_PROJECTKIND = "bdtreeviewap";
    /**
     * 项目云项目分类树
     */
    private static final String PMGT_TREE_PROJECTKIND = "pmgttreeviewap";
    /**
     * 数据缓存key
     */
    private static final String OLD_PMGT_IDS = "old_pmgt_ids";
    /**
     * Cache key for the right-tree ids as edited but not yet saved; OLD_PMGT_IDS keeps the set
     * from the last load or save, so save can work out what was removed.
     */
    private static final String NEW_PMGT_IDS = "new_pmgt_ids";
    /**
     * 同步按钮
     */
    private static final String BTN_DELNODE = "btn_delnode";
    /**
     * BTN_ADDNODE follows the checked nodes of the left tree and BTN_DELNODE those of the right
     * tree, both set in treeNodeCheck.
     */
    private static final String BTN_ADDNODE = "btn_addnode";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // initTree has already stored these ids under NEW_PMGT_IDS, so putting them under
        // OLD_PMGT_IDS too makes both keys equal after binding, and a save with no edits removes
        // nothing.
        String ids = initTree(false);
        this.getPageCache().put(OLD_PMGT_IDS, ids);
    }

    /**
     * 初始化项目分类树
     */
    private String initTree(boolean showNumber) {
        // 系统云项目分类
        ConstructorTreeDataHelper bdTree = new ConstructorTreeDataHelper(this.getView(), BD_TREE_PROJECTKIND, BD_PROJECTKIND, ResManager.loadKDString("系统云项目分类", "ProjectKindSyncFormPlugin_6", "pmgt-pmbs-formplugin", new Object[0]));
        QFilter enableFilter = new QFilter("enable", "=", EnableEnum.ENABLE.getValue());
        QFilter statusFilter = new QFilter("status", "=", StatusEnum.CHECKED.getValue());
        QFilter[] qFilters = {enableFilter, statusFilter};
        bdTree.setQFilters(qFilters);
        bdTree.constructorTreeData(showNumber);
        // 项目云项目分类
        String ids = ProjectKindHelper.buildProjectKindTree(this.getView(), PMGT_TREE_PROJECTKIND, ResManager.loadKDString("项目云项目分类", "ProjectKindSyncFormPlugin_7", "pmgt-pmbs-formplugin", new Object[0]), null, showNumber);
        // With a null filter the right tree's content is left to ProjectKindHelper; the
        // comma-separated ids it returns become the working set that add, delete and search read.
        this.getPageCache().put(NEW_PMGT_IDS, ids);
        // 要置灰按钮
        this.getView().setEnable(false, new String[]{BTN_DELNODE, BTN_ADDNODE});
        // 清空查询框
        clearSearchText("bdsearch");
        // Both boxes are cleared because the rebuilt trees no longer reflect any earlier filter
        // text.
        clearSearchText("pmgtsearch");
        return ids;
    }

    /**
     * Only save persists anything and resets OLD_PMGT_IDS; add and delete just rebuild the right
     * tree and rewrite NEW_PMGT_IDS, and no branch cancels the operation.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            // 添加相关树节点
            case "add": {
                // Selected left-tree node ids are parsed as longs, so each must be numeric; the
                // current right-tree ids are merged in so that adding never drops kinds already
                // synced.
                Set<Long> bdSelectedNodeIds = ((TreeView) this.getView().getControl(BD_TREE_PROJECTKIND)).getTreeState().getSelectedNodeId().stream().map(id -> Long.parseLong(id)).collect(Collectors.toSet());
                String pmgtIds = this.getPageCache().get(NEW_PMGT_IDS);
                // An empty cache string is skipped because "".split(",") yields one empty element,
                // which Long.parseLong would reject.
                if (pmgtIds != null && !pmgtIds.isEmpty()) {
                    String[] idsArr = pmgtIds.split(",");
                    for (String idstr : idsArr) {
                        bdSelectedNodeIds.add(Long.parseLong(idstr));
                    }
                }
                // All bd_projectkind rows are loaded once with only the parent field, so
                // findParentNode can walk ancestors in memory.
                DynamicObject[] allProjectKinds = BusinessDataServiceHelper.load(BD_PROJECTKIND, "parent", new QFilter[0]);
                DynamicObject[] selectedNodeProjectKinds = BusinessDataServiceHelper.load(BD_PROJECTKIND, "parent", new QFilter[]{new QFilter("id", "in", bdSelectedNodeIds)});
                Set<Long> allNodes = new HashSet<>(10);
                // Each node and all its ancestors go into allNodes, so the rebuilt tree keeps
                // every parent path; e.g. selecting leaf C under B under A adds C, B and A.
                for (DynamicObject dynamicObject : selectedNodeProjectKinds) {
                    allNodes.add(Long.parseLong(dynamicObject.getPkValue().toString()));
                    List<DynamicObject> parentNodes = TreeNodeSearchHelper.findParentNode(allProjectKinds, dynamicObject);
                    for (DynamicObject parentNode : parentNodes) {
                        allNodes.add(Long.parseLong(parentNode.getPkValue().toString()));
                    }
                }
                QFilter idFilter = new QFilter("id", "in", allNodes);
                // 回显树节点
                boolean showNumber = showNumber();
                // The ids the helper actually shows, not allNodes, replace NEW_PMGT_IDS.
                String ids = ProjectKindHelper.buildProjectKindTree(this.getView(), PMGT_TREE_PROJECTKIND, ResManager.loadKDString("项目云项目分类", "ProjectKindSyncFormPlugin_7", "pmgt-pmbs-formplugin", new Object[0]), idFilter, showNumber);
                this.getPageCache().put(NEW_PMGT_IDS, ids);
                // 清空查询框
                clearSearchText("pmgtsearch");
                break;
            }
            // 删除树节点
            case "delete": {
                // For delete, the ids selected in the right tree are the ones to drop.
                Set<Long> pmgtSelectedNodeIds = ((TreeView) this.getView().getControl(PMGT_TREE_PROJECTKIND)).getTreeState().getSelectedNodeId().stream().map(id -> Long.parseLong(id)).collect(Collectors.toSet());
                String pmgtIds3 = this.getPageCache().get(NEW_PMGT_IDS);
                Set<Long> pmgtAllIds = new HashSet<>(10);
                // If NEW_PMGT_IDS is empty nothing happens: no rebuild, no cache write, and the
                // remove button is left as it was.
                if (pmgtIds3 != null && !pmgtIds3.isEmpty()) {
                    String[] idsArr = pmgtIds3.split(",");
                    for (String idstr : idsArr) {
                        pmgtAllIds.add(Long.parseLong(idstr));
                    }
                    // Only the selected ids themselves are filtered out; e.g. NEW "1,2,3" with 2
                    // selected gives {1,3}. The ids returned by the rebuild, not releaseId, become
                    // the new cache value.
                    Set<Long> releaseId = pmgtAllIds.stream().filter(p -> !pmgtSelectedNodeIds.contains(p)).collect(Collectors.toSet());
                    ConstructorTreeDataHelper pmgtTree = new ConstructorTreeDataHelper(this.getView(), PMGT_TREE_PROJECTKIND, BD_PROJECTKIND, ResManager.loadKDString("项目云项目分类", "ProjectKindSyncFormPlugin_7", "pmgt-pmbs-formplugin", new Object[0]));
                    boolean showNumber2 = showNumber();
                    pmgtTree.setQFilters(new QFilter[]{new QFilter("id", "in", releaseId)});
                    String ids2 = pmgtTree.constructorTreeData(showNumber2);
                    this.getPageCache().put(NEW_PMGT_IDS, ids2);
                    // 置灰移除按钮
                    this.getView().setEnable(false, new String[]{BTN_DELNODE});
                    // 清空查询框
                    clearSearchText("pmgtsearch");
                }
                break;
            }
            // 保存
            case "save": {
                // Both keys are used without null checks, so afterBindData and initTree must have
                // stored them before save runs.
                String oldIds = this.getPageCache().get(OLD_PMGT_IDS);
                String newIds = this.getPageCache().get(NEW_PMGT_IDS);
                Set<Long> pmgtOldIds = new HashSet<>(10);
                // The split happens before the empty check, but its result is only used when the
                // string is non-empty.
                String[] oldIdsArr = oldIds.split(",");
                if (!oldIds.isEmpty()) {
                    for (String idstr : oldIdsArr) {
                        pmgtOldIds.add(Long.parseLong(idstr));
                    }
                }
                Set<Long> pmgtNewIds = new HashSet<>(10);
                if (!newIds.isEmpty()) {
                    for (String idstr : newIds.split(",")) {
                        pmgtNewIds.add(Long.parseLong(idstr));
                    }
                }
                // deleteIds holds ids present at the last load or save but missing now; e.g. OLD
                // {1,2,3} and NEW {1,3} give {2}.
                Set<Long> deleteIds = pmgtOldIds.stream().filter(o -> !pmgtNewIds.contains(o)).collect(Collectors.toSet());
                // 要删除数量
                int selectSize = deleteIds.size();
                // getRefTips changes both sets in place: referenced ids and their ancestors leave
                // deleteIds and join pmgtNewIds. That is why selectSize is taken before this call
                // and deleteSize after it.
                StringBuilder tips = getRefTips(deleteIds, pmgtNewIds);
                // 实际可删除数量
                int deleteSize = deleteIds.size();
                ProjectKindHelper.syncToPMGT(pmgtNewIds, deleteIds);
                ConstructorTreeDataHelper pmgtTree = new ConstructorTreeDataHelper(this.getView(), PMGT_TREE_PROJECTKIND, BD_PROJECTKIND, ResManager.loadKDString("项目云项目分类", "ProjectKindSyncFormPlugin_7", "pmgt-pmbs-formplugin", new Object[0]));
                // The right tree is rebuilt from pmgtNewIds, which now includes any restored
                // referenced ids; both cache keys get the result, so the next save compares
                // against the saved state.
                pmgtTree.setQFilters(new QFilter[]{new QFilter("id", "in", pmgtNewIds)});
                String ids = pmgtTree.constructorTreeData(showNumber());
                this.getPageCache().put(NEW_PMGT_IDS, ids);
                this.getPageCache().put(OLD_PMGT_IDS, ids);
                // deleteSize can only shrink from selectSize, so differing sizes mean some
                // removals were blocked. If nothing was to be removed, or every removal went
                // through, a success notification shows. If some were blocked (e.g. 3 selected, 1
                // removed), a message with the tips as detail shows; if none could be removed,
                // only the tips show.
                if (selectSize != deleteSize && selectSize != 0) {
                    if (selectSize > deleteSize) {
                        // 删除操作结果提示
                        if (deleteSize > 0) {
                            this.getView().showMessage(ResManager.loadKDStringExt("保存成功，部分数据无法移除。", "ProjectKindSyncFormPlugin_5", "pmgt-pmbs-formplugin", new Object[0]), tips.toString(), MessageTypes.Default);
                        } else {
                            this.getView().showMessage(tips.toString());
                        }
                    }
                } else {
                    this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "ProjectKindSyncFormPlugin_8", "pmgt-pmbs-formplugin", new Object[0]));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 删除数据引用交互
     */
    private StringBuilder getRefTips(Set<Long> deleteIds, Set<Long> pmgtNewIds) {
        // 所有项目分类
        DynamicObject[] allProjectKinds = BusinessDataServiceHelper.load(BD_PROJECTKIND, "parent", new QFilter[0]);
        // 引用数据id
        Set<Long> refIds = new HashSet<>();
        // 不能删除数据提示
        StringBuilder tips = new StringBuilder();
        // The ignore set passed to checkRefrenced lists entities whose references are not counted,
        // including bd_projectkind itself. It is refilled on every loop pass, which is harmless
        // because it is a set.
        BaseDataCheckRefrence baseDataCheckRefrence = new BaseDataCheckRefrence();
        // Each id is checked on its own, so one referenced id does not stop the others from being
        // removed.
        for (Iterator<Long> it = deleteIds.iterator(); it.hasNext(); ) {
            Long id = it.next();
            Set<String> ignore = baseDataCheckRefrence.getIgnoreRefEntityIds();
            ignore.add("pmbs_prokindctrlsetting");
            ignore.add("pmpt_tasksource");
            ignore.add(BD_PROJECTKIND);
            baseDataCheckRefrence.setDraftValidReference(true);
            Map<Object, BaseDataCheckRefrenceResult> map = BaseDataRefrenceHelper.checkRefrenced(BD_PROJECTKIND, new Object[]{id}, ignore, null, null);
            if (!map.isEmpty()) {
                // The result map is keyed by the same Long id, and the tip names the single entity
                // its reference key reports.
                BaseDataCheckRefrenceResult referResult = map.get(id);
                String refFormId = referResult.getRefenceKey().getRefEntityKey();
                MainEntityType refMainType = EntityMetadataCache.getDataEntityType(refFormId);
                String refBillName = refMainType.getDisplayName().toString();
                // The name in the tip comes from the pmbs_projectkind record with the same id.
                DynamicObject pmbsProjectKind = BusinessDataServiceHelper.loadSingle(PMBS_PROJECTKIND, "name,parent", new QFilter[]{new QFilter("id", "=", id)});
                String projectKindName = pmbsProjectKind.getString("name");
                String str = null;
                // A reference from pmas_proappf7 gets its own fixed wording; any other entity is
                // named by its metadata display name.
                if (StringUtils.equals(refFormId,"pmas_proappf7")){
                    str = String.format(ResManager.loadKDString("%s：存在引用不可移除，“项目立项”的字段“项目分类”引用此基础资料。", "ProjectKindSyncFormPlugin_13", "pmgt-pmbs-formplugin", new Object[0]), projectKindName);
                }else {
                    str = String.format(ResManager.loadKDString("%1$s：存在引用不可移除，“%2$s”的字段“项目分类”引用此基础资料。", "ProjectKindSyncFormPlugin_12", "pmgt-pmbs-formplugin", new Object[0]), projectKindName, refBillName);
                }
                tips.append(str);
                // Tips are separated by CRLF so each blocked kind shows on its own line.
                tips.append("\r\n");
                // The blocked id and all its ancestors are kept, so its path stays synced; e.g. if
                // C under B under A is blocked, A, B and C all stay even if A and B were queued
                // for removal.
                refIds.add(id);
                List<DynamicObject> parents = TreeNodeSearchHelper.findParentNode(allProjectKinds, pmbsProjectKind);
                for (DynamicObject parent : parents) {
                    refIds.add(Long.parseLong(parent.getPkValue().toString()));
                }
            }
        }
        deleteIds.removeAll(refIds);
        pmgtNewIds.addAll(refIds);
        return tips;
    }

    /**
     * Enter in either search box goes to search(), and node checks in either tree go to
     * treeNodeCheck; the trees are null-checked but the search controls are not.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Search bdsearch = (Search) this.getControl("bdsearch");
        bdsearch.addEnterListener(this);
        Search pmgtsearch = (Search) this.getControl("pmgtsearch");
        pmgtsearch.addEnterListener(this);
        // 给树添加勾选项变更事件
        TreeView bdProKindTreeview = (TreeView) this.getControl(BD_TREE_PROJECTKIND);
        if (bdProKindTreeview != null) {
            bdProKindTreeview.addTreeNodeCheckListener(this);
        }
        TreeView pmgtProKindTreeView = (TreeView) this.getControl(PMGT_TREE_PROJECTKIND);
        if (pmgtProKindTreeView != null) {
            pmgtProKindTreeView.addTreeNodeCheckListener(this);
        }
    }

    @Override
    public void search(SearchEnterEvent evt) {
        super.search(evt);
        Search search = (Search) evt.getSource();
        String key = search.getKey();
        String searchText = evt.getText(); // 搜索文本
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter statusFilter = new QFilter("status", "=", "C");
        String rootNodeName;
        String treeKey;
        DynamicObject[] projectkinds;
        // bdsearch searches all enabled, checked system kinds, while pmgtsearch searches only ids
        // in NEW_PMGT_IDS; any other search control returns with nothing done.
        if ("bdsearch".equals(key)) {
            rootNodeName = ResManager.loadKDString("系统云项目分类", "ProjectKindSyncFormPlugin_6", "pmgt-pmbs-formplugin", new Object[0]);
            treeKey = BD_TREE_PROJECTKIND;
            projectkinds = BusinessDataServiceHelper.load(BD_PROJECTKIND, "parent", new QFilter[]{enableFilter, statusFilter});
        } else if (!"pmgtsearch".equals(key)) {
            return;
        } else {
            rootNodeName = ResManager.loadKDString("项目云项目分类", "ProjectKindSyncFormPlugin_7", "pmgt-pmbs-formplugin", new Object[0]);
            treeKey = PMGT_TREE_PROJECTKIND;
            String newIds = this.getPageCache().get(NEW_PMGT_IDS);
            // 项目云已同步的项目分类id
            Set<Long> newIdSet = Arrays.asList(newIds.split(",")).stream().filter(id -> !id.isEmpty()).map(id -> Long.parseLong(id)).collect(Collectors.toSet());
            QFilter idFilter = new QFilter("id", "in", newIdSet);
            // 根据条件查询
            projectkinds = BusinessDataServiceHelper.load(BD_PROJECTKIND, "parent", new QFilter[]{idFilter, enableFilter, statusFilter});
        }
        // 要显示的树节点
        Set<Long> allNodes = new HashSet<>(10);
        for (DynamicObject projectKind : projectkinds) {
            String name = projectKind.getLocaleString("name").toString();
            String number = projectKind.getString("number");
            // Because && binds tighter than ||, a number match counts only when shownumber is on,
            // and empty text matches every kind. Each match adds itself plus all its descendants
            // and ancestors; e.g. matching B in A>B>C shows A, B and C.
            if (searchText.isEmpty() || name.contains(searchText) || showNumber() && number.contains(searchText)) {
                allNodes.add(Long.parseLong(projectKind.getPkValue().toString()));
                List<DynamicObject> childTreeNodes = TreeNodeSearchHelper.findChildTreeNode(projectkinds, projectKind);
                for (DynamicObject childTreeNode : childTreeNodes) {
                    allNodes.add(Long.parseLong(childTreeNode.getPkValue().toString()));
                }
                List<DynamicObject> parentNodes = TreeNodeSearchHelper.findParentNode(projectkinds, projectKind);
                for (DynamicObject parentNode : parentNodes) {
                    allNodes.add(Long.parseLong(parentNode.getPkValue().toString()));
                }
            }
        }
        // The ids this rebuild returns are not stored, so searching never changes NEW_PMGT_IDS.
        ConstructorTreeDataHelper helper = new ConstructorTreeDataHelper(this.getView(), treeKey, BD_PROJECTKIND, rootNodeName);
        helper.setQFilters(new QFilter[]{new QFilter("id", "in", allNodes)});
        helper.constructorTreeData(showNumber(), searchText);
    }

    /**
     * Only shownumber is handled. It rebuilds both trees through initTree, which replaces
     * NEW_PMGT_IDS with what that rebuild returns, so unsaved add or delete edits are overwritten;
     * OLD_PMGT_IDS is left untouched.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        if ("shownumber".equals(name)) {
            Boolean showNumber = (Boolean) newValue;
            initTree(showNumber);
        }
    }

    /**
     * 是否显示编码
     */
    private boolean showNumber() {
        // The field value is unboxed, so a null value would throw NullPointerException.
        return (Boolean) this.getModel().getValue("shownumber");
    }

    /**
     * 清空搜索框中文字
     */
    private void clearSearchText(String key) {
        Search search = (Search) this.getControl(key);
        // This resets only the box text; the tree keeps whatever it last showed.
        search.setSearchKey("");
    }

    /**
     * Both buttons are recomputed on every check event from the checked node ids, whereas add and
     * delete act on the selected node ids.
     */
    @Override
    public void treeNodeCheck(TreeNodeCheckEvent treeNodeCheckEvent) {
        TreeView bdProKindTreeView = (TreeView) this.getView().getControl(BD_TREE_PROJECTKIND);
        if (bdProKindTreeView != null) {
            TreeView.TreeState bdProKindTreeState = bdProKindTreeView.getTreeState();
            List<String> bdselectIds = bdProKindTreeState.getCheckedNodeIds();
            // A lone checked "001" does not count, so on its own it leaves the button off; when
            // other nodes are checked too, it stays in the list without changing the result.
            if (bdselectIds.size() == 1 && bdselectIds.contains("001")) {
                bdselectIds.remove("001");
            }
            this.getView().setEnable(!bdselectIds.isEmpty(), new String[]{BTN_ADDNODE});
        }
        TreeView pmgtProKindTreeView = (TreeView) this.getView().getControl(PMGT_TREE_PROJECTKIND);
        if (pmgtProKindTreeView != null) {
            TreeView.TreeState pmgtProKindTreeState = pmgtProKindTreeView.getTreeState();
            List<String> pmgtselectIds = pmgtProKindTreeState.getCheckedNodeIds();
            if (pmgtselectIds.size() == 1 && pmgtselectIds.contains("001")) {
                pmgtselectIds.remove("001");
            }
            this.getView().setEnable(!pmgtselectIds.isEmpty(), new String[]{BTN_DELNODE});
        }
    }
}
