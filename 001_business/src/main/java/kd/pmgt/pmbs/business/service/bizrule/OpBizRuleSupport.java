/*
 * Keeps the platform's operation business-rule sets for one registered bill in step with its
 * project budget entries. The constructor reads the entries and groups each entry's operation
 * number under the budget event that its budget action maps to. It also takes the bill identifier
 * from the first entry that supplies one. updateOpBizRule then queries the rule sets of the six
 * budget event types for that bill, deletes them, and saves one rule set per event from the
 * grouped operations. deleteOpBizRule removes rule sets for a given object type without using this
 * state.
 */
package kd.pmgt.pmbs.business.service.bizrule;

import static kd.pmgt.pmbs.business.service.bizrule.BudgetRegConstant.OP_RULE_CLEAR;
import static kd.pmgt.pmbs.business.service.bizrule.BudgetRegConstant.OP_RULE_EXEC;
import static kd.pmgt.pmbs.business.service.bizrule.BudgetRegConstant.OP_RULE_REQUEST;
import static kd.pmgt.pmbs.business.service.bizrule.BudgetRegConstant.OP_RULE_REQUEST_AND_EXEC;
import static kd.pmgt.pmbs.business.service.bizrule.BudgetRegConstant.OP_RULE_RETURN;
import static kd.pmgt.pmbs.business.service.bizrule.BudgetRegConstant.OP_RULE_RETURN_AND_CLEAR;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.OpBizRuleSetServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmgt.pmbs.common.enums.budgetreg.BillFieldTypeEnum;

/**
 * 注册单据业务事件类
 */
public class OpBizRuleSupport {
    /**
     * 元公共业务事件分录所有项目预算业务事件
     */
    private Set<String> ruleTypes = Sets.newHashSet();
    /**
     * 分录中预算动作与预算业务事件映射关系
     */
    private Map<String, String> operationToRuleMap = new HashMap<>();

    /**
     * 注册的的单据标识
     */
    private String entityNumber;
    /**
     * 业务事件 - 操作编码
     */
    private Map<String, Set<String>> bizRuleMap = null;

    /**
     * The two init calls must stay in this order, because grouping the entries reads
     * operationToRuleMap, which the first call fills.
     */
    public OpBizRuleSupport(DynamicObjectCollection collection) {
        initProjectBudgetRuleTypes();
        initOpBizRuleParam(collection);
    }

    /**
     * 初始化预算业务事件基本数据
     * 大的预算事件和分录中预算动作的对应关系
     */
    private void initProjectBudgetRuleTypes(){
        // These six event types bound both the query of existing rule sets and the deletions. The
        // query event (OP_RULE_QUERY_PROJECT_BUDGET) is not among them, so its rule sets are never
        // touched here.
        ruleTypes = Sets.newHashSet(
                OP_RULE_REQUEST,
                OP_RULE_EXEC,
                OP_RULE_RETURN,
                OP_RULE_CLEAR,
                OP_RULE_RETURN_AND_CLEAR,
                OP_RULE_REQUEST_AND_EXEC
        );

        // Keys are the budget action numbers found in an entry's budgetopactionnum field. An
        // action not listed here maps to no event.
        operationToRuleMap.put(BillFieldTypeEnum.TAKE_OPERATION.getNumber(), OP_RULE_REQUEST);
        operationToRuleMap.put(BillFieldTypeEnum.RETURN_OPERATION.getNumber(), OP_RULE_RETURN);
        operationToRuleMap.put(BillFieldTypeEnum.EXEC_OPERATION.getNumber(), OP_RULE_EXEC);
        operationToRuleMap.put(BillFieldTypeEnum.CLEAR_OPERATION.getNumber(), OP_RULE_CLEAR);
        operationToRuleMap.put(BillFieldTypeEnum.RETURNANDCLEAR_OPERATION.getNumber(), OP_RULE_RETURN_AND_CLEAR);
        operationToRuleMap.put(BillFieldTypeEnum.TAKEANDEXEC_OPERATION.getNumber(), OP_RULE_REQUEST_AND_EXEC);
    }

    public void updateOpBizRule() {
        if (bizRuleMap == null) {
            return;
        }
        // 先删除已存在的项目预算业务事件，再按分录重新保存
        Map<String, Map<String, Map<String, Long>>> bosRuleMap = loadBosRule();
        removeOpRuleSet(bosRuleMap);
        updateOpRuleSet(bizRuleMap);
    }

    /**
     * The six budget event types are added into the caller's set, so that set is changed and must
     * be modifiable. Each name in the enlarged set is then deleted for objType.
     */
    public void deleteOpBizRule(String objType, Set<String> opList) {
        opList.addAll(Sets.newHashSet(
                OP_RULE_REQUEST,
                OP_RULE_EXEC,
                OP_RULE_RETURN,
                OP_RULE_CLEAR,
                OP_RULE_RETURN_AND_CLEAR,
                OP_RULE_REQUEST_AND_EXEC
        ));
        for (String opNum : opList) {
            OpBizRuleSetServiceHelper.deleteOpBizRuleSet(objType, opNum);
        }
    }

    private Map<String, Set<String>> initOpBizRuleParam(DynamicObjectCollection collection) {
        bizRuleMap = new HashMap<>();
        // For example, two entries with the take action and operation numbers "save" and "submit"
        // give bizRuleMap {requestProjectBudget: {save, submit}}. An entry with an empty
        // bizopnumber adds nothing.
        for (DynamicObject dynamicObject : collection) {
            // Only the first entry whose opbill has a non-empty fieldtable sets the bill
            // identifier. Later entries are assumed to belong to the same bill.
            if (StringUtils.isEmpty(entityNumber)) {
                entityNumber = dynamicObject.getDynamicObject("opbill").getString("fieldtable");
            }
            String bizOpNumber = dynamicObject.getString("bizopnumber");
            if (StringUtils.isNotEmpty(bizOpNumber)) {
                // 具体是哪种预算业务事件，根据分录中的预算动作来区分
                String operationNumber = dynamicObject.getString("budgetopactionnum");
                // An action missing from the map gives a null key, which updateOpRuleSet skips. A
                // later entry with the same action adds its operation to the earlier operation set.
                bizRuleMap.computeIfAbsent(operationToRuleMap.get(operationNumber), k -> Sets.newHashSet()).add(bizOpNumber);
            }
        }
        return null;
    }


    /**
     *  查询注册单据已存在的项目预算业务事件数据
     */
    private Map<String, Map<String, Map<String, Long>>> loadBosRule() {
        Map<String, Map<String, Map<String, Long>>> bosRuleMap = new HashMap<>();
        // Matches rule sets whose event is one of the six budget types and whose object type is
        // the current bill.
        QFilter typeFilter = new QFilter("opbizrule", "in", ruleTypes);
        QFilter entityNumberFilter = new QFilter("objecttype", "=", entityNumber);
        QFilter[] entityNumberFilters = {typeFilter, entityNumberFilter};
        String fields = "opbizrule, objecttype, entryentity.id, entryentity.operationkey";
        DynamicObjectCollection opRules = QueryServiceHelper.query("bos_opbizruleset", fields, entityNumberFilters);
        // The query returns one row per entry-entity line, so a rule set with three operations
        // yields three rows that all land in the same inner map.
        for (DynamicObject opRule : opRules) {
            // The filter requires objecttype to equal entityNumber, so this reassignment writes
            // back the value it already held.
            entityNumber = opRule.getString("objecttype");
            // 单据标识 -> 业务事件 -> 操作编码与分录id
            Map<String, Map<String, Long>> ruleMap = bosRuleMap.computeIfAbsent(entityNumber, k -> new HashMap<>());

            Map<String, Long> operationMap = ruleMap.computeIfAbsent(opRule.getString("opbizrule"),  k -> new HashMap<>());
            operationMap.put(opRule.getString("entryentity.operationkey"),
                    opRule.getLong("entryentity.id"));
        }
        return bosRuleMap;
    }

    /**
     * 保存注册单据对应的业务规则
     */
    private void updateOpRuleSet(Map<String, Set<String>> bizRuleMap) {
        if (bizRuleMap == null || bizRuleMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Set<String>> stringSetEntry : bizRuleMap.entrySet()) {
            String rule = stringSetEntry.getKey();
            Set<String> operations = stringSetEntry.getValue();
            // Skips the null key that initOpBizRuleParam creates for unmapped actions. It also
            // skips everything when no entry supplied a bill identifier.
            if (entityNumber == null || rule == null || operations == null || operations.isEmpty()) {
                continue;
            }
            // Passes one rule set per event: the bill identifier, the event name, and a list copy
            // of its operation numbers.
            OpBizRuleSetServiceHelper.saveOpBizRuleSet(entityNumber, rule, new ArrayList<>(operations));
        }
    }

    /**
     * 删除注册单据对应的业务规则
     */
    private void removeOpRuleSet(Map<String, Map<String, Map<String, Long>>> bosRuleMap) {
        if (bosRuleMap == null || bosRuleMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Map<String, Map<String, Long>>> entry : bosRuleMap.entrySet()) {
            // For each bill found, every one of the six event types is deleted, even those with no
            // stored rows.
            for (String projectBudgetRuleType : ruleTypes) {
                OpBizRuleSetServiceHelper.deleteOpBizRuleSet(entry.getKey(), projectBudgetRuleType);
            }
        }
    }
}
