/*
 * Holds the keys of the pmct_paymentapply bill across three levels: top-level fields, an
 * entryentity collection, and a subentryentity collection of invoice rows owned by each entry row.
 * It also holds the keys of a payapplysplitentry collection. Metadata types are resolved at class
 * initialization in textual order, so each depends on the one declared before it: dt first, then
 * the entry row type from dt, then the sub-entry row type from the entry row type. Every String,
 * AllProperty included, is a compile-time constant inlined into callers, so reading keys alone
 * never triggers those lookups.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 付款申请单
 */
@Deprecated
public class PaymentApplyConstant extends BaseConstant {

    /**
     * Entity key for the metadata lookup on the next line.
     */
    public static final String formBillId = "pmct_paymentapply";
    /**
     * Root of the type chain: both _dt fields below derive from it, one directly and one through
     * the entry row type.
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);

    /**
     * Top-level keys. More of them follow after the sub-entry keys, from Bizaccountorg to
     * Sumamount.
     */
    public static final String Billno = "billno";
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Modifier = "modifier";
    public static final String Auditor = "auditor";
    public static final String Auditdate = "auditdate";
    public static final String Modifytime = "modifytime";
    public static final String Createtime = "createtime";
    public static final String Org = "org";

    /**
     * Collection name, read by the _dt field below to reach the entry row type.
     */
    public static final String EntryEntityId_entryentity = "entryentity";
    /**
     * Row type of entryentity, obtained from a throwaway DynamicObject of dt. It must be
     * initialized before SubEntryEntityId_subentryentity_dt, which builds its own object from this
     * type.
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_entryentity_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_entryentity).getDynamicObjectType();
    /** 合同 */
    public static final String EntryEntityId_Contract = "entrycontract";
    /**
     * Entry-row keys run from here through TaskCompleteState. The contract key on these rows is
     * entrycontract, not contract.
     */
    public static final String EntryEntityId_Paymenttype = "paymenttype";
    public static final String EntryEntityId_Bankname = "bankname";
    public static final String EntryEntityId_Bankaccount = "bankaccount";
    public static final String EntryEntityId_Bebank = "bebank";
    /** 合同签约金额(含税) */
    public static final String EntryEntityId_Totaloftaxamount = "totaloftaxamount";
    /** 结算金额(含税) */
    public static final String EntryEntityId_Totalsettleoftaxamount = "totalsettleoftaxamount";
    /** 控制比例 */
    public static final String EntryEntityId_Controlrate = "controlrate";
    /** 收票金额(含税) */
    public static final String EntryEntityId_Totalinvoiceoftaxamount = "totalinvoiceoftaxamount";
    /** 累计已付款金额(含税) */
    public static final String EntryEntityId_Totalrealoftaxamount = "totalrealoftaxamount";
    /** 未开票金额（含税)  */
    public static final String EntryEntityId_Totaluninvoicetaxamount = "totaluninvoicetaxamount";
    /** 未付款金额(含税)  */
    public static final String EntryEntityId_Totalunpaidoftaxamount = "totalunpaidoftaxamount";
    /** 起始付款比例 */
    public static final String EntryEntityId_Startpaymentrate = "startpaymentrate";
    /** 付款计划 */
    public static final String EntryEntityId_Fundplan = "fundplan";
    /** 申请金额（不含税）  */
    public static final String EntryEntityId_Amount = "amount";
    /** 申请金额(含税) */
    public static final String EntryEntityId_Applyoftaxamount = "applyoftaxamount";
    /** 申请金额 */
    public static final String EntryEntityId_Applyamount = "applyamount";
    /** 申请金额税额 */
    public static final String EntryEntityId_Applytaxamount = "applytaxamount";
    /** 拟付款累计金额(含税)  */
    public static final String EntryEntityId_Fitotalpayamount = "fitotalpayamount";
    /** 状态 */
    public static final String EntryEntityId_Entrystatus = "entrystatus";
    /** 终止付款比例(%) */
    public static final String EntryEntityId_Endpaymentrate = "endpaymentrate";
    /** 预计付款日期 */
    public static final String EntryEntityId_Paymentdate = "paymentdate";
    /** 备注 */
    public static final String EntryEntityId_Description = "description";
    /** 合同币种 */
    public static final String EntryEntityId_Contcurrency = "contcurrency";
    /** 合同税率 */
    public static final String EntryEntityId_Conttaxrate = "conttaxrate";
    /** 付款项目 */
    public static final String EntryEntityId_PayItem = "payitem";
    /** 任务完成度 */
    public static final String EntryEntityId_TaskCompleteState = "taskcompletestate";
    /** 请款分录已申请金额 */
    public static final String Payitementry_AppliedAmt = "appliedamt";
    /** 请款已申请委托金额*/
    public static final String Payitementry_AppliedComAmt = "appliedcomamt";
    /** 请款分录可申请金额 */
    public static final String Payitementry_AppliableAmt = "appliableamt";

    /**
     * Names the collection that belongs to each entryentity row rather than to the bill itself.
     */
    public static final String SubEntryEntityId_subentryentity = "subentryentity";
    /**
     * A DynamicObject of the entry row type, not of dt, is what owns subentryentity, so the
     * element type is read from that object. Placing this declaration above
     * EntryEntityId_entryentity_dt would not compile, because a static initializer may not refer
     * by simple name to a field declared later.
     */
    @Deprecated
    public static final DynamicObjectType SubEntryEntityId_subentryentity_dt = new DynamicObject(EntryEntityId_entryentity_dt).getDynamicObjectCollection(SubEntryEntityId_subentryentity).getDynamicObjectType();
    /** 发票 */
    public static final String SubEntryEntityId_Invoice = "invoice";
    /** 发票金额 */
    public static final String SubEntryEntityId_Invoiceamount = "invoiceamount";
    /** 发票税额 */
    public static final String SubEntryEntityId_Invoicetax = "invoicetax";
    /** 发票含税金额 */
    public static final String SubEntryEntityId_Oftaxinvoiceamount = "oftaxinvoiceamount";
    /** 发票描述 */
    public static final String SubEntryEntityId_Invoicedescription = "invoicedescription";
    /** 币种 */
    public static final String SubEntryEntityId_Invoicecurrency = "invoicecurrency";
    /** 是否更新发票 */
    public static final String SubEntryEntityId__Isupdateinvoice = "isupdateinvoice";
    /** 业务组织 */
    public static final String Bizaccountorg = "bizaccountorg";
    /** 财务组织 */
    public static final String Fiaccountorg = "fiaccountorg";
    /** 影像编号 */
    public static final String Imageno = "imageno";
    /** 名称 */
    public static final String Billname = "billname";
    /** 会计期间 */
    public static final String Period = "period";
    /** 经办人 */
    public static final String Person = "person";
    /** 业务日期 */
    public static final String Bizdate = "bizdate";
    /** 项目 */
    public static final String Project = "project";
    /** 来源类型 */
    public static final String Sourcetype = "sourcetype";
    /** 关闭状态 */
    public static final String Closestatus = "closestatus";
    /** 币种 */
    public static final String Currency = "currency";
    /** 申请金额合计 */
    public static final String Sumamount = "sumamount";
    /**委托方*/
    public static final String Entryentity_Contpartb = "contpartb";

    /**
     * Top-level keys joined by commas into one constant string, starting with billno and ending
     * with the contpartb key.
     */
    public static final String AllProperty = Billno
            + ", " + Billstatus
            + ", " + Creator
            + ", " + Modifier
            + ", " + Auditor
            + ", " + Auditdate
            + ", " + Modifytime
            + ", " + Createtime
            + ", " + Org
            + ", " + Bizaccountorg
            + ", " + Fiaccountorg
            + ", " + Imageno
            + ", " + Billname
            + ", " + Period
            + ", " + Person
            + ", " + Bizdate
            + ", " + Project
            + ", " + Sourcetype
            + ", " + Closestatus
            + ", " + Currency
            + ", " + Sumamount
            + "," + Entryentity_Contpartb;

    /**
     * Name of one more collection. Unlike entryentity and subentryentity, no _dt field is declared
     * for it.
     */
    public static final String Payapplysplitentry = "payapplysplitentry";
    /**
     * Keys on payapplysplitentry rows: the contract, settled and already-paid amounts, alongside
     * cursplitamt, a split description and a split currency.
     */
    public static final String Payapplysplitentry_Bugdetitem = "bugdetitem";
    public static final String Payapplysplitentry_Contractamount = "contractamount";
    public static final String Payapplysplitentry_Settledamount = "settledamount";
    public static final String Payapplysplitentry_Payedamount = "payedamount";
    public static final String Payapplysplitentry_Cursplitamt = "cursplitamt";
    public static final String Payapplysplitentry_Splitdescription = "splitdescription";
    public static final String Payapplysplitentry_Splitcurrency = "splitcurrency";

}
