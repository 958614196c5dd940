package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 收付款计划
 */
@Deprecated
public class FundPlanningConstant extends BaseConstant{

    /**
     * 基础property
     */
    public final static String formBillId = "pmct_fundplanning";
    
    /**
     * Periodplanamt and Distributedamt are header amounts. The per-contract amounts use separate
     * keys, inperiodplanamt and outperiodplanamt, which sit in the two contract entries.
     */
    public final static String Periodplanamt = "periodplanamt";
    
    public final static String Distributedamt = "distributedamt";
    
    /**
     * The four radio keys differ only by suffix: radiofield, radiogroupfield, radiofield1 and
     * radiofield2. Using the constants avoids mixing them up, and all four appear in AllProperty.
     */
    public final static String Radiofield = "radiofield";
    
    public final static String Radiogroupfield = "radiogroupfield";
    
    public final static String Radiofield1 = "radiofield1";
    
    public final static String Radiofield2 = "radiofield2";
    
    /**
     * This is the only field key above the entries that AllProperty leaves out, so a string built
     * from AllProperty does not contain incomeitemradio.
     */
    public final static String Incomeitemradio = "incomeitemradio";
    
    public final static String Dimension = "dimension";
    
    /**
     * Plancurrency and Stdcurrency are separate header keys. Each contract entry also has a plain
     * period amount key and a twin with a std suffix (inperiodplanamtstd, outperiodplanamtstd).
     */
    public final static String Plancurrency = "plancurrency";
    
    //分录-收款合同
    public final static String EntryEntityId_incontractplanentity = "incontractplanentity";
    /**
     * The value seq is repeated in all four entry groups of this class. A key alone therefore does
     * not identify a field; it has to be used together with the matching entry key.
     */
    public final static String Incontractplanentity_Seq = "seq";
    public final static String Incontractplanentity_Incontract = "incontract";
    public final static String Incontractplanentity_Incurrency = "incurrency";
    public final static String Incontractplanentity_Inoriginaloftaxamt = "inoriginaloftaxamt";
    public final static String Incontractplanentity_Intotalsettleoftaxamt = "intotalsettleoftaxamt";
    public final static String Incontractplanentity_Intotalinvoiceoftaxamt = "intotalinvoiceoftaxamt";
    public final static String Incontractplanentity_Intotalrealoftaxamt = "intotalrealoftaxamt";
    public final static String Incontractplanentity_Ininvoicednonpay = "ininvoicednonpay";
    public final static String Incontractplanentity_Insettlednonpay = "insettlednonpay";
    public final static String Incontractplanentity_Inperiodplanamt = "inperiodplanamt";
    public final static String Incontractplanentity_Inperiodplanamtstd = "inperiodplanamtstd";
    public final static String Incontractplanentity_Incontractbillno = "incontractbillno";
    public final static String Incontractplanentity_Parta = "parta";
    public final static String Incontractplanentity_Incontractstatus = "incontractstatus";
    public final static String Incontractplanentity_Inproject = "inproject";
    public final static String Incontractplanentity_Inorg = "inorg";
    public final static String Incontractplanentity_Incontractdescription = "incontractdescription";
    public final static String Incontractplanentity_Inexchangerate = "inexchangerate";
    public final static String Incontractplanentity_Incontracttype = "incontracttype";
    
    //子分录-收款条目
    public final static String SubEntryEntityId_subincomeitementity = "subincomeitementity";
    public final static String Subincomeitementity_Seq = "seq";
    public final static String Subincomeitementity_Incomeitem = "incomeitem";
    /**
     * The three applied amount keys here carry an in_ prefix, while the pay item group uses out_
     * for the same names. The constant names AppliedAmt, AppliedComAmt and AppliableAmt match
     * across both groups, but the values never collide.
     */
    public final static String Subincomeitementity_In_TaskCompleteStatus = "in_taskcompletestatus";
    public final static String Subincomeitementity_AppliedAmt = "in_appliedamt";
    public final static String Subincomeitementity_AppliedComAmt = "in_appliedcomamt";
    public final static String Subincomeitementity_AppliableAmt = "in_appliableamt";
    /**
     * The keys incometype, incomefeq, incomeway, incomepercent, incomeamountoftax and
     * planincometime have the same values as the income plan entry keys in InClaimConstant, so the
     * same literal names fields on two bills.
     */
    public final static String Subincomeitementity_Incometype = "incometype";
    public final static String Subincomeitementity_Incomeitemcurrency = "incomeitemcurrency";
    public final static String Subincomeitementity_Incomefeq = "incomefeq";
    public final static String Subincomeitementity_Incomeway = "incomeway";
    public final static String Subincomeitementity_Incomepercent = "incomepercent";
    public final static String Subincomeitementity_Incomeamountoftax = "incomeamountoftax";
    public final static String Subincomeitementity_Planincometime = "planincometime";
    /**
     * The keys collectedamt, collectedcomamt and uncollectedamt follow the same pattern as
     * paidamt, paidcomamt and unpaidamt in the pay item group.
     */
    public final static String Subincomeitementity_Collectedamt = "collectedamt";
    public final static String Subincomeitementity_Collectedcomamt = "collectedcomamt";
    public final static String Subincomeitementity_Uncollectedamt = "uncollectedamt";
    public final static String Subincomeitementity_Incomesource = "incomesource";
    public final static String Subincomeitementity_Incomeremarks = "incomeremarks";

    //分录-付款合同
    public final static String EntryEntityId_outcontractplanentity = "outcontractplanentity";
    /**
     * This group matches the income contract entry key for key, with out in place of in. The
     * exceptions are seq, which has no prefix, and the party key, which is partb here against
     * parta there.
     */
    public final static String Outcontractplanentity_Seq = "seq";
    public final static String Outcontractplanentity_Outcontract = "outcontract";
    public final static String Outcontractplanentity_Outcurrency = "outcurrency";
    public final static String Outcontractplanentity_Outexchangerate = "outexchangerate";
    public final static String Outcontractplanentity_Outoriginaloftaxamt = "outoriginaloftaxamt";
    public final static String Outcontractplanentity_Outtotalsettleoftaxamt = "outtotalsettleoftaxamt";
    public final static String Outcontractplanentity_Outtotalinvoiceoftaxamt = "outtotalinvoiceoftaxamt";
    public final static String Outcontractplanentity_Outtotalrealoftaxamt = "outtotalrealoftaxamt";
    public final static String Outcontractplanentity_Outinvoicednonpay = "outinvoicednonpay";
    public final static String Outcontractplanentity_Outsettlednonpay = "outsettlednonpay";
    public final static String Outcontractplanentity_Outperiodplanamt = "outperiodplanamt";
    public final static String Outcontractplanentity_Outperiodplanamtstd = "outperiodplanamtstd";
    public final static String Outcontractplanentity_Outcontractbillno = "outcontractbillno";
    public final static String Outcontractplanentity_Partb = "partb";
    public final static String Outcontractplanentity_Outcontractstatus = "outcontractstatus";
    public final static String Outcontractplanentity_Outcontracttype = "outcontracttype";
    public final static String Outcontractplanentity_Outproject = "outproject";
    public final static String Outcontractplanentity_Outorg = "outorg";
    public final static String Outcontractplanentity_Outcontractdescription = "outcontractdescription";
    
    /** 本位币 */
    public final static String Stdcurrency = "stdcurrency";
    
    //子分录-付款条目
  	public final static String EntryEntityId_payitementry = "payitementry";
    public final static String Payitementry_Seq = "seq";
    public final static String Payitementry_Payitem = "payitem";
    /**
     * These four are declared static final instead of final static. Modifier order has no effect,
     * so they are compile-time constants like the rest.
     */
    public static final String Payitementry_Out_TaskCompleteStatus = "out_taskcompletestatus";
    public static final String Payitementry_AppliedAmt = "out_appliedamt";
    public static final String Payitementry_AppliedComAmt = "out_appliedcomamt";
    public static final String Payitementry_AppliableAmt = "out_appliableamt";
    public final static String Payitementry_Paytype = "paytype";
    public final static String Payitementry_Itemcurrency = "itemcurrency";
    public final static String Payitementry_Payfeq = "payfeq";
    public final static String Payitementry_Payway = "payway";
    public final static String Payitementry_Paypercent = "paypercent";
    public final static String Payitementry_Payamountoftax = "payamountoftax";
    public final static String Payitementry_Planpaytime = "planpaytime";
    /**
     * The values reimbursedamt, reimbursedcomamt, reimbursableamt, paidamt, paidcomamt and
     * unpaidamt are the same as the keys of the same names in FundPlanChangeConstant's change
     * entry.
     */
    public final static String Payitementry_Reimbursedamt = "reimbursedamt";
    public final static String Payitementry_Reimbursedcomamt = "reimbursedcomamt";
    public final static String Payitementry_Reimbursableamt = "reimbursableamt";
    public final static String Payitementry_Paidamt = "paidamt";
    public final static String Payitementry_Paidcomamt = "paidcomamt";
    public final static String Payitementry_Unpaidamt = "unpaidamt";
    /**
     * Source and remarks are bare keys here, while the income item group uses the prefixed
     * incomesource and incomeremarks.
     */
    public final static String Payitementry_Source = "source";
    public final static String Payitementry_Remarks = "remarks";

    /**
     * Project and Org are declared after the entry groups but are header keys, and they close the
     * AllProperty string. InClaimConstant and InClarificConstant use the same two values.
     */
    public final static String Project = "project";
    public final static String Org = "org";

    //属性集合
    public final static String AllProperty = Periodplanamt+", "
                                                         +Distributedamt+", "
                                                         +Radiofield+", "
                                                         +Radiogroupfield+", "
                                                         +Radiofield1+", "
                                                         +Radiofield2+", "
                                                         +Dimension+", "
                                                         +Plancurrency+", "
                                                         +Stdcurrency+", "
                                                         +Project+", "
                                                         +Org;
}
