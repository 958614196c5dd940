/*
 * Supplies the string keys of the investment plan claim bill: the form key, the header fields, the
 * project entry, and the invest and attachment entities declared as sub-entries, plus a ready-made
 * list of header fields. All members are compile-time String constants declared alongside what
 * BaseConstant provides, with no state and no required call order. Many of the project entry key
 * values equal those in InvestPlanSpecApproConstant, while the invest amount keys and the
 * attachment keys differ between the two classes.
 */
package kd.pmgt.pmbs.business.model.pmim;

import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class InvestPlanClaimConstant extends BaseConstant {
    public static final String formBillId = "pmim_investplanclaim";
    public static final String Billno = "billno";
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Auditor = "auditor";
    public static final String Org = "org";
    public static final String Auditdate = "auditdate";
    public static final String Createtime = "createtime";
    public static final String Modifytime = "modifytime";
    public static final String Modifier = "modifier";
    public static final String Name = "name";
    public static final String Claimdate = "claimdate";
    public static final String Investplantype = "investplantype";
    public static final String Investcycle = "investcycle";
    public static final String Currency = "currency";
    public static final String Investamt = "investamt";
    public static final String Currentinvestamt = "currentinvestamt";
    public static final String Subinvestamt = "subinvestamt";
    public static final String Subcurinvestamt = "subcurinvestamt";
    public static final String Subconclusion = "subconclusion";
    public static final String Subsuporg = "subsuporg";
    public static final String Subfinalstate = "subfinalstate";

    /**
     * Each entity level has its own Seq constant, and all of them hold "seq", so which sequence
     * value is read depends only on which entity's row the key is applied to.
     */
    public static final String EntryEntityId_projectentry = "projectentry";
    public static final String Projectentry_Seq = "seq";
    /**
     * The invest amounts here are entryamt and currententryamt, whereas the special approval
     * bill's invest entry uses planinvestamt and curinvestamt, so code shared by both bills cannot
     * read one amount key for both.
     */
    public static final String SubEntryEntityId_investentry = "investentry";
    public static final String Investentry_Seq = "seq";
    public static final String Investentry_Fundsourcetype = "fundsourcetype";
    public static final String Investentry_Entryamt = "entryamt";
    public static final String Investentry_Currententryamt = "currententryamt";
    public static final String Investentry_Comment = "comment";
    public static final String Investentry_Isadd = "isadd";
    public static final String Investentry_Formofinvest = "formofinvest";
    public static final String Investentry_Investcurrency = "investcurrency";
    public static final String Investentry_Scale = "scale";

    /**
     * These project entry keys apply to projectentry rows, not to the bill header; several, such
     * as conclusion, suporg and finalstate, mirror the header's Sub-prefixed keys by name.
     */
    public static final String Projectentry_Project = "project";
    public static final String Projectentry_Entryinvestamt = "entryinvestamt";
    public static final String Projectentry_Entrycurinvestamt = "entrycurinvestamt";
    public static final String Projectentry_Conclusion = "conclusion";
    public static final String Projectentry_Suporg = "suporg";
    public static final String Projectentry_Finalstate = "finalstate";
    public static final String Projectentry_Entryinvesttype = "entryinvesttype";
    public static final String Projectentry_Entryinvestcycle = "entryinvestcycle";
    public static final String Projectentry_Isvalid = "isvalid";
    public static final String Projectentry_Preentryid = "preentryid";
    public static final String Projectentry_Entrycurrency = "entrycurrency";
    public static final String Projectentry_Entryinvestperiod = "entryinvestperiod";
    public static final String Projectentry_Specialorg = "specialorg";
    public static final String Projectentry_Specialperson = "specialperson";
    public static final String Projectentry_Sourceentryid = "sourceentryid";
    public static final String Projectentry_Entryclaimdate = "entryclaimdate";
    public static final String Projectentry_Showfinalstate = "showfinalstate";
    public static final String Projectentry_Claimtype = "claimtype";
    public static final String Projectentry_Sourcebilltype = "sourcebilltype";
    public static final String Projectentry_Islatest = "islatest";
    public static final String Projectentry_Entryauditdesc = "entryauditdesc";

    /**
     * Attachments on this bill sit under attchentry with the file key subattachment; the special
     * approval bill uses subentryentity and planattch instead and shares only attchtext.
     */
    public static final String SubEntryEntityId_attchentry = "attchentry";
    public static final String Attchentry_Seq = "seq";
    public static final String Attchentry_Subattachment = "subattachment";
    public static final String Attchentry_Attchtext = "attchtext";

    /**
     * projectnum and projectname are declared apart from the other project entry keys and, like
     * them, are left out of AllProperty.
     */
    public static final String Projectentry_Projectnum = "projectnum";
    public static final String Projectentry_Projectname = "projectname";

    /**
     * The five keys below are header fields even though they follow the entry groups, and
     * AllProperty includes them.
     */
    public static final String Yearperiod = "yearperiod";
    public static final String Monthperiod = "monthperiod";
    public static final String Claimperson = "claimperson";
    public static final String Auditdesc = "auditdesc";
    public static final String Periodstr = "periodstr";

    /**
     * Joins all twenty-six header keys, the twenty-one declared first plus the five below the
     * entry groups, with ", " between them, giving "billno, billstatus, creator, ..., auditdesc,
     * periodstr". formBillId and every entry key are left out. Every part is a constant, so the
     * whole expression is a compile-time constant, and a changed key value is picked up on
     * recompilation.
     */
    public static final String AllProperty = Billno+", "+Billstatus+", "+Creator+", "+Auditor+", "+Org+", "+Auditdate+", "+Createtime+", "+Modifytime+", "+Modifier+
            ", "+Name+", "+Claimdate+", "+Investplantype+", "+Investcycle+", "+Currency+", "+Investamt+", "+Currentinvestamt+", "+Subinvestamt
            +", "+Subcurinvestamt+", "+Subconclusion+", "+Subsuporg+", "+Subfinalstate+", "+Yearperiod+", "+Monthperiod+", "+Claimperson+
            ", "+Auditdesc+", "+Periodstr;
}
