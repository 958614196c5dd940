/*
 * Holds the string keys of the pmct_contsign form and joins them into AllProperty, the only
 * computed constant, which starts with the inherited BILLNO to CREATETIME names and ends with the
 * contract key.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 合同签订常量配置
 * 待删除
 */
@Deprecated
public class ContractSignConstant extends BaseConstant {
    /** 表单ID ：合同签订 */
    public static final String formBillId = "pmct_contsign";
    /**
     * Here AllProperty takes the inherited names in the order MODIFIER, AUDITOR and MODIFYTIME,
     * CREATETIME, matching this class's own declarations rather than the order used in the other
     * two classes.
     */
    public static final String Billno = "billno";
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Modifier = "modifier";
    public static final String Auditor = "auditor";
    public static final String Auditdate = "auditdate";
    public static final String Modifytime = "modifytime";
    public static final String Createtime = "createtime";
    /**
     * The party, phone, date and address keys have the same values as the keys of those names in
     * ContractTplConstant; Contract is the only key here that class lacks.
     */
    public static final String Partaperson = "partaperson";
    public static final String Partbperson = "partbperson";
    public static final String Partotherperson = "partotherperson";
    public static final String Signdate = "signdate";
    public static final String Partaphone = "partaphone";
    public static final String Partbphone = "partbphone";
    public static final String Partotherphone = "partotherphone";
    public static final String Signaddress = "signaddress";
    public static final String Signaddressdetail = "signaddressdetail";
    public static final String Contract = "contract";


    public static final String AllProperty = BILLNO + COMMA + BILLSTATUS + COMMA + CREATOR + COMMA + MODIFIER + COMMA + AUDITOR + COMMA + AUDITDATE + COMMA
            + MODIFYTIME + COMMA + CREATETIME + COMMA + Partaperson + COMMA + Partbperson + COMMA
            + Partotherperson + COMMA + Signdate + COMMA + Partaphone + COMMA + Partbphone + COMMA + Partotherphone + COMMA + Signaddress + COMMA + Signaddressdetail + COMMA
            + Contract;
}
