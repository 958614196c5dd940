/*
 * Holds the string keys of the outcontract revision bill: its form id, its header fields, and the
 * row fields of the kapianentry, entryentity and changepayplanentry entries. Header keys come
 * first, then each entry id with its own fields, except that contattr and the src, latest and std
 * amount keys come after the entryentity fields but still belong to the header. AllProperty
 * repeats every header key as one comma-and-space separated string. Every member is a compile-time
 * String constant, so loading the class runs no code, and nothing here checks a value against the
 * bill's metadata.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * Declares no constructor or methods of its own, only constant fields on top of BaseConstant.
 */
@Deprecated
public class OutContractRevisionConstant extends BaseConstant {
    /**
     * The one key here that names the form itself rather than one of its fields or entries.
     */
    public static final String formBillId = "pmct_outcontractrevision";
    /**
     * Header keys start here; each one down to Imageno also appears in AllProperty, in this same
     * order.
     */
    public static final String Billno = "billno";
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Auditor = "auditor";
    public static final String Org = "org";
    public static final String Auditdate = "auditdate";
    public static final String Createtime = "createtime";
    public static final String Modifytime = "modifytime";
    public static final String Modifier = "modifier";
    public static final String Billname = "billname";
    public static final String Contract = "contract";
    public static final String Project = "project";
    public static final String Period = "period";
    public static final String Avgtaxrate = "avgtaxrate";
    public static final String Revisionoftaxamount = "revisionoftaxamount";
    public static final String Taxrate = "taxrate";
    public static final String Taxamount = "taxamount";
    public static final String Revisionamount = "revisionamount";
    public static final String Ismultirate = "ismultirate";
    public static final String Isbasedonlist = "isbasedonlist";
    public static final String Ismulticurrency = "ismulticurrency";
    public static final String Changereason = "changereason";
    public static final String Changetype = "changetype";
    public static final String Budgetitem = "budgetitem";
    public static final String Currency = "currency";
    public static final String Stdcurrency = "stdcurrency";
    public static final String Exratetable = "exratetable";
    public static final String Exchangedate = "exchangedate";
    public static final String Exchangerate = "exchangerate";
    public static final String Stdrevisionoftaxamount  = "stdrevisionoftaxamount";
    public static final String Stdtaxamount  = "stdtaxamount";
    public static final String Stdrevisionamount  = "stdrevisionamount";
    public static final String Paydirection = "paydirection";
    public static final String Imageno = "imageno";
    //单据体标识 单据头信息---kapianentry
    public static final String EntryEntityId_kapianentry = "kapianentry";
    /**
     * Row fields of kapianentry. Kapianentry_Seq and Entryentity_Seq have the same value, seq, so
     * a key is distinct only within its own entry and must be read from a row of the right entry.
     */
    public static final String Kapianentry_Seq = "seq";
    public static final String Kapianentry_Modelname = "modelname";
    public static final String Kapianentry_Cmptype = "cmptype";
    public static final String Kapianentry_Totalamount = "totalamount";
    public static final String Kapianentry_Totaltax = "totaltax";
    public static final String Kapianentry_Totaloftaxamount = "totaloftaxamount";
    public static final String Kapianentry_Listmodelid = "listmodelid";
    //单据体标识 清单变更信息--entryentity
    public static final String SubEntryEntityId_entryentity = "entryentity";
    /**
     * Row fields of entryentity, from seq through listingbudgetitem; none of them appear in
     * AllProperty.
     */
    public static final String Entryentity_Seq = "seq";
    public static final String Entryentity_Subchangetype = "subchangetype";
    public static final String Entryentity_Superlistingname = "superlistingname";
    public static final String Entryentity_Superlistingid = "superlistingid";
    public static final String Entryentity_Newlistingid = "newlistingid";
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
    public static final String Entryentity_Taxrate1 = "taxrate1";
    public static final String Entryentity_Tax = "tax";
    public static final String Entryentity_Hanshuidanj = "hanshuidanj";
    public static final String Entryentity_Oftax = "oftax";
    public static final String Entryentity_Yijiesuansl = "yijiesuansl";
    public static final String Entryentity_Yijiesuanhsje = "yijiesuanhsje";
    public static final String Entryentity_Biangengsl = "biangengsl";
    public static final String Entryentity_Shouyingxsl = "shouyingxsl";
    public static final String Entryentity_Biangenghouhsdj = "biangenghouhsdj";
    public static final String Entryentity_Hsbgje = "hsbgje";
    public static final String Entryentity_Bghhszje = "bghhszje";
    public static final String Entryentity_Remark = "remark";
    public static final String Entryentity_Qingdanleixingid = "qingdanleixingid";
    public static final String Entryentity_Billid = "billid";
    public static final String Entryentity_Sysnum = "sysnum";
    public static final String Entryentity_Listingbudgetitem = "listingbudgetitem";
    /**
     * Header keys resume here even though they follow the entry fields: contattr and the src,
     * latest and std amount keys have no entry prefix and are the last thirteen names in
     * AllProperty.
     */
    public static final String Contattr = "contattr";
    public static final String Srcamountoftax = "srcamountoftax";
    public static final String Srctaxamount = "srctaxamount";
    public static final String Srcamount = "srcamount";
    public static final String Latestamountoftax = "latestamountoftax";
    public static final String Latesttaxamount = "latesttaxamount";
    public static final String Latestamount = "latestamount";
    public static final String Stdsrcamountoftax = "stdsrcamountoftax";
    public static final String Stdsrctaxamount = "stdsrctaxamount";
    public static final String Stdsrcamount = "stdsrcamount";
    public static final String Stdlatestamountoftax = "stdlatestamountoftax";
    public static final String Stdlatesttaxamount = "stdlatesttaxamount";
    public static final String Stdlatestamount = "stdlatestamount";
    // 更改付款计划
    public static final String EntryEntityId_changepayplanentry = "changepayplanentry";
    /**
     * Row fields of changepayplanentry; its seq key is again seq, and this entry uses remarks
     * where entryentity uses remark, so the two keys cannot be swapped.
     */
    public static final String Changepayplanentry_Seq ="seq";
    public static final String Changepayplanentry_Supplier ="supplier";
    public static final String Changepayplanentry_Paytype ="paytype";
    public static final String Changepayplanentry_Payfeq ="payfeq";
    public static final String Changepayplanentry_Payway ="payway";
    public static final String Changepayplanentry_Paypercent ="paypercent";
    public static final String Changepayplanentry_Payamountoftax ="payamountoftax";
    public static final String Changepayplanentry_Planpaytime ="planpaytime";
    public static final String Changepayplanentry_Remarks ="remarks";
    public static final String Changepayplanentry_Conplanitemid ="conplanitemid";
    public static final String Changepayplanentry_Payplansourceid ="payplansourceid";
    public static final String Changepayplanentry_Payitemname ="payitemname";
    public static final String Changepayplanentry_Nodesetting ="nodesetting";
    public static final String Changepayplanentry_Ctrlstrategy ="ctrlstrategy";
    public static final String Changepayplanentry_Taskcompletestate ="taskcompletestate";
    public static final String Changepayplanentry_Nodesettingsource ="nodesettingsource";
    public static final String Changepayplanentry_Payitem ="payitem";
    /**
     * Every header key declared above, in declaration order and joined by a comma and a space,
     * with no entry id and no row field. It is typed by hand, so a header constant added, removed
     * or renamed above must be changed here too, and any code that splits the string has to trim
     * the space after each comma.
     */
    public static final String AllProperty = "billno, billstatus, creator, auditor, org, auditdate, createtime, modifytime, modifier, billname, contract, project, period, avgtaxrate, revisionoftaxamount, taxrate, taxamount, revisionamount, ismultirate, isbasedonlist, ismulticurrency, changereason, changetype, budgetitem, currency, stdcurrency, exratetable, exchangedate, exchangerate, stdrevisionoftaxamount, stdtaxamount, stdrevisionamount, paydirection, imageno, contattr, srcamountoftax, srctaxamount, srcamount, latestamountoftax, latesttaxamount, latestamount, stdsrcamountoftax, stdsrctaxamount, stdsrcamount, stdlatestamountoftax, stdlatesttaxamount, stdlatestamount";
}
