/*
 * Lists bill form metadata (bos_formmeta records whose model type is BillFormModel) beside a tree
 * of business clouds and their applications. initializeTree adds a node for each cloud under the
 * root, hangs each application under the node of its cloud, then drops clouds left without
 * applications. Clicking a tree node makes buildTreeListFilter call nodeClickFilter, which limits
 * the list by bizappid according to the node's type. setFilter reads two custom show parameters as
 * strings: showExt "false" hides type "2" records, and showFormBillByMenuOrder "true" swaps any
 * bizappid condition for a match on the form ids in those applications' menus. Clicking a list row
 * moves the tree focus to the application that owns the clicked form.
 */
package kd.pmgt.pmbs.formplugin.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;
import kd.pmgt.pmbs.common.enums.budgetreg.EventBillTreeTypeEnum;

import org.apache.commons.collections4.CollectionUtils;

public class InsideBillInputPlugin extends StandardTreeListPlugin implements FilterContainerInitListener, SearchClickListener {
    /**
     * Custom parameter key; only the exact string "true" turns on matching forms by application
     * menus in setFilter.
     */
    public static final String SHOW_FORM_BILL_BY_MENU_ORDER = "showFormBillByMenuOrder";
    /**
     * Custom parameter key; only the exact string "false" hides type "2" records in both the list
     * and the tree, and an absent or other value shows them.
     */
    public static final String SHOW_EXT = "showExt";
    @Override
    public void initialize() {
        super.initialize();


        // The fast filter container queries bos_formmeta, and this plugin supplies its filter
        // columns and handles its search clicks.
        FilterContainer container = (FilterContainer)this.getControl("filtercontainerap");
        container.setEntityId("bos_formmeta");
        container.addFilterContainerInitListener(this);
        container.addClickListener(this);
    }

    @Override
    public void initializeTree(EventObject eventObject) {
        super.initializeTree(eventObject);
        // The base tree is built first, then the cloud and application nodes are added under its
        // root.
        addCloudAppNode(this.getTreeModel().getRoot());
    }

    @Override
    public void filterContainerInit(FilterContainerInitEvent filterContainerInitEvent) {
        // Offers number and name as fast filter columns, with captions loaded as localized
        // resources.
        FilterColumn filterColumn = new FilterColumn();
        filterColumn.setFieldName("number");
        filterColumn.setCaption(new LocaleString(ResManager.loadKDString("编码", "InsideBillInputPlugin_0", "pmgt-pmbs-formplugin" )));
        filterContainerInitEvent.getFastFilterColumns().add(filterColumn);
        filterColumn = new FilterColumn();
        filterColumn.setFieldName("name");
        filterColumn.setCaption(new LocaleString(ResManager.loadKDString("名称", "InsideBillInputPlugin_1", "pmgt-pmbs-formplugin")));
        filterContainerInitEvent.getFastFilterColumns().add(filterColumn);
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        setFilterEvent.getQFilters().add(new QFilter("modeltype", "=", "BillFormModel"));
        Object showFormBillByMenuOrder = getView().getFormShowParameter().getCustomParam(SHOW_FORM_BILL_BY_MENU_ORDER);
        Object showExt = getView().getFormShowParameter().getCustomParam(SHOW_EXT);
        if ("false".equals(showExt)) {
            setFilterEvent.getQFilters().add(new QFilter("type", "!=", "2"));
        }
        if("true".equals(showFormBillByMenuOrder)){
           // Takes the first existing bizappid condition: "=" gives one id, "in" gives a
           // collection of ids, and any other operator leaves the list empty. The condition is
           // removed in every case.
           QFilter bizAppIdFilter =  setFilterEvent.getQFilters().stream().filter(it->it.getProperty().equals("bizappid")).findFirst().orElse(null);
            List<String> bizAppIds = new ArrayList<>();
            if(bizAppIdFilter != null){
                if(bizAppIdFilter.getCP().equals("=")){
                    bizAppIds.add((String) bizAppIdFilter.getValue());
                }
                if(bizAppIdFilter.getCP().equals("in")){
                    bizAppIds.addAll((Collection)bizAppIdFilter.getValue());
                }
                setFilterEvent.getQFilters().remove(bizAppIdFilter);
            }
            Map<String, List<AppMenuInfo>> allAppMenus = AppMetadataCache.getAllAppMenus();
            DynamicObjectCollection apps = BizAppServiceHelp.getAllBizApps();
            // Turns the selected application ids into application numbers, because the menu map is
            // keyed by application number.
            List<String> filterAppNums =  apps.stream().filter(it-> bizAppIds.contains(it.getString("id"))).map(it-> it.getString("number")).collect(Collectors.toList());
            Set<String> appMenuNum =new HashSet<>();
            if(CollectionUtils.isNotEmpty(filterAppNums)){
                for(Map.Entry<String, List<AppMenuInfo>> entry : allAppMenus.entrySet()){
                    if(filterAppNums.contains(entry.getKey())){
                        // Gathers the form ids from the menus of each selected application; for
                        // example, menus holding forms f1 and f2 give {f1, f2}. With no selected
                        // applications the set stays empty.
                        appMenuNum.addAll(entry.getValue().stream().map(AppMenuInfo::getFormId).collect(Collectors.toSet()));
                    }
                }
            }
            // The menu restriction applies only below the root. On a child node with no matching
            // menus, "in" gets an empty set.
            if(!this.getTreeModel().getRoot().getId().equals(this.getTreeModel().getCurrentNodeId())){
                setFilterEvent.getQFilters().add(new QFilter("number", "in", appMenuNum));
            }

            // Loads every bos_entitymeta record with no condition, so the list keeps only forms
            // whose number also exists there.
            DynamicObject[] entityMeta = BusinessDataServiceHelper.load("bos_entitymeta", "id,number", new QFilter[0]);
            setFilterEvent.getQFilters().add(new QFilter("number", "in",
                    Arrays.stream(entityMeta).map(it-> it.getString("number")).collect(Collectors.toSet())));
        }
    }

    /**
     * The clicked tree node limits the list to its applications' forms.
     */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        // nodeClickFilter returns null when no node is current or the node type is not recognized,
        // and then no condition is added.
        QFilter qf = nodeClickFilter();
        if (qf != null) {
            e.addQFilter(qf);
        }
    }

    public void listRowClick(ListRowClickEvent evt) {
        // With no selected row, the tree returns to the root.
        if(CollectionUtils.isEmpty(evt.getListSelectedRowCollection())){
            this.getTreeListView().focusRootNode();
            return;
        }
        Object primaryKeyValue = evt.getCurrentListSelectedRow().getPrimaryKeyValue();
        DynamicObjectCollection apps=BizAppServiceHelp.getAllBizApps();
        DynamicObject entity=BusinessDataServiceHelper.loadSingle(primaryKeyValue, "bos_formmeta");
        Map<String, List<AppMenuInfo>> allAppMenus = AppMetadataCache.getAllAppMenus();
        String bizAppId=null;
        // Finds the first application whose menus contain a form id equal to this form's number.
        // If several applications qualify, the map's iteration order decides which one is used.
        for(Map.Entry<String, List<AppMenuInfo>> entry : allAppMenus.entrySet()){
            List<AppMenuInfo> appMenuInfos=entry.getValue();
            boolean contain=appMenuInfos.stream().filter(it->StringUtils.isNotEmpty(it.getFormId())).
                    anyMatch(it->it.getFormId().equals(entity.getString("number")));
            if(contain){
                bizAppId=entry.getKey();
                break;
            }

        }

        // Fallback: uses the form's own bizappid and maps it to that application's number, so both
        // paths yield a number.
        if(StringUtils.isEmpty(bizAppId)){
            DynamicObject app=apps.stream().filter(it->it.getString("id").equals(entity.getString("bizappid")))
                    .findFirst().orElse(null);
             bizAppId=app!=null? app.getString("number"):null;
        }
        if(StringUtils.isEmpty(bizAppId)){
            return;
        }
        String finalBizAppId = bizAppId;
        // Resolves the number back to the application record, because tree nodes are keyed by
        // application id.
        DynamicObject app=apps.stream().filter(it->it.getString("number").equals(finalBizAppId))
                .findFirst().orElse(null);
        List<TreeNode> treeNodeChildren=this.getTreeModel().getRoot().getChildren();
        if(app==null){
            this.getTreeListView().focusRootNode();
            return;
        }
         TreeNode treeNode=null;
        // Searches only two levels, cloud nodes and then their application children, matching the
        // layout built by addCloudAppNode.
        for (TreeNode treeNodeChild : treeNodeChildren) {
            for(TreeNode child :treeNodeChild.getChildren()){
                if(child!=null && child.getId().equals(app.getString("id"))){
                    treeNode=child;
                    break;
                }
            }
            if(treeNode!=null){
                break;
            }
        }
        // When no node matches, for example because the application's cloud was removed as empty,
        // the focus is left unchanged.
        if(treeNode!=null){
            this.getTreeListView().getTreeView().focusNode(treeNode);
        }
    }
    /**
     * Registered as the container's search click listener in initialize; it does nothing.
     */
    @Override
    public void click(SearchClickEvent searchClickEvent) {

    }

    /**
     * Builds cloud nodes labelled "name(number)" with the CLOUD type as node data. Applications
     * are attached as APPLICATION nodes under their bizcloud node. An application is skipped when
     * showExt is "false" and its type is "2", or when its cloud is not in the loaded clouds.
     */
    public void addCloudAppNode(TreeNode root) {
        TreeNode childNode = null;
        DynamicObjectCollection clouds = BizCloudServiceHelp.getAllBizClouds();
        DynamicObjectCollection apps = BizAppServiceHelp.getAllBizApps();
        Object showExt = getView().getFormShowParameter().getCustomParam(SHOW_EXT);
        QFilter formTypeQfilter = getFormTypeQfilter();
        if ("false".equals(showExt)) {
            QFilter typeFilter = new QFilter("type", "!=", "2");
            formTypeQfilter.and(typeFilter);
        }
        // Keyed by cloud id so that each application can find its parent through its bizcloud
        // value.
        Map<String, TreeNode> cloudNodes = new HashMap<>(16);
        // With no clouds, nothing is added and the root's data is not set to the ALL type.
        if (!clouds.isEmpty()) {
            String rootId = root.getId();
            for (DynamicObject cloud : clouds) {
                String id = cloud.getString("id");
                String name = cloud.getString("name") + String.format("(%s)", cloud.getString("number"));

                childNode = new TreeNode();
                childNode.setText(name);
                childNode.setId(id);
                childNode.setParentid(rootId);
                childNode.setData(EventBillTreeTypeEnum.CLOUD.getNumber());
                cloudNodes.put(id, childNode);
            }

            if (!apps.isEmpty()) {
                TreeNode parentNode = null;
                for (DynamicObject app : apps) {
                    if ("false".equals(showExt) && app.getString("type").equals("2")) {
                        continue;
                    }
                    String id = app.getString("id");
                    String name = app.getString("name") + String.format("(%s)", app.getString("number"));
                    String parentId = app.getString("bizcloud");

                    parentNode = cloudNodes.get(parentId);
                    if (parentNode == null) {
                        continue;
                    }

                    childNode = new TreeNode();
                    childNode.setText(name);
                    childNode.setId(id);
                    childNode.setParentid(parentId);
                    childNode.setData(EventBillTreeTypeEnum.APPLICATION.getNumber());
                    parentNode.addChild(childNode);
                }
            }
            // Values come from a HashMap, so the order of the cloud nodes is not fixed.
            root.addChildren(new ArrayList<>(cloudNodes.values()));
            // Runs after attachment so that clouds whose applications were all skipped are
            // removed.
            removeNullCloudNode(root);
            // Marking the root as ALL makes nodeClickFilter give the root the id != "1" condition.
            root.setData(EventBillTreeTypeEnum.ALL.getNumber());
        }
    }

    /**
     * 去除无应用的云节点
     */
    public void removeNullCloudNode(TreeNode root) {
        // Checks only the root's direct children and removes empty ones through the iterator of
        // the list that getChildren returns.
        List<TreeNode> children = root.getChildren();
        if (children != null) {
            Iterator<TreeNode> iterator = children.iterator();
            TreeNode treeNode = null;
            while (iterator.hasNext()) {
                treeNode = iterator.next();
                if (treeNode.getChildren() == null || treeNode.getChildren().isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * The current node id passes through String.valueOf, so a null id becomes "null" and yields no
     * condition. ALL gives id != "1", CLOUD gives bizappid in the child application ids (an empty
     * list when there are none), APPLICATION gives bizappid equal to the node id, and any other
     * type gives null.
     */
    protected QFilter nodeClickFilter() {
        QFilter qf = null;
        TreeListModel treeModel = (TreeListModel)this.getTreeModel();
        String currentId = String.valueOf(treeModel.getCurrentNodeId());
        if (!currentId.equals("null")) {
            TreeNode root = treeModel.getRoot();
            TreeNode currentNode = root.getTreeNode(currentId, 3);
            String nodeType = String.valueOf(currentNode.getData());
            if (nodeType.equals(EventBillTreeTypeEnum.ALL.getNumber())) {
                qf = new QFilter("id", "!=", "1");
            } else if (nodeType.equals(EventBillTreeTypeEnum.CLOUD.getNumber())) {
                List<TreeNode> children = currentNode.getChildren();
                List<String> appIds = new ArrayList<>(16);
                if (children != null) {
                    for (TreeNode child : children) {
                        String appId = child.getId();
                        appIds.add(appId);
                    }
                }
                qf = new QFilter("bizappid", "in", appIds);
            } else if (nodeType.equals(EventBillTreeTypeEnum.APPLICATION.getNumber())) {
                qf = new QFilter("bizappid", "=", currentId);
            }
        }
        return qf;
    }


    /**
     * The same model type condition that setFilter adds directly.
     */
    public QFilter getFormTypeQfilter() {
        return new QFilter("modeltype", "=", "BillFormModel");
    }
}
