/*
 * Edits a single budget item, adding two behaviours. When the "new" operation runs, the new record
 * keeps the parent of the record that was on screen. Lookups for the "costitem" field are also
 * narrowed. The parent id is carried across "new" in the page cache: beforeDoOperation writes it
 * while the old record is still loaded, and afterDoOperation reads it, removes it and applies it.
 * The cost item lookup is limited to leaf items whose cost dimension and item the current user may
 * view.
 */
package kd.pmgt.pmbs.formplugin.budget;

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

public class BudgetItemEditPlugin extends AbstractPmbsBillPlugin {
	public static final String FIELD_ID = "id";
	public static final String FIELD_PARENT = "parent";
	private static final String OPERATE_NEW = "new";
	/**
	 * Page-cache key that lets the parent id survive "new" between the before and after operation
	 * events.
	 */
	private static final String KEY_PROPARENTID = "budgetitem_parentid";
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 成本项
		BasedataEdit costItem = this.getControl("costitem");
		// Without this registration, beforeF7Select below would never fire for the cost item
		// field.
		costItem.addBeforeF7SelectListener(this);
	}
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		if (OPERATE_NEW.equals(operateKey)) {
			// The parent has to be read before "new" replaces the model's data, so it is cached
			// here rather than in afterDoOperation.
			DynamicObject parent=(DynamicObject) this.getModel().getValue(FIELD_PARENT);
			if ( parent != null) {
				this.getPageCache().put(KEY_PROPARENTID, parent.getString("id"));
			}
		} 

	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		if (OPERATE_NEW.equals(operateKey)) {
			String parentId = this.getPageCache().get(KEY_PROPARENTID);
			// The key is removed right away, so a later "new" issued while no parent is set cannot
			// reuse a stale id.
			this.getPageCache().remove(KEY_PROPARENTID);
			// An empty or missing id means the previous record had no parent, so the new record is
			// left without one.
			if (parentId !=null && !"".equals(parentId)) {
					// The parent is set from its id string alone; updateView then redraws the
					// field so the new value shows.
					this.getModel().setValue(FIELD_PARENT, parentId);
					this.getView().updateView(FIELD_PARENT);
			}
		}
	}
	
	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		super.beforeF7Select(e);
		String name = e.getProperty().getName();
		// 成本项
        if ("costitem".equals(name)) {
            // Only leaf cost items can be picked; this filter is added through the event's custom
            // filters.
            QFilter costItemLeafFilter = new QFilter("isleaf", "=", true);
            e.addCustomQFilter(costItemLeafFilter);

            // 取有权限的成本维度
            List<Long> orgList = ProjectPermissionHelper.getAllPermOrgs(String.valueOf(RequestContext.get().getCurrUserId()), "pmbs", "pmbs_cost_dimension", "view");
            QFilter qFilter = BaseDataServiceHelper.getBaseDataFilter("pmbs_cost_dimension", orgList, true);
            // Only the ids are loaded. They turn the base-data visibility filter into a concrete
            // id list for the "in" filter below.
            DynamicObject[] costDimensionList = BusinessDataServiceHelper.load("pmbs_cost_dimension", "id", new QFilter[] {qFilter});

            List<Object> idList = Arrays.stream(costDimensionList).map(DataEntityBase::getPkValue).collect(Collectors.toList());

            QFilter dimensionFilter = new QFilter("costdimension.id", "in", idList);

            ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
            // Both the dimension filter and the cost item filter are added to the list's own
            // filter list. A row must pass these and the leaf filter to appear.
            formShowParameter.getListFilterParameter().getQFilters().add(dimensionFilter);

            // 取有权限的成本项
            List<Long> costItemOrgList = ProjectPermissionHelper.getAllPermOrgs(String.valueOf(RequestContext.get().getCurrUserId()), "pmbs", "pmbs_costitem", "view");
            // The same permission lookup, repeated for the cost item base data itself, so the item
            // and its dimension are checked separately.
            QFilter costItemFilter = BaseDataServiceHelper.getBaseDataFilter("pmbs_costitem", costItemOrgList, true);
            formShowParameter.getListFilterParameter().getQFilters().add(costItemFilter);
        }

    }
        
}
