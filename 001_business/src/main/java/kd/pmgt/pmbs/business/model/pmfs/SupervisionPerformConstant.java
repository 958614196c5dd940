/*
 * Holds keys for the pmfs_supervisperform bill: a few bill-level fields and the fields of the
 * superentryentity entry. AllProperty collects only the unprefixed keys. Row values are therefore
 * reached through the collection named by EntryEntityId_superentryentity, not through that list.
 */
package kd.pmgt.pmbs.business.model.pmfs;

import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class SupervisionPerformConstant extends BaseConstant {
    /**
     * The key text is "pmfs_supervisperform", which does not match the class name, so lookups must
     * use this constant rather than a name derived from the class.
     */
    public static final String formBillId = "pmfs_supervisperform";
	
	public static final String Billno = "billno";
	public static final String Billstatus = "billstatus";
	public static final String Creator = "creator";
	public static final String Modifier = "modifier";
	public static final String Auditor = "auditor";
	public static final String Auditdate = "auditdate";
	public static final String Modifytime = "modifytime";
	public static final String Createtime = "createtime";
	public static final String EntryEntityId_superentryentity = "superentryentity";
	
	public static final String Superentryentity_Seq = "seq";
	public static final String Superentryentity_Projectstage = "projectstage";
	public static final String Superentryentity_Workitem = "workitem";
	public static final String Superentryentity_Keyitem = "keyitem";
	public static final String Superentryentity_Sysbill = "sysbill";
	public static final String Superentryentity_Keypropconfig = "keypropconfig";
	public static final String Superentryentity_Estimateendtime = "estimateendtime";
	public static final String Superentryentity_Hiddendata = "hiddendata";
	/**
	 * The entry key "project" differs from the bill-level key "billproject" declared below, and
	 * "scanend" likewise differs from "billscanend", so bill and row values stay under separate
	 * names.
	 */
	public static final String Superentryentity_Project = "project";
	public static final String Superentryentity_Itemwarninglight = "itemwarninglight";
	public static final String Superentryentity_Actualendtime = "actualendtime";
	public static final String Superentryentity_Keypropconfigid = "keypropconfigid";
	public static final String Superentryentity_Scanend = "scanend";
	public static final String Superentryentity_Relatebizbillids = "relatebizbillids";
	public static final String Superentryentity_Deleted = "deleted";
	public static final String Superentryentity_Supervisionid = "supervisionid";
	public static final String Billproject = "billproject";
	public static final String Prowarninglight = "prowarninglight";
	public static final String Billscanend = "billscanend";
	
	/**
	 * Yields 11 keys: the eight common bill keys, then billproject, prowarninglight and
	 * billscanend. No Superentryentity_ key appears in it.
	 */
	public static final String AllProperty = Billno
	+", "+Billstatus
	+", "+Creator
	+", "+Modifier
	+", "+Auditor
	+", "+Auditdate
	+", "+Modifytime
	+", "+Createtime
	+", "+Billproject
	+", "+Prowarninglight
	+", "+Billscanend;

}
