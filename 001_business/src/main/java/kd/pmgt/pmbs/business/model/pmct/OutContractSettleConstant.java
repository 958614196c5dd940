/*
 * Collects the string keys of the outcontract settle bill and, unlike the plain String constants,
 * resolves four DynamicObjectType values from metadata while the class is initialized. dt is
 * fetched by form id from EntityMetadataCache, the itementry, payitemdetailentry and
 * listmodelentry types are read off blank DynamicObject instances of dt, and the listentry type is
 * read off a blank listmodelentry object, so listentry rows sit inside listmodelentry rows. Static
 * initializers run top to bottom, which is why dt and the listmodelentry type come before the
 * fields that use them. Reading only a String constant does not start that initialization, because
 * Java inlines compile-time constants; the first read of a type field does, and if a lookup throws
 * there the class fails to initialize.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class OutContractSettleConstant extends BaseConstant {
    /**
     * Besides serving callers as a key, this is the argument of the metadata lookup that builds
     * dt, so changing it changes every derived entry type below.
     */
    public static final String formBillId = "pmct_outcontract_settle";
    /**
     * Resolved once during class initialization and then shared through this final field by every
     * reader. It must stay above the entry types because their initializers read it, and Java
     * rejects a simple-name read of a static field declared further down.
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);

    /**
     * Header keys begin here and continue, broken up by the entry blocks, down to the sup totals;
     * all of them, and no entry key, appear in AllProperty.
     */
    public static final String Billno = "billno";
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Auditor = "auditor";
    public static final String Modifier = "modifier";

    public static final String Auditdate = "auditdate";
    public static final String Createtime = "createtime";
    public static final String Modifytime = "modifytime";

    public static final String Billname = "billname";
    public static final String Contattr = "contattr";
    public static final String Org = "org";
    public static final String Project = "project";
    public static final String Period = "period";

    public static final String Begindate = "begindate";
    public static final String Enddate = "enddate";

    //合同总金额
    public static final String Conttotaloftaxamount = "conttotaloftaxamount";
    public static final String Taxrate = "taxrate";

    public static final String Ismultirate = "ismultirate";
    public static final String Ismulticurrency = "ismulticurrency";
    public static final String Isonlist = "isonlist";
    public static final String Description = "description";
    //是否已凭证
    public static final String Isvoucher = "isvoucher";

    public static final String Currency = "currency";
    public static final String Stdcurrency = "stdcurrency";
    public static final String Exratetable = "exratetable";

    public static final String Exchangedate = "exchangedate";
    public static final String Exchangerate = "exchangerate";

    //本币、原币 单选按钮
    public static final String Radiofield = "radiofield";
    /**
     * A second radio key next to radiofield; both, together with showcurrency, are header fields
     * listed in AllProperty.
     */
    public static final String Radiofield1 = "radiofield1";
    //原币 本币 标示
    public static final String Showcurrency = "showcurrency";

    //本次结算->含税
    public static final String Caloftaxamt = "caloftaxamt";
    /**
     * Each of the three amount groups (with tax, without tax, tax) follows one layout of sixteen
     * keys: cal, notcal and settle for the current bill, then total cal, notcal, settle, planpay
     * and realpay, then the same eight with a std prefix. The suffixes differ between groups, so
     * copy a key rather than build it by joining a prefix and a suffix.
     */
    public static final String Notcaloftaxamt = "notcaloftaxamt";
    public static final String Settleoftaxamount = "settleoftaxamount";

    /**
     * Totals for the with-tax group; planpay and realpay appear only among the totals and have no
     * current-bill counterpart above.
     */
    public static final String Totalcaloftaxamt = "totalcaloftaxamt";
    public static final String Totalnotcaloftaxamt = "totalnotcaloftaxamt";
    public static final String Totalsettleoftaxamount = "totalsettleoftaxamount";
    public static final String Totalplanpayoftaxamt = "totalplanpayoftaxamt";
    public static final String Totalrealpayoftaxamt = "totalrealpayoftaxamt";

    /**
     * std twins of the eight with-tax keys above, in the same order; the std prefix goes in front
     * of total for the running totals.
     */
    public static final String Stdcaloftaxamt = "stdcaloftaxamt";
    public static final String Stdnotcaloftaxamt = "stdnotcaloftaxamt";
    public static final String Stdsettleoftaxamount = "stdsettleoftaxamount";
    public static final String Stdtotalcaloftaxamt = "stdtotalcaloftaxamt";
    public static final String Stdtotalnotcaloftaxamt = "stdtotalnotcaloftaxamt";
    public static final String Stdtotalsettleoftaxamount = "stdtotalsettleoftaxamount";
    public static final String Stdtotalplanpayoftaxamt = "stdtotalplanpayoftaxamt";
    public static final String Stdtotalrealpayoftaxamt = "stdtotalrealpayoftaxamt";

    //本次结算->不含税
    public static final String Calofamt = "calofamt";
    public static final String Notcalofamt = "notcalofamt";
    /**
     * The without-tax settle key is settleamount, while its totals below are totalsettleofamount
     * and stdtotalsettleofamount, so the settle keys of this group do not share one stem.
     */
    public static final String Settleamount = "settleamount";

    /**
     * Totals for the without-tax group, in the same order as the with-tax totals.
     */
    public static final String Totalcalofamt = "totalcalofamt";
    public static final String Totalnotcalofamt = "totalnotcalofamt";
    public static final String Totalsettleofamount = "totalsettleofamount";
    public static final String Totalplanpayofamt = "totalplanpayofamt";
    public static final String Totalrealpayofamt = "totalrealpayofamt";
    /**
     * std twins of the without-tax keys, again current-bill keys first and then the five totals.
     */
    public static final String Stdcalofamt = "stdcalofamt";
    public static final String Stdnotcalofamt = "stdnotcalofamt";
    public static final String Stdsettleamount = "stdsettleamount";
    public static final String Stdtotalcalofamt = "stdtotalcalofamt";
    public static final String Stdtotalnotcalofamt = "stdtotalnotcalofamt";
    public static final String Stdtotalsettleofamount = "stdtotalsettleofamount";
    public static final String Stdtotalplanpayofamt = "stdtotalplanpayofamt";
    public static final String Stdtotalrealpayofamt = "stdtotalrealpayofamt";

    //本次结算->税额
    public static final String Caltaxamt = "caltaxamt";
    public static final String Notcaltaxamt = "notcaltaxamt";
    /**
     * The current-bill tax key is plain taxamount, not a settle-prefixed name, although its total
     * is totalsettletaxamount.
     */
    public static final String Taxamount = "taxamount";
    public static final String Totalcaltaxamt = "totalcaltaxamt";
    public static final String Totalnotcaltaxamt = "totalnotcaltaxamt";
    public static final String Totalsettletaxamount = "totalsettletaxamount";
    public static final String Totalplanpaytaxamt = "totalplanpaytaxamt";
    public static final String Totalrealpaytaxamt = "totalrealpaytaxamt";
    /**
     * std twins of the tax group, following the same order as the two groups above.
     */
    public static final String Stdcaltaxamt = "stdcaltaxamt";
    public static final String Stdnotcaltaxamt = "stdnotcaltaxamt";
    public static final String Stdtaxamount = "stdtaxamount";
    public static final String Stdtotalcaltaxamt = "stdtotalcaltaxamt";
    public static final String Stdtotalnotcaltaxamt = "stdtotalnotcaltaxamt";
    public static final String Stdtotalsettletaxamount = "stdtotalsettletaxamount";
    public static final String Stdtotalplanpaytaxamt = "stdtotalplanpaytaxamt";
    public static final String Stdtotalrealpaytaxamt = "stdtotalrealpaytaxamt";

    /**
     * These close the main header block; imageno, bizaccountorg and fiaccountorg come right after
     * the tax totals in AllProperty.
     */
    public static final String Imageno = "imageno";
    public static final String Bizaccountorg = "bizaccountorg";
    public static final String Fiaccountorg = "fiaccountorg";

    /**
     * 明细--付款事项集合 itementry
     */
    public static final String EntryEntityId_itementry = "itementry";
    /**
     * A blank DynamicObject of dt is made only to reach the itementry collection and read its
     * element type; the object itself is not kept. The type is looked up through the entry key, so
     * that string must match an entry of the form's metadata.
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_itementry_dt = new DynamicObject(dt)
            .getDynamicObjectCollection(EntryEntityId_itementry).getDynamicObjectType();
    /**
     * Row fields of itementry; seq here is the same string as every other entry's seq key, so a
     * key is distinct only within one row type.
     */
    public static final String Itementry_Seq = "seq";
    public static final String Itementry_Payitem = "payitem";
    public static final String Itementry_Oftaxamount = "oftaxamount";
    public static final String Itementry_Amount = "amount";
    public static final String Itementry_Rate = "rate";
    public static final String Itementry_Taxamt = "taxamt";
    public static final String Itementry_Remark = "remark";
    public static final String Itementry_Paybudgetitem = "paybudgetitem";
    /**
     * 明细--付款明细  payitemdetailentry
     */
    public static final String EntryEntityId_payitemdetailentry = "payitemdetailentry";
    /**
     * Built the same way as the itementry type: a throwaway object of dt, then the element type of
     * the payitemdetailentry collection.
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_payitemdetailentry_dt = new DynamicObject(dt)
            .getDynamicObjectCollection(EntryEntityId_payitemdetailentry).getDynamicObjectType();
    /**
     * Row fields of payitemdetailentry, including the referbill number, id and type and the
     * referentryid; none of these row keys are in AllProperty.
     */
    public static final String Payitemdetailentry_Seq = "seq";
    public static final String Payitemdetailentry_Detailitem = "detailitem";
    public static final String Payitemdetailentry_Detailpayitem = "detailpayitem";
    public static final String Payitemdetailentry_Detailoftaxamt = "detailoftaxamt";
    public static final String Payitemdetailentry_Detailtaxamt = "detailtaxamt";
    public static final String Payitemdetailentry_Detailamt = "detailamt";
    public static final String Payitemdetailentry_Common = "common";
    public static final String Payitemdetailentry_Referbillnumber = "referbillnumber";
    public static final String Payitemdetailentry_Referbillid = "referbillid";
    public static final String Payitemdetailentry_Detailauditdate = "detailauditdate";
    public static final String Payitemdetailentry_Referbilltype = "referbilltype";
    public static final String Payitemdetailentry_Referentryid = "referentryid";
    //预算编号
    public static final String Payitemdetailentry_Detailbudgetitem = "detailbudgetitem";

    /**
     * 单据体标识 单据头信息---listmodelentry
     */
    public static final String EntryEntityId_listmodelentry = "listmodelentry";
    /**
     * Must stay above SubEntryEntityId_listentry_dt, which starts from this type rather than from
     * dt; initialization runs top to bottom, and a simple-name read of a field declared lower down
     * does not compile.
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_listmodelentry_dt = new DynamicObject(dt)
            .getDynamicObjectCollection(EntryEntityId_listmodelentry).getDynamicObjectType();
    /**
     * Row fields of listmodelentry; their values (modelname, cmptype, totalamount, totaltax,
     * totaloftaxamount, listmodelid) match the kapianentry keys of the revision bill.
     */
    public static final String Listmodelentry_Seq = "seq";
    public static final String Listmodelentry_Modelname = "modelname";
    public static final String Listmodelentry_Cmptype = "cmptype";
    public static final String Listmodelentry_Totalamount = "totalamount";
    public static final String Listmodelentry_Totaltax = "totaltax";
    public static final String Listmodelentry_Totaloftaxamount = "totaloftaxamount";
    public static final String Listmodelentry_Listmodelid = "listmodelid";

    /**
     * Key of a collection on listmodelentry rows, not on the bill itself, as the type below shows
     * by reading it from a listmodelentry object.
     */
    public static final String SubEntryEntityId_listentry = "listentry";
    /**
     * A blank listmodelentry row is made only to reach the element type of its listentry
     * collection, so two levels of types, dt and then listmodelentry, are resolved before this
     * field is set.
     */
    @Deprecated
    public static final DynamicObjectType SubEntryEntityId_listentry_dt = new DynamicObject(EntryEntityId_listmodelentry_dt)
            .getDynamicObjectCollection(SubEntryEntityId_listentry).getDynamicObjectType();
    /**
     * Row fields of listentry, two levels below the header; outbudget closes the block.
     */
    public static final String Listentry_Seq = "seq";
    public static final String Listentry_Listing = "listing";
    public static final String Listentry_Listingname = "listingname";
    public static final String Listentry_Materiel = "materiel";
    public static final String Listentry_Measureunit = "measureunit";
    public static final String Listentry_Totalqty = "totalqty";
    public static final String Listentry_Entrytaxrate = "entrytaxrate";
    public static final String Listentry_Curtaxprice = "curtaxprice";
    public static final String Listentry_Preqty = "preqty";
    public static final String Listentry_Preamout = "preamout";
    public static final String Listentry_Thisqty = "thisqty";
    public static final String Listentry_Thisamount = "thisamount";
    public static final String Listentry_Thistax = "thistax";
    public static final String Listentry_Thisoftaxmount = "thisoftaxmount";
    public static final String Listentry_Lstqty = "lstqty";
    public static final String Listentry_Lstamount = "lstamount";
    public static final String Listentry_Desc = "desc";
    //预算编号
    public static final String Listentry_Outbudget = "outbudget";

    /**
     * Header keys again after the entry blocks: contract, paydirection, contpartb and the sup
     * totals follow fiaccountorg in AllProperty.
     */
    public static final String Contract = "contract";

    public static final String Paydirection = "paydirection";

    //合同乙方
    public static final String Contpartb = "contpartb";

    /**
     * The sup totals mirror the five totals of each amount group, with tax, without tax and tax,
     * each set followed by its std twin. Their settle keys end in oftaxamt, ofamt and taxamt,
     * where the plain totals use totalsettleoftaxamount, totalsettleofamount and
     * totalsettletaxamount.
     */
    public static final String Suptotalcaloftaxamt       = "suptotalcaloftaxamt";
    public static final String Suptotalnotcaloftaxamt    = "suptotalnotcaloftaxamt";
    public static final String Suptotalsettleoftaxamt    = "suptotalsettleoftaxamt";
    public static final String Suptotalplanpayoftaxamt   = "suptotalplanpayoftaxamt";
    public static final String Suptotalrealpayoftaxamt   = "suptotalrealpayoftaxamt";
    public static final String Stdsuptotalcaloftaxamt    = "stdsuptotalcaloftaxamt";
    public static final String Stdsuptotalnotcaloftaxamt = "stdsuptotalnotcaloftaxamt";
    public static final String Stdsuptotalsettleoftaxamt = "stdsuptotalsettleoftaxamt";
    /**
     * The std planpay and realpay keys of the with-tax set are stdsuptplanpayoftaxamt and
     * stdsuptrealpayoftaxamt, without the letters otal, while the without-tax set spells
     * stdsuptotalplanpayofamt in full; the short form returns in the tax set below.
     */
    public static final String Stdsuptplanpayoftaxamt    = "stdsuptplanpayoftaxamt";
    public static final String Stdsuptrealpayoftaxamt    = "stdsuptrealpayoftaxamt";
    /**
     * The without-tax sup set, laid out like the with-tax set above, five totals then five std
     * totals.
     */
    public static final String Suptotalcalofamt          = "suptotalcalofamt";
    public static final String Suptotalnotcalofamt       = "suptotalnotcalofamt";
    public static final String Suptotalsettleofamt       = "suptotalsettleofamt";
    public static final String Suptotalplanpayofamt      = "suptotalplanpayofamt";
    public static final String Suptotalrealpayofamt      = "suptotalrealpayofamt";
    public static final String Stdsuptotalcalofamt       = "stdsuptotalcalofamt";
    public static final String Stdsuptotalnotcalofamt    = "stdsuptotalnotcalofamt";
    public static final String Stdsuptotalsettleofamt    = "stdsuptotalsettleofamt";
    public static final String Stdsuptotalplanpayofamt   = "stdsuptotalplanpayofamt";
    public static final String Stdsuptotalrealpayofamt   = "stdsuptotalrealpayofamt";
    /**
     * The tax sup set; its std planpay and realpay keys again take the short stdsupt form.
     */
    public static final String Suptotalcaltaxamt         = "suptotalcaltaxamt";
    public static final String Suptotalnotcaltaxamt      = "suptotalnotcaltaxamt";
    public static final String Suptotalsettletaxamt      = "suptotalsettletaxamt";
    public static final String Suptotalplanpaytaxamt     = "suptotalplanpaytaxamt";
    public static final String Suptotalrealpaytaxamt     = "suptotalrealpaytaxamt";
    public static final String Stdsuptotalcaltaxamt      = "stdsuptotalcaltaxamt";
    public static final String Stdsuptotalnotcaltaxamt   = "stdsuptotalnotcaltaxamt";
    public static final String Stdsuptotalsettletaxamt   = "stdsuptotalsettletaxamt";
    public static final String Stdsuptplanpaytaxamt      = "stdsuptplanpaytaxamt";
    public static final String Stdsuptrealpaytaxamt      = "stdsuptrealpaytaxamt";

    /**
     * Every header key of this class in declaration order, joined by a comma and a space, with no
     * entry id, row field or type field. It is typed by hand, so it must be edited whenever a
     * header constant is added, removed or renamed, and any code that splits it has to trim the
     * space after each comma.
     */
    public static final String AllProperty = "billno, billstatus, creator, auditor, modifier, auditdate, createtime, modifytime, billname, contattr, org, project, period, begindate, enddate, conttotaloftaxamount, taxrate, ismultirate, ismulticurrency, isonlist, description, isvoucher, currency, stdcurrency, exratetable, exchangedate, exchangerate, radiofield, radiofield1, showcurrency, caloftaxamt, notcaloftaxamt, settleoftaxamount, totalcaloftaxamt, totalnotcaloftaxamt, totalsettleoftaxamount, totalplanpayoftaxamt, totalrealpayoftaxamt, stdcaloftaxamt, stdnotcaloftaxamt, stdsettleoftaxamount, stdtotalcaloftaxamt, stdtotalnotcaloftaxamt, stdtotalsettleoftaxamount, stdtotalplanpayoftaxamt, stdtotalrealpayoftaxamt, calofamt, notcalofamt, settleamount, totalcalofamt, totalnotcalofamt, totalsettleofamount, totalplanpayofamt, totalrealpayofamt, stdcalofamt, stdnotcalofamt, stdsettleamount, stdtotalcalofamt, stdtotalnotcalofamt, stdtotalsettleofamount, stdtotalplanpayofamt, stdtotalrealpayofamt, caltaxamt, notcaltaxamt, taxamount, totalcaltaxamt, totalnotcaltaxamt, totalsettletaxamount, totalplanpaytaxamt, totalrealpaytaxamt, stdcaltaxamt, stdnotcaltaxamt, stdtaxamount, stdtotalcaltaxamt, stdtotalnotcaltaxamt, stdtotalsettletaxamount, stdtotalplanpaytaxamt, stdtotalrealpaytaxamt, imageno, bizaccountorg, fiaccountorg, contract, paydirection, contpartb, suptotalcaloftaxamt, suptotalnotcaloftaxamt, suptotalsettleoftaxamt, suptotalplanpayoftaxamt, suptotalrealpayoftaxamt, stdsuptotalcaloftaxamt, stdsuptotalnotcaloftaxamt, stdsuptotalsettleoftaxamt, stdsuptplanpayoftaxamt, stdsuptrealpayoftaxamt, suptotalcalofamt, suptotalnotcalofamt, suptotalsettleofamt, suptotalplanpayofamt, suptotalrealpayofamt, stdsuptotalcalofamt, stdsuptotalnotcalofamt, stdsuptotalsettleofamt, stdsuptotalplanpayofamt, stdsuptotalrealpayofamt, suptotalcaltaxamt, suptotalnotcaltaxamt, suptotalsettletaxamt, suptotalplanpaytaxamt, suptotalrealpaytaxamt, stdsuptotalcaltaxamt, stdsuptotalnotcaltaxamt, stdsuptotalsettletaxamt, stdsuptplanpaytaxamt, stdsuptrealpaytaxamt";

}
