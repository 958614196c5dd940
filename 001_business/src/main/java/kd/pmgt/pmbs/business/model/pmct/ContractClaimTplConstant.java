/*
 * Holds the string keys for the entity "pmct_claimbilltpl": header field keys first, then the keys
 * of the "kapianentry" entry, then those of the "entryentity" entry, then three more header flags.
 * AllProperty joins the header keys from Billno through Stdafteramount into one string, in
 * declaration order, separated by ", ". The entry keys and the three trailing flags are not part
 * of it. The class has no methods and no mutable state, and it is marked deprecated.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * PMBS合同索赔单模板常量对象
 */
@Deprecated
public class ContractClaimTplConstant extends BaseConstant{
	//单据类型
	public final static String formBillId = "pmct_claimbilltpl";
	//属性
	public final static String Billno = "billno";
	/**
	 * Header keys from Billno down to Stdafteramount are listed in this same order inside
	 * AllProperty. AllProperty is built by hand from these constants, so keep the two in step when
	 * a key is added, removed or renamed.
	 */
	public final static String Billstatus = "billstatus";
	public final static String Creator = "creator";
	public final static String Auditor = "auditor";
	public final static String Modifier = "modifier";
	public final static String Auditdate = "auditdate";
	public final static String Createtime = "createtime";
	public final static String Modifytime = "modifytime";
	public final static String Billname = "billname";
	public final static String Project = "project";
	public final static String Org = "org";
	public final static String Period = "period";
	public final static String Reqdate = "reqdate";
	public final static String Replydate = "replydate";
	public final static String Claimoftaxamount = "claimoftaxamount";
	public final static String Taxrate = "taxrate";
	public final static String Taxamount = "taxamount";
	public final static String Claimamount = "claimamount";
	public final static String Ismultirate = "ismultirate";
	public final static String Ismulticurrency = "ismulticurrency";
	public final static String Isneedsettle = "isneedsettle";
	public final static String Contpayitem = "contpayitem";
	public final static String Issettle = "issettle";
	/**
	 * Currency and Stdcurrency are separate keys. Each Std-prefixed amount key below mirrors an
	 * unprefixed key, e.g. Stdtaxamount mirrors Taxamount, and both forms are joined into
	 * AllProperty.
	 */
	public final static String Currency = "currency";
	public final static String Stdcurrency = "stdcurrency";
	public final static String Exratetable = "exratetable";
	public final static String Exchangedate = "exchangedate";
	public final static String Exchangerate = "exchangerate";
	public final static String Stdclaimoftaxamount = "stdclaimoftaxamount";
	public final static String Stdtaxamount = "stdtaxamount";
	public final static String Stdclaimamount = "stdclaimamount";
	public final static String Description = "description";
	public final static String Imageno = "imageno";
	public final static String Paydirection = "paydirection";
	public final static String Avgtaxrate = "avgtaxrate";
	/**
	 * Three triples follow the same oftaxamount, taxamount, amount pattern: Primary*, After*, and
	 * their Std-prefixed copies from Stdprimaryoftaxamount to Stdafteramount.
	 */
	public final static String Primaryoftaxamount = "primaryoftaxamount";
	public final static String Primarytaxamount = "primarytaxamount";
	public final static String Primaryamount = "primaryamount";
	public final static String Afteroftaxamount = "afteroftaxamount";
	public final static String Aftertaxamount = "aftertaxamount";
	public final static String Afteramount = "afteramount";
	public final static String Stdprimaryoftaxamount = "stdprimaryoftaxamount";
	public final static String Stdprimarytaxamount = "stdprimarytaxamount";
	public final static String Stdprimaryamount = "stdprimaryamount";
	public final static String Stdafteroftaxamount = "stdafteroftaxamount";
	public final static String Stdaftertaxamount = "stdaftertaxamount";
	/**
	 * Last key joined into AllProperty, with no trailing separator after it there. A key added
	 * after it must be joined with a preceding ", " to keep the list well formed.
	 */
	public final static String Stdafteramount = "stdafteramount";
	//模板单据体标识
	public final static String EntryEntityId_kapianentry = "kapianentry";
	//卡片单据体属性
	public final static String Kapianentry_Seq = "seq";
	/**
	 * Keys inside the entry identified by EntryEntityId_kapianentry. They are not in AllProperty,
	 * so code that needs them must name them itself.
	 */
	public final static String Kapianentry_Modelname = "modelname";
	public final static String Kapianentry_Cmptype = "cmptype";
	public final static String Kapianentry_Totalamount = "totalamount";
	public final static String Kapianentry_Totaltax = "totaltax";
	public final static String Kapianentry_Totaloftaxamount = "totaloftaxamount";
	public final static String Kapianentry_Listmodelid = "listmodelid";
	//子模板单据体标识
	public final static String SubEntryEntityId_entryentity = "entryentity";
	//子模板体单头属性
	public final static String Entryentity_Seq = "seq";
	/**
	 * Kapianentry_Seq and Entryentity_Seq both hold "seq". The value alone does not say which
	 * entry is meant, so the constant name, together with the entry identifier, has to carry that.
	 */
	public final static String Entryentity_Subclaimtype = "subclaimtype";
	public final static String Entryentity_Superlistingname = "superlistingname";
	public final static String Entryentity_Superlistingid = "superlistingid";
	public final static String Entryentity_Parentlisting = "parentlisting";
	public final static String Entryentity_Listid = "listid";
	public final static String Entryentity_Listnumber = "listnumber";
	public final static String Entryentity_Listname = "listname";
	public final static String Entryentity_Materiel = "materiel";
	public final static String Entryentity_Measureunit = "measureunit";
	public final static String Entryentity_Qty = "qty";
	public final static String Entryentity_Price = "price";
	public final static String Entryentity_Amount = "amount";	
	public final static String Entryentity_Rateobj = "rateobj";
	public final static String Entryentity_Subtaxrate = "subtaxrate";
	public final static String Entryentity_Tax = "tax";
	public final static String Entryentity_Oftaxprice = "oftaxprice";
	public final static String Entryentity_Oftax = "oftax";
	/**
	 * Settledcount through Subafteroftaxamount are keys of the entryentity entry only. Header keys
	 * with similar stems, such as Afteroftaxamount, are different strings.
	 */
	public final static String Entryentity_Settledcount = "settledcount";
	public final static String Entryentity_Settledoftaxamount = "settledoftaxamount";
	public final static String Entryentity_Changecount = "changecount";
	public final static String Entryentity_Beaffectedcount = "beaffectedcount";
	public final static String Entryentity_Afterclaimoftaxprice = "afterclaimoftaxprice";
	public final static String Entryentity_Thisafteroftaxamount = "thisafteroftaxamount";
	public final static String Entryentity_Subafteroftaxamount = "subafteroftaxamount";
	public final static String Entryentity_Remark = "remark";
	public final static String Entryentity_Newlistingid = "newlistingid";
	public final static String Entryentity_Sysnum = "sysnum";
	//是否调整金额
	public final static String IsAdjustAmount = "isadjustamount";
	/**
	 * IsEnterAmount, like IsAdjustAmount above it and IsOftaxcontract below, is declared after the
	 * entry keys and is absent from AllProperty. Any load that selects fields through AllProperty
	 * leaves these three flags out.
	 */
	public final static String IsEnterAmount = "isenteramount";
	//是否含税合同
	public final static String IsOftaxcontract= "isoftaxcontract";
	//全部属性
	public final static String AllProperty = Billno + ", " + 
	       Billstatus + ", " + 
	       Creator + ", " + 
	       Auditor + ", " + 
	       Modifier + ", " + 
	       Auditdate + ", " + 
	       Createtime + ", " + 
	       Modifytime + ", " + 
	       Billname + ", " + 
	       Project + ", " + 
	       Org + ", " + 
	       Period + ", " + 
	       Reqdate + ", " + 
	       Replydate + ", " + 
	       Claimoftaxamount + ", " + 
	       Taxrate + ", " + 
	       Taxamount + ", " + 
	       Claimamount + ", " + 
	       Ismultirate + ", " + 
	       Ismulticurrency + ", " + 
	       Isneedsettle + ", " + 
	       Contpayitem + ", " + 
	       Issettle + ", " + 
	       Currency + ", " + 
	       Stdcurrency + ", " + 
	       Exratetable + ", " + 
	       Exchangedate + ", " + 
	       Exchangerate + ", " + 
	       Stdclaimoftaxamount + ", " + 
	       Stdtaxamount + ", " + 
	       Stdclaimamount + ", " + 
	       Description + ", " + 
	       Imageno + ", " + 
	       Paydirection + ", " + 
	       Avgtaxrate + ", " + 
	       Primaryoftaxamount + ", " + 
	       Primarytaxamount + ", " + 
	       Primaryamount + ", " + 
	       Afteroftaxamount + ", " + 
	       Aftertaxamount + ", " + 
	       Afteramount + ", " + 
	       Stdprimaryoftaxamount + ", " + 
	       Stdprimarytaxamount + ", " + 
	       Stdprimaryamount + ", " + 
	       Stdafteroftaxamount + ", " + 
	       Stdaftertaxamount + ", " + 
	       Stdafteramount;
	       
}
