/*
 * Supplies the string keys of the investment plan special approval bill: the form key, the header
 * fields, the project entry, and the invest and attachment entities declared as sub-entries, plus
 * a ready-made list of header fields. Its project entry keys largely repeat the values in
 * InvestPlanClaimConstant, so code handling project rows can often match both bills with the same
 * strings. The two classes part ways on invest amounts, attachment keys and some header fields.
 * All members are compile-time constants, and the class is deprecated.
 */
package kd.pmgt.pmbs.business.model.pmim;

import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class InvestPlanSpecApproConstant extends BaseConstant {
    /**
     * The form key is "pmim_specialapproval", which is not the same as the claim bill's
     * "pmim_investplanclaim", so metadata lookups must pick the form explicitly.
     */
    public static final String formBillId = "pmim_specialapproval";
    public static final String Billno = "billno";
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Auditor = "auditor";
    public static final String Org = "org";
    public static final String Auditdate = "auditdate";
    public static final String Createtime = "createtime";
    public static final String Modifytime = "modifytime";
    public static final String Modifier = "modifier";
    
    public static final String EntryEntityId_projectentry = "projectentry";
    public static final String Projectentry_Seq = "seq";
    /**
     * As on the claim bill, every entity level's Seq constant holds "seq", and the row it is read
     * from decides which sequence is meant.
     */
    public static final String SubEntryEntityId_investentry = "investentry";
    public static final String Investentry_Seq = "seq";
    /**
     * The invest amounts here are planinvestamt and curinvestamt, not the claim bill's entryamt
     * and currententryamt, so moving amounts between the two bills needs an explicit key mapping.
     */
    public static final String Investentry_Planinvestamt = "planinvestamt";
    public static final String Investentry_Curinvestamt = "curinvestamt";
    public static final String Investentry_Comment = "comment";
    public static final String Investentry_Fundsourcetype = "fundsourcetype";

    public static final String Investentry_Formofinvest = "formofinvest";
    public static final String Investentry_Investcurrency = "investcurrency";
    public static final String Investentry_Scale = "scale";
    public static final String Projectentry_Sourceentryid = "sourceentryid";
    public static final String Projectentry_Specialorg = "specialorg";
    public static final String Projectentry_Entryclaimdate = "entryclaimdate";
    public static final String Projectentry_Specialperson = "specialperson";
    public static final String Projectentry_Entryauditdesc = "entryauditdesc";
    public static final String Projectentry_Entryinvestamt = "entryinvestamt";
    public static final String Projectentry_Entrycurinvestamt = "entrycurinvestamt";
    public static final String Projectentry_Conclusion = "conclusion";
    public static final String Projectentry_Suporg = "suporg";
    public static final String Projectentry_Finalstate = "finalstate";
    public static final String Projectentry_Entryinvesttype = "entryinvesttype";
    public static final String Projectentry_Entryinvestcycle = "entryinvestcycle";
    public static final String Projectentry_Entryinvestperiod = "entryinvestperiod";
    public static final String Projectentry_Isvalid = "isvalid";
    public static final String Projectentry_Preentryid = "preentryid";
    public static final String Projectentry_Entrycurrency = "entrycurrency";
    public static final String Projectentry_Claimtype = "claimtype";
    public static final String Projectentry_Sourcebilltype = "sourcebilltype";
    public static final String Projectentry_Project = "project";
    /**
     * This bill has showconclusion where the claim bill has showfinalstate; the other project
     * entry status keys, conclusion, suporg and finalstate, are the same values on both bills.
     */
    public static final String Projectentry_Showconclusion = "showconclusion";
    public static final String Projectentry_Islatest = "islatest";

    /**
     * The attachment sub-entry is subentryentity with the file key planattch; only attchtext
     * matches the claim bill's attachment keys.
     */
    public static final String SubEntryEntityId_subentryentity = "subentryentity";
    public static final String Subentryentity_Seq = "seq";
    public static final String Subentryentity_Planattch = "planattch";
    public static final String Subentryentity_Attchtext = "attchtext";
    
    public static final String Projectentry_Projectnum = "projectnum";
    public static final String Projectentry_Projectname = "projectname";

    /**
     * The eighteen keys from here on are header fields; together with the nine audit and bill keys
     * at the top, they make up every header key listed in AllProperty.
     */
    public static final String Name = "name";
    public static final String Specapprotype = "specapprotype";
    public static final String Specapprodate = "specapprodate";
    public static final String Investcycle = "investcycle";
    public static final String Declareorg = "declareorg";
    public static final String Claimperson = "claimperson";
    public static final String Claimdate = "claimdate";
    public static final String Curinvtotalamt = "curinvtotalamt";
    public static final String Planinvtotalamt = "planinvtotalamt";
    public static final String Subconclusion = "subconclusion";
    public static final String Subsuporg = "subsuporg";
    public static final String Subfinalstate = "subfinalstate";
    public static final String Yearperiod = "yearperiod";
    public static final String Monthperiod = "monthperiod";
    public static final String Currency = "currency";
    public static final String Subdescription = "subdescription";
    public static final String Showperiod = "showperiod";
    public static final String Specapproperson = "specapproperson";


    /**
     * Joins all twenty-seven header keys with ", " between them, giving "billno, billstatus,
     * creator, ..., showperiod, specapproperson". formBillId and every entry key are left out.
     * Built only from constants, it is a compile-time constant and follows any changed key value
     * on recompilation.
     */
    public static final String AllProperty = Billno+", "+Billstatus+", "+Creator+", "+Auditor+", "+Org+", "+Auditdate+", "+Createtime+", "+Modifytime+", "+Modifier+", "+Name+", "+Specapprotype
            +", "+Specapprodate+", "+Investcycle+", "+Declareorg+", "+Claimperson+", "+Claimdate+", "+Curinvtotalamt+", "+Planinvtotalamt+", "+Subconclusion+", "+Subsuporg+", "+Subfinalstate
            +", "+Yearperiod+", "+Monthperiod+", "+Currency+", "+Subdescription+", "+Showperiod+", "+Specapproperson;
}
