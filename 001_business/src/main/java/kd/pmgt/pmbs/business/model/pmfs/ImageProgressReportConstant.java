/*
 * Holds plain string keys for the pmfs_progressreport form: header fields for a project and WBS
 * over a period, a detail entry with matching measures per WBS row, and one AllProperty list. No
 * metadata is loaded, so reading any member has no side effect. It extends the BaseConstant from
 * the common model package rather than the business one used by the sibling classes. Header and
 * entry keys are paired by meaning, such as starttime with entrystarttime; most entry keys carry
 * an entry prefix, and none repeats a header key.
 */
package kd.pmgt.pmbs.business.model.pmfs;

import kd.pmgt.pmbs.common.model.BaseConstant;

/** 
 * 描述：@Description("形象进度上报")
 */
@Deprecated
public class ImageProgressReportConstant extends BaseConstant {

    /**
     * Form key for this class; unlike most sibling classes, no dt type is resolved from it.
     */
    public static final String formBillId = "pmfs_progressreport";//@Description("形象进度上报")
    public static final String Billno = "billno"; //编号
    public static final String Billstatus = "billstatus"; //单据状态
    public static final String Creator = "creator"; //创建人
    public static final String Modifier = "modifier"; //修改人
    public static final String Auditor = "auditor"; //审核人
    public static final String Auditdate = "auditdate"; //审核日期
    public static final String Modifytime = "modifytime"; //修改时间
    public static final String Createtime = "createtime"; //创建时间
    public static final String Org = "org"; //组织
    public static final String Billname = "billname"; //标题名称
    public static final String Project = "project"; //项目
    /**
     * Single WBS reference in the header; mutiwbs further down is a separate field labelled as a
     * WBS grouping.
     */
    public static final String Wbs = "wbs"; //wbs
    public static final String Periodtype = "periodtype"; //期间类型
    public static final String Starttime = "starttime"; //开始时间
    public static final String Endtime = "endtime"; //结束时间
    public static final String Currentinvest = "currentinvest"; //当前投资
    public static final String Periodinvest = "periodinvest"; //本期投资
    public static final String Allinvest = "allinvest"; //累计投资
    public static final String Currentprogress = "currentprogress"; //当前进度
    public static final String Periodprogress = "periodprogress"; //本期进度
    public static final String Allprogress = "allprogress"; //累计进度
    public static final String Explain = "explain"; //说明
    public static final String Period = "period"; //本期期间
    public static final String Periodstr = "periodstr"; //期间
    public static final String Projectkind = "projectkind"; //项目种类
    public static final String Currencyfield = "currencyfield"; //币种
    public static final String Mutiwbs = "mutiwbs"; //WBS归类
    /**
     * Detail rows; each row carries its own WBS in entrywbs together with its own dates,
     * investment and progress figures.
     */
    public static final String EntryEntityId_entryentity ="entryentity"; // 明细资源列表
    public static final String Entryentity_Seq ="seq"; //序号
    public static final String Entryentity_Entrywbs ="entrywbs"; //wbs
    public static final String Entryentity_Entrystarttime ="entrystarttime"; //开始时间
    public static final String Entryentity_Entryendtime ="entryendtime"; //结束时间
    public static final String Entryentity_Entrycurrentinvest ="entrycurrentinvest"; //当前投资
    public static final String Entryentity_Entryperiodinvest ="entryperiodinvest"; //本期投资
    public static final String Entryentity_Entryallinvest ="entryallinvest"; //累计投资
    public static final String Entryentity_Entrycurrentprogress ="entrycurrentprogress"; //当前进度
    public static final String Entryentity_Entryperiodprogress ="entryperiodprogress"; //本期进度
    public static final String Entryentity_Entryallprogress ="entryallprogress"; //累计进度
    public static final String Entryentity_Wbsprogress ="wbsprogress"; //进度
    /**
     * These four ratio keys are the per-row counterparts of investbyperiod, allinvestbyperiod,
     * progressbyperiod and allprogressbyperiod in the header.
     */
    public static final String Entryentity_Entryinvestbyperiod ="entryinvestbyperiod"; //投资比例
    public static final String Entryentity_Entryallinvestbyperiod ="entryallinvestbyperiod"; //累计投资比例
    public static final String Entryentity_Entryprogressbyperiod ="entryprogressbyperiod"; //进度比例
    public static final String Entryentity_Entryallprogressbyperiod ="entryallprogressbyperiod"; //累计进度比例
    public static final String Investbyperiod ="investbyperiod"; //投资比例
    public static final String Allinvestbyperiod ="allinvestbyperiod"; //累计投资比例
    public static final String Progressbyperiod ="progressbyperiod"; //进度比例
    public static final String Allprogressbyperiod ="allprogressbyperiod"; //累计进度比例
    /**
     * The eleven header keys from estamount to currminvestamount hold totals and, by their labels,
     * comparisons with the same period last year or last month. None of them is listed in
     * AllProperty.
     */
    public static final String Estamount ="estamount"; //总估算金额;
    public static final String Completedinvestamount ="completedinvestamount"; //本年累计完成投资;
    public static final String Completepercent ="completepercent"; //累计完成百分比;
    public static final String Lastyearinvestamount ="lastyearinvestamount"; //上年同期本年累计投资额;
    public static final String Tolastyearamount ="tolastyearamount"; //较上年同期增减额;
    public static final String Tolastyearinvestpercent ="tolastyearinvestpercent"; //较上年同期增减投资比例;
    public static final String Curryinvestamount ="curryinvestamount"; //当期投资额;
    public static final String Tolastminvestamount ="tolastminvestamount"; //较上月当期增减额;;
    public static final String Tolastminvestpercent ="tolastminvestpercent"; //较上月当期增减投资比例;
    public static final String Currminvestpercent ="currminvestpercent"; //本期累计投资比例;;
    public static final String Currminvestamount ="currminvestamount"; //本期累计投资额;
    /**
     * Lists 31 header keys in declaration order, leaving out the entry keys and the eleven
     * comparison fields above. It is typed by hand, so header changes need a matching edit here.
     */
    public static final String AllProperty = "billno, billstatus, creator, modifier, auditor, auditdate, modifytime, createtime, org, billname, project, wbs, periodtype, starttime, endtime, currentinvest, periodinvest, allinvest, currentprogress, periodprogress, allprogress, explain, period, periodstr, projectkind, currencyfield, mutiwbs, investbyperiod, allinvestbyperiod, progressbyperiod, allprogressbyperiod"; // F7所有字段
}
