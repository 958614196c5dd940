// Stand-in for the platform's class kd.bos.ksql.util.StringUtil: string checks.
package kd.bos.ksql.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
