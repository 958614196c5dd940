/*
 * This tree list plugin keeps the cost item tree limited to one cost dimension. Only enabled
 * dimensions in the orgs where the current user has view permission are offered. initializeTree
 * first filters the tree to the permitted dimension with the highest id. The costdimension.name
 * filter column offers the same dimensions as choices and defaults to the first one. refreshNode
 * swaps the tree's dimension filter for the value currently chosen. beforeShowBill passes that
 * choice to a new bill as the costdimension custom parameter, which CostItemEditPlugin reads.
 */
package kd.pmgt.pmbs.formplugin.costitem;

import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.pmgt.pmbs.common.utils.BuildCommonFilterList;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;
import kd.pmgt.pmbs.formplugin.AbstractPmbsTreeListPlugin;

public class CostItemListPlugin extends AbstractPmbsTreeListPlugin {
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        initProjectFilterColumn(filterColumnList);

    }

    protected void initProjectFilterColumn(List<FilterColumn> filterColumnList) {
        for (FilterColumn filterColumn : filterColumnList) {
            String fieldName = filterColumn.getFieldName();
            // Combo items are set only on the costdimension.name column. Every other column is
            // left unchanged.
            if (StringUtils.equals("costdimension.name", fieldName)) {
                CommonFilterColumn costDimensionFilterColumn = (CommonFilterColumn) filterColumn;
                setCostDimensionComboItems(costDimensionFilterColumn);
            }
        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        // 新增时将成本维度信息传递到表单中
        if (e.getParameter().getBillStatus().getValue() == BillOperationStatus.ADDNEW.getValue()) {
            ControlFilters controlFilters = getControlFilters();
            if (controlFilters != null) {
                List<Object> filter = controlFilters.getFilter("costdimension.id");
                if (!filter.isEmpty()) {
                    // Only the first selected value is used. For example, a filter value of "123"
                    // is passed as 123L.
                    long costDimensionId = Long.parseLong(filter.get(0).toString());
                    e.getParameter().setCustomParam("costdimension", costDimensionId);
                }
            }
        }
        // The base handler runs after the custom parameter is set.
        super.beforeShowBill(e);
    }

    protected void setCostDimensionComboItems(CommonFilterColumn filterColumn) {
        List<Long> orgList = ProjectPermissionHelper.getAllPermOrgs(String.valueOf(RequestContext.get().getCurrUserId()), "pmbs", "pmbs_cost_dimension", "view");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("pmbs_cost_dimension", orgList,true);
        // The org filter is added to the enable filter only when getBaseDataFilter returns one.
        if(baseDataFilter != null){
            enableFilter.and(baseDataFilter);
        }
        List<ComboItem> comboItems = BuildCommonFilterList.buildComboItem("pmbs_cost_dimension", enableFilter);
        filterColumn.setComboItems(comboItems);
        if (!comboItems.isEmpty()) {
            // The first combo item becomes the default. With no items, the default is cleared to
            // null.
            filterColumn.setDefaultValue(comboItems.get(0).getValue());
        } else {
            filterColumn.setDefaultValue(null);
        }
    }

    @Override
    public void initializeTree(EventObject e) {
        super.initializeTree(e);

        List<Long> orgList = ProjectPermissionHelper.getAllPermOrgs(String.valueOf(RequestContext.get().getCurrUserId()), "pmbs", "pmbs_cost_dimension", "view");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("pmbs_cost_dimension", orgList,true);
        if(baseDataFilter != null){
            enableFilter.and(baseDataFilter);
        }
        // The query is sorted by id descending, so bills[0] is the permitted enabled dimension
        // with the highest id.
        DynamicObject[] bills = BusinessDataServiceHelper.load("pmbs_cost_dimension", "name", new QFilter[]{enableFilter}, "id desc");

        // 获取单据的第一条数据作为默认条件过滤
        if (bills.length > 0) {
            long id = Long.parseLong(bills[0].getPkValue().toString());
            QFilter qFilter = new QFilter("costdimension.id", "=", id);
            TreeListModel treeModel = (TreeListModel) getTreeModel();
            // Setting this tree filter during initialization means the first tree load already
            // shows only that dimension.
            treeModel.getTreeFilter().add(qFilter);
        }
    }

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        super.refreshNode(e);
        ControlFilters controlFilters = getControlFilters();
        if (controlFilters != null) {
            List<Object> filter = controlFilters.getFilter("costdimension.id");
            if (!filter.isEmpty()) {
                long id = Long.parseLong(filter.get(0).toString());
                QFilter qFilter = new QFilter("costdimension.id", "=", id);
                // Any existing costdimension.id equality filter is removed before the new one is
                // added. Otherwise switching from dimension A to B would keep both filters, and no
                // node could match.
                getTreeModel().getTreeFilter().removeIf(f -> "costdimension.id".equals(f.getProperty()) && "=".equals(f.getCP()));
                getTreeModel().getTreeFilter().add(qFilter);
            }
        }
    }

}
