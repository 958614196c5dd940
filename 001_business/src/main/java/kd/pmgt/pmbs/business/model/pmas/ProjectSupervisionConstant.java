/*
 * Holds the field keys of the project supervision version form pmas_projectsupervision as plain
 * strings. It declares no DynamicObjectType field, so initializing it does no metadata lookup. The
 * keys fall into three groups: header fields, the supervisionentry entry with its nested
 * entryentity_lk subentry, and the billhead_lk entry. The two lk sets have the same shape, a
 * sequence plus stableid, sbillid and sid keys, each key value starting with its own entry name.
 * Because those values differ, one row key cannot be reused across the two sets even though the
 * fields line up one to one.
 */
package kd.pmgt.pmbs.business.model.pmas;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @描述:项目监管数据版本
 */
@Deprecated
public class ProjectSupervisionConstant extends BaseConstant {

    /**
     * 表单唯一标识
     */
    public static final String formBillId = "pmas_projectsupervision";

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
     * 审核人
     */
    public static final String Auditor = "auditor";

    /**
     * 管理组织
     */
    public static final String Org = "org";

    /**
     * 审核日期
     */
    public static final String Auditdate = "auditdate";

    /**
     * 创建时间
     */
    public static final String Createtime = "createtime";

    /**
     * 修改时间
     */
    public static final String Modifytime = "modifytime";

    /**
     * 修改人
     */
    public static final String Modifier = "modifier";

    /**
     * 项目
     */
    public static final String Project = "project";

    /**
     * 项目类型
     */
    public static final String Projectkind = "projectkind";

    /**
     * 数据版本
     */
    public static final String Version = "version";

    /* 对应关联类型 */
    public static final String EntryEntityId_supervisionentry = "supervisionentry";

    /**
     * 序号
     */
    public static final String Supervisionentry_Seq = "seq";

    /**
     * 关键事项
     */
    public static final String Supervisionentry_Keyitem = "keyitem";
    /**
     * 隐藏字段
     */
    public static final String Entryentity_Hiddendata = "hiddendata";

    /**
     * 系统单据
     */
    public static final String Supervisionentry_Sysbill = "sysbill";

    /**
     * 关键事项进度
     */
    public static final String Supervisionentry_Estimateendtime = "estimateendtime";

    /**
     * 项目阶段
     */
    public static final String Supervisionentry_Projectstage = "projectstage";

    /**
     * 关键属性ID
     */
    public static final String Supervisionentry_Keypropertyid = "keypropertyid";

    /**
     * 业务环节
     */
    public static final String Supervisionentry_Workitem = "workitem";

    /**
     * 关键属性
     */
    public static final String Supervisionentry_Keypropconfig = "keypropconfig";

    /**
     * 结构标签
     */
    public static final String Supervisionentry_Keypropconfigjson = "keypropconfigjson";

    /**
     * 主键
     */
    public static final String Supervisionentry_Keypropconfigjson_tag = "keypropconfigjson_tag";

    /**
     * 版本号
     */
    public static final String Supervisionentry_Supervisionid = "supervisionid";

    /* 对应关联类型 */
    public static final String SubEntryEntityId_entryentity_lk = "entryentity_lk";

    /**
     * 序号
     */
    public static final String Entryentity_lk_Seq = "seq";

    /**
     * 业务实体主表标识
     */
    public static final String Entryentity_lk_Entryentity_lk_stableid = "entryentity_lk_stableid";

    /**
     * 业务实体单据ID
     */
    public static final String Entryentity_lk_Entryentity_lk_sbillid = "entryentity_lk_sbillid";

    /**
     * 业务实体主表ID
     */
    public static final String Entryentity_lk_Entryentity_lk_sid = "entryentity_lk_sid";
    /**
     * 当前版本
     */
    public static final String Latestversion = "latestversion";
    /**
     * 系统复制
     */
    public static final String Syscreation = "syscreation";

    /**
     * 调整说明
     */
    public static final String Adjustexplain = "adjustexplain";

    /* 对应关联类型 */
    public static final String EntryEntityId_billhead_lk = "billhead_lk";

    /**
     * 序号
     */
    public static final String Billhead_lk_Seq = "seq";

    /**
     * 业务实体主表标识
     */
    public static final String Billhead_lk_Billhead_lk_stableid = "billhead_lk_stableid";

    /**
     * 业务实体单据ID
     */
    public static final String Billhead_lk_Billhead_lk_sbillid = "billhead_lk_sbillid";

    /**
     * 业务实体主表ID
     */
    public static final String Billhead_lk_Billhead_lk_sid = "billhead_lk_sid";
    /**
     * Header keys joined by a comma and a space, in declaration order. latestversion and
     * adjustexplain are in it, but syscreation is not, and no entry or subentry key appears. The
     * "" pieces add no text; they only split the literal.
     */
    public static final String AllProperty = "billno, billstatus, creator, auditor, org, auditdate, createtime, " +
            "" +
            "modifytime, modifier, project, projectkind, version, latestversion, adjustexplain";
}
