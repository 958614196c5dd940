/*
 * Builds an organization tree limited to the current user's org range and keeps the bill list
 * filtered to the focused org, optionally with its subordinates. initializeTree computes the
 * visible org ids once and stores them as JSON under the page-cache key orgUnits. refreshNode and
 * genRefreshFilter read that key, so list data and lazily loaded children only appear once
 * initializeTree has stored it. Node clicks, list refreshes and the include-children checkbox all
 * go through genRefreshFilter, which uses org id 0 as its match-nothing value. The new operation
 * is blocked until a focused org has a business org in the current view type.
 */
package kd.pmgt.pmbs.formplugin.template;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.pmgt.pmbs.business.helper.UserOrgRangeHelper;
import kd.pmgt.pmbs.common.utils.OrgTreeUtils;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;

/**
 * 带权限的【组织树列表】插件模板，实现了【权限过滤】
 */
public class OrgTreeListTemplatePlugin extends StandardTreeListPlugin {

    @Override
    public void initializeTree(EventObject e) {
        // The optional org custom parameter chooses the tree root; when it is blank, no id is set
        // on the OrgTreeParam.
        Object orgId = this.getView().getFormShowParameter().getCustomParam("org");
        OrgTreeParam param = new OrgTreeParam();
        if (StringUtils.isNotBlank(orgId)) {
            param.setId(Long.parseLong(orgId.toString()));
        }
        param.setOrgViewNumber(this.getOrgViewType());
        // 获取分开管理模式的id
        String pattern = ProjectPermissionHelper.getPatternIdByParam(RequestContext.get().getOrgId(), "orgseparate");
        // The pattern id is cached. A blank pattern means orgUnits is never cached, so the list
        // later gets the org = 0 filter.
        this.getPageCache().put("pattern", pattern);
        TreeNode root = OrgUnitServiceHelper.getTreeRootNodeById(param);
        if (root == null) {
            return;
        }
        // Clears any children on the root so that only nodes passing the visibility filter below
        // are attached.
        root.setChildren(new ArrayList<>(0));
        Object rootId = root.getId();
        // The current node is set even if no children are found later, so setFilter still has a
        // node id. The tree view itself only receives the root when children exist.
        this.getTreeModel().setCurrentNodeId(rootId);
        // 过滤未停用
        QFilter freezeFilter = new QFilter("isfreeze", "=", Boolean.FALSE);

        long currUserId = RequestContext.get().getCurrUserId();
        List<Long> userOrgRanges = UserOrgRangeHelper.getUserOrgRanges(currUserId);
        // Three paths end with org.id = 0, which matches nothing: the user has no org range, no
        // pattern is set, or the pattern yields no orgs. Only the remaining path caches orgUnits.
        if (userOrgRanges.size() > 0) {
            if (StringUtils.isNotBlank(pattern)) {
                // 按分开管理模式取当前用户可见的组织范围
                List<Long> orgUnits;
                // If the root is inside the user's range, that range is used directly. Otherwise
                // it is expanded to the subordinates under the pattern in view 01. When the root
                // is not among those, the list is replaced by the result of
                // OrgTreeUtils.getParentByOrgIds.
                if (rootId != null && userOrgRanges.contains(Long.parseLong(rootId.toString()))) {
                    orgUnits = userOrgRanges;
                } else {
                    orgUnits = ProjectPermissionHelper.getAllSubOrgUnitsByPattern(pattern, userOrgRanges, "01");
                    if (orgUnits.size() > 0 && rootId != null && !orgUnits.contains(Long.parseLong(rootId.toString()))) {
                        orgUnits = OrgTreeUtils.getParentByOrgIds(orgUnits, "01");
                    }
                }
                if (orgUnits.size() > 0) {
                    // refreshNode and genRefreshFilter read this cache. When it is absent, they
                    // restrict to org 0.
                    this.getPageCache().put("orgUnits", SerializationUtils.toJsonString(orgUnits));
                    freezeFilter.and(new QFilter("org.id", "in", orgUnits));
                } else {
                    freezeFilter.and(new QFilter("org.id", "=", 0L));
                }
            } else {
                freezeFilter.and(new QFilter("org.id", "=", 0L));
            }
        } else {
            freezeFilter.and(new QFilter("org.id", "=", 0L));
        }
        //只查询下级组织
        List<TreeNode> treeNodes = OrgTreeUtils.queryChildNodes(root.getId(), this.getOrgViewType(), freezeFilter, "sortcode");
        // When no visible child exists, the root is never added to the tree view, so the tree
        // stays empty.
        if (treeNodes != null && !treeNodes.isEmpty()) {
            this.getTreeModel().setRoot(root);
            root.addChildren(treeNodes);
            this.getTreeListView().getTreeView().addNode(root);
            this.getTreeListView().getTreeView().focusNode(root);
        }
    }

    /**
     * 获取组织树视图，支持根据不同的继承插件实现不同视图的显示
     */
    public String getOrgViewType() {
        // View type number used for tree queries, the business-org lookup and subordinate queries;
        // subclasses override it to show another view. It must parse as a long, because
        // genRefreshFilter calls Long.valueOf on it.
        return "01";
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // 刷新树的当前节点下的所有数据
        Object nodeId = this.getTreeListView().getTreeModel().getCurrentNodeId();
        // Without a current node, the 1 = 2 filter makes the list load no rows.
        if (nodeId == null) {
            e.getQFilters().add(new QFilter("1", "=", "2"));
            return;
        }
        e.getQFilters().add(genRefreshFilter(nodeId.toString()));
    }

    /**
     * 刷新子节点
     */
    public void refreshNode(RefreshNodeEvent e) {
        // Lazy-load handler. It returns the unfrozen children of the requested node, restricted to
        // the cached orgUnits and with no sort field. A blank node id or missing cache restricts
        // to org 0, so no children come back.
        String nodeId = e.getNodeId().toString();
        // 查询可见范围内的子节点，返回至前端完成渲染
        QFilter freezeFilter = new QFilter("isfreeze", "=", Boolean.FALSE);
        String orgUnits = this.getPageCache().get("orgUnits");
        if (StringUtils.isBlank(nodeId) || orgUnits == null) {
            freezeFilter.and(new QFilter("org.id", "=", 0L));
        } else {
            List<Long> orgUnitIds = SerializationUtils.fromJsonStringToList(orgUnits, Long.class);
            freezeFilter.and(new QFilter("org.id", "in", orgUnitIds));
        }
        List<TreeNode> treeNodes = OrgTreeUtils.queryChildNodes(nodeId, this.getOrgViewType(), freezeFilter, "");
        e.setChildNodes(treeNodes);
    }

    public void expendTreeNode(TreeNodeEvent e) {
        // Expands only nodes already in the tree model. The model reloads the node, it is marked
        // opened, and then it is handed back to the event.
        String nodeId = (String) e.getNodeId();
        // 树上是否有此节点
        if (this.getNode(nodeId) != null) {
            TreeNode node = this.getTreeListView().getTreeModel().refreshNode(nodeId);
            node.setIsOpened(true);
            e.setExpandedNode(node);
        }
    }

    private TreeNode getNode(Object nodeId) {
        return OrgTreeUtils.getNode(nodeId, this.getTreeModel());
    }

    /**
     * 点击节点时加载子节点并刷新列表
     */
    public void treeNodeClick(TreeNodeEvent e) {
        String nodeId = e.getNodeId().toString();
        // 树上是否有此节点
        if (this.getNode(nodeId) != null) {
            // Asks the tree view for the clicked node's children under its parent id, then reloads
            // the list for the new current node.
            treeListView.getTreeView().queryTreeNodeChildren(e.getParentNodeId().toString(), nodeId);
            refreshBillList();
        }
    }


    /**
     * 组装列表过滤条件
     */
    private QFilter genRefreshFilter(String nodeId) {
        // Without the cache, the org = 0 filter is returned before the node id is looked at. A
        // blank node id returns null, so no filter is added.
        String orgUnits = this.getPageCache().get("orgUnits");
        // 无可见组织范围时不查出数据
        if (orgUnits == null) {
            return new QFilter("org", "=", 0L);
        }
        // 无节点时不返回过滤条件
        if (StringUtils.isBlank(nodeId)) {
            return null;
        }
        List<Long> orgUnitIds = SerializationUtils.fromJsonStringToList(orgUnits, Long.class);
        // The node id must be numeric; Long.parseLong throws on anything else.
        long orgId = Long.parseLong(nodeId);
        QFilter orgFilter = null;
        // Example with the box ticked: node 100 with orgUnits [100, 101] gives org in
        // getAllSubordinateOrgs([100]). If 100 is outside orgUnits but its subordinate 101 is
        // inside, the subordinates are first cut down to [101], and then expanded again through
        // getAllSubordinateOrgs. If none are visible, orgFilter stays null and becomes org = 0
        // below. The value is read with toString, so the model must hold a non-null value.
        if (Boolean.parseBoolean(this.getModel().getValue("chkincludechild").toString())) {
            List<Long> orgIds = new ArrayList<>();
            orgIds.add(orgId);
            List<Long> lstChildOrgs = OrgUnitServiceHelper.getAllSubordinateOrgs(Long.valueOf(this.getOrgViewType()), orgIds, true);
            if (!orgUnitIds.contains(Long.parseLong(nodeId))) {
                orgIds = lstChildOrgs.stream().filter(orgUnitIds::contains).collect(Collectors.toList());
                if (orgIds.size() > 0) {
                    List<Long> allChildOrg = OrgUnitServiceHelper.getAllSubordinateOrgs(Long.valueOf(this.getOrgViewType()), orgIds, true);
                    orgFilter = new QFilter("org", "in", allChildOrg);
                }
            } else {
                orgFilter = new QFilter("org", "in", lstChildOrgs);
            }

        } else {
            // With the box cleared, a node outside the visible range yields org = 0; otherwise the
            // filter is only the node's own org.
            if (!orgUnitIds.contains(Long.parseLong(nodeId))) {
                orgFilter = new QFilter("org", "=", 0L);
            } else {
                orgFilter = new QFilter("org", "=", orgId);
            }
        }
        // 设定为0不会有数据查出来
        if (orgFilter == null) {
            orgFilter = new QFilter("org", "=", 0L);
        }
        return orgFilter;
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        // Replaces the tree filter with genRefreshFilter for the event's node and marks the event
        // cancelled.
        e.addQFilter(genRefreshFilter(e.getNodeId().toString()));
        e.setCancel(true);
    }

    /**
     * 刷新列表数据
     */
    private void refreshBillList() {
        // 刷新列表数据
        Object nodeId = this.getTreeListView().getTreeModel().getCurrentNodeId();
        BillList billList = (BillList) this.getControl("billlistap");
        // 设置到第一页
        billList.getEntryState().setCurrentPageIndex(0);
        // Uses the tree model's current node, so a click must have updated that node before this
        // runs.
        billList.setQueryFilterParameter(new FilterParameter(genRefreshFilter(nodeId.toString()), null));
        billList.refresh();
    }

    /**
     * 新建后设置默认值
     */
    public void afterCreateNewData(EventObject e) {
        // 是否含下级，传入true设置选中
        if (this.getView().getFormShowParameter().getCustomParam("isIncludeAllSub") != null) {
            // Boolean.parseBoolean gives true only for the text true in any letter case. The box
            // is only ever ticked here, never cleared.
            boolean isIncludeAllSub = Boolean.parseBoolean(this.getView().getFormShowParameter().getCustomParam("isIncludeAllSub").toString());
            if (isIncludeAllSub) {
                this.getView().getModel().setValue("chkincludechild", true);
                this.getView().updateView("chkincludechild");
            }
        }
    }

    /**
     * 含下级复选框值改变时刷新数据
     */

    public void propertyChanged(PropertyChangedArgs e) {
        // Changing the include-children box reloads the list, so genRefreshFilter runs again with
        // the new box value.
        if ("chkincludechild".equals(e.getProperty().getName())) {
            refreshBillList();
        }

    }

    /**
     * 详情传入选中节点的ID，用于自定义复写，子模块可调用treeListView.getTreeModel().getCurrentNodeId() 直接获取
     */
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        // 当前选中树上节点，传给详情页
        String nodeId = String.valueOf(treeListView.getTreeModel().getCurrentNodeId());
        // The current node id is passed as text under orgId; a null node id becomes the text null
        // through String.valueOf.
        Map<String, Object> param = new HashMap<>();
        param.put("orgId", nodeId);
        e.getParameter().setCustomParams(param);
    }

    /**
     * 新增前校验选中的组织节点
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only new is checked. No focused node, or a focused org with no business org in the
        // current view type, cancels it and shows a tip.
        if (StringUtils.equals("new", operateKey)) {
            TreeView treeView = this.getTreeListView().getTreeView();
            TreeView.TreeState treeState = treeView.getTreeState();
            Map<String, Object> focusOrg = treeState.getFocusNode();
            // 未选中组织
            if (focusOrg == null) {
                // 提示
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("请先选择组织。", "OrgTreeListTemplatePlugin_2", "pmgt-pmbs-formplugin"));
                return;
            }
            // 若选中的组织节点没有对应的职能，则不能新增
            OrgServiceHelper orgServiceHelper = new OrgServiceHelper();
            // The focused node's id is converted to a long through its string form before the
            // business-org lookup.
            DynamicObject org = orgServiceHelper.getBizOrg(Long.valueOf(String.valueOf(focusOrg.get("id"))), this.getOrgViewType());
            if (org == null) {
                // 提示
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("该组织节点没有对应的职能，不能进行新增。", "OrgTreeListTemplatePlugin_3", "pmgt-pmbs-formplugin"));
                return;
            }
        }
    }

}
