/*
 * This edit form plugin controls a cost item's picker lists and carries values forward. The cost
 * dimension picker is limited to dimensions in the orgs where the current user has view permission
 * on pmbs_cost_dimension. The parent picker is limited to cost items of those dimensions that the
 * item's use org can use. A new bill takes its cost dimension from the costdimension custom
 * parameter, which CostItemListPlugin sets before showing the form. On the "new" operation,
 * beforeDoOperation saves the parent and dimension ids in the page cache, and afterDoOperation
 * reads, removes and reapplies them to the new data, so the two steps depend on that order.
 */
package kd.pmgt.pmbs.formplugin.costitem;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;
import kd.pmgt.pmbs.formplugin.AbstractPmbsBillPlugin;

public class CostItemEditPlugin extends AbstractPmbsBillPlugin{
    /**
     * Matched against the operation key in both the before and after operation handlers.
     */
    private static final String OPERATE_NEW = "new";

    @Override
    public void registerListener(EventObject e){
        super.registerListener(e);
        // beforeF7Select below only runs for fields that register this plugin here.
        BasedataEdit costDimensionEdit = this.getControl("costdimension");
        costDimensionEdit.addBeforeF7SelectListener(this);
        BasedataEdit parentCostItem = this.getControl("parent");
        parentCostItem.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Object costDimension = this.getModel().getValue("costdimension");
        // The custom parameter is applied only when the model has no cost dimension yet, so it
        // never overwrites an existing value.
        if(null == costDimension){
            Object costDimensionId = this.getView().getFormShowParameter().getCustomParam("costdimension");
            if(null != costDimensionId){
                this.getModel().setValue("costdimension",costDimensionId);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        super.beforeF7Select(e);
        String name = e.getProperty().getName();
        if(name.equals("costdimension")){
            //当前租户下创建的成本维度 并且被授权的组织
            List<Long> orgList = ProjectPermissionHelper.getAllPermOrgs(String.valueOf(RequestContext.get().getCurrUserId()), "pmbs", "pmbs_cost_dimension", "view");
            // The same permission-based dimension filter is built again in the parent branch.
            QFilter qFilter = BaseDataServiceHelper.getBaseDataFilter("pmbs_cost_dimension", orgList,true);
            ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
            formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
        }else if(name.equals("parent")){
            //当前租户下创建的成本维度 并且被授权的组织
            List<Long> orgList = ProjectPermissionHelper.getAllPermOrgs(String.valueOf(RequestContext.get().getCurrUserId()), "pmbs", "pmbs_cost_dimension", "view");
            //成本维度
            QFilter qFilter = BaseDataServiceHelper.getBaseDataFilter("pmbs_cost_dimension", orgList,true);
            // The parent list shows cost items, not dimensions, so the permitted dimension ids are
            // loaded first and matched against costdimension.id.
            DynamicObject[] costDimensionList = BusinessDataServiceHelper.load("pmbs_cost_dimension", "id", new QFilter[]{qFilter});
            //获取成本维度id
            List<Object> idList = Arrays.stream(costDimensionList).map(DataEntityBase::getPkValue).collect(Collectors.toList());
            //成本维度过滤
            QFilter dimensionFilter = new QFilter("costdimension.id", "in",idList);
            ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
            formShowParameter.getListFilterParameter().getQFilters().add(dimensionFilter);
            //使用组织过滤
            long costItemUseOrgId = this.getModel().getDataEntity().getDynamicObject("useorg").getLong("id");
            QFilter costItemUseOrgFilter = BaseDataServiceHelper.getBaseDataFilter("pmbs_costitem", Long.valueOf(costItemUseOrgId));
            formShowParameter.getListFilterParameter().getQFilters().add(costItemUseOrgFilter);

        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // The values are stashed before "new" runs, while the current model still holds them.
        if (OPERATE_NEW.equals(operateKey)) {
            DynamicObject parent = (DynamicObject)this.getModel().getValue("parent");
            if (null != parent) {
                // Ids are stored as strings, which is what the page cache holds.
                this.getPageCache().put("parent",parent.getString("id"));
            }
            DynamicObject costDimension = (DynamicObject)this.getModel().getValue("costdimension");
            if (null != costDimension) {
                this.getPageCache().put("costdimension",costDimension.getString("id"));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (OPERATE_NEW.equals(operateKey)){
            String parentId = this.getPageCache().get("parent");
            // Each key is removed right after it is read, so a later "new" cannot reuse a stale
            // value.
            this.getPageCache().remove("parent");
            if ((parentId != null) && (!"".equals(parentId))) {
                this.getModel().setValue("parent",parentId);
                this.getView().updateView("parent");
            }
            String costDimensionId = this.getPageCache().get("costdimension");
            this.getPageCache().remove("costdimension");
            if ((costDimensionId != null) && (!"".equals(costDimensionId))) {
                // Setting only the id string is enough for the model to resolve the reference.
                // updateView then refreshes the control.
                this.getModel().setValue("costdimension",costDimensionId);
                this.getView().updateView("costdimension");
            }
        }
    }
    
}
