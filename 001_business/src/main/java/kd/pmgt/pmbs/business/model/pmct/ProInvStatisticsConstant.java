/*
 * Holds the keys of the form identified by formBillId: a header with project, period and total
 * fields, plus two row collections for incoming and outgoing invoices, each followed by three
 * total keys. It also resolves the form's metadata type when the class initializes and derives
 * each row collection's type from it. Because of that, dt must stay declared above the fields that
 * read it.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * Deprecated. String keys are compile-time constants inlined into callers, so reading them does
 * not initialize this class. The first read of dt or of an _dt field runs every static initializer
 * here, in textual order.
 */
@Deprecated
public class ProInvStatisticsConstant extends BaseConstant {
    //单据标识
    public static final String formBillId="pmct_proinvstatistics";

    /**
     * Fetched from EntityMetadataCache once, during class initialization. An exception thrown
     * there surfaces as ExceptionInInitializerError, and later uses of the class get
     * NoClassDefFoundError.
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType("pmct_proinvstatistics");
    //单据头
    public static final String Project = "project";
    public static final String Startperiod = "startperiod";
    public static final String Endperiod = "endperiod";
    public static final String Thismonth = "thismonth";
    public static final String Thisyear = "thisyear";
    public static final String Total = "total";

    //入项发票(单据体)
    public static final String EntryEntityId_inentryentity="inentryentity";
    /**
     * Built by creating an empty DynamicObject of dt only to read the type of its "inentryentity"
     * collection. It reads dt, so it must follow dt in the file or it would see null.
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_inentryentity_dt =
            new DynamicObject(dt).getDynamicObjectCollection("inentryentity").getDynamicObjectType();
    public static final String Inentryentity_Incontract = "incontract";
    public static final String Inentryentity_Ininvoice = "ininvoice";
    public static final String Inentryentity_Ininvoicetype = "ininvoicetype";
    public static final String Inentryentity_Ininvoicecode = "ininvoicecode";
    public static final String Inentryentity_Ininvoiceno = "ininvoiceno";
    public static final String Inentryentity_Ininvoiceamount = "ininvoiceamount";
    public static final String Inentryentity_Ininvoicetax = "ininvoicetax";
    public static final String Inentryentity_Ininvoicetaxamount = "ininvoicetaxamount";
    public static final String Inentryentity_Ininvoicedate = "ininvoicedate";
    public static final String Inentryentity_Ininvoicestatus = "ininvoicestatus";
    public static final String Inentryentity_Incurrency = "incurrency";
    /* 入项发票合计  */
    public static final String Intotaltax = "intotaltax";
    public static final String Intotalamount = "intotalamount";
    public static final String Intotaltaxamount = "intotaltaxamount";

    //出项发票(单据体)
    public static final String EntryEntityId_outentryentity="outentryentity";
    /**
     * Same derivation as the incoming-row type, for "outentryentity". The name is written as a
     * literal rather than taken from EntryEntityId_outentryentity, so both must be changed
     * together.
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_outentryentity_dt =
            new DynamicObject(dt).getDynamicObjectCollection("outentryentity").getDynamicObjectType();
    public static final String Outentryentity_Outcontract = "outcontract";
    public static final String Outentryentity_Outinvoice = "outinvoice";
    public static final String Outentryentity_Outinvoicetype = "outinvoicetype";
    public static final String Outentryentity_Outinvoicecode = "outinvoicecode";
    public static final String Outentryentity_Outinvoiceno = "outinvoiceno";
    public static final String Outentryentity_Outinvoiceamount = "outinvoiceamount";
    public static final String Outentryentity_Outinvoicetax = "outinvoicetax";
    public static final String Outentryentity_Outinvoicetaxamount = "outinvoicetaxamount";
    public static final String Outentryentity_Outinvoicestatus = "outinvoicestatus";
    public static final String Outentryentity_Outinvoicedate = "outinvoicedate";
    public static final String Outentryentity_Outcurrency = "outcurrency";
    /* 出项发票合计  */
    public static final String Outtotaltax = "outtotaltax";
    /**
     * AllProperty carries the incoming and outgoing total keys along with the header keys, but no
     * row key.
     */
    public static final String Outtotalamount = "outtotalamount";
    public static final String Outtotaltaxamount = "outtotaltaxamount";

    /**
     * 全部属性
     */
    public static final String AllProperty = "project, startperiod, endperiod, thismonth, thisyear, total, intotaltax, intotalamount, intotaltaxamount, outtotaltax, outtotalamount, outtotaltaxamount";



}
