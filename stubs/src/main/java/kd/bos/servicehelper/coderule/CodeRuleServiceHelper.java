// Stand-in for the platform's class kd.bos.servicehelper.coderule.CodeRuleServiceHelper: code rules held as store objects
// of the entity bos_coderule (bizobject: the entity id; org: empty for every org; prefix; length: digits of the running
// number, 4 when unset; enable: "0" switches it off; currentno: the last number given). getNumber counts on the stored
// rule, so numbers go on from the last one given.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.standin.PlatformData;
import kd.bos.standin.Store;

public class CodeRuleServiceHelper {
    private static final String RULE_ENTITY = "bos_coderule";

    public static boolean isExist(String entityId, DynamicObject data, String orgId) {
        return rule(entityId, orgId) != null;
    }

    public static synchronized String getNumber(String entityId, DynamicObject data, String orgId) {
        DynamicObject stored = rule(entityId, orgId);
        if (stored == null) {
            throw new KDBizException("No code rule for " + entityId + " is stored (bos_coderule).");
        }
        DynamicObject rule = Store.get().find(RULE_ENTITY, stored.getPkValue());
        long next = rule.getLong("currentno") + 1;
        int length = rule.getInt("length") > 0 ? rule.getInt("length") : 4;
        rule.set("currentno", next);
        Store.get().save(rule);
        String serial = String.valueOf(next);
        StringBuilder sb = new StringBuilder(PlatformData.text(rule, "prefix"));
        for (int i = serial.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(serial).toString();
    }

    private static DynamicObject rule(String entityId, String orgId) {
        long org = PlatformData.id(orgId);
        DynamicObject anyOrg = null;
        for (DynamicObject r : PlatformData.rows(RULE_ENTITY)) {
            if (!PlatformData.matches(r, "bizobject", entityId, false) || "0".equals(PlatformData.text(r, "enable"))) {
                continue;
            }
            long ruleOrg = PlatformData.id(r, "org");
            if (ruleOrg == org && org != 0L) {
                return r;
            }
            if (ruleOrg == 0L && anyOrg == null) {
                anyOrg = r;
            }
        }
        return anyOrg;
    }
}
