// Stand-in for the platform's class kd.bos.servicehelper.DBServiceHelper: new ids from the stand-in's one counter.
package kd.bos.servicehelper;

import kd.bos.standin.Store;

public class DBServiceHelper {
    public static long genGlobalLongId() {
        return Store.get().nextId();
    }
}
