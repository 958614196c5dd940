/*
 * Builds contract-type list configurations and contract-template id sets from stored
 * `pmct_conttype` records. getListConfigs reloads the type and, when it has an attribute and
 * `isonlist` is set, appends the attribute's list rows for tab names the type lacks. Before that
 * merge, convertListModelToId copies each attribute row's `listmodel` key into `id`.
 * getContTplList uses the type's own template entry if it has rows, otherwise every template
 * grouped under the type's attribute. It then keeps only effective templates that also pass the
 * caller's filter.
 */
package kd.pmgt.pmbs.business.utils;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class ContractTypeUtils {

    /**
     * 获取清单配置信息
     *
     * @param contType 合同类型
     * @return 清单配置
     */
    public static DynamicObjectCollection getListConfigs(DynamicObject contType) {
        // A null type gives null rather than an empty collection, so callers must check for both.
        if (contType == null) {
            return null;
        }
        // Reloading by primary key fills in the entry collections and the attribute, even when the
        // caller passed a partly loaded object.
        contType = BusinessDataServiceHelper.loadSingle(contType.getPkValue(), "pmct_conttype");
        DynamicObject contAttr = contType.getDynamicObject("contattr");
        DynamicObjectCollection listConfigs = contType.getDynamicObjectCollection("listconfigentry");
        // 当前合同类型下已维护的清单tab名字集
        Set<String> tabNameSet = listConfigs.stream().map(obj -> obj.getString("tabname")).collect(Collectors.toSet());
        // Tab names are the merge key: an attribute row is skipped whenever the type already has a
        // row with the same tab name.
        boolean isOnList = contType.getBoolean("isonlist");
        // 有合同属性且勾选了清单时，合并合同属性下的清单配置
        if (contAttr != null && isOnList) {
            contAttr = BusinessDataServiceHelper.loadSingle(contAttr.get("id"), "pmct_contattr");
            DynamicObjectCollection attrListConfigs = contAttr.getDynamicObjectCollection("listconfigentry");
            if (attrListConfigs != null) {
                // 模板BOS字段合并，将listModel变成id
                convertListModelToId(attrListConfigs);
                for (DynamicObject attrListConfig : attrListConfigs) {
                    // 类型没有维护的模板取合同属性的维护信息，维护了清单中的模板信息则以合同类型中的为准
                    if (!tabNameSet.contains(attrListConfig.getString("tabname"))) {
                        listConfigs.add(attrListConfig);
                    }
                }
            }
            // This check runs only inside the branch: with no attribute or with `isonlist` false,
            // an empty collection comes back without an error.
            if (listConfigs.isEmpty())
                throw new KDBizException(ResManager.loadKDString("请在当前合同的合同类型里配置清单模板。",
                        "ContractTypeUtils_0", "pmgt-pmbs-business", new Object[0])); // 当前单据未配置清单模板。
        }

        return listConfigs;
    }

    /**
     * 将清单配置中listModel的主键写入id
     */
    public static DynamicObjectCollection convertListModelToId(DynamicObjectCollection listConfigs) {
        // 模板BOS字段合并，将listModel变成id
        for (DynamicObject listConfig : listConfigs) {
            // Each row must have a `listmodel` set; the row's own `id` is overwritten with that
            // model's primary key, and the same collection is returned.
            listConfig.set("id", listConfig.getDynamicObject("listmodel").getPkValue());
        }
        return listConfigs;
    }

    /**
     * 获取合同类型对应的合同模板集
     *
     * @param contTypeId        合同类型ID
     * @param contTplTypeFilter 合同模板类型过滤
     * @return 合同模板idSet
     */
    public static Set<Object> getContTplList(Object contTypeId, QFilter contTplTypeFilter) {
        Set<Object> idSet = new HashSet<>();
        // An id with no stored contract type gives an empty set without loading anything.
        if (!QueryServiceHelper.exists("pmct_conttype", contTypeId)) {
            return idSet;
        }
        QFilter effectiveFilter = new QFilter("effective", "=", Boolean.TRUE);
        DynamicObject contractType = BusinessDataServiceHelper.loadSingle(contTypeId, "pmct_conttype");
        // 取合同类型下的，没有的话取合同属性下的
        DynamicObjectCollection contTplEntry = contractType.getDynamicObjectCollection("conttplentry");
        QFilter qFilter = null;
        // Example: a type with no template rows but attribute A matches every template whose
        // `group` is A; a type with rows for T1 and T2 matches only T1 and T2.
        if (contTplEntry == null || contTplEntry.size() == 0) {
            DynamicObject conAttr = contractType.getDynamicObject("contattr");
            if (conAttr != null) {
                qFilter = new QFilter("group", "=", contractType.getDynamicObject("contattr").getPkValue());
            }
        } else {
            Set<Object> tplIdSet = contTplEntry.stream().map(obj -> obj.getDynamicObject("conttemplate").getPkValue()).collect(Collectors.toSet());
            qFilter = new QFilter("id", "in", tplIdSet);
        }
        // A type with neither template rows nor an attribute gives an empty set.
        if (qFilter == null) {
            return idSet;
        }
        effectiveFilter = effectiveFilter.and(contTplTypeFilter).and(qFilter);
        DynamicObjectCollection collection = QueryServiceHelper.query("pmct_conttemplate", "id", new QFilter[]{effectiveFilter});
        if (collection.size() > 0) {
            // Only the `id` column is queried, so the set holds bare template keys.
            idSet = collection.stream().map(obj -> obj.get("id")).collect(Collectors.toSet());
        }
        return idSet;
    }
}
