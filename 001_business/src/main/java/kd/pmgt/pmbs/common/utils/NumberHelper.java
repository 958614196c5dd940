/*
 * Converts each operand with EcCommonUtils.getBigDecimal, then applies the BigDecimal operation.
 */
package kd.pmgt.pmbs.common.utils;

import java.math.BigDecimal;

import kd.pmgt.pmbs.business.utils.EcCommonUtils;

/**
 * 数值计算工具类：参数可以是字段原值或 BigDecimal，空值按零计算
 */
public class NumberHelper {

    public static BigDecimal multiply(Object first, Object second) {
        // The result scale is the sum of the operand scales, so 2.50 times 3.0 gives 7.500.
        return EcCommonUtils.getBigDecimal(first).multiply(EcCommonUtils.getBigDecimal(second));
    }

    public static BigDecimal subtract(Object first, Object second) {
        return EcCommonUtils.getBigDecimal(first).subtract(EcCommonUtils.getBigDecimal(second));
    }

    public static int compareValue(Object first, Object second) {
        // compareTo ignores scale, so 1.0 and 1.00 compare as equal.
        return EcCommonUtils.getBigDecimal(first).compareTo(EcCommonUtils.getBigDecimal(second));
    }
}
