// Stand-in for the platform's class kd.bos.entity.earlywarn.kit.StringUtil: text helpers of early warning.
package kd.bos.entity.earlywarn.kit;

public class StringUtil {
    /** The value as text, "" for null. */
    public static String toSafeString(Object value) {
        return value == null ? "" : value.toString();
    }
}
