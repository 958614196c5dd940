// Stand-in for the platform's class kd.bos.dataentity.utils.ObjectUtils.
package kd.bos.dataentity.utils;

public class ObjectUtils {
    public static String nullSafeToString(Object o) {
        return o == null ? "null" : o.toString();
    }
}
