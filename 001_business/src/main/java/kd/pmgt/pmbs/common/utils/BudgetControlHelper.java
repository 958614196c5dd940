/*
 * Looks up the warning and control ratios of budget items for a project or for an org. On the
 * project path, ProBudgetControlHelper.getBudgetControlRatio picks the control point and all of
 * its ratio rows are indexed by item id. On the org path, getOrgControlPoint picks the point,
 * first on the org itself and then on its parent orgs, and the rows are scanned for one standard
 * item. On both paths the point arrives with few fields and is reloaded by primary key to reach
 * its budgetcontrolentry rows. When nothing applies, the project path gives an empty map and the
 * org path gives null.
 */
package kd.pmgt.pmbs.common.utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.business.helper.ProBudgetControlHelper;
import kd.pmgt.pmbs.common.enums.ControlStrategyEnum;
import kd.pmgt.pmbs.common.enums.ControlTypeEnum;

/**
 * 预算管控点（pmco_budgetcontrol）的预警比例和控制比例。管控点的分录 budgetcontrolentry 每行是一个预算项的比例：
 * 项目预算项 probudgetitem 或标准预算项 orgbudgetitem，提醒比例 remindrate，控制比例 controlrate。
 */
public class BudgetControlHelper {

    /**
     * 项目适用的管控点中各预算项的比例行：
     * proBudgetItemMap：项目预算项 id 文本 -> 比例行；budgetItemMap：标准预算项 id 文本 -> 比例行。
     * 项目没有管控点时两个键都没有值。
     */
    public static Map<String, Map<String, DynamicObject>> getControlRateMap(long projectId) {
        // Callers always get a map back; it stays empty when there is no project or no control
        // point.
        Map<String, Map<String, DynamicObject>> controlRateMap = new HashMap<>(4);
        DynamicObject project = BusinessDataServiceHelper.loadSingle(projectId, "bd_project");
        if (project == null) {
            return controlRateMap;
        }
        DynamicObject controlPoint = ProBudgetControlHelper.getBudgetControlRatio(project);
        if (controlPoint == null) {
            return controlRateMap;
        }
        // 上级管控点只加载了部分字段，按主键重新加载以取得分录
        controlPoint = BusinessDataServiceHelper.loadSingle(controlPoint.getPkValue(), "pmco_budgetcontrol");
        Map<String, DynamicObject> proBudgetItemMap = new HashMap<>(16);
        Map<String, DynamicObject> budgetItemMap = new HashMap<>(16);
        DynamicObjectCollection controlEntries = controlPoint.getDynamicObjectCollection("budgetcontrolentry");
        for (DynamicObject controlEntry : controlEntries) {
            DynamicObject proBudgetItem = controlEntry.getDynamicObject("probudgetitem");
            if (proBudgetItem != null) {
                // A row that carries both kinds of item is indexed in both maps. A later row for
                // the same item id replaces the earlier one.
                proBudgetItemMap.put(proBudgetItem.getPkValue().toString(), controlEntry);
            }
            DynamicObject budgetItem = controlEntry.getDynamicObject("orgbudgetitem");
            if (budgetItem != null) {
                budgetItemMap.put(budgetItem.getPkValue().toString(), controlEntry);
            }
        }
        // Both keys are set together, even when a map is empty, so a present key means a control
        // point was found.
        controlRateMap.put("proBudgetItemMap", proBudgetItemMap);
        controlRateMap.put("budgetItemMap", budgetItemMap);
        return controlRateMap;
    }

    /**
     * 组织适用的管控点中标准预算项的比例：{remindrate, controlrate}。管控点先取组织本级（本级或本级及下级），
     * 再按由近到远取上级组织的本级及下级管控点；没有管控点或管控点中没有该预算项时为空。
     */
    public static Map<String, BigDecimal> getControlByOrgAndBudgetItem(long orgId, long budgetItemId) {
        DynamicObject controlPoint = getOrgControlPoint(orgId);
        if (controlPoint == null) {
            return null;
        }
        // getOrgControlPoint loads only id and org, so the point is reloaded to reach its entry
        // rows.
        controlPoint = BusinessDataServiceHelper.loadSingle(controlPoint.getPkValue(), "pmco_budgetcontrol");
        DynamicObjectCollection controlEntries = controlPoint.getDynamicObjectCollection("budgetcontrolentry");
        for (DynamicObject controlEntry : controlEntries) {
            DynamicObject budgetItem = controlEntry.getDynamicObject("orgbudgetitem");
            // Ids are compared as numbers after parsing the pk text, and the first matching row
            // wins.
            if (budgetItem != null && Long.parseLong(budgetItem.getPkValue().toString()) == budgetItemId) {
                Map<String, BigDecimal> ratio = new HashMap<>(4);
                ratio.put("remindrate", controlEntry.getBigDecimal("remindrate"));
                ratio.put("controlrate", controlEntry.getBigDecimal("controlrate"));
                return ratio;
            }
        }
        return null;
    }

    private static DynamicObject getOrgControlPoint(long orgId) {
        // The first query looks for an enabled org-type point set on this org itself, with either
        // the self or the self-and-subordinates strategy.
        QFilter enableFilter = new QFilter("enable", "=", true);
        QFilter controlTypeFilter = new QFilter("controltype", "=", ControlTypeEnum.ORG.getValue());
        QFilter orgFilter = new QFilter("org", "=", orgId);
        QFilter strategyFilter = new QFilter("controlstrategy", "in",
                new String[]{ControlStrategyEnum.SELF.getValue(), ControlStrategyEnum.SELFANDSUB.getValue()});
        DynamicObject controlPoint = BusinessDataServiceHelper.loadSingle("pmco_budgetcontrol", "id,org",
                new QFilter[]{enableFilter, controlTypeFilter, orgFilter, strategyFilter});
        if (controlPoint != null) {
            return controlPoint;
        }
        // These are the parent orgs of the given org. An empty list ends the search with no point.
        List<Long> parentOrgs = OrgTreeUtils.getParentByOrgId(orgId, "15");
        if (parentOrgs.isEmpty()) {
            return null;
        }
        QFilter parentFilter = new QFilter("org", "in", parentOrgs);
        // A parent's point reaches this org only when its strategy covers subordinates.
        QFilter subStrategyFilter = new QFilter("controlstrategy", "=", ControlStrategyEnum.SELFANDSUB.getValue());
        DynamicObject[] parentPoints = BusinessDataServiceHelper.load("pmco_budgetcontrol", "id,org",
                new QFilter[]{enableFilter, controlTypeFilter, parentFilter, subStrategyFilter});
        // The outer loop runs over parentOrgs, so the order of that list decides the winner, not
        // the order the load returns. With parents [B, A] and points on both, B's point is used.
        for (Long parentOrg : parentOrgs) {
            for (DynamicObject parentPoint : parentPoints) {
                DynamicObject org = parentPoint.getDynamicObject("org");
                if (org != null && Long.parseLong(org.getPkValue().toString()) == parentOrg) {
                    return parentPoint;
                }
            }
        }
        return null;
    }
}
