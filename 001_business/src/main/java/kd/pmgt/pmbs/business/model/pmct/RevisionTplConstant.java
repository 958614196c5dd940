/*
 * Holds the keys of the form identified by formBillId: header fields, the card-panel rows
 * kapianentry, the listing rows entryentity, and source and latest amount keys. Amount keys come
 * in parallel sets, one plain and one prefixed std, which the existing notes mark as standard
 * currency. AllProperty joins every header-level key into one comma-separated string, including
 * contattr and the source and latest amounts, but no row key.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * Deprecated. Like its siblings it extends BaseConstant and holds only String literals, which
 * javac inlines into callers, so changing a value needs those callers rebuilt.
 */
@Deprecated
public class RevisionTplConstant extends BaseConstant {
    //单据标识
    public static final String formBillId="pmct_revisiontpl";
    /**
     * 单据头
     */
    public static final String Billno = "billno";
    /**
     * System header keys. Here org sits among them, while PerformRecordsConstant declares it after
     * its row keys; the values are identical either way.
     */
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Auditor = "auditor";
    public static final String Org = "org";
    public static final String Auditdate = "auditdate";
    public static final String Createtime = "createtime";
    public static final String Modifytime = "modifytime";
    public static final String Modifier = "modifier";

    /**
     * Business header keys. The tax-inclusive change amount, tax amount and change amount each
     * have a std twin further down: stdrevisionoftaxamount, stdtaxamount and stdrevisionamount.
     */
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
    public static final String Currency = "currency";
    public static final String Stdcurrency = "stdcurrency";//本位币
    /**
     * Exratetable, Exchangedate and Exchangerate have the same values as in
     * PerformRecordsConstant, so both forms name their exchange-rate fields alike.
     */
    public static final String Exratetable = "exratetable";
    public static final String Exchangedate = "exchangedate";
    public static final String Exchangerate = "exchangerate";
    public static final String Stdrevisionoftaxamount = "stdrevisionoftaxamount";//本位币含税变更金额
    public static final String Stdtaxamount = "stdtaxamount";//本位币税额
    public static final String Stdrevisionamount = "stdrevisionamount";//本位币本次变更金额
    /**
     * Paydirection matches the key in PerformRecordsConstant. Imageno is the last header key
     * before the card-panel section and is part of AllProperty.
     */
    public static final String Paydirection = "paydirection";
    public static final String Imageno = "imageno";


    /**
     * 卡片面板实体
     */
    public static final String EntryEntityId_kapianentry="kapianentry";
    /**
     * Card-panel rows use "seq" just as the listing rows below do. The two constants are equal
     * strings, so which row set a seq refers to depends only on the collection it is read from.
     */
    public static final String Kapianentry_Seq = "seq";
    public static final String Kapianentry_Modelname = "modelname";
    public static final String Kapianentry_Cmptype = "cmptype";
    /**
     * Per-card total keys. None of them is in AllProperty, which carries header keys only.
     */
    public static final String Kapianentry_Totalamount = "totalamount";
    public static final String Kapianentry_Totaltax = "totaltax";
    public static final String Kapianentry_Totaloftaxamount = "totaloftaxamount";
    public static final String Kapianentry_Listmodelid = "listmodelid";

    /**
     * 清单实体
     */
    public static final String SubEntryEntityId_entryentity="entryentity";
    /**
     * The collection key is named SubEntryEntityId_ here, while PerformRecordsConstant and
     * StatusChangeConstant hold the same value "entryentity" under an EntryEntityId_ name.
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
    /**
     * Quantity, price and amount row keys. Entryentity_Taxrate1 holds "taxrate1", distinct from
     * the header's "taxrate", so the row rate and the header rate are separate fields.
     */
    public static final String Entryentity_Qty = "qty";
    public static final String Entryentity_Price = "price";
    public static final String Entryentity_Amount = "amount";
    public static final String Entryentity_Rateobj = "rateobj";
    public static final String Entryentity_Taxrate1 = "taxrate1";
    public static final String Entryentity_Tax = "tax";
    public static final String Entryentity_Hanshuidanj = "hanshuidanj";
    public static final String Entryentity_Oftax = "oftax";
    /**
     * These keys are used exactly as stored. Each constant name is the key with its first letter
     * raised after the Entryentity_ prefix, which is how a key can be found from its constant.
     */
    public static final String Entryentity_Yijiesuansl = "yijiesuansl";
    public static final String Entryentity_Yijiesuanhsje = "yijiesuanhsje";
    public static final String Entryentity_Biangengsl = "biangengsl";
    public static final String Entryentity_Shouyingxsl = "shouyingxsl";
    public static final String Entryentity_Biangenghouhsdj = "biangenghouhsdj";
    public static final String Entryentity_Hsbgje = "hsbgje";//变更后合同金额（含税）
    //变更后合同金额（含税本位币）
    public static final String Entryentity_Bghhszje = "bghhszje";//变更后合同金额（含税本位币）
    /**
     * The last row keys. No row key is part of AllProperty, so a caller needing row fields must
     * name them separately.
     */
    public static final String Entryentity_Remark = "remark";
    public static final String Entryentity_Qingdanleixingid = "qingdanleixingid";
    public static final String Entryentity_Billid = "billid";
    public static final String Entryentity_Sysnum = "sysnum";

    /* 合同属性 */
    public static final String Contattr = "contattr";

    //源含税金额
    public static final String Srcamountoftax = "srcamountoftax";
    //源税额
    public static final String Srctaxamount = "srctaxamount";
    //源合同原币金额
    public static final String Srcamount = "srcamount";
    //最新含税金额
    public static final String Latestamountoftax = "latestamountoftax";
    //最新税额
    public static final String Latesttaxamount = "latesttaxamount";
    //最新合同原币金额
    public static final String Latestamount = "latestamount";
    //源含税金额（本位币）
    public static final String Stdsrcamountoftax = "stdsrcamountoftax";
    //源税额（本位币）
    public static final String Stdsrctaxamount = "stdsrctaxamount";
    //源合同原币金额（本位币）
    public static final String Stdsrcamount = "stdsrcamount";
    //最新含税金额（本位币）
    public static final String Stdlatestamountoftax = "stdlatestamountoftax";
    //最新税额（本位币）
    public static final String Stdlatesttaxamount = "stdlatesttaxamount";
    //最新合同原币金额（本位币）
    public static final String Stdlatestamount = "stdlatestamount";


    /**
     * 全部属性
     */
    public static final String AllProperty = "billno, billstatus, creator, auditor, org, auditdate, createtime, modifytime, modifier, billname, contract, project, period, avgtaxrate, revisionoftaxamount, taxrate, taxamount, revisionamount, ismultirate, isbasedonlist, ismulticurrency, changereason, changetype, currency, stdcurrency, exratetable, exchangedate, exchangerate, stdrevisionoftaxamount, stdtaxamount, stdrevisionamount, paydirection, imageno, contattr, srcamountoftax, srctaxamount, srcamount, latestamountoftax, latesttaxamount, latestamount, stdsrcamountoftax, stdsrctaxamount, stdsrcamount, stdlatestamountoftax, stdlatesttaxamount, stdlatestamount";

}
