/*
 * Names the keys of the project evaluation form and loads its entity type into dt when the class
 * initializes. Besides the header keys, it keys one entry grid, indexentry, whose row constants
 * hold bare keys such as "seq" and "indexname". AllProperty names twelve header keys, from billno
 * to evaluationdes, separated by a comma and a space. evaluatelevel, thirdevaluate and the
 * indexentry row keys are reachable only through their own constants.
 */
package kd.pmgt.pmbs.business.model.pmsc;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
* 项目评价单据
*/
@Deprecated
public class ProjectEvaluationConstant extends BaseConstant {
	/**
	 * Form key, a compile-time constant copied into readers. It is the lookup key for dt.
	 */
	public static final String formBillId = "pmsc_projectevaluation";

	/**
	 * Fetched from the metadata cache once, inside the static initializer. That initializer runs
	 * on the first read of dt, not on reads of the string constants, and it fails the class if the
	 * lookup throws.
	 */
	@Deprecated
	public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);
	/** 单据编号 */
	public static final String Billno = "billno";
	/** 单据状态 */
	public static final String Billstatus = "billstatus";
	/** 创建人 */
	public static final String Creator = "creator";
	/** 修改人 */
	public static final String Modifier = "modifier";
	/** 审核人 */
	public static final String Auditor = "auditor";
	/** 审核日期 */
	public static final String Auditdate = "auditdate";
	/** 修改时间 */
	public static final String Modifytime = "modifytime";
	/** 创建时间 */
	public static final String Createtime = "createtime";
	/** 组织 */
	public static final String Org = "org";
	/** 项目 */
	public static final String Project = "project";
	/** 单据名称 */
	public static final String Billname = "billname";
	/** 评价说明 */
	public static final String Evaluationdes = "evaluationdes";
	/** 评价级别 */
	public static final String Evaluatelevel = "evaluatelevel";
	/** 第三方评价 */
	public static final String Thirdevaluate = "thirdevaluate";
	//************************基本信息 - 评价指标  标识
	/** 评价指标 */
	public static final String EntryEntityId_indexentry= "indexentry";
	/** 序号 */
	public static final String Indexentry_Seq= "seq";
	/** 评价准则编号及指标名称 */
	public static final String Indexentry_Indexname= "indexname";
	/** 项目业主申报 */
	public static final String Indexentry_Prodeclare= "prodeclare";
	/** 达标要求 */
	public static final String Indexentry_Standardindex= "standardindex";
	/** 优良要求 */
	public static final String Indexentry_Excellentindex= "excellentindex";
	/** 评价工作组申报 */
	public static final String Indexentry_Reportdeclare= "reportdeclare";
	/** 实际值 */
	public static final String Indexentry_Actualvalue= "actualvalue";
	/** 考评情况说明 */
	public static final String Indexentry_Explain= "explain";
	/**
	 * 属性名称，前面追加小数点"."的属性为子表属性
	 **/
	public static final String AllProperty = "billno, billstatus, creator, modifier, auditor, auditdate, modifytime, createtime, org, project, billname, evaluationdes";
}
