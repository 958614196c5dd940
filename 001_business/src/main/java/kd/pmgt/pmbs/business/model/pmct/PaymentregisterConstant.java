/*
 * Holds the keys of the pmct_paymentregister bill: its top-level fields, an entryentity collection
 * of payment rows, a subentryentity of split rows keyed by budget item, and a joined list of the
 * top-level keys. Only dt and the entry row type are resolved from metadata, at class
 * initialization and in that order. The sub-entry has keys but no resolved type. All String
 * fields, AllProperty among them, are compile-time constants inlined into callers.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class PaymentregisterConstant extends BaseConstant {

    /**
     * Entity key for the metadata lookup on the next line.
     */
    public static final String formBillId = "pmct_paymentregister";
    /**
     * Fetched once at class initialization; the entry row type below is read from it.
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);

    public static final String Billno = "billno";
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Auditor = "auditor";
    public static final String Org = "org";
    public static final String Auditdate = "auditdate";
    public static final String Createtime = "createtime";
    public static final String Modifytime = "modifytime";
    public static final String Modifier = "modifier";
    /**
     * Entry keys begin right after this line. More top-level keys follow them, from Billname on.
     */
    public static final String EntryEntityId_entryentity = "entryentity";
    /**
     * Reads the entryentity row type through a throwaway DynamicObject of dt. If that lookup
     * throws, class initialization fails.
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_entryentity_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_entryentity).getDynamicObjectType();
    /**
     * Holds entrycontract, the same key as Entryentity_Entrycontract further down, so either name
     * reaches the same row field.
     */
    public static final String Entryentity_Contract = "entrycontract";
    public static final String Entryentity_Totaloftaxamount = "totaloftaxamount";
    public static final String Entryentity_Totalsettleoftaxamount = "totalsettleoftaxamount";
    public static final String Entryentity_Controlrate = "controlrate";
    public static final String Entryentity_Totalrealoftaxamount = "totalrealoftaxamount";
    public static final String Entryentity_Startpaymentrate = "startpaymentrate";
    public static final String Entryentity_Totalunpaidoftaxamount = "totalunpaidoftaxamount";
    public static final String Entryentity_Preapplyoftaxamtsum = "preapplyoftaxamtsum";
    /**
     * Three separate keys for this payment: the with-tax amount, the amount and the tax amount.
     * Nothing here ties their values together.
     */
    public static final String Entryentity_Thispaymentoftaxamount = "thispaymentoftaxamount";
    public static final String Entryentity_Thispaymentamount = "thispaymentamount";
    public static final String Entryentity_Thispaymenttaxamount = "thispaymenttaxamount";
    public static final String Entryentity_Endpaymentrate = "endpaymentrate";
    public static final String Entryentity_Paymentno = "paymentno";
    public static final String Entryentity_Bankname = "bankname";
    public static final String Entryentity_Bankaccount = "bankaccount";
    public static final String Entryentity_Payeraccount = "payeraccount";
    /**
     * Holds the same key, payitem, as Entryentity_Payitem further down; the two names differ only
     * in letter case.
     */
    public static final String Entryentity_PayItem = "payitem";
    public static final String Entryentity_Description = "description";
    public static final String Entryentity_Contcurrency = "contcurrency";
    public static final String Entryentity_Conttaxrate = "conttaxrate";
    /** 名称 */
    public static final String Billname = "billname";
    /** 会计期间 */
    public static final String Period = "period";
    /** 业务日期 */
    public static final String Bizdate = "bizdate";
    /** 项目 */
    public static final String Project = "project";
    /** 币种 */
    public static final String Currency = "currency";
    /** 来源类型 */
    public static final String Sourcetype = "sourcetype";
    /**
     * Row sequence key. Subentryentity_Seq uses the same seq key on split rows.
     */
    public static final String Entryentity_Seq = "seq";
    /** 合同 */
    public static final String Entryentity_Entrycontract = "entrycontract";
    /**委托方*/
    public static final String Entryentity_Contpartb = "contpartb";
    /** 付款项目分录 */
    public static final String Entryentity_Payitem = "payitem";
    /**请款来源 */
    public static final String Entryentity_ContPro = "contpro";


    /**分摊分录*/
    public static final String SubEntryEntityId_subentryentity = "subentryentity";
    /**行*/
    public static final String Subentryentity_Seq = "seq";
    /**预算项目*/
    public static final String Subentryentity_Budgetitem = "budgetitem";
    /**已批准合同金额*/
    public static final String Subentryentity_Contractamount = "contractamount";
    /**已批准的结算金额*/
    public static final String Subentryentity_Settleamount = "settleamount";
    /**前序请款已分摊金额*/
    public static final String Subentryentity_Actualpayamt = "actualpayamt";
    /**本次分摊*/
    public static final String Subentryentity_Curactualpaysplitamt = "curactualpaysplitamt";
    /**累计分摊金额*/
    public static final String Subentryentity_Totalactualpayamt = "totalactualpayamt";
    /**分摊说明*/
    public static final String Subentryentity_Spltdescription = "spltdescription";



    /**
     * Every top-level key joined with ", " in declaration order. Entry and sub-entry keys are not
     * part of it, and a new top-level key has to be added here by hand.
     */
    public static final String AllProperty = Billno
            + ", " + Billstatus
            + ", " + Creator
            + ", " + Auditor
            + ", " + Org
            + ", " + Auditdate
            + ", " + Createtime
            + ", " + Modifytime
            + ", " + Modifier
            + ", " + Billname
            + ", " + Period
            + ", " + Bizdate
            + ", " + Project
            + ", " + Currency
            + ", " + Sourcetype;

}
