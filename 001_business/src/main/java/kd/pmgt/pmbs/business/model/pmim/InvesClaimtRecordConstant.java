/*
 * Names keys for the pmim_invesclaimtrecord object: unprefixed fields, the investentry entry and a
 * second entry called entryentity. AllProperty lists the unprefixed keys only. Neither entry's
 * Investentry_ or Entryentity_ keys are part of it, so row data has to be read through the two
 * collections. The class loads no metadata, and every member is a compile-time constant.
 */
package kd.pmgt.pmbs.business.model.pmim;

import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class InvesClaimtRecordConstant extends BaseConstant {
    public static final String formBillId = "pmim_invesclaimtrecord";
	
	/**
	 * Keys here such as Entryinvesttype start with Entry in their names but carry no entry prefix,
	 * and AllProperty includes them. The entry fields are only those under Investentry_ and
	 * Entryentity_.
	 */
	public static final String Project = "project";
	public static final String Entryinvesttype = "entryinvesttype";
	public static final String Entryinvestcycle = "entryinvestcycle";
	public static final String Entrycurrency = "entrycurrency";
	public static final String Entryinvestamt = "entryinvestamt";
	public static final String Entrycurinvestamt = "entrycurinvestamt";
	public static final String Isvalid = "isvalid";
	public static final String Entryinvestperiod = "entryinvestperiod";
	public static final String Finalstate = "finalstate";
	public static final String Specialperson = "specialperson";
	public static final String Entryclaimdate = "entryclaimdate";
	public static final String Specialorg = "specialorg";
	public static final String Conclusion = "conclusion";
	public static final String Suporg = "suporg";
	public static final String Preentryid = "preentryid";
	public static final String Sourceentryid = "sourceentryid";
	public static final String Claimtype = "claimtype";
	public static final String EntryEntityId_investentry = "investentry";
	
	/**
	 * Both entries declare a Seq key with the same text "seq", so which collection a row came from
	 * decides what it refers to, not the key.
	 */
	public static final String Investentry_Seq = "seq";
	public static final String Investentry_Fundsourcetype = "fundsourcetype";
	public static final String Investentry_Entryamt = "entryamt";
	public static final String Investentry_Currententryamt = "currententryamt";
	public static final String Investentry_Comment = "comment";
	public static final String Investentry_Formofinvest = "formofinvest";
	public static final String Investentry_Investcurrency = "investcurrency";
	public static final String Investentry_Scale = "scale";
	
	public static final String Islatest = "islatest";
	/**
	 * The second entry uses the generic key "entryentity", the same text that several other
	 * constant classes use for their own entries.
	 */
	public static final String EntryEntityId_entryentity = "entryentity";
	public static final String Entryentity_Seq = "seq";
	public static final String Entryentity_Planattch = "planattch";
	public static final String Entryentity_Attchtext = "attchtext";
	public static final String Billid = "billid";
	public static final String Sourcebilltype = "sourcebilltype";
	
	public static final String Entryauditdesc = "entryauditdesc";
	public static final String Projectnum = "projectnum";
	public static final String Projectname = "projectname";
	
	/**
	 * Yields 23 keys separated by comma and space, project first and projectname last. It includes
	 * islatest, billid and sourcebilltype, which are declared between the two entry blocks.
	 */
	public static final String AllProperty = Project
	+", "+Entryinvesttype
	+", "+Entryinvestcycle
	+", "+Entrycurrency
	+", "+Entryinvestamt
	+", "+Entrycurinvestamt
	+", "+Isvalid
	+", "+Entryinvestperiod
	+", "+Finalstate
	+", "+Specialperson
	+", "+Entryclaimdate
	+", "+Specialorg
	+", "+Conclusion
	+", "+Suporg
	+", "+Preentryid
	+", "+Sourceentryid
	+", "+Claimtype
	+", "+Islatest
	+", "+Billid
	+", "+Sourcebilltype
	+", "+Entryauditdesc
	+", "+Projectnum
	+", "+Projectname;

}
