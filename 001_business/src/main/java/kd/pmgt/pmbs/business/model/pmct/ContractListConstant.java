/*
 * Holds the string keys for the entity "pmct_contractlist" together with dt, its
 * DynamicObjectType, which is fetched from EntityMetadataCache while the class initializes. The
 * String fields are compile-time constants, so reading them does not initialize the class. Only
 * the first use of dt, or another action that initializes the class, runs that metadata lookup.
 * AllProperty joins all 45 field keys with commas, in declaration order.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * PMBS合同工程量清单常量对象
 */
@Deprecated
public class ContractListConstant extends BaseConstant{
	//单据编码
	public final static String formBillId = "pmct_contractlist";
	/**
     * 获取元数据（DynamicObjectType对象）
     */
	@Deprecated
    public final static DynamicObjectType dt =  EntityMetadataCache.getDataEntityType(formBillId);
	//属性
	public final static String Modifier = "modifier";
	/**
	 * Each key from Modifier down to Listingbudgetitem appears once in AllProperty, in this order.
	 * A new key has to be added to both places by hand.
	 */
	public final static String Createtime = "createtime";
	public final static String Modifytime = "modifytime";
	public final static String Number = "number";
	public final static String Name = "name";
	public final static String Status = "status";
	public final static String Creator = "creator";
	public final static String Enable = "enable";
	public final static String Masterid = "masterid";
	public final static String Level = "level";
	public final static String Longnumber = "longnumber";
	public final static String Fullname = "fullname";
	public final static String Isleaf = "isleaf";
	/**
	 * Parent and Listparentid are two separate keys with different values, so code must pick the
	 * one that matches the field it reads.
	 */
	public final static String Parent = "parent";
	public final static String Sysnumber = "sysnumber";
	public final static String Measureunit = "measureunit";
	public final static String Qty = "qty";
	public final static String Taxprice = "taxprice";
	public final static String Taxrate = "taxrate";
	public final static String Rateobj = "rateobj";
	public final static String Amount = "amount";
	public final static String Price = "price";
	public final static String Tax = "tax";
	public final static String Oftax = "oftax";
	/**
	 * The key value here is "desc", which differs from the "description" value that
	 * ContractClaimTplConstant uses for its Description key.
	 */
	public final static String Desc = "desc";
	public final static String Lstsettleqty = "lstsettleqty";
	public final static String Lstsettleoftaxamount = "lstsettleoftaxamount";
	public final static String Changeqty = "changeqty";
	public final static String Chgeffectqty = "chgeffectqty";
	public final static String Chgoftaxamount = "chgoftaxamount";
	public final static String Totalqty = "totalqty";
	public final static String Curtaxprice = "curtaxprice";
	public final static String Lstoftaxamount = "lstoftaxamount";
	public final static String Avgtaxprice = "avgtaxprice";
	public final static String Ischanged = "ischanged";
	public final static String Isaddnew = "isaddnew";
	public final static String Material = "material";
	public final static String Sequence = "sequence";
	public final static String Entryid = "entryid";
	public final static String Currency = "currency";
	public final static String Listparentid = "listparentid";
	public final static String Listingmodel = "listingmodel";
	/**
	 * Contractid is a plain key here. Nothing in this class ties it to
	 * ContractRevisionConstant.Contract, whose value is "contract".
	 */
	public final static String Contractid = "contractid";
	public final static String Paydirection = "paydirection";
	/**
	 * Last key in AllProperty. Keys added after it must also be appended there, after a separator.
	 */
	public final static String Listingbudgetitem = "listingbudgetitem";
	//全部属性
	public final static String AllProperty = Modifier + ", " + 
	       Createtime + ", " + 
	       Modifytime + ", " + 
	       Number + ", " + 
	       Name + ", " + 
	       Status + ", " + 
	       Creator + ", " + 
	       Enable + ", " + 
	       Masterid + ", " + 
	       Level + ", " + 
	       Longnumber + ", " + 
	       Fullname + ", " + 
	       Isleaf + ", " + 
	       Parent + ", " + 
	       Sysnumber + ", " + 
	       Measureunit + ", " + 
	       Qty + ", " + 
	       Taxprice + ", " + 
	       Taxrate + ", " + 
	       Rateobj + ", " + 
	       Amount + ", " + 
	       Price + ", " + 
	       Tax + ", " + 
	       Oftax + ", " + 
	       Desc + ", " + 
	       Lstsettleqty + ", " + 
	       Lstsettleoftaxamount + ", " + 
	       Changeqty + ", " + 
	       Chgeffectqty + ", " + 
	       Chgoftaxamount + ", " + 
	       Totalqty + ", " + 
	       Curtaxprice + ", " + 
	       Lstoftaxamount + ", " + 
	       Avgtaxprice + ", " + 
	       Ischanged + ", " + 
	       Isaddnew + ", " + 
	       Material + ", " + 
	       Sequence + ", " + 
	       Entryid + ", " + 
	       Currency + ", " + 
	       Listparentid + ", " + 
	       Listingmodel + ", " + 
	       Contractid + ", " + 
	       Paydirection + "," + 
	       Listingbudgetitem;
	
}
