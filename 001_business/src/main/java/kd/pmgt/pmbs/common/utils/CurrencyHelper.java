/*
 * Looks up exchange rates stored per rate table. getExChangeRate tries the direct currency pair
 * and then the inverted pair, each through findRate, which picks the newest rate row still valid
 * on the given date.
 */
package kd.pmgt.pmbs.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 币别与汇率工具类。
 * 汇率表 bd_exratetable 按组织（org）归属；汇率 bd_exrate 一行是某汇率表中原币（sourcecurrency）到目标币（targetcurrency）
 * 的汇率（rate），在生效日期（effectdate）到失效日期（expirydate，可为空）之间有效。
 */
public class CurrencyHelper {

    /**
     * 组织的汇率表，没有时为空
     */
    public static DynamicObject getExRateTable(long orgId) {
        return BusinessDataServiceHelper.loadSingle("bd_exratetable", "id,number,name,org",
                new QFilter[]{new QFilter("org", "=", orgId)});
    }

    /**
     * 取某日原币到目标币的汇率：同币别为 1；先找正向汇率，没有时用反向汇率的倒数；都没有时为空
     */
    public static BigDecimal getExChangeRate(Long srcCurrencyId, Long tgtCurrencyId, Long exRateTableId, Date date) {
        if (srcCurrencyId == null || tgtCurrencyId == null) {
            return null;
        }
        // The same currency on both sides returns one without any query.
        if (srcCurrencyId.equals(tgtCurrencyId)) {
            return BigDecimal.ONE;
        }
        BigDecimal rate = findRate(srcCurrencyId, tgtCurrencyId, exRateTableId, date);
        if (rate != null) {
            return rate;
        }
        BigDecimal reverseRate = findRate(tgtCurrencyId, srcCurrencyId, exRateTableId, date);
        if (reverseRate != null && reverseRate.compareTo(BigDecimal.ZERO) != 0) {
            // The inverse is kept to 10 decimal places with half-up rounding, so a reverse rate of
            // 7.2 gives 0.1388888889. A zero reverse rate is skipped to avoid dividing by zero,
            // and the result is then null.
            return BigDecimal.ONE.divide(reverseRate, 10, RoundingMode.HALF_UP);
        }
        return null;
    }

    /**
     * 当日有效的汇率中取生效日期最晚的一条
     */
    private static BigDecimal findRate(Long srcCurrencyId, Long tgtCurrencyId, Long exRateTableId, Date date) {
        QFilter filter = new QFilter("exratetable", "=", exRateTableId);
        filter.and("sourcecurrency", "=", srcCurrencyId);
        filter.and("targetcurrency", "=", tgtCurrencyId);
        filter.and("effectdate", "<=", date);
        DynamicObject[] rates = BusinessDataServiceHelper.load("bd_exrate", "id,rate,effectdate,expirydate",
                new QFilter[]{filter}, "effectdate desc");
        // Rows come newest effective date first, so the first row not yet expired wins. An older
        // row is used only when every newer one has already expired.
        for (DynamicObject rate : rates) {
            Date expiryDate = rate.getDate("expirydate");
            // Expiry compares full timestamps, so a row that expires exactly at the given instant
            // still counts as valid.
            if (expiryDate == null || !expiryDate.before(date)) {
                return rate.getBigDecimal("rate");
            }
        }
        return null;
    }
}
