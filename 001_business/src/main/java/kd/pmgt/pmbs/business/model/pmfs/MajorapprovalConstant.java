/*
 * Holds the string keys of the pmfs_majorapproval form: a few header fields, a listmodelentry
 * collection of projects, a subentryentity nested under it with submitted report details, and a
 * subindexentry of indicators. dt is resolved from metadata at class initialization. The
 * listmodelentry type is derived from dt, and the subentryentity type from the listmodelentry
 * type, so these three declarations depend on their order. AllProperty combines header keys with
 * entry-qualified paths in one string.
 */
package kd.pmgt.pmbs.business.model.pmfs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/** 
 * 描述：@Description("重大事项批准")
 */
@Deprecated
public class MajorapprovalConstant extends BaseConstant {

    public static final String formBillId = "pmfs_majorapproval";//@Description("重大事项批准")
	/**
	 * Loaded once by formBillId; both entry types below are derived from it, so if this lookup
	 * throws, none of the three types is available.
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
    public static final String Pecialapprtype = "pecialapprtype"; //批准事须知
    public static final String Approvalperson = "approvalperson"; //批准人
    public static final String Approvaldate = "approvaldate"; //批准日期
    public static final String EntryEntityId_listmodelentry ="listmodelentry";
	/**
	 * Read from the listmodelentry collection of a new DynamicObject built on dt.
	 */
	@Deprecated
    public static final DynamicObjectType EntryEntityId_listmodelentry_dt =new DynamicObject(MajorapprovalConstant.dt).getDynamicObjectCollection("listmodelentry").getDynamicObjectType();
    public static final String SubEntryEntityId_subentryentity ="subentryentity";
	/**
	 * Derived from the listmodelentry type rather than dt, so it must be declared after it; its
	 * collection hangs off each listmodelentry row.
	 */
	@Deprecated
    public static final DynamicObjectType SubEntryEntityId_subentryentity_dt =new DynamicObject(MajorapprovalConstant.EntryEntityId_listmodelentry_dt).getDynamicObjectCollection("subentryentity").getDynamicObjectType();
    /**
     * proreportorg and reportorg further down share the same label but are separate keys.
     */
    public static final String Subentryentity_Proreportorg ="proreportorg"; //上报部门
    public static final String Subentryentity_Desc ="desc"; //项目概述
    public static final String Subentryentity_Proreportpson ="proreportpson"; //上报人
    public static final String Subentryentity_Proreportdate ="proreportdate"; //上报日期
    public static final String Subentryentity_Outestimate ="outestimate"; //预计前期投入
    public static final String Subentryentity_Inestimate ="inestimate"; //预计前期费用
    public static final String Subentryentity_Profitestimate ="profitestimate"; //预计合作利润
    public static final String Subentryentity_Tasknumbers ="tasknumbers"; //任务数
    public static final String Subentryentity_Resultnumbers ="resultnumbers"; //成果数
    public static final String Subentryentity_Attachmentfield ="attachmentfield"; //附件
    public static final String Subentryentity_Approvalresult ="approvalresult"; //审批结果
    public static final String Subentryentity_Proresult ="proresult"; //审查结果
    public static final String Subentryentity_Reportorg ="reportorg"; //上报部门
    public static final String Subentryentity_Projectname ="projectname"; //上报项目
    public static final String Subentryentity_Approvaldesc ="approvaldesc"; //审批意见
    /**
     * These listmodelentry columns are declared after the subentryentity columns; the prefix, not
     * the position, says which collection each belongs to.
     */
    public static final String Listmodelentry_Project ="project"; //项目名称
    public static final String Listmodelentry_Reportbill ="reportbill"; //可行性研究报告
    public static final String Listmodelentry_Prolabel ="prolabel"; //项目标签
    public static final String Listmodelentry_Curreportbill ="curreportbill"; //本次提交研究报告
    /**
     * No DynamicObjectType is kept for subindexentry, only its key and column keys.
     */
    public static final String SubEntryEntityId_subindexentry ="subindexentry";
    public static final String Subindexentry_Seq ="seq"; //序号
    public static final String Subindexentry_Indexname ="indexname"; //指标名称
    public static final String Subindexentry_Declarevalue ="declarevalue"; //申报值
    public static final String Subindexentry_Indexwarnlight ="indexwarnlight"; //指标预警
    public static final String Subindexentry_Standardindex ="standardindex"; //标准指标
    public static final String Subindexentry_Excellentindex ="excellentindex"; //优良指标
    /**
     * Built from four concatenated literals, each but the last ending with a comma, so the parts
     * join into one list. Entry columns are written as collection key, dot, field key, and include
     * the id of listmodelentry and subentryentity, which have no constants here. Several declared
     * columns are left out, such as inestimate, approvaldesc and every subindexentry column.
     */
    public static final String AllProperty = "billno, billstatus, creator, auditor, org, auditdate, createtime, modifytime, modifier, pecialapprtype, approvalperson, approvaldate,"
    		  +"listmodelentry.id, listmodelentry.project, subentryentity.id, subentryentity.projectname, subentryentity.outestimate,"
    		  +"subentryentity.proreportorg, subentryentity.proreportpson, subentryentity.proreportdate, subentryentity.desc,"
    		  +"subentryentity.attachmentfield, subentryentity.proresult, subentryentity.reportorg, subentryentity.approvalresult";
}
