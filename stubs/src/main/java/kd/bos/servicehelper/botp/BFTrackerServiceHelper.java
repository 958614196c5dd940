// Stand-in for the platform's class kd.bos.servicehelper.botp.BFTrackerServiceHelper: the source bills the given bills
// were pushed from, by source entity (from the links kd.bos.standin.PlatformConvert records).
package kd.bos.servicehelper.botp;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.standin.PlatformConvert;

public class BFTrackerServiceHelper {
    public static Map<String, HashSet<Long>> findSourceBills(String entityNumber, Long[] billIds) {
        Map<String, HashSet<Long>> result = new LinkedHashMap<>();
        for (Long id : billIds) {
            if (id == null) {
                continue;
            }
            for (Map.Entry<String, List<Long>> e : PlatformConvert.sourcesOf(entityNumber, id).entrySet()) {
                result.computeIfAbsent(e.getKey(), k -> new HashSet<>()).addAll(e.getValue());
            }
        }
        return result;
    }
}
