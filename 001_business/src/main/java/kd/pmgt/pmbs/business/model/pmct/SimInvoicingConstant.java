/*
 * Holds header keys for the form identified by formBillId "sim_original_bill": bill number and
 * date, organization, buyer and seller details, and the people and machine recorded on it. Unlike
 * its siblings, it has no row keys and no AllProperty.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class SimInvoicingConstant extends BaseConstant {
    //单据标识
    public static final String formBillId="sim_original_bill";
    public static final String Billno = "billno";//单据编号
    public static final String Billdate = "billdate";//单据日期
    /**
     * The constant is named Org, but its value is "orgid", not the "org" used by the other classes
     * in this package.
     */
    public static final String Org = "orgid";//组织
    public static final String Buyername = "buyername";//名称
    public static final String Buyertaxno = "buyertaxno";//纳税人识别号
    public static final String Buyerbank = "buyerbank";//开户行及对账账号
    public static final String Buyeraddr = "buyeraddr";//地址及电话
    public static final String Buyerphone = "buyerphone";//地址及电话
    /**
     * Buyermail maps to the key "buyeremail", so here the constant name and the key differ.
     */
    public static final String Buyermail = "buyeremail";
    public static final String Salername = "salername";
    public static final String Salertaxno = "salertaxno";
    public static final String Salerbank = "salerbank";
    public static final String Saleraddr = "saleraddr";
    public static final String Drawer = "drawer";//开票人
    public static final String Payee = "payee";//收款人
    public static final String Reviewer = "reviewer";//复核人
    public static final String Specialtype = "specialtype";//交易类型
    public static final String Jqbh = "jqbh";//机器编号








}
