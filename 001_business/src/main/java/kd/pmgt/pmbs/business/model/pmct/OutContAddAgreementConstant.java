/*
 * Holds the string keys of the entity named by formBillId. The header keys come first. Then come
 * the keys of the cardentry, entryentity and payplanentry collections, each prefixed with its
 * entry name. AllProperty is one literal string that lists many of the header keys. Callers read
 * and write fields by these string values; the Java names only label them.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * Marked deprecated, so the compiler warns at each use, but the values still work as keys.
 */
@Deprecated
public class OutContAddAgreementConstant extends BaseConstant {
	/**
	 * Entity id of the form whose fields the keys below belong to.
	 */
	public static final String formBillId="pmct_outaddagreement";
   // 头部字段
	public static final String Billno="billno";
	/**
	 * Each value must match the field key exactly; changing a value moves every caller to a
	 * different field, while renaming the Java constant changes nothing at runtime.
	 */
	public static final String Billstatus="billstatus";
	public static final String Creator="creator";
	public static final String Modifier="modifier";
	public static final String Auditor="auditor";
	public static final String Auditdate="auditdate";
	public static final String Modifytime="modifytime";
	public static final String Createtime="createtime";
	public static final String Org="org";
	public static final String Project="project";
	public static final String Contract="contract";
	/**
	 * Avgtaxrate and Taxrate are separate keys, and the same holds for the Ismultirate,
	 * Isbasedonlist and Ismulticurrency flags below them.
	 */
	public static final String Avgtaxrate="avgtaxrate";
	public static final String Taxrate="taxrate";
	public static final String Ismultirate="ismultirate";
	public static final String Isbasedonlist="isbasedonlist";
	public static final String Ismulticurrency="ismulticurrency";
	public static final String Budgetitem="budgetitem";
	public static final String Description="description";
	public static final String Currency="currency";
	public static final String Stdcurrency="stdcurrency";
	public static final String Exratetable="exratetable";
	public static final String Exchangedate="exchangedate";
	public static final String Exchangerate="exchangerate";
	/**
	 * The amount keys come in groups of three (an oftax key, a tax key and a plain amount), first
	 * for add, then src, then latest.
	 */
	public static final String Addamountoftax="addamountoftax";
	public static final String Taxamount="taxamount";
	public static final String Addamount="addamount";
	public static final String Srcamountoftax="srcamountoftax";
	public static final String Srctaxamount="srctaxamount";
	public static final String Srcamount="srcamount";
	public static final String Latestamountoftax="latestamountoftax";
	public static final String Latesttaxamount="latesttaxamount";
	public static final String Latestamount="latestamount";
	/**
	 * The same nine amount keys again, each with an std prefix, as separate fields.
	 */
	public static final String Stdaddamountoftax="stdaddamountoftax";
	public static final String Stdtaxamount="stdtaxamount";
	public static final String Stdaddamount="stdaddamount";
	public static final String Stdsrcamountoftax="stdsrcamountoftax";
	public static final String Stdsrctaxamount="stdsrctaxamount";
	public static final String Stdsrcamount="stdsrcamount";
	public static final String Stdlatestamountoftax="stdlatestamountoftax";
	public static final String Stdlatesttaxamount="stdlatesttaxamount";
	public static final String Stdlatestamount="stdlatestamount";
	// cardentry概览字段
	public static final String EntryEntityId_cardentry="cardentry";
	/**
	 * Every *_Seq constant here has the plain value "seq", so it names a field only together with
	 * the collection it is read from.
	 */
	public static final String Cardentry_Seq="seq";
	public static final String Cardentry_Modelname="modelname";
	public static final String Cardentry_Cmptype="cmptype";
	public static final String Cardentry_Totalamount="totalamount";
	public static final String Cardentry_Totaltax="totaltax";
	public static final String Cardentry_Totaloftaxamount="totaloftaxamount";
	public static final String Cardentry_Listmodelid="listmodelid";
	/**
	 * Name of the entryentity collection; its field keys carry the Entryentity_ prefix.
	 */
	public static final String SubEntryEntityId_entryentity="entryentity";
	public static final String Entryentity_Seq="seq";
	public static final String Entryentity_Subaddtype="subaddtype";
	public static final String Entryentity_Superlistingname="superlistingname";
	public static final String Entryentity_Superlistingid="superlistingid";
	public static final String Entryentity_Newlistingid="newlistingid";
	public static final String Entryentity_Parentlisting="parentlisting";
	public static final String Entryentity_Listid="listid";
	public static final String Entryentity_Listnumber="listnumber";
	public static final String Entryentity_Listname="listname";
	public static final String Entryentity_Materiel="materiel";
	public static final String Entryentity_Measureunit="measureunit";
	public static final String Entryentity_Qty="qty";
	public static final String Entryentity_Price="price";
	public static final String Entryentity_Amount="amount";
	/**
	 * Rateobj and Subtaxrate are separate keys on each entryentity row.
	 */
	public static final String Entryentity_Rateobj="rateobj";
	public static final String Entryentity_Subtaxrate="subtaxrate";
	public static final String Entryentity_Tax="tax";
	public static final String Entryentity_Priceoftax="priceoftax";
	public static final String Entryentity_Oftax="oftax";
	public static final String Entryentity_Settledqty="settledqty";
	public static final String Entryentity_Settledamountoftax="settledamountoftax";
	public static final String Entryentity_Changeqty="changeqty";
	public static final String Entryentity_Affectedqty="affectedqty";
	public static final String Entryentity_Changedpriceoftax="changedpriceoftax";
	public static final String Entryentity_Changeamountoftax="changeamountoftax";
	public static final String Entryentity_Totalchangedamtoftax="totalchangedamtoftax";
	public static final String Entryentity_Listingbudgetitem="listingbudgetitem";
	public static final String Entryentity_Remark="remark";
	/**
	 * Handledate through Billname have no prefix and all five appear in AllProperty, so they are
	 * header keys even though they are declared among the entry keys.
	 */
	public static final String Handledate="handledate";
	public static final String Imageno="imageno";
	public static final String Paydirection="paydirection";
	public static final String Contattr="contattr";
	public static final String Billname="billname";
	/**
	 * Name of the payplanentry collection; its field keys carry the Payplanentry_ prefix.
	 */
	public static final String EntryEntityId_payplanentry="payplanentry";
	public static final String Payplanentry_Seq="seq";
	public static final String Payplanentry_Supplier="supplier";
	public static final String Payplanentry_Paytype="paytype";
	public static final String Payplanentry_Payfeq="payfeq";
	public static final String Payplanentry_Payway="payway";
	public static final String Payplanentry_Paypercent="paypercent";
	public static final String Payplanentry_Payamountoftax="payamountoftax";
	public static final String Payplanentry_Planpaytime="planpaytime";
	public static final String Payplanentry_Remarks="remarks";
	public static final String Payplanentry_Conplanitemid="conplanitemid";
	public static final String Payplanentry_Payplansourceid="payplansourceid";
	public static final String Payplanentry_Payitemname="payitemname";
	public static final String Payplanentry_Nodesetting="nodesetting";
	public static final String Payplanentry_Ctrlstrategy="ctrlstrategy";
	public static final String Payplanentry_Taskcompletestate="taskcompletestate";
	public static final String Payplanentry_Nodesettingsource="nodesettingsource";
	public static final String Payplanentry_Payitem="payitem";
    /**
     * A single literal of header keys separated by ", ", from "billno, billstatus" to "imageno,
     * paydirection, contattr, billname". It is not built from the constants above, so changing a
     * constant's value leaves this string unchanged. Each segment must keep its comma and space so
     * that no two keys run together.
     */
    public static final String  AllProperty= "billno, billstatus, creator, modifier, auditor, auditdate, modifytime, createtime, org, project, contract, avgtaxrate, taxrate,"
			+ " ismultirate, isbasedonlist, ismulticurrency, description, currency, stdcurrency, exratetable, exchangedate, exchangerate, addamountoftax, taxamount,"
			+ " addamount, srcamountoftax, srctaxamount, srcamount, latestamountoftax, latesttaxamount, latestamount, stdaddamountoftax, stdtaxamount, stdaddamount,"
			+ " stdsrcamountoftax, stdsrctaxamount, stdsrcamount, stdlatestamountoftax, stdlatesttaxamount, stdlatestamount," +
			" handledate," +
			" imageno, paydirection, contattr, billname";
}
