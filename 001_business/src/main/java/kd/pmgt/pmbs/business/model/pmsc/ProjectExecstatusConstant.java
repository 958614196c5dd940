/*
 * Names the keys of the project status change form and derives entity types when the class
 * initializes. dt holds the form type, and one row type is derived for each of its two entry
 * grids: entryentity (stage status rows) and budgetentry (sub-project budget rows). The row types
 * are read from an empty DynamicObject built on dt, so they depend on dt already being set.
 * AllProperty lists nineteen header keys, from billno to budgetpro, separated by a comma and a
 * space. The row keys, splittype and budgetquerytype are not in it.
 */
package kd.pmgt.pmbs.business.model.pmsc;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
* 项目状态变更单
*/
@Deprecated
public class ProjectExecstatusConstant extends BaseConstant {
	/**
	 * Compile-time constant, inlined into readers. dt looks up metadata with it.
	 */
	public static final String formBillId = "pmsc_projectexecstatus";

	/**
	 * Must stay above the two row-type fields below. Static initializers run in source order, and
	 * both of those fields read dt.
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
	/** 单据名称 */
	public static final String Billname = "billname";
	/** 项目 */
	public static final String Project = "project";
	/** 组织 */
	public static final String Org = "org";
	/** 项目变更前状态 */
	public static final String Prestatus = "prestatus";
	/** 项目新状态 */
	public static final String Newstatus = "newstatus";
	/** 项目拆分类型 */
	public static final String Splittype = "splittype";
	/** 变更说明 */
	public static final String Description = "description";

	//************************项目分期状态分录 - 项目分期状态  标识
	/** 项目分期状态分录 */
	public static final String EntryEntityId_entryentity= "entryentity";
	/**
	 * Derived by creating an empty DynamicObject of type dt, taking its entryentity collection and
	 * reading that collection's element type. If this line moved above dt, it would run while dt
	 * is still null.
	 */
	@Deprecated
	public static final DynamicObjectType EntryEntityId_entryentity_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_entryentity).getDynamicObjectType();
	/** 分期项目 */
	public static final String Entryentity_Projectstage= "projectstage";
	/** 原阶段状态 */
	public static final String Entryentity_Stageprestatus= "stageprestatus";
	/** 新阶段状态 */
	public static final String Entryentity_Stagenewstatus= "stagenewstatus";
	/** 备注 */
	public static final String Entryentity_Remarks= "remarks";
	//************************子项目预算分录 - 子项目预算  标识
	/** 子项目预算分录 */
	public static final String EntryEntityId_budgetentry= "budgetentry";
	/**
	 * Same derivation for budgetentry. It builds its own empty DynamicObject once, during class
	 * initialization, after dt and the entryentity row type.
	 */
	@Deprecated
	public static final DynamicObjectType EntryEntityId_budgetentry_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_budgetentry).getDynamicObjectType();
	/** 科目名称 */
	public static final String Budgetentry_Accountname= "accountname";
	/** 科目编码 */
	public static final String Budgetentry_Accountnumber= "accountnumber";
	/** 分院承办单位 */
	public static final String Budgetentry_Undertakeorg= "undertakeorg";
	/** 分院承办期间 */
	public static final String Budgetentry_Undertakeperiod= "undertakeperiod";
	/** 结余预算子项目名称 */
	public static final String Budgetentry_Entryproname= "entryproname";
	/** 余额 */
	public static final String Budgetentry_Amount= "amount";
	/** 结余预算子项目编码 */
	public static final String Budgetentry_Entrypronumber= "entrypronumber";
	/** 结余预算子项目编码id */
	public static final String Budgetentry_Entryproid= "entryproid";
	/** 项目预算项 */
	public static final String Budgetentry_Budgetitem= "budgetitem";
	//子项目表头信息
	/** 币别 */
	public static final String Currency= "currency";

	/** 项目余额 */
	public static final String Budgetbalance= "budgetbalance";

	/** 查询预算方式 */
	public static final String BudgetQueryType = "budgetquerytype";
	/** 预算子项目名称 */
	public static final String Budgetproname= "budgetproname";
	/** 预算子项目编码 */
	public static final String Budgetpronumber= "budgetpronumber";
	/** 预算子项目id */
	public static final String Budgetpro= "budgetpro";
	/**
	 * 全部属性名称，前面追加小数点"."的属性为子表属性
	 **/
	public static final String AllProperty = "billno, billstatus, creator, modifier, auditor, auditdate, modifytime, createtime, billname, project, org, prestatus, newstatus, description, currency, budgetbalance, budgetproname, budgetpronumber, budgetpro";
}
