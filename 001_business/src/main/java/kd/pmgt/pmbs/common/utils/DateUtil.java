/*
 * Works on calendar days in the system default time zone. Each method converts Date values to
 * LocalDate and works on the day; where a Date is returned, it is midnight of that day.
 */
package kd.pmgt.pmbs.common.utils;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.pmgt.pmbs.business.utils.DateUtils;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * 当前日期（时间部分为零点）
     */
    public static Date getCurrentDate() {
        return toDate(LocalDate.now());
    }

    /**
     * 所在月份的最后一天（时间部分为零点）
     */
    public static Date getLastDayOfThisMonth(Date date) {
        LocalDate day = toLocalDate(date);
        // lengthOfMonth accounts for leap years, so any February day in a leap year maps to day
        // 29.
        return toDate(day.withDayOfMonth(day.lengthOfMonth()));
    }

    /**
     * 只按日期（年月日）比较两个时间：小于零、等于零、大于零
     */
    public static int compareByDay(Date first, Date second) {
        // Two times on the same day compare equal whatever their hours. A null argument throws.
        return toLocalDate(first).compareTo(toLocalDate(second));
    }

    /**
     * 格式化为 yyyy-MM-dd
     */
    public static String formatShortDate(Date date) {
        return DateUtils.dateToString1(date);
    }

    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date toDate(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
