/*
 * Formats dates as text in three fixed patterns: day, month, and day with time to the second.
 * SimpleDateFormat instances are not thread-safe, so each method locks the one shared formatter it
 * uses while formatting.
 */
package kd.pmgt.pmbs.business.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间处理工具类
 */
public class DateUtils {

    private static final SimpleDateFormat SDF_1 = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat SDF_2 = new SimpleDateFormat("yyyy-MM");
    private static final SimpleDateFormat SDF_3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String dateToString1(Date date) {
        // The lock keeps two threads from formatting through the same instance at once.
        synchronized (SDF_1) {
            return SDF_1.format(date);
        }
    }

    public static String dateToString2(Date date) {
        synchronized (SDF_2) {
            return SDF_2.format(date);
        }
    }

    public static String dateToString3(Date date) {
        synchronized (SDF_3) {
            return SDF_3.format(date);
        }
    }
}
