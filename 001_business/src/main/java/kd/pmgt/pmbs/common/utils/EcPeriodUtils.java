/*
 * Finds the period whose begin and end dates enclose today, using midnight of the current day from
 * DateUtil.
 */
package kd.pmgt.pmbs.common.utils;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 会计期间工具类
 */
public class EcPeriodUtils {

    /**
     * 当前日期所在的期间（bd_period 的开始日期 begindate 到结束日期 enddate 之间），没有时为空
     */
    public static DynamicObject getCurrentPeriod() {
        Date today = DateUtil.getCurrentDate();
        QFilter filter = new QFilter("begindate", "<=", today);
        // Both bounds are inclusive, so a period that starts or ends today matches.
        filter.and("enddate", ">=", today);
        DynamicObject[] periods = BusinessDataServiceHelper.load("bd_period", "id,number,name,begindate,enddate",
                new QFilter[]{filter}, "begindate desc");
        // When periods overlap, the one with the latest begin date is chosen.
        return periods.length == 0 ? null : periods[0];
    }
}
