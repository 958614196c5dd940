/*
 * Holds the string keys of the pmct_outclaimbill bill: the header keys, then three entries, each
 * with an id key and its field keys, and finally AllProperty. All values are compile-time String
 * constants, so callers embed the literals and only pick up changes when they recompile. Contract
 * and Budgetitem are declared among the entry keys, yet AllProperty joins them like the header
 * keys.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class OutClaimConstant extends BaseConstant {
    public static final String formBillId = "pmct_outclaimbill";

    public static final String Billno = "billno";
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Auditor = "auditor";
    public static final String Modifier = "modifier";
    public static final String Auditdate = "auditdate";
    public static final String Createtime = "createtime";
    public static final String Modifytime = "modifytime";
    public static final String Billname = "billname";

    //项目
    public static final String Project = "project";
    //申请组织
    public static final String Org = "org";
    //期间
    public static final String Period = "period";
    //要求回复时间
    public static final String Reqdate = "reqdate";
    //回复时间
    public static final String Replydate = "replydate";

    /**
     * Amounts come in triples of oftaxamount, taxamount and amount keys. The same pattern repeats
     * below for the std, primary, after, stdprimary and stdafter variants, and each of those is a
     * separate key.
     */
    public static final String Claimoftaxamount = "claimoftaxamount";
    public static final String Taxrate = "taxrate";
    public static final String Taxamount = "taxamount";
    public static final String Claimamount = "claimamount";
    public static final String Ismultirate = "ismultirate";
    public static final String Ismulticurrency = "ismulticurrency";
    public static final String Isneedsettle = "isneedsettle";
    public static final String Contpayitem ="contpayitem";
    public static final String Issettle = "issettle";
    public static final String Currency = "currency";
    public static final String Stdcurrency = "stdcurrency";
    /**
     * Exratetable, Exchangedate and Exchangerate are three different keys. Exchangerate is
     * declared apart from the others but is still joined into AllProperty right after
     * Exchangedate.
     */
    public static final String Exratetable = "exratetable";
    public static final String Exchangedate = "exchangedate";

    public static final String Exchangerate = "exchangerate";

    public static final String Stdclaimoftaxamount = "stdclaimoftaxamount";
    public static final String Stdtaxamount = "stdtaxamount";
    public static final String Stdclaimamount = "stdclaimamount";
    public static final String Description = "description";
    public static final String Imageno = "imageno";
    public static final String Paydirection = "paydirection";
    public static final String Avgtaxrate = "avgtaxrate";
    public static final String Primaryoftaxamount = "primaryoftaxamount";
    public static final String Primarytaxamount = "primarytaxamount";
    public static final String Primaryamount = "primaryamount";
    public static final String Afteroftaxamount = "afteroftaxamount";
    public static final String Aftertaxamount = "aftertaxamount";
    public static final String Afteramount = "afteramount";
    public static final String Stdprimaryoftaxamount = "stdprimaryoftaxamount";
    public static final String Stdprimarytaxamount = "stdprimarytaxamount";
    public static final String Stdprimaryamount = "stdprimaryamount";
    public static final String Stdafteroftaxamount = "stdafteroftaxamount";
    public static final String Stdaftertaxamount = "stdaftertaxamount";
    public static final String Stdafteramount = "stdafteramount";

    //卡片分录
    public static final String EntryEntityId_kapianentry = "kapianentry";
    /**
     * The Kapianentry_ keys name fields of the kapianentry entry. Like every _Seq constant in this
     * class, Kapianentry_Seq is plain "seq", so the entry it is read from decides which sequence
     * it refers to.
     */
    public static final String Kapianentry_Seq = "seq";
    public static final String Kapianentry_Modelname = "modelname";
    public static final String Kapianentry_Cmptype = "cmptype";
    public static final String Kapianentry_Totalamount = "totalamount";
    public static final String Kapianentry_Totaltax = "totaltax";
    public static final String Kapianentry_Totaloftaxamount = "totaloftaxamount";
    public static final String Kapianentry_Listmodelid = "listmodelid";

    //列表分录
    public static final String SubEntryEntityId_entryentity = "entryentity";
    /**
     * Here the key "entryentity" sits under a SubEntryEntityId prefix, while OutClarificConstant
     * holds the same value under EntryEntityId_entryentity. Code that looks entries up by prefix
     * or by value must allow for both.
     */
    public static final String Entryentity_Seq = "seq";
    public static final String Entryentity_Subclaimtype = "subclaimtype";
    public static final String Entryentity_Superlistingname = "superlistingname";
    public static final String Entryentity_Superlistingid = "superlistingid";
    public static final String Entryentity_Parentlisting = "parentlisting";
    public static final String Entryentity_Listid = "listid";
    public static final String Entryentity_Listnumber = "listnumber";
    public static final String Entryentity_Listname = "listname";
    public static final String Entryentity_Materiel = "materiel";
    public static final String Entryentity_Measureunit = "measureunit";
    public static final String Entryentity_Qty = "qty";
    public static final String Entryentity_Price = "price";
    public static final String Entryentity_Amount = "amount";
    public static final String Entryentity_Rateobj = "rateobj";
    /**
     * Entryentity_Subtaxrate is "subtaxrate", which differs from the header key "taxrate", so a
     * row's rate and the bill's rate are kept under separate keys.
     */
    public static final String Entryentity_Subtaxrate = "subtaxrate";

    public static final String Entryentity_Tax = "tax";
    public static final String Entryentity_Oftaxprice = "oftaxprice";
    public static final String Entryentity_Oftax = "oftax";

    public static final String Entryentity_Settledcount = "settledcount";
    public static final String Entryentity_Settledoftaxamount = "settledoftaxamount";
    public static final String Entryentity_Changecount = "changecount";
    public static final String Entryentity_Beaffectedcount = "beaffectedcount";
    public static final String Entryentity_Afterclaimoftaxprice = "afterclaimoftaxprice";
    public static final String Entryentity_Thisafteroftaxamount = "thisafteroftaxamount";
    public static final String Entryentity_Subafteroftaxamount = "subafteroftaxamount";
    public static final String Entryentity_Listingbudgetitem = "listingbudgetitem";
    public static final String Entryentity_Remark = "remark";
    public static final String Entryentity_Newlistingid = "newlistingid";

    /**
     * Contract and Budgetitem come after the entry keys but are still header keys in AllProperty.
     * Budgetitem ("budgetitem") is also not the same as the row key Entryentity_Listingbudgetitem
     * ("listingbudgetitem").
     */
    public static final String Contract = "contract";
    public static final String Budgetitem = "budgetitem";

    //款项计划
    public static final String EntryEntityId_claimpayplanentry = "claimpayplanentry";
    /**
     * The Claimpayplanentry_ keys name fields of the claimpayplanentry entry. Eight of them,
     * paytype, payfeq, payway, paypercent, payamountoftax, planpaytime, remarks and payitem, have
     * the same values as the matching Payitementry_ keys in MonthlyFundPlanConstant.
     */
    public static final String Claimpayplanentry_Seq = "seq";
    public static final String Claimpayplanentry_Paytype = "paytype";
    public static final String Claimpayplanentry_Payfeq = "payfeq";
    public static final String Claimpayplanentry_Payway = "payway";
    public static final String Claimpayplanentry_Paypercent = "paypercent";
    public static final String Claimpayplanentry_Payamountoftax = "payamountoftax";
    public static final String Claimpayplanentry_Planpaytime = "planpaytime";
    public static final String Claimpayplanentry_Remarks = "remarks";
    public static final String Claimpayplanentry_Conplanitemid = "conplanitemid";
    public static final String Claimpayplanentry_Payplansourceid = "payplansourceid";
    public static final String Claimpayplanentry_Payitemname = "payitemname";
    public static final String Claimpayplanentry_Supplier = "supplier";
    public static final String Claimpayplanentry_Nodesetting = "nodesetting";
    public static final String Claimpayplanentry_Ctrlstrategy = "ctrlstrategy";
    public static final String Claimpayplanentry_Taskcompletestate = "taskcompletestate";
    public static final String Claimpayplanentry_Nodesettingsource = "nodesettingsource";
    public static final String Claimpayplanentry_Payitem = "payitem";

    /**
     * Joins 49 keys, each followed by a comma and a space except the last: every constant outside
     * the three entries except formBillId, running from billno to stdafteramount and then contract
     * and budgetitem. Every operand is declared above, which keeps the result a compile-time
     * constant and obeys the rule against naming later fields in a static initializer.
     */
    public static final String AllProperty = Billno + ", " + Billstatus + ", " + Creator + ", " +
            Auditor + ", " + Modifier + ", " + Auditdate + ", " + Createtime + ", " + Modifytime + ", " + Billname + ", " +
            Project + ", " + Org + ", " + Period + ", " + Reqdate + ", " +  Replydate + ", " + Claimoftaxamount + ", " + Taxrate + ", " +
            Taxamount + ", " + Claimamount + ", " + Ismultirate + ", " + Ismulticurrency + ", " + Isneedsettle + ", " + Contpayitem + ", " +
            Issettle + ", " + Currency + ", " + Stdcurrency + ", " + Exratetable + ", " + Exchangedate + ", " +Exchangerate+ ", " +
            Stdclaimoftaxamount + ", " + Stdtaxamount + ", " + Stdclaimamount + ", " + Description + ", " + Imageno + ", " +
            Paydirection + ", " + Avgtaxrate + ", " + Primaryoftaxamount + ", " + Primarytaxamount + ", " + Primaryamount + ", " +
            Afteroftaxamount + ", " + Aftertaxamount + ", " + Afteramount + ", " + Stdprimaryoftaxamount + ", " +
            Stdprimarytaxamount + ", " + Stdprimaryamount + ", " + Stdafteroftaxamount + ", " + Stdaftertaxamount + ", " +
            Stdafteramount + ", " + Contract + ", " + Budgetitem;
}
