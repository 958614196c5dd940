/*
 * Names the pmfs_supervisionbill form and the keys of fields inside its entryentity entry; it
 * declares no other field keys and loads no metadata.
 */
package kd.pmgt.pmbs.business.model.pmfs;

import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class SupervisionBillConstant extends BaseConstant {
    public static final String formBillId = "pmfs_supervisionbill";
	
	public static final String EntryEntityId_entryentity = "entryentity";
	
	/**
	 * Entry keys such as "billno" carry no entry prefix in their text, so only the Java name shows
	 * that they belong to the entry.
	 */
	public static final String Entryentity_Seq = "seq";
	public static final String Entryentity_Billno = "billno";
	public static final String Entryentity_Name = "name";
	public static final String Entryentity_Creator = "creator";
	public static final String Entryentity_Createtime = "createtime";
	public static final String Entryentity_Auditor = "auditor";
	public static final String Entryentity_Auditdate = "auditdate";
	public static final String Entryentity_Status = "status";
	public static final String Entryentity_Billid = "billid";
}
