/*
 * Holds the string keys of the pmim_projectproposal bill: header fields grouped by topic, the
 * sourceentry and pmsgentry entry grids, operation keys, the cancel page and the evaluation-index
 * entry. Every member is a public static final String literal, so the class keeps no state and
 * runs no logic. Header and entry keys for the same concept do not follow one pattern, so an entry
 * field key must be taken from its PMSGENTRY_ or SOURCEENTRY_ constant rather than built from the
 * header key.
 */
package kd.pmgt.pmbs.business.model.pmim;

@Deprecated
public class ProjectProposalConstant {

    /**
     * Entity key of the proposal bill; the keys below belong to this bill, except those in the
     * entry groups, which belong to the entry whose key heads the group.
     */
    public static final String PMIM_PROJECTPROPOSAL = "pmim_projectproposal";
    // 实体的属性 -- 字段标识
    // 基础信息
    public static final String ID = "id";                                   // ID
    public static final String CREATOR = "creator";                         // 创建人
    public static final String CREATETIME = "createtime";                   // 创建时间
    public static final String MODIFIER = "modifier";                       // 修改人
    public static final String MODIFYTIME = "modifytime";                   // 修改时间
    public static final String AUDITOR = "auditor";                         // 审核人
    public static final String AUDITDATE = "auditdate";                     // 审核时间
    /**
     * ORG holds org, while REPORTORG further down holds reportorg; both carry the same Chinese
     * label, so choose by key value, not by label.
     */
    public static final String ORG = "org";                                 // 申报单位
    public static final String BILLNO = "billno";                           // 申报单号
    public static final String BILLSTATUS = "billstatus";                   // 单据状态
    public static final String BIZSTATUS = "bizstatus";					              // 业务状态
    public static final String BIZDATE = "bizdate";				  				    // 业务日期
    public static final String DESCRIPTION = "description";                 // 备注
    public static final String BILLNAME = "billname";                       // 申报名称
    public static final String PROJECT = "project";                         // 项目
    public static final String PROJECTNAME = "projectname";                 // 项目名称
    public static final String YEAR = "year";                               // 年度
    public static final String PROJECTKIND = "projectkind";                 // 项目类别
    public static final String PROJECTSTAUTS = "projectstatus";             // 项目状态
    // 预算金额相关
    public static final String PROJCETBUGAMT = "projcetbugamt";             // 项目总预算金额
    public static final String PROJCETFIAMT = "projcetfiamt";               // 项目总决算金额
    public static final String YEARBUGAMT = "yearbugamt";                   // 当年预算金额
    public static final String YEARFIAMT = "yearfiamt";                     // 当年决算金额
    public static final String ARREARSAMT = "arrearsamt";                   // 累计拖欠金额
    public static final String LASTYEARBUGAMT = "lastyearbugamt";           // 以前年度预算金额
    public static final String LASTYEARFIAMT = "lastyearfiamt";             // 以前年度决算金额
    // 企业信息
    public static final String OWNERSHIPSTRUCTURE = "ownershipstructure";   // 所有制结构
    /**
     * Unlike the amount keys, the entry counterparts of this group are not always pmsgentry_ plus
     * the value: ownershipstructure pairs with pmsgentry_ownershipstruct and registeredcapital
     * with pmsgentry_registeredcapit.
     */
    public static final String REGISTEREDCAPITAL = "registeredcapital";     // 注册资本
    public static final String SHAREHOLDING = "shareholding";               // 股权结构
    public static final String ENTERPRISELEVEL = "enterpriselevel";         // 企业级别
    // 运营信息
    public static final String OHPARTSAMT = "ohpartsamt";                   // 人员经费
    public static final String OHMATERIALAMT = "ohmaterialamt";             // 材料费
    public static final String OHPROCESSAMT = "ohprocessamt";               // 工艺加工费
    public static final String OHOUTSOURCAMT = "ohoutsourcamt";             // 委外加工费
    public static final String OHOUTPRECCAMT = "ohoutpreccamt";             // 委外定型费
    public static final String OHINPROJECTAMT = "ohinprojectamt";           // 项目内停车
    public static final String OHVEHICLEAMT = "ohvehicleamt";               // 车辆
    public static final String OHADDRESS = "ohaddress";                     // 项目地点
    public static final String EQUIPWEIGHT = "equipweight";                 // 设备重量
    public static final String OHPERIOD = "ohperiod";                       // 周期
    // 其他
    public static final String BUGREBACKDATE = "bugrebackdate";             // 预算（申请）批复时间
    public static final String BUGREBACKSCALE = "bugrebackscale";           // 预决算批复比例
    public static final String PLANBEGINDATE = "planbegindate";             // 计划开始时间
    public static final String PLANENDDATE = "planenddate";                 // 计划结束时间
    public static final String PROJECTOWER = "projectower";                 // 项目责任人
    public static final String PROJECTCONTACTER = "projectcontacter";       // 项目联系人
    /**
     * The label gives the unit as 万元 (ten thousand), so a stored 12.5 stands for 125,000 currency
     * units; the entry's pmsg_reportbudget carries the same unit label.
     */
    public static final String REPORTBUDGET = "reportbudget";               // 申报预算额(万元)
    public static final String REPORTORG = "reportorg";                     // 申报单位
    /**
     * Per their labels, operationdate and canceldescription record the cancel (作废) step, the same
     * step as CTRL_CANCEL and FORM_CANCELPAGE below.
     */
    public static final String OPERATIONDATE = "operationdate";             // 作废日期
    public static final String OPERATIONER = "operationer";                 // 操作人
    public static final String CANCELDESCRIPTION = "canceldescription";     // 作废原因
    public static final String CURRENCY = "currency";                       // 申报币种
    public static final String BILL_TYPE = "billtype";    //单据类型
    /**
     * Shares its label with the entry key budgetapplyresult, but the two keys differ, so header
     * and entry values are read separately.
     */
    public static final String Proinvestbudappamt = "proinvestbudappamt"; //投资批复金额
    public static final String Profinexbudappamt = "profinexbudappamt"; //经费批复金额
    // 分录1--资金来源填报
    public static final String PMIM_SOURCEENTRY = "sourceentry";
    // 分录1--资金来源填报
    public static final String SOURCEENTRY_FUNDRESOURCE = "sourceentry_fundresource";   // 资金来源
    public static final String SOURCEENTRY_FORMOFINVEST = "sourceentry_formofinvest";   // 投资形式
    /**
     * Per the labels, scale is the row's share of registered capital, e.g. an amount of 30 against
     * a total of 120 gives 25%.
     */
    public static final String SOURCEENTRY_AMOUNT = "sourceentry_amount";               // 注册资本
    public static final String SOURCEENTRY_CURRENCY = "sourceentry_currency";           // 币种
    public static final String SOURCEENTRY_SCALE = "sourceentry_scale";                 // 注册资本占比
    public static final String SOURCEENTRY_REMARK = "sourceentry_remark";               // 备注

    // 分录2--项目档案年度填报（PMSG）
    public static final String PMIM_PMSGENTRY = "pmsgentry";
    public static final String PMSGENTRY_SEQ = "seq";                                   //序号
    public static final String PMSGENTRY_YEAR = "pmsgentry_year";                       // 年度
    public static final String PMSGENTRY_REPROTBUDGET = "pmsg_reportbudget";            // 申报预算额(万元)
    public static final String PMSGENTRY_REPROTORG = "pmsg_reportorg";                  // 申报单位
    public static final String PMSGENTRY_BUDGETAPPLYRESULT = "budgetapplyresult";       // 投资批复金额
    public static final String PMSGENTRY_auditorg = "auditorg";                         // 审批单位
    public static final String PMSGENTRY_YEARBUGAMT = "pmsgentry_yearbugamt";           // 当年预算金额
    public static final String PMSGENTRY_YEARFIAMT = "pmsgentry_yearfiamt";             // 当年决算金额
    public static final String PMSGENTRY_YEARBUGAPPAMT = "yearbugappamt";               // 当年预算批复金额
    public static final String PMSGENTRY_YEARFIAPPAMT = "yearfiappamt";                 // 当年决算批复金额
    public static final String PMSGENTRY_ARREARSAMT = "pmsgentry_arrearsamt";           // 累计拖欠金额
    public static final String PMSGENTRY_LASTYEARBUGAMT = "pmsgentry_lastyearbugamt";   // 以前年度预算金额
    public static final String PMSGENTRY_LASTYEARFIAMT = "pmsgentry_lastyearfiamt";     // 以前年度决算金额
    public static final String PMSGENTRY_VERSION = "version";                           // 版本号
    public static final String PMSGENTRY_ISQUOTE = "pmsgentry_isquote";                 // 是否引用
    public static final String PMSGENTRY_PROJECTSTATUS = "pmsgentry_projectstatus";     // 项目状态
    public static final String PMSGENTRY_ATTACHMETN = "pmsgentry_attachment";           //文件表
    public static final String PMSGENTRY_OWNERSHIPSTRUCTURE = "pmsgentry_ownershipstruct"; //所有制结构
    public static final String PMSGENTRY_REGISTEREDCAPIT = "pmsgentry_registeredcapit"; //注册资本
    public static final String PMSGENTRY_SHAREHOLDING = "pmsgentry_shareholding"; //股权结构
    public static final String PMSGENTRY_ENTERPRISELEVEL = "pmsgentry_enterpriselevel"; //企业级别
    public static final String PMSGENTRY_OHPARTSAMT = "pmsgentry_ohpartsamt";       // 人员经费
    public static final String PMSGENTRY_OHMATERIALAMT = "pmsgentry_ohmaterialamt";   // 材料费
    public static final String PMSGENTRY_OHPROCESSAMT = "pmsgentry_ohprocessamt";       // 工艺加工费
    public static final String PMSGENTRY_OHOUTSOURCAMT = "pmsgentry_ohoutsourcamt";     // 委外加工费
    public static final String PMSGENTRY_OHOUTPRECCAMT = "pmsgentry_ohoutpreccamt";      // 委外定型费
    public static final String PMSGENTRY_OHINPROJECTAMT = "pmsgentry_ohinprojectamt";   // 项目内停车
    public static final String PMSGENTRY_OHVEHICLEAMT = "pmsgentry_ohvehicleamt";         // 车辆
    public static final String PMSGENTRY_OHADDRESS = "pmsgentry_ohaddress";                   // 项目地点
    public static final String PMSGENTRY_EQUIPWEIGHT = "pmsgentry_equipweight";            // 设备重量
    public static final String PMSGENTRY_OHPERIOD = "pmsgentry_ohperiod";            // 周期

    // 操作
    public static final String CTRL_IMPORTPROJECTMSG = "importprojectmsg";  // 导入项目概况
    public static final String CTRL_DELETEENTRY = "deleteentry";  // 删除分录
    public static final String CTRL_CANCEL = "cancel";  // 作废
    public static final String CTRL_UNCANCEL = "uncancel";  // 取消作废
    public static final String CTRL_ADJUST = "adjust";  // 重新提交(预算调剂)
    public static final String CTRL_SAVE = "save";  // 保存
    public static final String CTRL_SUBMIT = "submit";  // 提交

    // 页面标识
    public static final String FORM_CANCELPAGE = "pmim_ppcancelpage";
    public static final String CANCELPAGE_CTRL_CANCELBILL = "cancelbill";  // 作废单据

    //评价指标
    public static final String INDEX_ENTRY = "indexentity";
    public static final String INDEX_NAME = "indexname";
    public static final String DECLARE_VALUE = "declarevalue";
    public static final String INDEX_WARN_LIGHT = "indexwarnlight";
    public static final String STANDARD_INDEX = "standardindex";
    public static final String EXCELLENT_INDEX = "excellentindex";


}
