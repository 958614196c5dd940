/*
 * List plugin for a page whose left tree mixes organization and project nodes. It hooks the tree
 * search box, hands project and org ids to the bill being opened, and guards the new and refresh
 * operations. initializeTree and buildTreeListFilter have empty bodies, so this class neither
 * builds the tree nor adds a tree-based list filter. beforeShowBill and beforeDoOperation both
 * read the focused node from the TreeView state. Both treat a node whose text equals the localized
 * 全部 label as the all-items node.
 */
package kd.pmgt.pmbs.formplugin.template;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.tree.OrgProjectTreeHelper;
import kd.pmgt.pmbs.formplugin.base.AbstractPmgtTreeListPlugin;

/**
 * @ProjectName: pmgt
 * @Description: 组织项目树插件
 */
public class OrgProjectTreeDeptListPlugin extends AbstractPmgtTreeListPlugin implements SearchEnterListener {

    /**
     * Custom-parameter key under which the project primary key is passed to the opened bill form.
     */
    public final static String PARAM_PROJECTID = "projectId";

    /**
     * Custom-parameter key under which the org primary key is passed to the opened bill form.
     */
    public final static String PARAM_ORGID = "orgId";

    /**
     * 新增
     */
    private static final String BTN_NEW = "new";
    /**
     * 刷新
     */
    private static final String BTN_REFRESH = "refresh";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Makes this plugin the enter listener of the tree search box, so search() runs on enter.
        // The key here must match the one checked in search().
        Search treeSearch = (Search) this.getView().getControl("treesearchap");
        treeSearch.addEnterListener(this);

    }

    /**
     * 进入详情时传入项目ID和组织ID
     */
    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        TreeView treeView = this.getTreeListView().getTreeView();
        TreeView.TreeState treeState = treeView.getTreeState();

        Map<String, Object> focusProject = treeState.getFocusNode();


        // With no focused node, or the all-items node focused, the tree gives no context. The ids
        // then come from the bill itself: the current list row is loaded, and its project and org
        // references are read.
        if (focusProject == null || focusProject.get("text").equals(ResManager.loadKDString("全部", "OrgProjectTreeDeptListPlugin_0", "pmgt-pmbs-formplugin"))) {
            ListView listView = (ListView) e.getSource();
            ListSelectedRow selectedRow = listView.getCurrentSelectedRowInfo();

            // 当前行id
            Object id = selectedRow.getPrimaryKeyValue();
            // Loads the selected row's record by primary key and the list's bill form id. If
            // nothing is found, no parameters are set.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(id, listView.getBillFormId());
            if (dynamicObject != null) {
                DynamicObject project = dynamicObject.getDynamicObject("project");
                // A record without a project passes a null project id, while the org id is still
                // sent.
                Object projectId = null;
                if(null != project){
                    projectId = project.getPkValue();
                }
                e.getParameter().setCustomParam(PARAM_PROJECTID, projectId);
                e.getParameter().setCustomParam(PARAM_ORGID, dynamicObject.getDynamicObject("org").getPkValue());
            }
        } else {

            // Only a focused project node sets the parameters: its id is the project and its
            // parentid the owning org. A focused org node sets nothing here.
            if (null != focusProject && OrgProjectTreeHelper.isProjectNode(focusProject.get("id"))) {
                e.getParameter().setCustomParam(PARAM_PROJECTID, focusProject.get("id"));
                e.getParameter().setCustomParam(PARAM_ORGID, focusProject.get("parentid"));
            }

        }


    }

    /**
     * 新增时校验选中的树节点
     * 刷新时直接刷新列表
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        TreeView treeView = this.getTreeListView().getTreeView();
        TreeView.TreeState treeState = treeView.getTreeState();

        Map<String, Object> focusProject = treeState.getFocusNode();
        switch (operateKey) {
            // new is cancelled with a tip when nothing or the all-items node is focused. On an org
            // node it is cancelled only when isCanNew() returns false. A project node is not
            // cancelled by this plugin.
            case BTN_NEW:
                //全部节点无法添加项目数据
                if (null == focusProject || focusProject.get("text").equals(ResManager.loadKDString("全部", "OrgProjectTreeDeptListPlugin_0", "pmgt-pmbs-formplugin"))) {
                    args.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("请选择项目节点进行操作。", "OrgProjectTreeDeptListPlugin_1", "pmgt-pmbs-formplugin"));
                } else {
                    // 组织节点不允许新增时取消操作
                    if (!isCanNew() && OrgProjectTreeHelper.isOrgNode(focusProject.get("id"))) {
                        args.setCancel(true);
                        this.getView().showTipNotification(ResManager.loadKDString("请选择项目节点进行操作。", "OrgProjectTreeDeptListPlugin_1", "pmgt-pmbs-formplugin"));
                    }
                }
                break;
            case BTN_REFRESH:
                // refresh is cancelled as an operation and replaced by a direct reload of the
                // billlistap control, when that control is a BillList.
                args.setCancel(true);
                Control control = this.getView().getControl("billlistap");
                if (control instanceof BillList) {
                    BillList billList = (BillList) control;
                    billList.refresh();
                }
                break;
            default:
                break;
        }


    }

    /**
     * 不在此处初始化树
     */
    @Override
    public void initializeTree(EventObject e) {

    }

    /**
     * Empty body: no filter based on the tree node is added to the list here.
     */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {

    }

    /**
     * 树搜索框回车时，按输入内容搜索树
     */
    @Override
    public void search(SearchEnterEvent evt) {
        Search search = (Search) evt.getSource();
        String searchText = evt.getText();
        IPageCache pageCache = this.getPageCache();
        // Only the treesearchap box is handled. The search text, this view and the page cache are
        // handed to OrgProjectTreeHelper.search.
        if ("treesearchap".equals(search.getKey())) {
            OrgProjectTreeHelper.search(this.getView(), pageCache, searchText);
        }
    }

    /**
     * 沿用父类的列表过滤
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
    }
}
