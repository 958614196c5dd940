/*
 * Holds the string keys for the fund plan change bill: its form key, table name and entity name,
 * three header fields, and the fields of its change entry. Every member is a public static final
 * String set from literals or from other constants here. That makes each one a compile-time
 * constant that the Java compiler copies into calling classes, so those callers must be recompiled
 * after a value changes. AllProperty joins only the three header keys, with a comma and a space
 * between them.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 付款计划变更 常量类
 */
@Deprecated
public class FundPlanChangeConstant extends BaseConstant{
    
    /**
     * 基础property
     */
    public final static String formBillId = "pmct_fundplanchange";
    /**
     * The table name differs from the form key only by the leading t_ segment, so code that needs
     * the table must use this constant and not the form key.
     */
    public final static String tableName = "t_pmct_fundplanchange";
    public final static String EntityId = "fundplanchange";
    
    public final static String Sourcebillid = "sourcebillid";
    public final static String Payplansource = "payplansource";
    public final static String Currency = "currency";


    //分录
    public final static String EntryEntityId_changeentity = "changeentity";
    public final static String Changeentity_Seq = "seq";
    public final static String Changeentity_Pid = "pid";
    public final static String Changeentity_IsGroupNode = "isGroupNode";
    public final static String Changeentity_Supplier = "supplier";
    public final static String Changeentity_Oldpaytype = "oldpaytype";
    public final static String Changeentity_Oldpayfeq = "oldpayfeq";
    public final static String Changeentity_Oldpayway = "oldpayway";
    public final static String Changeentity_Newpayway = "newpayway";
    public final static String Changeentity_Oldpaypercent = "oldpaypercent";
    public final static String Changeentity_Newpaypercent = "newpaypercent";
    public final static String Changeentity_Oldpayamount = "oldpayamount";
    public final static String Changeentity_Newpayamount = "newpayamount";
    public final static String Changeentity_Changepayamount = "changepayamount";
    public final static String Changeentity_Oldplanpaytime = "oldplanpaytime";
    public final static String Changeentity_Newplanpaytime = "newplanpaytime";
    public final static String Changeentity_Reimbursedamt = "reimbursedamt";
    public final static String Changeentity_Reimbursedcomamt = "reimbursedcomamt";
    public final static String Changeentity_Reimbursableamt = "reimbursableamt";
    /**
     * The reimbursed and paid amount keys here have the same values as the pay item keys in
     * FundPlanningConstant, so one literal names a field on both bills.
     */
    public final static String Changeentity_Paidamt = "paidamt";
    public final static String Changeentity_Paidcomamt = "paidcomamt";
    public final static String Changeentity_Unpaidamt = "unpaidamt";
    public final static String Changeentity_Newpaytype = "newpaytype";
    public final static String Changeentity_Newpayfeq = "newpayfeq";
    public final static String Changeentity_Oldpayplanid = "oldpayplanid";
    public final static String Changeentity_Newpayplanid = "newpayplanid";
    public final static String Changeentity_Oldnodesetting = "oldnodesetting";
    public final static String Changeentity_Newnodesetting = "newnodesetting";
    public final static String Changeentity_Oldctrlstrategy = "oldctrlstrategy";
    public final static String Changeentity_Newctrlstrategy = "newctrlstrategy";
    public final static String Changeentity_Oldnodesettingsource = "oldnodesettingsource";
    public final static String Changeentity_Newnodesettingsource = "newnodesettingsource";
    public final static String Changeentity_Appliedamt = "appliedamt";
    public final static String Changeentity_Appliedcomamt = "appliedcomamt";
    public final static String Changeentity_Appliableamt = "appliableamt";

    //属性集合
    public final static String AllProperty = Sourcebillid+", "
            +Payplansource+", "
            +Currency
    ;
}
