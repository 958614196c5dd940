// Stand-in for the platform's class kd.bos.servicehelper.basedata.BaseDataRefrenceHelper: reference checks of base data
// over the stand-in's store (see kd.bos.standin.PlatformRefs).
package kd.bos.servicehelper.basedata;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.standin.PlatformRefs;

public class BaseDataRefrenceHelper {
    /** Every place that refers to the object, its own entity included. */
    public static List<BaseDataRefenceKey> getAllRefs(String entityId, Object pk) {
        return PlatformRefs.refs(entityId, pk, null, null, true, false);
    }

    /** Whether objects of other entities refer to it. */
    public static boolean isRefrenced(String entityId, Object pk) {
        return !PlatformRefs.refs(entityId, pk, null, null, true, true).isEmpty();
    }

    /**
     * The referred ones among the ids, each with the first place that refers to it.
     *
     * @param ignoreRefEntityIds entities left out
     * @param checkRefEntityIds  when not null nor empty, the only entities searched
     * @param draftValid         whether draft bills count (null: they do not)
     */
    public static Map<Object, BaseDataCheckRefrenceResult> checkRefrenced(String entityId, Object[] ids,
                                                                          Set<String> ignoreRefEntityIds,
                                                                          Set<String> checkRefEntityIds,
                                                                          Boolean draftValid) {
        Map<Object, BaseDataCheckRefrenceResult> result = new LinkedHashMap<>();
        for (Object id : ids) {
            List<BaseDataRefenceKey> refs = PlatformRefs.refs(entityId, id, checkRefEntityIds, ignoreRefEntityIds,
                    Boolean.TRUE.equals(draftValid), false);
            if (!refs.isEmpty()) {
                result.put(id, new BaseDataCheckRefrenceResult(refs.get(0)));
            }
        }
        return result;
    }
}
