/*
 * Names the header property keys of the project final-accounts audit form and loads its entity
 * type into dt when the class initializes; no entry grid is keyed. AllProperty lists the sixteen
 * header keys in declaration order, separated by a comma and a space, with no id.
 */
package kd.pmgt.pmbs.business.model.pmsc;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
* 项目决算审定
*/
@Deprecated
public class ProAccountsAuditConstant extends BaseConstant {
	/**
	 * Constant form key, copied into the classes that read it; dt uses it for its metadata lookup.
	 */
	public static final String formBillId = "pmsc_accounts_audit";

	/**
	 * Fetched from EntityMetadataCache once, in the static initializer, which runs on the first
	 * read of dt. If the lookup throws, the class fails to initialize.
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
	/** 审计组负责人 */
	public static final String Auditleader = "auditleader";
	/** 审计依据 */
	public static final String Basecondition = "basecondition";
	/** 审计结果及意见 */
	public static final String Resultopinion = "resultopinion";
	/**
	 * 全部属性名称，前面追加小数点"."的属性为子表属性
	 **/
	public static final String AllProperty = "billno, billstatus, creator, modifier, auditor, auditdate, modifytime, createtime, org, billname, project, prostarttime, proendtime, auditleader, basecondition, resultopinion";
}
