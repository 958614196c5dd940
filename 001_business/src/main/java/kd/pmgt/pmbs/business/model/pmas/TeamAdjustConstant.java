/*
 * Holds the field keys of the project team adjustment form pmas_teamadjust, its runtime type dt
 * and the row types of its six entries. dt comes from EntityMetadataCache when the class
 * initializes. Each entry type is then read off a new DynamicObject built on dt, so dt must stay
 * declared above those fields. The entries form two parallel triples, nowteamentry, chteamentry
 * and chdteamentry, and their counterparts outnowteamentry, chteamouterentry and outchdteamentry,
 * whose keys all carry out.
 */
package kd.pmgt.pmbs.business.model.pmas;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @描述:项目团队调整
 */
@Deprecated
public class TeamAdjustConstant extends BaseConstant {

    /**
     * 表单唯一标识
     */
    public static final String formBillId = "pmas_teamadjust";
    /**
     * @描述 动态类型
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);

    /**
     * 编码
     */
    public static final String Billno = "billno";

    /**
     * 单据状态
     */
    public static final String Billstatus = "billstatus";

    /**
     * 创建人
     */
    public static final String Creator = "creator";

    /**
     * 修改人
     */
    public static final String Modifier = "modifier";

    /**
     * 审核人
     */
    public static final String Auditor = "auditor";

    /**
     * 审核日期
     */
    public static final String Auditdate = "auditdate";

    /**
     * 修改时间
     */
    public static final String Modifytime = "modifytime";

    /**
     * 创建时间
     */
    public static final String Createtime = "createtime";

    /**
     * 管理组织
     */
    public static final String Org = "org";

    /**
     * 项目
     */
    public static final String Project = "project";

    /**
     * 类型
     */
    public static final String Type = "type";

    /**
     * 描述
     */
    public static final String Description = "description";

    /* 对应关联类型 */
    public static final String EntryEntityId_nowteamentry = "nowteamentry";
    /**
     * @描述 子单据的动态类型
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_nowteamentry_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_nowteamentry).getDynamicObjectType();
    /**
     * The nowteamentry key values have no prefix: member, role, telno, note. The change entries
     * below prefix theirs with ch or chd, so the same column has a distinct key in each of the
     * three entries.
     */
    public static final String Nowteamentry_Seq = "seq";
    public static final String Nowteamentry_Member = "member";
    public static final String Nowteamentry_Role = "role";
    public static final String Nowteamentry_Telno = "telno";
    public static final String Nowteamentry_Note = "note";
    /**
     * ischargepre is the charge flag of nowteamentry; chteamentry and chdteamentry use ischargech
     * and ischargechd for theirs.
     */
    public static final String Nowteamentry_ischargepre = "ischargepre";

    /**
     * 单据名称
     */
    public static final String Billname = "billname";

    /* 对应关联类型 */
    public static final String EntryEntityId_chteamentry = "chteamentry";
    /**
     * @描述 子单据的动态类型
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_chteamentry_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_chteamentry).getDynamicObjectType();
    /**
     * chteamentry carries the member columns with a ch prefix. Its changetype, prerole and
     * ischargech keys are declared further down, after the row type field.
     */
    public static final String Chteamentry_Seq = "seq";
    public static final String Chteamentry_Chmember = "chmember";
    public static final String Chteamentry_Chrole = "chrole";
    public static final String Chteamentry_Chtelno = "chtelno";
    public static final String Chteamentry_Chnote = "chnote";

    /**
     * 类型
     */
    public static final String Chteamentry_Changetype = "changetype";

    /**
     * 变更前团队角色
     */
    public static final String Chteamentry_Prerole = "prerole";

    /**
     * 是否项目负责人变更
     */
    public static final String Chteamentry_IsChargech = "ischargech";

    /* 对应关联类型 */
    public static final String EntryEntityId_chdteamentry = "chdteamentry";
    /**
     * @描述 子单据的动态类型
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_chdteamentry_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_chdteamentry).getDynamicObjectType();
    /**
     * chdteamentry mirrors the member columns with a chd prefix. Its charge flag key ischargechd
     * follows directly below.
     */
    public static final String Chdteamentry_Seq = "seq";
    public static final String Chdteamentry_Chdmember = "chdmember";
    public static final String Chdteamentry_Chdrole = "chdrole";
    public static final String Chdteamentry_Chdtelno = "chdtelno";
    public static final String Chdteamentry_Chdnote = "chdnote";

    /**
     * 删除是否项目负责人
     */
    public static final String Chdteamentry_IsChargechd = "ischargechd";

    /**
     * 项目分类
     */
    public static final String Projkind = "projkind";

    /**
     * 项目负责人
     */
    public static final String Proleader = "proleader";

    /**
     * 合同类别
     */
    public static final String Leaderconttype = "leaderconttype";

    /* 对应关联类型 */
    public static final String EntryEntityId_outnowteamentry = "outnowteamentry";
    /**
     * @描述 子单据的动态类型
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_outnowteamentry_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_outnowteamentry).getDynamicObjectType();
    /**
     * outnowteamentry repeats nowteamentry's member, role, telno and note columns with an out
     * prefix, and has no charge flag key.
     */
    public static final String Outnowteamentry_Seq = "seq";
    public static final String Outnowteamentry_Outmember = "outmember";
    public static final String Outnowteamentry_Outrole = "outrole";
    public static final String Outnowteamentry_Outtelno = "outtelno";
    public static final String Outnowteamentry_Outnote = "outnote";

    /* 对应关联类型 */
    public static final String EntryEntityId_chteamouterentry = "chteamouterentry";
    /**
     * @描述 子单据的动态类型
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_chteamouterentry_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_chteamouterentry).getDynamicObjectType();
    /**
     * chteamouterentry keys start with outch. outchangetype and outchprerole match changetype and
     * prerole in chteamentry, and there is no outch charge flag.
     */
    public static final String Chteamouterentry_Seq = "seq";
    public static final String Chteamouterentry_Outchmember = "outchmember";
    public static final String Chteamouterentry_Outchrole = "outchrole";
    public static final String Chteamouterentry_Outchtelno = "outchtelno";
    public static final String Chteamouterentry_Outchnote = "outchnote";
    public static final String Chteamouterentry_Outchangetype = "outchangetype";
    public static final String Chteamouterentry_Outchprerole = "outchprerole";

    /* 对应关联类型 */
    public static final String EntryEntityId_outchdteamentry = "outchdteamentry";
    /**
     * @描述 子单据的动态类型
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_outchdteamentry_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_outchdteamentry).getDynamicObjectType();
    /**
     * outchdteamentry mirrors chdteamentry with outchd keys and, like the other out entries, has
     * no charge flag.
     */
    public static final String Outchdteamentry_Seq = "seq";
    public static final String Outchdteamentry_Outchdmember = "outchdmember";
    public static final String Outchdteamentry_Outchdrole = "outchdrole";
    public static final String Outchdteamentry_Outchdtelno = "outchdtelno";
    public static final String Outchdteamentry_Outchdnote = "outchdnote";
    /**
     * Header keys joined by a comma and a space, in declaration order, with no entry key.
     * billname, projkind, proleader and leaderconttype are declared among the entries, yet they
     * are header keys and sit at the end of the list.
     */
    public static final String AllProperty = "billno, billstatus, creator, modifier, auditor, auditdate, modifytime, createtime, org, project, " +
            "" +
            "type, description, billname, projkind, proleader, leaderconttype";
}
