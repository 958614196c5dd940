// Stand-in for the platform's class kd.bos.mutex.DataMutex: data locks, held in memory. A lock on (object id, entity,
// operation) belongs to the user who required it; that user may require it again; others are refused while it is held.
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

public class DataMutex implements Closeable {
    private static final Map<String, Map<String, String>> LOCKS = new ConcurrentHashMap<>();

    public static DataMutex create() {
        return new DataMutex();
    }

    private static String key(String dataObjId, String entityKey, String operationKey) {
        return entityKey + "|" + dataObjId + "|" + operationKey;
    }

    /** Takes the lock for the current user; false when another user holds it. */
    public synchronized boolean require(String dataObjId, String groupId, String entityKey, String operationKey,
                                        boolean isStrict) {
        String user = String.valueOf(RequestContext.get().getCurrUserId());
        String k = key(dataObjId, entityKey, operationKey);
        Map<String, String> held = LOCKS.get(k);
        if (held != null && !user.equals(held.get("userid"))) {
            return false;
        }
        Map<String, String> info = new LinkedHashMap<>();
        info.put("userid", user);
        info.put("groupid", groupId);
        info.put("dataobjid", dataObjId);
        info.put("entitykey", entityKey);
        info.put("operationkey", operationKey);
        info.put("client", "web");
        info.put("time", String.valueOf(System.currentTimeMillis()));
        LOCKS.put(k, info);
        return true;
    }

    /** Who holds a lock on the object in that group and entity (any operation), or null. */
    public Map<String, String> getLockInfo(String dataObjId, String groupId, String entityKey) {
        for (Map<String, String> info : LOCKS.values()) {
            if (info.get("dataobjid").equals(dataObjId) && info.get("entitykey").equals(entityKey)
                    && (groupId == null || groupId.equals(info.get("groupid")))) {
                return new LinkedHashMap<>(info);
            }
        }
        return null;
    }

    /** Frees the lock; true when it was held. */
    public synchronized boolean release(String dataObjId, String entityKey, String operationKey) {
        return LOCKS.remove(key(dataObjId, entityKey, operationKey)) != null;
    }

    @Override
    public void close() throws IOException {
        // the locks outlive the handle, as the platform's do
    }

    /** Host side: frees every lock. */
    public static void clearAll() {
        LOCKS.clear();
    }
}
