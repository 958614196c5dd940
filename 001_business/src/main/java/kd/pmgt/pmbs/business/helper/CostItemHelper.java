/*
 * Collects the cost item ids linked to one project budget entry. The first source is the audited
 * budget-to-cost mapping of the project: its split-detail rows that point at this budget entry.
 * The second source is the cost items listed on the budget item of that project budget. The union
 * of both is then narrowed by a query on the cost items' cost dimension.
 */
package kd.pmgt.pmbs.business.helper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmgt.pmbs.common.enums.StatusEnum;

/**
 * 描述：
 * 成本明细项帮助类
 */
public class CostItemHelper {
	/**
	 * 获取项目预算项对应的成本明细项
	 */
	public static Set<Long> getCostItemsByProBudget(Long proBudgetId, Long projectId, Long costDimensionId) {
		Set<Long> costItems = new HashSet<>();
		// Only a mapping in the checked status for the project is used; loadSingle returns one
		// such record or null.
		QFilter qFilter = new QFilter("billstatus","=", StatusEnum.CHECKED.getValue());
		qFilter.and("project","=",projectId);
		DynamicObject budgetMappingCost = BusinessDataServiceHelper.loadSingle("pmco_budgetmapcost","id", new QFilter[]{qFilter});
		if (budgetMappingCost != null) {
			// The first load fetched only the id, so the full record is reloaded to read its
			// split-detail entries.
			budgetMappingCost = BusinessDataServiceHelper.loadSingle(budgetMappingCost.getPkValue(),"pmco_budgetmapcost");
			DynamicObjectCollection costDetails = budgetMappingCost.getDynamicObjectCollection("costsplitdetails");
			if (costDetails.size()>0) {
				// Keeps rows whose probudget key equals proBudgetId and gathers their cost item
				// keys, with duplicates merged by the set.
				costItems = costDetails.stream().filter(o->Long.parseLong(o.getDynamicObject("probudget").getPkValue().toString()) == proBudgetId).map(o->Long.parseLong(o.getDynamicObject("costitem").getPkValue().toString())).collect(Collectors.toSet());
			}
		}

		// Checks that the project budget exists before loading it, so a missing id adds nothing.
		if(QueryServiceHelper.exists("pmas_projectbudget",proBudgetId)){
			DynamicObject proBudget = BusinessDataServiceHelper.loadSingle(proBudgetId, "pmas_projectbudget");
			DynamicObject budgetItem = proBudget.getDynamicObject("budgetitem");
			if (budgetItem != null) {
				budgetItem = BusinessDataServiceHelper.loadSingle(budgetItem.getPkValue(), "pmbs_budgetitem");
				DynamicObjectCollection costItemCol = budgetItem.getDynamicObjectCollection("costitem");
				// Reads the base data id of each entry in the budget item's cost item list.
				Set<Long> costItemsByBudgetItem = costItemCol.stream().map(o -> Long.parseLong(o.getDynamicObject("fbasedataid").getPkValue().toString())).collect(Collectors.toSet());
				if (costItemsByBudgetItem.size() > 0) {
					costItems.addAll(costItemsByBudgetItem);
				}
			}
		}

		// Skips the dimension query when neither source gave any ids.
		if(costItems.size() >0 ){
			qFilter = new QFilter("id", "in",costItems);
			qFilter.and("costdimension", "=", costDimensionId);
			DynamicObject[] costItemObj = BusinessDataServiceHelper.load("pmbs_costitem", "id", new QFilter[]{qFilter});
			if(costItemObj.length>0){
				// Replaces the union with only the ids whose cost dimension equals
				// costDimensionId.
				costItems = Arrays.stream(costItemObj).map(o->Long.parseLong(o.getPkValue().toString())).collect(Collectors.toSet());
			}
		}
		return costItems;
	}
}
