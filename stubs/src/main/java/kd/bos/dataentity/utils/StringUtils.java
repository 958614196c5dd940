// Stand-in for the platform's class kd.bos.dataentity.utils.StringUtils: string tests, as in commons-lang.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isBlank(Object s) {
        return s == null || org.apache.commons.lang3.StringUtils.isBlank(s.toString());
    }

    public static boolean isNotBlank(Object s) {
        return !isBlank(s);
    }

    public static boolean isEmpty(Object s) {
        return s == null || s.toString().isEmpty();
    }

    public static boolean isNotEmpty(Object s) {
        return !isEmpty(s);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return org.apache.commons.lang3.StringUtils.equals(a, b);
    }

    public static boolean equalsIgnoreCase(CharSequence a, CharSequence b) {
        return org.apache.commons.lang3.StringUtils.equalsIgnoreCase(a, b);
    }

    public static String defaultIfBlank(String s, String defaultValue) {
        return isBlank(s) ? defaultValue : s;
    }

    public static String join(Object[] parts, String separator) {
        return org.apache.commons.lang3.StringUtils.join(parts, separator);
    }

    public static String join(Iterable<?> parts, String separator) {
        return org.apache.commons.lang3.StringUtils.join(parts, separator);
    }

    public static String[] split(String s, String separators) {
        return org.apache.commons.lang3.StringUtils.split(s, separators);
    }

    public static boolean startsWith(CharSequence s, CharSequence prefix) {
        return org.apache.commons.lang3.StringUtils.startsWith(s, prefix);
    }

    public static String substringAfter(String s, String separator) {
        return org.apache.commons.lang3.StringUtils.substringAfter(s, separator);
    }
}
