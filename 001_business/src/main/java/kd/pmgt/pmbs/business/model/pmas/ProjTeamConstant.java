/*
 * Describes the form pmas_team: its header keys, two row collections (teamentry and
 * outerteamentry) and a nested collection teamentry_lk inside each teamentry row. Metadata types
 * are derived in a chain during static initialization. dt comes from the form key, teamentry's row
 * type comes from dt, and teamentry_lk's row type comes from that row type. AllProperty covers
 * only header fields, so row values must be reached through the collection keys.
 */
package kd.pmgt.pmbs.business.model.pmas;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 项目团队表单常量
 */
@Deprecated
public class ProjTeamConstant extends BaseConstant {
    public static final String formBillId = "pmas_team";
    /**
     * First link in the chain. The _dt fields below read it while the class initializes, so it
     * must stay declared above them.
     */
    @Deprecated
    public final static DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);

    public static final String Billno = "billno";
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Modifier = "modifier";
    public static final String Auditor = "auditor";
    public static final String Auditdate = "auditdate";
    public static final String Modifytime = "modifytime";
    public static final String Createtime = "createtime";
    public static final String Org = "org";
    public static final String Project = "project";
    public static final String EntryEntityId_teamentry = "teamentry";
    /**
     * Gets the row type by creating a throwaway DynamicObject of dt and asking its teamentry
     * collection for its element type. Moved above dt, this would read dt before it is set.
     */
    @Deprecated
    public final static DynamicObjectType EntryEntityId_teamentry_dt =
            new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_teamentry).getDynamicObjectType();
    public static final String Teamentry_Seq = "seq";
    public static final String Teamentry_Role = "role";
    public static final String Teamentry_Telno = "telno";
    public static final String Teamentry_Note = "note";
    public static final String Teamentry_Member = "member";
    public static final String Teamentry_Ischarge = "ischarge";
    public static final String SubEntryEntityId_teamentry_lk = "teamentry_lk";
    /**
     * Second level of the chain. It builds an object of the teamentry row type to reach the
     * teamentry_lk collection inside each row, so it depends on the field above being initialized
     * first.
     */
    @Deprecated
    public final static DynamicObjectType SubEntryEntityId_teamentry_lk_dt =
            new DynamicObject(EntryEntityId_teamentry_dt).getDynamicObjectCollection(SubEntryEntityId_teamentry_lk).
                    getDynamicObjectType();
    public static final String Teamentry_lk_Seq = "seq";
    public static final String Teamentry_lk_Teamentry_lk_stableid = "teamentry_lk_stableid";
    public static final String Teamentry_lk_Teamentry_lk_sbillid = "teamentry_lk_sbillid";
    public static final String Teamentry_lk_Teamentry_lk_sid = "teamentry_lk_sid";
    public static final String Billname = "billname";
    public static final String Description = "description";
    public static final String Type = "type";
    public static final String Projkind = "projkind";
    public static final String Issys = "issys";
    public static final String Proleader = "proleader";
    public static final String Leaderconttype = "leaderconttype";
    public static final String EntryEntityId_outerteamentry = "outerteamentry";
    /**
     * Obtained the same way as the teamentry row type, directly from a blank header object of dt.
     */
    @Deprecated
    public final static DynamicObjectType EntryEntityId_outerteamentry_dt =
            new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_outerteamentry).getDynamicObjectType();
    /**
     * The outerteamentry row keys share their values with the Teamouterstaffentity_ keys in
     * ProjectApprovalConstant.
     */
    public static final String Outerteamentry_Seq = "seq";
    public static final String Outerteamentry_Outerteamuser = "outerteamuser";
    public static final String Outerteamentry_Outteamrole = "outteamrole";
    public static final String Outerteamentry_Outerteamtelno = "outerteamtelno";
    public static final String Outerteamentry_Outerteamdescription = "outerteamdescription";


    /**
     * Lists the 17 header keys only; teamentry, teamentry_lk and outerteamentry values are not
     * included.
     */
    public static final String AllProperty = "billno, billstatus, creator, modifier, auditor, auditdate, modifytime, createtime, org, project, billname, description, type, projkind, issys, proleader, leaderconttype";




}
