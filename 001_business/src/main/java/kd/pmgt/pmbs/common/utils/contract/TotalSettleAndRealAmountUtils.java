package kd.pmgt.pmbs.common.utils.contract;

/**
 * 合同累计结算金额和实付金额工具。Callers only create an instance; it has no members.
 */
public class TotalSettleAndRealAmountUtils {

    public TotalSettleAndRealAmountUtils() {
    }
}
