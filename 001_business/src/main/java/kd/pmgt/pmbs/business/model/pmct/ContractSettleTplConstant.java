/*
 * Holds the string keys of the pmct_contract_settle_tpl form as public constants: header field
 * keys first, then entry and column keys grouped by prefix, so other code can name fields without
 * repeating literals. It extends BaseConstant, from which AllProperty takes COMMA and the
 * uppercase keys BILLNO through MODIFYTIME. AllProperty is the one computed value: it joins the
 * header keys into a single COMMA-separated string, while formBillId and the entry keys stay
 * outside it. Java rejects forward references to static fields by simple name in an initializer,
 * so each local key AllProperty uses must be declared above it.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 合同结算单常量配置
 * 待删除
 */
@Deprecated
public class ContractSettleTplConstant extends BaseConstant {
    /** 表单ID ：合同结算单 */
    public static final String formBillId = "pmct_contract_settle_tpl";
    /**
     * These eight keys are not read inside this class: AllProperty uses the inherited BILLNO,
     * BILLSTATUS, CREATOR, AUDITOR, MODIFIER, AUDITDATE, CREATETIME and MODIFYTIME in the same
     * order instead, so changing a value here leaves AllProperty unchanged.
     */
    public static final String Billno = "billno";
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Auditor = "auditor";
    public static final String Modifier = "modifier";
    public static final String Auditdate = "auditdate";
    public static final String Createtime = "createtime";
    public static final String Modifytime = "modifytime";
    /**
     * From Billname on, AllProperty names the header keys by the local constants of this class, so
     * a value edited here changes the matching part of AllProperty.
     */
    public static final String Billname = "billname";
    public static final String Contattr = "contattr";
    public static final String Org = "org";
    /**项目*/
    public static final String Project = "project";
    public static final String Period = "period";
    public static final String Begindate = "begindate";
    public static final String Enddate = "enddate";
    public static final String Conttotaloftaxamount = "conttotaloftaxamount";
    public static final String Taxrate = "taxrate";
    public static final String Ismultirate = "ismultirate";
    public static final String Ismulticurrency = "ismulticurrency";
    public static final String Isonlist = "isonlist";
    public static final String Description = "description";
    public static final String Isvoucher = "isvoucher";
    /**币种*/
    public static final String Currency = "currency";
    /**标准币种*/
    public static final String Stdcurrency = "stdcurrency";
    public static final String Exratetable = "exratetable";
    public static final String Exchangedate = "exchangedate";
    public static final String Exchangerate = "exchangerate";
    /**
     * Radiofield and Radiofield1 are two separate keys; the trailing 1 is part of the value, and
     * AllProperty lists both.
     */
    public static final String Radiofield = "radiofield";
    public static final String Radiofield1 = "radiofield1";
    public static final String Showcurrency = "showcurrency";
    /**
     * The amount keys from here to Stdtotalrealpaytaxamt form three parallel families, one per
     * suffix (oftaxamt, ofamt, taxamt), each with cal, notcal and settle keys, Total versions of
     * those plus planpay and realpay, and a Std copy of each, 48 keys in all. Endings are not
     * uniform: Settleoftaxamount and Totalsettleoftaxamount end in amount where their neighbours
     * end in amt, so values cannot be built by pasting prefixes and suffixes and must be copied as
     * written.
     */
    public static final String Caloftaxamt = "caloftaxamt";
    public static final String Notcaloftaxamt = "notcaloftaxamt";
    public static final String Settleoftaxamount = "settleoftaxamount";
    public static final String Totalcaloftaxamt = "totalcaloftaxamt";
    public static final String Totalnotcaloftaxamt = "totalnotcaloftaxamt";
    public static final String Totalsettleoftaxamount = "totalsettleoftaxamount";
    public static final String Totalplanpayoftaxamt = "totalplanpayoftaxamt";
    public static final String Totalrealpayoftaxamt = "totalrealpayoftaxamt";
    /**
     * Each Std copy puts std in front of the whole key, e.g. totalplanpayoftaxamt becomes
     * stdtotalplanpayoftaxamt, not totalstdplanpayoftaxamt.
     */
    public static final String Stdcaloftaxamt = "stdcaloftaxamt";
    public static final String Stdnotcaloftaxamt = "stdnotcaloftaxamt";
    public static final String Stdsettleoftaxamount = "stdsettleoftaxamount";
    public static final String Stdtotalcaloftaxamt = "stdtotalcaloftaxamt";
    public static final String Stdtotalnotcaloftaxamt = "stdtotalnotcaloftaxamt";
    public static final String Stdtotalsettleoftaxamount = "stdtotalsettleoftaxamount";
    public static final String Stdtotalplanpayoftaxamt = "stdtotalplanpayoftaxamt";
    public static final String Stdtotalrealpayoftaxamt = "stdtotalrealpayoftaxamt";
    /**
     * The ofamt family mirrors the oftaxamt one key for key, but its settle key is settleamount,
     * with no of in it, while its Total version is totalsettleofamount.
     */
    public static final String Calofamt = "calofamt";
    public static final String Notcalofamt = "notcalofamt";
    public static final String Settleamount = "settleamount";
    public static final String Totalcalofamt = "totalcalofamt";
    public static final String Totalnotcalofamt = "totalnotcalofamt";
    public static final String Totalsettleofamount = "totalsettleofamount";
    public static final String Totalplanpayofamt = "totalplanpayofamt";

    public static final String Totalrealpayofamt = "totalrealpayofamt";
    public static final String Stdcalofamt = "stdcalofamt";
    public static final String Stdnotcalofamt = "stdnotcalofamt";
    public static final String Stdsettleamount = "stdsettleamount";
    public static final String Stdtotalcalofamt = "stdtotalcalofamt";
    public static final String Stdtotalnotcalofamt = "stdtotalnotcalofamt";
    public static final String Stdtotalsettleofamount = "stdtotalsettleofamount";
    public static final String Stdtotalplanpayofamt = "stdtotalplanpayofamt";
    public static final String Stdtotalrealpayofamt = "stdtotalrealpayofamt";
    /**
     * The taxamt family's settle key is plain taxamount and its Std copy is stdtaxamount;
     * ContractTplConstant declares Stdtaxamount with the same value.
     */
    public static final String Caltaxamt = "caltaxamt";
    public static final String Notcaltaxamt = "notcaltaxamt";
    public static final String Taxamount = "taxamount";
    public static final String Totalcaltaxamt = "totalcaltaxamt";
    public static final String Totalnotcaltaxamt = "totalnotcaltaxamt";
    public static final String Totalsettletaxamount = "totalsettletaxamount";
    public static final String Totalplanpaytaxamt = "totalplanpaytaxamt";
    public static final String Totalrealpaytaxamt = "totalrealpaytaxamt";
    public static final String Stdcaltaxamt = "stdcaltaxamt";
    public static final String Stdnotcaltaxamt = "stdnotcaltaxamt";
    public static final String Stdtaxamount = "stdtaxamount";
    public static final String Stdtotalcaltaxamt = "stdtotalcaltaxamt";
    public static final String Stdtotalnotcaltaxamt = "stdtotalnotcaltaxamt";
    public static final String Stdtotalsettletaxamount = "stdtotalsettletaxamount";
    public static final String Stdtotalplanpaytaxamt = "stdtotalplanpaytaxamt";
    public static final String Stdtotalrealpaytaxamt = "stdtotalrealpaytaxamt";
    public static final String Imageno = "imageno";
    /**业务核算组织*/
    public static final String Bizaccountorg = "bizaccountorg";
    /**财务核算组织*/
    public static final String Fiaccountorg = "fiaccountorg";

    /**
     * Each entry group begins with an EntryEntityId_ constant naming the entry, followed by its
     * column keys prefixed in the constant name by the entry; none of these are in AllProperty.
     */
    public static final String EntryEntityId_itementry = "itementry";
    /**
     * seq is the value of the Seq key in every entry group of this class, so the key only
     * identifies a column together with the entry it belongs to.
     */
    public static final String Itementry_Seq = "seq";
    public static final String Itementry_Payitem = "payitem";
    /**
     * Itementry column values are bare words such as amount and rate, with no entry prefix in the
     * value; only the constant name ties them to itementry.
     */
    public static final String Itementry_Oftaxamount = "oftaxamount";
    public static final String Itementry_Amount = "amount";
    public static final String Itementry_Rate = "rate";
    public static final String Itementry_Taxamt = "taxamt";
    public static final String Itementry_Remark = "remark";

    /**
     * In payitemdetailentry the first five column values start with detail, so they differ from
     * the itementry keys with the same endings, such as taxamt and amount.
     */
    public static final String EntryEntityId_payitemdetailentry = "payitemdetailentry";
    public static final String Payitemdetailentry_Seq = "seq";
    public static final String Payitemdetailentry_Detailitem = "detailitem";
    public static final String Payitemdetailentry_Detailpayitem = "detailpayitem";
    public static final String Payitemdetailentry_Detailoftaxamt = "detailoftaxamt";
    public static final String Payitemdetailentry_Detailtaxamt = "detailtaxamt";
    public static final String Payitemdetailentry_Detailamt = "detailamt";
    public static final String Payitemdetailentry_Common = "common";
    /**
     * The four refer-prefixed keys are declared with Detailauditdate between them; declaration
     * order carries no meaning here, since nothing in this class iterates over the constants.
     */
    public static final String Payitemdetailentry_Referbillnumber = "referbillnumber";
    public static final String Payitemdetailentry_Referbillid = "referbillid";
    public static final String Payitemdetailentry_Detailauditdate = "detailauditdate";
    public static final String Payitemdetailentry_Referbilltype = "referbilltype";
    public static final String Payitemdetailentry_Referentryid = "referentryid";

    /**
     * Both this class and ContractTplConstant name an entry listmodelentry and share its seq,
     * modelname, cmptype and listmodelid keys, but the amount columns differ: totalamount,
     * totaltax and totaloftaxamount here, row-prefixed ones there.
     */
    public static final String EntryEntityId_listmodelentry = "listmodelentry";
    public static final String Listmodelentry_Seq = "seq";
    public static final String Listmodelentry_Modelname = "modelname";
    public static final String Listmodelentry_Cmptype = "cmptype";
    public static final String Listmodelentry_Totalamount = "totalamount";
    public static final String Listmodelentry_Totaltax = "totaltax";
    public static final String Listmodelentry_Totaloftaxamount = "totaloftaxamount";
    public static final String Listmodelentry_Listmodelid = "listmodelid";

    /**
     * listentry is declared with a SubEntryEntityId_ prefix rather than EntryEntityId_, as
     * ContractTplConstant does for sublistentry, and its columns carry the Listentry_ prefix.
     */
    public static final String SubEntryEntityId_listentry = "listentry";
    public static final String Listentry_Seq = "seq";
    public static final String Listentry_Listing = "listing";
    public static final String Listentry_Listingname = "listingname";
    public static final String Listentry_Materiel = "materiel";
    public static final String Listentry_Measureunit = "measureunit";
    public static final String Listentry_Totalqty = "totalqty";

    public static final String Listentry_Entrytaxrate = "entrytaxrate";
    public static final String Listentry_Curtaxprice = "curtaxprice";
    /**
     * The row columns split by value prefix into pre, this and lst sets, e.g. preqty and preamout,
     * thisqty through thisoftaxmount, lstqty and lstamount; each value is used exactly as spelled.
     */
    public static final String Listentry_Preqty = "preqty";
    public static final String Listentry_Preamout = "preamout";
    public static final String Listentry_Thisqty = "thisqty";
    public static final String Listentry_Thisamount = "thisamount";
    public static final String Listentry_Thistax = "thistax";
    public static final String Listentry_Thisoftaxmount = "thisoftaxmount";
    public static final String Listentry_Lstqty = "lstqty";
    public static final String Listentry_Lstamount = "lstamount";
    public static final String Listentry_Desc = "desc";




    /**
     * The keys from Ismulticontract down are header keys again, declared after the entries;
     * AllProperty appends them after Fiaccountorg, so membership in that string is decided by the
     * AllProperty expression, not by where a key is declared.
     */
    public static final String Ismulticontract = "ismulticontract";
    /**
     * Six _org_pro keys come as three plain and three Std versions, and the Std values are
     * shortened, e.g. stdsumamtfield_org_pro pairs with sumamountfield_org_pro.
     */
    public static final String Sumamountfield_org_pro = "sumamountfield_org_pro";
    public static final String Sumnotcaloftaxamt_org_pro = "sumnotcaloftaxamt_org_pro";
    public static final String Sumsettleoftaxamt_org_pro = "sumsettleoftaxamt_org_pro";
    public static final String Stdsumamtfield_org_pro = "stdsumamtfield_org_pro";
    public static final String Stdsumnotcalamt_org_pro = "stdsumnotcalamt_org_pro";
    public static final String Stdsumsettleamt_org_pro = "stdsumsettleamt_org_pro";
    /**
     * The Sum keys repeat the cal, notcal and settle split for the ofamt and taxamt families, each
     * with a Std copy, twelve keys in all.
     */
    public static final String Sumcalofamt = "sumcalofamt";
    public static final String Sumnotcalofamt = "sumnotcalofamt";
    public static final String Sumsettleofamt = "sumsettleofamt";
    public static final String Stdsumcalofamt = "stdsumcalofamt";
    public static final String Stdsumnotcalofamt = "stdsumnotcalofamt";
    public static final String Stdsumsettleofamt = "stdsumsettleofamt";
    public static final String Sumcaltaxamt = "sumcaltaxamt";
    public static final String Sumnotcaltaxamt = "sumnotcaltaxamt";
    public static final String Sumsettletaxamt = "sumsettletaxamt";
    public static final String Stdsumcaltaxamt = "stdsumcaltaxamt";
    public static final String Stdsumnotcaltaxamt = "stdsumnotcaltaxamt";
    public static final String Stdsumsettletaxamt = "stdsumsettletaxamt";


    /**
     * AllProperty follows the order of declaration, with COMMA between neighbours and none at
     * either end, so it begins with the value of the inherited BILLNO and ends with
     * stdsumsettletaxamt. Because the list is written by hand, a new header key is absent until it
     * is appended here, and it must be declared above this line. The string is built once, when
     * the class is initialized.
     */
    public static final String AllProperty = BILLNO + COMMA + BILLSTATUS + COMMA + CREATOR + COMMA
            + AUDITOR + COMMA + MODIFIER + COMMA + AUDITDATE + COMMA + CREATETIME + COMMA + MODIFYTIME + COMMA + Billname + COMMA + Contattr + COMMA + Org + COMMA + Project + COMMA + Period + COMMA
            + Begindate + COMMA + Enddate + COMMA + Conttotaloftaxamount + COMMA + Taxrate + COMMA + Ismultirate + COMMA + Ismulticurrency
            + COMMA + Isonlist + COMMA + Description + COMMA + Isvoucher + COMMA + Currency + COMMA + Stdcurrency + COMMA + Exratetable + COMMA
            + Exchangedate + COMMA + Exchangerate + COMMA + Radiofield + COMMA + Radiofield1 + COMMA + Showcurrency + COMMA + Caloftaxamt + COMMA + Notcaloftaxamt + COMMA + Settleoftaxamount + COMMA + Totalcaloftaxamt
            + COMMA + Totalnotcaloftaxamt + COMMA + Totalsettleoftaxamount + COMMA + Totalplanpayoftaxamt + COMMA + Totalrealpayoftaxamt + COMMA + Stdcaloftaxamt + COMMA + Stdnotcaloftaxamt + COMMA + Stdsettleoftaxamount
            + COMMA + Stdtotalcaloftaxamt + COMMA + Stdtotalnotcaloftaxamt + COMMA + Stdtotalsettleoftaxamount + COMMA + Stdtotalplanpayoftaxamt + COMMA + Stdtotalrealpayoftaxamt + COMMA + Calofamt + COMMA + Notcalofamt + COMMA + Settleamount + COMMA
            + Totalcalofamt + COMMA + Totalnotcalofamt + COMMA + Totalsettleofamount + COMMA + Totalplanpayofamt + COMMA + Totalrealpayofamt + COMMA + Stdcalofamt + COMMA + Stdnotcalofamt
            + COMMA + Stdsettleamount + COMMA + Stdtotalcalofamt + COMMA + Stdtotalnotcalofamt + COMMA + Stdtotalsettleofamount + COMMA + Stdtotalplanpayofamt + COMMA + Stdtotalrealpayofamt + COMMA + Caltaxamt
            + COMMA + Notcaltaxamt + COMMA + Taxamount + COMMA + Totalcaltaxamt + COMMA + Totalnotcaltaxamt + COMMA + Totalsettletaxamount + COMMA + Totalplanpaytaxamt + COMMA + Totalrealpaytaxamt + COMMA + Stdcaltaxamt
            + COMMA + Stdnotcaltaxamt + COMMA + Stdtaxamount + COMMA + Stdtotalcaltaxamt + COMMA + Stdtotalnotcaltaxamt + COMMA + Stdtotalsettletaxamount + COMMA + Stdtotalplanpaytaxamt + COMMA + Stdtotalrealpaytaxamt
            + COMMA + Imageno + COMMA + Bizaccountorg + COMMA + Fiaccountorg + COMMA + Ismulticontract + COMMA + Sumamountfield_org_pro + COMMA + Sumnotcaloftaxamt_org_pro + COMMA + Sumsettleoftaxamt_org_pro + COMMA
            + Stdsumamtfield_org_pro + COMMA + Stdsumnotcalamt_org_pro + COMMA + Stdsumsettleamt_org_pro + COMMA + Sumcalofamt + COMMA + Sumnotcalofamt + COMMA + Sumsettleofamt + COMMA + Stdsumcalofamt + COMMA + Stdsumnotcalofamt + COMMA + Stdsumsettleofamt
            + COMMA + Sumcaltaxamt + COMMA + Sumnotcaltaxamt + COMMA + Sumsettletaxamt + COMMA + Stdsumcaltaxamt + COMMA + Stdsumnotcaltaxamt + COMMA + Stdsumsettletaxamt;


}
