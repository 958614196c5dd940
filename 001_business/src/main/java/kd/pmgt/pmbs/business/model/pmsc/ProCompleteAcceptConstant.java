/*
 * Names the header property keys of the project completion acceptance form and loads its entity
 * type into dt when the class initializes. No entry grid is keyed. AllProperty holds all nineteen
 * header keys in declaration order, separated by a comma and a space, with no id.
 */
package kd.pmgt.pmbs.business.model.pmsc;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
* 项目竣工验收
*/
@Deprecated
public class ProCompleteAcceptConstant extends BaseConstant {
	/**
	 * Compile-time constant, inlined into readers, so changing it means rebuilding them. dt
	 * resolves its metadata with it.
	 */
	public static final String formBillId = "pmsc_pro_comp_acc";

	/**
	 * Loaded once in the static initializer, on the first read of dt. The string keys can be read
	 * without running it, and an exception from the lookup makes class initialization fail.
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
	/** 单据名称 */
	public static final String Billname = "billname";
	/** 项目 */
	public static final String Project = "project";
	/** 开工时间 */
	public static final String Prostarttime = "prostarttime";
	/** 竣工时间 */
	public static final String Proendtime = "proendtime";
	/** 项目总投资(亿元) */
	public static final String Prototalinvest = "prototalinvest";
	/** 验收组负责人 */
	public static final String Acceptleader = "acceptleader";
	/** 施工单位 */
	public static final String Constructunit = "constructunit";
	/** 性质 */
	public static final String Kind = "kind";
	/** 主要内容 */
	public static final String Maincontent = "maincontent";
	/** 验收意见 */
	public static final String Acceptcomments = "acceptcomments";

	/**
	 * 全部属性名称，前面追加小数点"."的属性为子表属性
	 **/
	public static final String AllProperty = "billno, billstatus, creator, modifier, auditor, auditdate, modifytime, createtime, org, billname, project, prostarttime, proendtime, prototalinvest, acceptleader, constructunit, kind, maincontent, acceptcomments";
}
