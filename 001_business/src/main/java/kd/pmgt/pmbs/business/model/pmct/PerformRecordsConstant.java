/*
 * Holds the string keys of the fields on the form identified by formBillId, for code that reads or
 * writes those fields by name. System header keys come first, then business header keys, then row
 * keys whose constant names start with Entryentity_. AllProperty repeats most header keys as one
 * comma-separated string.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * Deprecated, so compilers warn at each use. Every field is a static final String literal, which
 * javac copies into calling classes, so callers must be recompiled to see a changed value.
 */
@Deprecated
public class PerformRecordsConstant extends BaseConstant {
    //单据标识
    public static final String formBillId="pmct_performrecordstpl";
    //系统字段
    public static final String Billno = "billno";
    /**
     * System header keys. Their values equal the same-named keys in RevisionTplConstant and
     * StatusChangeConstant, so code built on any of these classes uses the same property names.
     */
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Auditor = "auditor";
    public static final String Modifier = "modifier";
    public static final String Auditdate = "auditdate";
    public static final String Createtime = "createtime";
    public static final String Modifytime = "modifytime";

    //字段
    public static final String Name = "name";
    public static final String Party = "party";
    public static final String Bizdate = "bizdate";
    public static final String Paydirection = "paydirection";
    public static final String Ismulticurrency = "ismulticurrency";
    public static final String Currency = "currency";
    public static final String Stdcurrency = "stdcurrency";
    public static final String Exratetable = "exratetable";
    public static final String Exchangedate = "exchangedate";
    public static final String Exchangerate = "exchangerate";

    //单据体
    public static final String EntryEntityId_entryentity="entryentity";
    /**
     * These row keys belong to the collection keyed by EntryEntityId_entryentity, so they resolve
     * on a row taken from that collection rather than on the bill itself.
     */
    public static final String Entryentity_Seq = "seq";
    public static final String Entryentity_Transactype = "transactype";
    public static final String Entryentity_Amount = "amount";
    public static final String Entryentity_Notaxamount = "notaxamount";
    public static final String Entryentity_Tax = "tax";
    public static final String Entryentity_Stdamount = "stdamount";
    public static final String Entryentity_Stdnotaxamount = "stdnotaxamount";
    public static final String Entryentity_Stdtax = "stdtax";
    public static final String Entryentity_Isclaim = "isclaim";
    public static final String Entryentity_Isneedsettle = "isneedsettle";
    public static final String Entryentity_Contpayitem = "contpayitem";
    public static final String Entryentity_Issettle = "issettle";
    public static final String Entryentity_Record = "record";
    public static final String Entryentity_Limitscope = "limitscope";
    /**
     * Contract, Project and Org drop the Entryentity_ prefix although they follow the row keys.
     * AllProperty lists project and org among the header keys.
     */
    public static final String Contract = "contract";
    public static final String Project = "project";
    public static final String Org = "org";

    /**
     * 全部属性
     */
    public static final String AllProperty = "billno, billstatus, creator, auditor, modifier, auditdate, createtime, modifytime, name, party, bizdate, paydirection, ismulticurrency, currency, stdcurrency, exratetable, exchangedate, exchangerate, project, org";

}
