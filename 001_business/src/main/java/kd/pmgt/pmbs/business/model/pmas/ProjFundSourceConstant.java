/*
 * Maps the form pmas_projfundsource to its header field keys and the keys of its fundentry rows.
 * Unlike several sibling constant classes, it declares no metadata type, so loading it performs no
 * metadata lookup. Keys prefixed Fundentry_ are read from each row of the fundentry collection,
 * not from the header. AllProperty covers only the header keys, so entry values have to be read
 * through EntryEntityId_fundentry.
 */
package kd.pmgt.pmbs.business.model.pmas;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 项目资金来源表单常量
 */
@Deprecated
public class ProjFundSourceConstant extends BaseConstant {
    /**
     * Entity key used to load or create this form; every other key here is only meaningful on an
     * object of this type.
     */
    public static final String formBillId = "pmas_projfundsource";

    public static final String Billno = "billno";
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Modifier = "modifier";
    public static final String Auditor = "auditor";
    public static final String Auditdate = "auditdate";
    public static final String Modifytime = "modifytime";
    public static final String Createtime = "createtime";
    public static final String Org = "org";
    public static final String Project = "project";
    public static final String Billname = "billname";
    public static final String Version = "version";
    public static final String Description = "description";
    public static final String Totalamount = "totalamount";
    public static final String Type = "type";
    public static final String Isvalid = "isvalid";
    /**
     * Collection key on the header; each row it yields carries the Fundentry_ keys below.
     */
    public static final String EntryEntityId_fundentry = "fundentry";
    /**
     * Row position key. The same string "seq" is used by entry constants in other classes, so only
     * the collection it is read from tells the values apart.
     */
    public static final String Fundentry_Seq = "seq";
    public static final String Fundentry_Sourcetype = "sourcetype";
    /**
     * Fundentry_Oldamount and Fundentry_Diffamount sit beside amount on the same row. The header
     * has matching totals under Totaloldamount and Totaldiffamount.
     */
    public static final String Fundentry_Amount = "amount";
    public static final String Fundentry_Note = "note";
    public static final String Fundentry_Oldamount = "oldamount";
    public static final String Fundentry_Diffamount = "diffamount";
    public static final String Fundentry_Formofinvest = "formofinvest";
    public static final String Fundentry_Investcurrency = "investcurrency";
    public static final String Fundentry_Scale = "scale";
    public static final String Currency = "currency";
    public static final String Projkind = "projkind";
    public static final String Issys = "issys";
    public static final String Totaloldamount = "totaloldamount";
    public static final String Totaldiffamount = "totaldiffamount";
    public static final String Budgetperiod = "budgetperiod";
    public static final String Budgetpronumber = "budgetpronumber";
    public static final String Budgetproname = "budgetproname";

    /**
     * Lists the 24 header keys in declaration order and leaves out every fundentry key, because
     * those live inside the row collection rather than on the header.
     */
    public static final String AllProperty = "billno, billstatus, creator, modifier, auditor, auditdate, modifytime, createtime, org, project, billname, version, description, totalamount, type, isvalid, currency, projkind, issys, totaloldamount, totaldiffamount, budgetperiod, budgetpronumber, budgetproname";




}
