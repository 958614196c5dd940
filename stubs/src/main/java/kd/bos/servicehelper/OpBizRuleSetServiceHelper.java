// Stand-in for the platform's class kd.bos.servicehelper.OpBizRuleSetServiceHelper: the business rules bound to an
// entity's operations, as store objects of bos_opbizruleset (objecttype: entity id; opbizrule: rule; entry entryentity
// with operationkey).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.PlatformData;
import kd.bos.standin.Store;

public class OpBizRuleSetServiceHelper {
    private static final String RULE_SET = "bos_opbizruleset";

    /** Binds the rule to exactly these operations of the entity. */
    public static void saveOpBizRuleSet(String entityNumber, String rule, ArrayList<String> operations) {
        List<DynamicObject> existing = find(entityNumber, rule);
        DynamicObject set = existing.isEmpty() ? Store.newObject(RULE_SET)
                : Store.get().find(RULE_SET, existing.get(0).getPkValue());
        set.set("objecttype", entityNumber);
        set.set("opbizrule", rule);
        DynamicObjectCollection entries = set.getDynamicObjectCollection("entryentity");
        entries.clear();
        for (String op : operations) {
            entries.addNew().set("operationkey", op);
        }
        Store.get().save(set);
        for (int i = 1; i < existing.size(); i++) {
            Store.get().delete(RULE_SET, existing.get(i).getPkValue());
        }
    }

    public static void deleteOpBizRuleSet(String entityNumber, String rule) {
        for (DynamicObject set : find(entityNumber, rule)) {
            Store.get().delete(RULE_SET, set.getPkValue());
        }
    }

    private static List<DynamicObject> find(String entityNumber, String rule) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject set : PlatformData.rows(RULE_SET)) {
            if (PlatformData.matches(set, "objecttype", entityNumber, false) && PlatformData.matches(set, "opbizrule", rule, false)) {
                result.add(set);
            }
        }
        return result;
    }
}
