/*
 * Holds the field keys of the project approval form pmas_proj_audit as string constants, plus that
 * form's runtime type and the row types of its entries. The header type dt is fetched from
 * EntityMetadataCache when the class initializes. Each entry's row type is then read off a new
 * DynamicObject built on dt, so dt must stay declared above every entry type field, because static
 * fields initialize in textual order. The String constants are compile-time constants that get
 * inlined into callers. Only reading one of the DynamicObjectType fields makes the class
 * initialize and run those metadata lookups. Entry keys carry the entry name as their constant
 * prefix, and AllProperty joins the header keys into one string.
 */
package kd.pmgt.pmbs.business.model.pmas;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @描述:项目立项
 */
@Deprecated
public class ProjectAuditConstant extends BaseConstant {

    /**
     * 表单唯一标识
     */
    public static final String formBillId = "pmas_proj_audit";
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
     * 单据名称
     */
    public static final String Billname = "billname";

    /**
     * 项目名称
     */
    public static final String Proname = "proname";

    /**
     * 上级项目
     */
    public static final String Parentpro = "parentpro";

    /**
     * 项目分类
     */
    public static final String Kind = "kind";

    /**
     * 计划开始日期
     */
    public static final String Planbegindate = "planbegindate";

    /**
     * 计划结束日期
     */
    public static final String Planenddate = "planenddate";

    /**
     * 项目负责部门
     */
    public static final String Proorg = "proorg";

    /**
     * 项目负责人
     */
    public static final String Department = "department";

    /**
     * 创建组织
     */
    public static final String Syscreateorg = "syscreateorg";

    /**
     * 核算组织
     */
    public static final String Accountorg = "accountorg";

    /**
     * 所属项目
     */
    public static final String Pro = "pro";

    /**
     * 项目单据状态
     */
    public static final String Probillstatus = "probillstatus";

    /**
     * 项目状态
     */
    public static final String Prostatus = "prostatus";

    /**
     * 行政区划
     */
    public static final String Proadmindivision = "proadmindivision";

    /**
     * 详细地址
     */
    public static final String Proaddress = "proaddress";

    /**
     * 变更事由
     */
    public static final String Changereason = "changereason";

    /**
     * 建设单位负责人
     */
    public static final String Promanager = "promanager";

    /**
     * 项目建议书审批文号
     */
    public static final String Proproposal = "proproposal";

    /**
     * 概算编号
     */
    public static final String Bugproname = "bugproname";

    /**
     * 投资管控类型
     */
    public static final String Proctrltype = "proctrltype";

    /**
     * 项目负责人
     */
    public static final String Proleader = "proleader";

    /**
     * 负责人合同类别
     */
    public static final String Leaderconttype = "leaderconttype";

    /**
     * 资金来源
     */
    public static final String Bugarea = "bugarea";

    /**
     * 新老系统
     */
    public static final String Assetratio = "assetratio";

    /**
     * 是否上报
     */
    public static final String Isreport = "isreport";

    /**
     * 上报集团单位
     */
    public static final String Reportorg = "reportorg";

    /**
     * 上报集团单位审核状态
     */
    public static final String Repaudstatus = "repaudstatus";

    /**
     * 项目概算金额
     */
    public static final String Projcetbugamt = "projcetbugamt";

    /**
     * 项目描述
     */
    public static final String Description = "description";

    /**
     * 币别
     */
    public static final String Currencyfield = "currencyfield";

    /**
     * 来源资金总计
     */
    public static final String Sourceamount = "sourceamount";

    /**
     * 出资方式
     */
    public static final String Outamount = "outamount";

    /**
     * 到位方式
     */
    public static final String Inamount = "inamount";

    /**
     * 预计投入建设资金
     */
    public static final String Expincomeamount = "expincomeamount";

    /**
     * 预算阶段
     */
    public static final String Budgetstage = "budgetstage";

    /**
     * 坐落地点
     */
    public static final String Procondition = "procondition";

    /* 对应关联类型 */
    public static final String EntryEntityId_fundsourceentry = "fundsourceentry";
    /**
     * @描述 子单据的动态类型
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_fundsourceentry_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_fundsourceentry).getDynamicObjectType();
    /**
     * Keys of the fundsourceentry rows. The row type declared just above is taken from the
     * collection that a new DynamicObject of dt holds under this entry name; that object exists
     * only to reach the row type. A row key is looked up within its own entry, so every entry in
     * this class repeats the same "seq" string for its Seq constant without clashing.
     */
    public static final String Fundsourceentry_Seq = "seq";
    public static final String Fundsourceentry_Sourcetype = "sourcetype";
    public static final String Fundsourceentry_Formofinvest = "formofinvest";
    public static final String Fundsourceentry_Amount = "amount";
    public static final String Fundsourceentry_Currency = "currency";
    public static final String Fundsourceentry_Scale = "scale";
    /**
     * funddescription is the row-level description key; the header has its own Description key
     * "description", and the two name different fields.
     */
    public static final String Fundsourceentry_Funddescription = "funddescription";

    /* 对应关联类型 */
    public static final String EntryEntityId_attachtypeentry = "attachtypeentry";
    /**
     * @描述 子单据的动态类型
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_attachtypeentry_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_attachtypeentry).getDynamicObjectType();
    /**
     * attachtypeentry rows carry only a sequence, an attachment type key and an upload key. The
     * entry name constant just above must match the entry name in the form metadata, since it is
     * the name passed to getDynamicObjectCollection to find the row type.
     */
    public static final String Attachtypeentry_Seq = "seq";
    public static final String Attachtypeentry_Attachtype = "attachtype";
    public static final String Attachtypeentry_Upfile = "upfile";

    /* 对应关联类型 */
    public static final String EntryEntityId_proappteamentity = "proappteamentity";
    /**
     * @描述 子单据的动态类型
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_proappteamentity_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_proappteamentity).getDynamicObjectType();
    /**
     * Keys of the proappteamentity rows. Each key value is prefixed with team, except seq and
     * ischarge, so team fields read from these rows never share a string with header keys such as
     * Proleader.
     */
    public static final String Proappteamentity_Seq = "seq";
    public static final String Proappteamentity_Teamuser = "teamuser";
    public static final String Proappteamentity_Teamrole = "teamrole";
    public static final String Proappteamentity_Teamtelno = "teamtelno";
    public static final String Proappteamentity_Teamdescription = "teamdescription";
    /**
     * ischarge is a row-level key; the header keeps its own Proleader key "proleader".
     */
    public static final String Proappteamentity_Ischarge = "ischarge";

    /**
     * 建设目标及意义
     */
    public static final String Purpose = "purpose";

    /* 对应关联类型 */
    public static final String EntryEntityId_budgetout = "budgetout";
    /**
     * @描述 子单据的动态类型
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_budgetout_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_budgetout).getDynamicObjectType();
    /**
     * budgetout and budgetin have the same shape. Each has pid and isGroupNode keys alongside an
     * item key, an item name key, an amount key and a description key. Only the out and in
     * prefixes of those last four differ: for example, outitemname here corresponds to initemname
     * there. Code written for one side can therefore be mirrored for the other by swapping the
     * constant set.
     */
    public static final String Budgetout_Seq = "seq";
    public static final String Budgetout_Pid = "pid";
    public static final String Budgetout_IsGroupNode = "isGroupNode";
    public static final String Budgetout_Outitemname = "outitemname";
    public static final String Budgetout_Bdoutamount = "bdoutamount";
    public static final String Budgetout_Outitem = "outitem";
    public static final String Budgetout_Outdescription = "outdescription";

    /* 对应关联类型 */
    public static final String EntryEntityId_budgetin = "budgetin";
    /**
     * @描述 子单据的动态类型
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_budgetin_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_budgetin).getDynamicObjectType();
    /**
     * Keys of the budgetin rows. pid and isGroupNode hold the same strings as in budgetout, so the
     * same key string reads that field from whichever of the two entries a row belongs to.
     */
    public static final String Budgetin_Seq = "seq";
    public static final String Budgetin_Pid = "pid";
    public static final String Budgetin_IsGroupNode = "isGroupNode";
    public static final String Budgetin_Initemname = "initemname";
    public static final String Budgetin_Bdinamount = "bdinamount";
    public static final String Budgetin_Initem = "initem";
    public static final String Budgetin_Indescription = "indescription";

    /* 对应关联类型 */
    public static final String EntryEntityId_budgetentry = "budgetentry";
    /**
     * @描述 子单据的动态类型
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_budgetentry_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_budgetentry).getDynamicObjectType();
    /**
     * budgetentry rows have only a sequence and a budgetstages key.
     */
    public static final String Budgetentry_Seq = "seq";
    /**
     * "budgetstages" differs from the header key Budgetstage ("budgetstage") only by its trailing
     * s, and the two name separate fields on different levels.
     */
    public static final String Budgetentry_Budgetstages = "budgetstages";

    /* 对应关联类型 */
    public static final String EntryEntityId_entryentity_dynamic = "entryentity_dynamic";
    /**
     * @描述 子单据的动态类型
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_entryentity_dynamic_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_entryentity_dynamic).getDynamicObjectType();
    /**
     * Keys of the entryentity_dynamic rows. The entry name itself contains an underscore, and the
     * constant prefix copies it as Entryentity_dynamic_. For example, Entryentity_dynamic_Group
     * holds just "group".
     */
    public static final String Entryentity_dynamic_Seq = "seq";
    public static final String Entryentity_dynamic_Fieldname = "fieldname";
    public static final String Entryentity_dynamic_Fieldtype = "fieldtype";
    public static final String Entryentity_dynamic_Fieldkey = "fieldkey";
    public static final String Entryentity_dynamic_Fieldvalue = "fieldvalue";
    public static final String Entryentity_dynamic_Group = "group";
    public static final String Entryentity_dynamic_Ismustinput = "ismustinput";

    /**
     * 预算管理控制模式
     */
    public static final String Budgetcontrolmode = "budgetcontrolmode";

    /**
     * 控制项目启用预算管理
     */
    public static final String Projectcostcontrol = "projectcostcontrol";

    /**
     * 预算控制维度
     */
    public static final String Budgetctrl = "budgetctrl";

    /**
     * 预算期间
     */
    public static final String Budgetperiod = "budgetperiod";

    /**
     * 预算项目名称
     */
    public static final String Budgetproname = "budgetproname";

    /**
     * 预算项目编号
     */
    public static final String Budgetpronumber = "budgetpronumber";

    /**
     * 预算项目名称
     */
    public static final String Budgetpro = "budgetpro";

    /**
     * 核算项目
     */
    public static final String Project = "project";

    /**
     * 核算项目编号
     */
    public static final String Prono = "prono";

    /**
     * 费用金额按预算分摊比例进行展示
     */
    public static final String Splittype = "splittype";

    /* 对应关联类型 */
    public static final String EntryEntityId_controlinfoentry = "controlinfoentry";
    /**
     * @描述 子单据的动态类型
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_controlinfoentry_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_controlinfoentry).getDynamicObjectType();
    /**
     * controlinfoentry and realbudgetentry below hold parallel keys for an item, an undertaking
     * org, a period, a project name, a project number, a project id and an amount. Every
     * realbudgetentry key except seq starts with real, so the two entries share no key string
     * besides "seq". controlinfoentry also has undertakeratio and controlinfocommon, which have no
     * real counterpart.
     */
    public static final String Controlinfoentry_Seq = "seq";
    public static final String Controlinfoentry_Ctrloutitem = "ctrloutitem";
    public static final String Controlinfoentry_Ctrloutitemname = "ctrloutitemname";
    public static final String Controlinfoentry_Undertakeorg = "undertakeorg";
    public static final String Controlinfoentry_Undertakeperiod = "undertakeperiod";
    /**
     * undertakeratio sits next to undertakeamt in the same row, while the header Splittype key is
     * declared separately at form level.
     */
    public static final String Controlinfoentry_Undertakeratio = "undertakeratio";
    public static final String Controlinfoentry_Undertakeamt = "undertakeamt";
    public static final String Controlinfoentry_Entryproname = "entryproname";
    public static final String Controlinfoentry_Entrypronumber = "entrypronumber";
    public static final String Controlinfoentry_Entryproid = "entryproid";
    /**
     * controlinfocommon is the last controlinfoentry key and has no matching key in
     * realbudgetentry.
     */
    public static final String Controlinfoentry_Controlinfocommon = "controlinfocommon";

    /* 对应关联类型 */
    public static final String EntryEntityId_realbudgetentry = "realbudgetentry";
    /**
     * @描述 子单据的动态类型
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_realbudgetentry_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_realbudgetentry).getDynamicObjectType();
    /**
     * Keys of the realbudgetentry rows. The row type above comes from dt in the same way as for
     * every other entry here, so it is resolved only when this field is first read.
     */
    public static final String Realbudgetentry_Seq = "seq";
    public static final String Realbudgetentry_Realprobudgetname = "realprobudgetname";
    public static final String Realbudgetentry_Realbudgetitem = "realbudgetitem";
    public static final String Realbudgetentry_Realundertakeorg = "realundertakeorg";
    public static final String Realbudgetentry_Realundertakeperiod = "realundertakeperiod";
    public static final String Realbudgetentry_Realproname = "realproname";
    public static final String Realbudgetentry_Realpronumber = "realpronumber";
    public static final String Realbudgetentry_Realproid = "realproid";
    public static final String Realbudgetentry_Realundertakeamt = "realundertakeamt";
    /**
     * Header keys joined by a comma and a space, in the order they are declared above. It contains
     * no entry key and no id. The empty "" pieces between the + signs only break the literal
     * across lines and add no text, so a new header key needs its own comma and space to keep the
     * list separated.
     */
    public static final String AllProperty = "billno, billstatus, creator, auditor, org, auditdate, createtime, modifytime, modifier, " +
            "" +
            "billname, proname, parentpro, kind, planbegindate, planenddate, proorg, department, syscreateorg, accountorg, pro, probillstatus, prostatus, " +
            "" +
            "proadmindivision, proaddress, changereason, promanager, proproposal, bugproname, proctrltype, proleader, leaderconttype, bugarea, " +
            "" +
            "assetratio, isreport, reportorg, repaudstatus, projcetbugamt, description, currencyfield, sourceamount, " +
            "" +
            "outamount, inamount, expincomeamount, budgetstage, procondition, purpose, budgetcontrolmode, projectcostcontrol, budgetctrl, budgetperiod, budgetproname, budgetpronumber, budgetpro, project, prono, splittype";
}
