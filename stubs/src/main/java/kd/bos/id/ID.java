// Stand-in for the platform's class kd.bos.id.ID: new ids from the stand-in's one counter.
package kd.bos.id;

import kd.bos.standin.Store;

public class ID {
    public static long genLongId() {
        return Store.get().nextId();
    }
}
