/*
 * Keeps keys for the pmim_equippurchaseplan bill, its fields and its pmim_purentry entry. It
 * extends nothing but Object, loads no metadata and offers no combined field list, so callers
 * assemble any field list from these constants themselves.
 */
package kd.pmgt.pmbs.business.model.pmim;

@Deprecated
public class EquipPurchasePlanConstant{
	public static final String PMIM_EQUIPPURCHASEPLAN = "pmim_equippurchaseplan";
	public static final String ID = "id";
	public static final String CREATOR = "creator";
	public static final String CREATETIME = "createtime";
	public static final String MODIFIER = "modifier";
	public static final String MODIFYTIME = "modifytime";
	public static final String AUDITOR = "auditor";
	public static final String AUDITDATE = "auditdate";
	public static final String ORG = "org";
	public static final String BILLNO = "billno";
	public static final String BILLNAME = "billname";
	public static final String BILLSTATUS = "billstatus";
	public static final String BIZDATE = "bizdate";
	public static final String YEAR = "year";
	public static final String PROJECTPROPOSAL = "projectproposal";
	public static final String REMARK = "remark";
	
	/**
	 * The entry key is "pmim_purentry", and each of its field keys starts with "purentry_"; for
	 * example, PURENTRY_QTY is "purentry_qty".
	 */
	public static final String PMIM_PURENTRY = "pmim_purentry";
	public static final String PURENTRY_EQUIPNAME = "purentry_equipname";
	public static final String PURENTRY_EQUIPPRICE = "purentry_equipprice";
	public static final String PURENTRY_UNIT = "purentry_unit";
	public static final String PURENTRY_QTY = "purentry_qty";
	public static final String PURENTRY_AMOUNT = "purentry_amount";
	public static final String PURENTRY_REMARK = "purentry_remark";
	
}
