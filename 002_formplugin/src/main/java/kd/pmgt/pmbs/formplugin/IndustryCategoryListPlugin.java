/*
 * List behaviour for industry categories shown as a tree. The tree keeps only non-leaf nodes, and
 * list rows are ordered by level and then newest first. Before a bill form opens for add or edit,
 * it decides the parent and passes it through the "parent" custom parameter that
 * IndustryCategoryEditPlugin reads.
 */
package kd.pmgt.pmbs.formplugin;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;

/**
 * 产业品类清单列表插件
 */
public class IndustryCategoryListPlugin extends AbstractPmbsTreeListPlugin {
    private static final String ADD_NEW = "ADDNEW";
    private static final String EDIT = "EDIT";

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        super.refreshNode(e);
        // Runs after the base refresh and narrows the tree to nodes whose isleaf is false, so leaf
        // categories appear only in the list.
        QFilter leafFilter = new QFilter("isleaf","=",Boolean.FALSE);
        getTreeListView().getTreeModel().getTreeFilter().add(leafFilter);
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        // Dispatches on the bill status name; statuses other than ADDNEW and EDIT pass through
        // unchanged.
        String operateName = e.getParameter().getStatus().name();
        switch (operateName) {
            case ADD_NEW:
                beforeShowBillAddNew(e);
                break;
            case EDIT:
                beforeShowBillEdit(e);
                break;
        }
    }


    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        //列表按照层次 创建时间倒序排列
        args.setListDataProvider(new ListDataProvider(){
            @Override
            public void setOrderByExpr(String orderByExpr) {
                super.setOrderByExpr("level,createtime desc");
            }
        });

    }


    /**
     * Passes the focused record's current parent, or null for a top-level category, so the edit
     * form keeps the stored parent.
     */
    private void beforeShowBillEdit(BeforeShowBillFormEvent e) {
        if (e.getSource() instanceof ListView) {
            //获取当前选中单据的父节点
            ListView listView = (ListView) e.getSource();
            //获取当前选中行ID
            Object focusRowPkId = listView.getFocusRowPkId();
            DynamicObject focusDynamicObject = BusinessDataServiceHelper.loadSingle(focusRowPkId, "pmbs_industrykind");
            BillShowParameter billParam = (BillShowParameter) e.getParameter();
            DynamicObject parent = focusDynamicObject.getDynamicObject("parent");
            billParam.setCustomParam("parent", parent == null ? null : parent.getPkValue());
        }
    }

    /**
     * Checks the selected rows before a new category opens. More than one selection cancels the
     * open. No selection creates a top-level category. A single selection becomes the parent,
     * unless that category is already referenced elsewhere; then the open is cancelled.
     */
    private void beforeShowBillAddNew(BeforeShowBillFormEvent e) {
        if (e.getSource() instanceof ListView) {
            ListView listView = (ListView) e.getSource();
            ListSelectedRowCollection collection = listView.getSelectedRows().getBillListSelectedRowCollection();
            if (collection.size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("只能选择一个上级进行新增。", "IndustryCategoryListPlugin_0", "pmgt-pmbs-formplugin"));
                e.setCancel(true);
            } else if (collection.size() == 0) {
                BillShowParameter billParam = (BillShowParameter) e.getParameter();
                billParam.setCustomParam("parent", null);
            } else {
                /**
                 * 校验产业品类是否被引用 如果被引用则不能创建下级
                 */
                if (BaseDataRefrenceHelper.isRefrenced("pmbs_industrykind", collection.get(0).getPrimaryKeyValue())) {
                    this.getView().showTipNotification(ResManager.loadKDString("该产业类别已被引用，不允许创建下级产业类别。", "IndustryCategoryListPlugin_1", "pmgt-pmbs-formplugin"));
                    e.setCancel(true);
                } else {
                    BillShowParameter billParam = (BillShowParameter) e.getParameter();
                    billParam.setCustomParam("parent", collection.get(0).getPrimaryKeyValue());
                }
            }
        }

    }


}
