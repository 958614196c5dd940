/*
 * Holds the string keys of the pmfs_reportbill form's header and its indexentry collection, and
 * resolves the form's DynamicObjectType into dt when the class is first initialized. Only dt needs
 * the metadata lookup, because the string keys are compile-time constants inlined where they are
 * used. AllProperty gathers header keys into one comma-separated string.
 */
package kd.pmgt.pmbs.business.model.pmfs;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/** 
 * 描述：@Description("可行性研究报告")
 */
@Deprecated
public class FeasReportBillConstant extends BaseConstant {

    public static final String formBillId = "pmfs_reportbill";//@Description("可行性研究报告")
	/**
	 * Looked up once by formBillId; if the lookup throws, initialization of the whole class fails.
	 */
	@Deprecated
    public static final DynamicObjectType dt =EntityMetadataCache.getDataEntityType(formBillId);

    public static final String Billno = "billno"; //编号
    public static final String Billstatus = "billstatus"; //单据状态
    public static final String Creator = "creator"; //创建人
    public static final String Auditor = "auditor"; //审核人
    public static final String Org = "org"; //组织
    public static final String Auditdate = "auditdate"; //审核日期
    public static final String Createtime = "createtime"; //创建时间
    public static final String Modifytime = "modifytime"; //修改时间
    public static final String Modifier = "modifier"; //修改人
    public static final String Reportdate = "reportdate"; //上报日期
    public static final String Reportperson = "reportperson"; //上报人
    public static final String Project = "project"; //上报项目
    public static final String Desc = "desc"; //项目概述
    public static final String Outestimate = "outestimate"; //预计前期投入
    public static final String Inestimate = "inestimate"; //预计前期费用
    public static final String Profitestimate = "profitestimate"; //预计合作利润
    public static final String Tasknumbers = "tasknumbers"; //任务数
    public static final String Resultnumbers = "resultnumbers"; //成果数
    public static final String Fsresult = "fsresult"; //审查结果
    public static final String Reportorg = "reportorg"; //上报部门
    public static final String Approvalresult = "approvalresult"; //审批结果
    public static final String Approvaldesc = "approvaldesc"; //审批意见
    public static final String Currency = "currency"; //币种
    /**
     * No DynamicObjectType is declared for indexentry; only its key and column keys are kept.
     */
    public static final String EntryEntityId_indexentry ="indexentry";
    public static final String Indexentry_Seq ="seq"; //序号
    public static final String Indexentry_Indexname ="indexname"; //指标名称
    public static final String Indexentry_Declarevalue ="declarevalue"; //申报值
    public static final String Indexentry_Indexwarnlight ="indexwarnlight"; //指标预警
    public static final String Indexentry_Standardindex ="standardindex"; //标准指标
    public static final String Indexentry_Excellentindex ="excellentindex"; //优良指标
    /**
     * Lists 24 names, header keys only. It includes attachmentfield, which has no constant of its
     * own in this class, and leaves out every indexentry column.
     */
    public static final String AllProperty = "billno, billstatus, creator, auditor, org, auditdate, createtime, modifytime, modifier, reportdate, reportperson, project, desc, outestimate, inestimate, profitestimate, tasknumbers, resultnumbers, fsresult, reportorg, approvalresult, approvaldesc,attachmentfield, currency"; // F7所有字段
}
