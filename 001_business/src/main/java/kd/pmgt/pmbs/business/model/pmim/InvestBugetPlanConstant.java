/*
 * Supplies the string keys for the investment budget plan reporting form: the form itself, its
 * header fields, its reporting entry and that entry's fields, and the form's controls. Form and
 * business code read and write those fields through these shared names. Every member is a public
 * static final String compile-time constant, so its value is inlined wherever it is used. The
 * class holds no state and needs no call order, and it is marked deprecated.
 */
package kd.pmgt.pmbs.business.model.pmim;

/**
 * Marked deprecated, so each reference to these constants draws a compiler deprecation warning,
 * though the keys still work as they stand.
 */
@Deprecated
public class InvestBugetPlanConstant {
    /**
     * 投资预算计划上报表单标识
     */
    public static final String PMIM_INVESTBUGETPLAN ="pmim_investbugetplan";	//投资预算计划上报
    /**
     * 投资预算计划上报表头属性名称
     */
    public static final String ID = "id";
    /**
     * The audit and bill keys from here down are bare field names with no form prefix, the same
     * strings that other constant classes in this package use for their creator, auditor and bill
     * fields.
     */
    public static final String CREATOR = "creator";	//制单人
    public static final String CREATETIME = "createtime";	//创建时间
    public static final String MODIFIER = "modifier";	//修改人
    public static final String MODIFYTIME = "modifytime";	//修改时间
    public static final String AUDITOR = "auditor";	//审核人
    public static final String AUDITDATE = "auditdate";	//审核日期
    public static final String ORG = "org";	//组织
    public static final String BILLNO = "billno";	//单据编号
    public static final String BILLNAME = "billname";	//单据名称
    public static final String BILLSTATUS = "billstatus";	//单据状态
    public static final String BIZDATE = "bizdate";	//申请日期
    public static final String DESCRIPTION = "description";	//备注
    public static final String REPORTSTATUS = "reportstatus";	//上报状态

    public static final String YEAR = "year";	//申报年度
    public static final String YEARBUGAMT = "yearbugamt";	//本年预算合计金额
    public static final String YEARFIAMT = "yearfiamt";	//本年到位资金
    public static final String BUGAMT = "bugamt";	//以前年度结转预算合计金额
    public static final String FIAMT = "fiamt";	//以前年度结转到位资金

    public static final String ISREPORT = "isreport";	//是否上报
    public static final String REPORTORG = "reportorg";	//上报组织

    /**
     * The eighteen keys from here down pair each of three prefixes, fa, equ and part, with the
     * same six amount suffixes: bugamt, fiamt, yearbugamt, yearfiamt, lastyearbugamt and
     * lastyearfiamt. The first four suffixes match the header keys BUGAMT, FIAMT, YEARBUGAMT and
     * YEARFIAMT. The last two match the suffixes of the entry keys for last year's carried-over
     * amounts, so a group built on the same pattern needs all six.
     */
    public static final String FABUGAMT = "fabugamt";
    public static final String FAFIAMT = "fafiamt";
    public static final String FAYEARBUGAMT = "fayearbugamt";
    public static final String FAYEARFIAMT = "fayearfiamt";
    public static final String FALASTYEARBUGAMT = "falastyearbugamt";
    public static final String FALASTYEARFIAMT = "falastyearfiamt";
    public static final String EQUBUGAMT = "equbugamt";
    public static final String EQUFIAMT = "equfiamt";
    public static final String EQUYEARBUGAMT = "equyearbugamt";
    public static final String EQUYEARFIAMT = "equyearfiamt";
    public static final String EQULASTYEARBUGAMT = "equlastyearbugamt";
    public static final String EQULASTYEARFIAMT = "equlastyearfiamt";
    public static final String PARTBUGAMT = "partbugamt";
    public static final String PARTFIAMT = "partfiamt";
    public static final String PARTYEARBUGAMT = "partyearbugamt";
    public static final String PARTYEARFIAMT = "partyearfiamt";
    public static final String PARTLASTYEARBUGAMT = "partlastyearbugamt";
    public static final String PARTLASTYEARFIAMT = "partlastyearfiamt";

/**
 * 上报分录表属性
 */
    public static final String PMIM_INVENTRY = "inventry";//上报分录
    /**
     * The entry row sequence key is the bare "seq", without the "inventry_" prefix that every
     * other entry field key below carries, so code that builds entry keys by adding that prefix
     * must treat seq on its own.
     */
    public static final String INVENTRY_SEQ = "seq";	//序号
    //项目基本信息属性
    public static final String INVENTRY_BUGETNUMBER = "inventry_bugetnumber";	//项目申报编号
    public static final String INVENTRY_PROJECTPROPOSAL = "inventry_projectproposal";	//项目建议编号
    public static final String INVENTRY_PROJECTSTATUS = "inventry_projectstatus";	//项目状态
    public static final String INVENTRY_BUGETAMT = "inventry_bugetamt";	//申报金额
    public static final String INVENTRY_YEARBUGAMT = "inventry_yearbugamt";	//本年预算金额
    public static final String INVENTRY_YEARFIAMT = "inventry_yearfiamt";	//本年到位资金
    public static final String INVENTRY_ARREARSAMT = "inventry_arrearsamt";	//欠付款
    public static final String INVENTRY_LASTYEARBUGAMT = "inventry_lastyearbugamt";	//上年结转预算金额(万元)
    public static final String INVENTRY_LASTYEARFIAMT = "inventry_lastyearfiamt";	//上年结转到位资金
    //otherinfo属性
    public static final String INVENTRY_PROJECTKIND = "inventry_projectkind";	//项目类型
    /**
     * Match fields against the value "inventry_ownshipstruct", which ends in struct, not against
     * the spelling of the constant's name.
     */
    public static final String INVENTRY_OWNSHIPSTRUCTU = "inventry_ownshipstruct";	//所有制结构
    public static final String INVENTRY_REGISTERCAPITAL = "inventry_registercapital";	//注册资本
    public static final String INVENTRY_SHAREHOLDING = "inventry_shareholding";	//持股比例
    public static final String INVENTRY_ENTERPRISELEVEL = "inventry_enterpriselevel";	//企业规模类型
    //项目人力分录属性
    public static final String INVENTRY_OHPARTSAMT = "inventry_ohpartsamt";	//零部件外购件开发维修
    public static final String INVENTRY_OHMATERIALAMT = "inventry_ohmaterialamt";	//原材料采购
    public static final String INVENTRY_OHPROCESSAMT = "inventry_ohprocessamt";	//生产加工
    public static final String INVENTRY_OHOUTSOURCAMT = "inventry_ohoutsourcamt";	//劳务分包
    public static final String INVENTRY_OHOUTPRECCAMT = "inventry_ohoutpreccamt";	//外部营销服务采购
    public static final String INVENTRY_OHINPROJECTAMT = "inventry_ohinprojectamt";	//所属工程其他常规支出金额
    public static final String INVENTRY_OHVEHICLEAMT = "inventry_ohvehicleamt";	//购置车辆及设备
    public static final String INVENTRY_OHADDRESS = "inventry_ohaddress";		//建设/改造地点
    /**
     * The equipment weight and period keys follow the same "inventry_" prefix as the entry field
     * keys above but have no descriptive comment of their own.
     */
    public static final String INVENTRY_EQUIPWEIGHT ="inventry_equipweight";
    public static final String INVENTRY_OHPERIOD ="inventry_ohperiod";

    //编辑类属性
    public static final String TREE_PROJECTKIND="projectkindtree";		//项目类型树形下拉框

    /**
     * The four control keys below carry no "inventry_" prefix and name no data field; they are the
     * keys of controls on the form and are compared as exact strings.
     */
    public static final String CTRL_AUTOIMPPJPROPOSALDATA = "autoimppjproposaldata";
    public static final String CTRL_IMPPJPROPOSALDATA = "imppjproposaldata";
    public static final String CTRL_REPORT = "report";
    public static final String CTRL_DELETEINVENTRY = "deleteinventry";
}
