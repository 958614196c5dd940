/*
 * Names the pmco_budgetrecord form, its header field keys, its realbudgetentry entry and that
 * entry's field keys, and resolves the runtime types of the form and the entry. All string fields,
 * AllProperty included, are compile-time constants that callers get inlined, so using them does
 * not run this class's static initializer. AllProperty joins only the header keys with ", " in
 * declaration order, from "billno" through "description", so a query built from it loads no entry
 * rows. Reading dt or the entry type runs the initializer: dt is fetched from EntityMetadataCache
 * by formBillId first, then the entry type is derived from it.
 */
package kd.pmgt.pmbs.business.model.pmco;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * pmco_budgetrecord项目支出实际预算台帐
 */
@Deprecated
public class BudgetRecordConstant extends BaseConstant {

		//FormId
	public static final String formBillId = "pmco_budgetrecord";


	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// 实体类型
	///////////////////////////////////////////////////////////////////////////////////////////////////////
		
	@Deprecated
	public static final DynamicObjectType dt =  EntityMetadataCache.getDataEntityType(formBillId);


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 基本属性字段
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /** 单据编号: billno */
	public static final String Billno = "billno";
        /** 单据状态: billstatus */
	public static final String Billstatus = "billstatus";
        /** 创建人: creator */
	public static final String Creator = "creator";
        /** 审核人: auditor */
	public static final String Auditor = "auditor";
        /** 创建人所在部门: org */
	public static final String Org = "org";
        /** 审核日期: auditdate */
	public static final String Auditdate = "auditdate";
        /** 创建时间: createtime */
	public static final String Createtime = "createtime";
        /** 修改时间: modifytime */
	public static final String Modifytime = "modifytime";
        /** 修改人: modifier */
	public static final String Modifier = "modifier";
        /** 项目预算名称: project */
	public static final String Project = "project";
        /** 关联单据ID: relatebillid */
	public static final String Relatebillid = "relatebillid";
        /** 数据来源: billsource */
	public static final String Billsource = "billsource";
        /** 关联的阶段: budgetstage */
	public static final String Budgetstage = "budgetstage";
        /** 预算总金额: totalamount */
	public static final String Totalamount = "totalamount";
        /** 费用组: group */
	public static final String Group = "group";
        /** 金额币别: currency */
	public static final String Currency = "currency";
        /** 申请日期: projectapplydate */
	public static final String Projectapplydate = "projectapplydate";
        /** 预算控制方式: budgetcontrolmode */
	public static final String Budgetcontrolmode = "budgetcontrolmode";
        /** 项目支出预算控制: projectcostcontrol */
	public static final String Projectcostcontrol = "projectcostcontrol";
        /** 生效标识: isvalid */
	public static final String Isvalid = "isvalid";
        /** 描述: description */
	public static final String Description = "description";




	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 分录标识
	//////////////////////////////////////////////////////////////////////////////////////////////////////	
    /** 分录标识: 实际预算分摊信息 realbudgetentry */
	public static final String EntryEntityId_realbudgetentry = "realbudgetentry";
	/**
	 * Builds a throwaway DynamicObject of dt and reads the item type of its realbudgetentry
	 * collection. The result depends on two orderings: dt must already be assigned, which holds
	 * because it is declared earlier and static fields run top to bottom, and the form's metadata
	 * must contain a collection with this exact name. The name is repeated as a literal instead of
	 * using EntryEntityId_realbudgetentry, so both must be edited together. Any exception thrown
	 * while these fields are computed surfaces as a failure to initialize the whole class, and
	 * later uses of dt or this type then fail too.
	 */
	@Deprecated
	public static final DynamicObjectType EntryEntityId_realbudgetentry_dt = new DynamicObject(BudgetRecordConstant.dt).getDynamicObjectCollection("realbudgetentry").getDynamicObjectType();


	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 分录字段
	//////////////////////////////////////////////////////////////////////////////////////////////////////
		/** 行号: seq */
		public static final String Realbudgetentry_Seq = "seq";
		/** 项目预算项目: realprobudgetname */
		public static final String Realbudgetentry_Realprobudgetname = "realprobudgetname";
		/** 预算项目: realbudgetitem */
		public static final String Realbudgetentry_Realbudgetitem = "realbudgetitem";
		/** 承接组织: realundertakeorg */
		public static final String Realbudgetentry_Realundertakeorg = "realundertakeorg";
		/** 承接期间: realundertakeperiod */
		public static final String Realbudgetentry_Realundertakeperiod = "realundertakeperiod";
		/** 承接项目: realproname */
		public static final String Realbudgetentry_Realproname = "realproname";
		/** 编号: realpronumber */
		public static final String Realbudgetentry_Realpronumber = "realpronumber";
		/** 对象ID: realproid */
		public static final String Realbudgetentry_Realproid = "realproid";
		/** 承接前预算额: realbeforeamt */
		public static final String Realbudgetentry_Realbeforeamt = "realbeforeamt";
		/** 承接预算额: realundertakeamt */
		public static final String Realbudgetentry_Realundertakeamt = "realundertakeamt";
		/** 预算差额: realdifferenceamt */
		public static final String Realbudgetentry_Realdifferenceamt = "realdifferenceamt";
		/** 实际使用预算额: usedamt */
		public static final String Realbudgetentry_Usedamt = "usedamt";
	
	
	    // 可联查字段集合
	public static final String AllProperty = Billno+", "
        +Billstatus+", "
        +Creator+", "
        +Auditor+", "
        +Org+", "
        +Auditdate+", "
        +Createtime+", "
        +Modifytime+", "
        +Modifier+", "
        +Project+", "
        +Relatebillid+", "
        +Billsource+", "
        +Budgetstage+", "
        +Totalamount+", "
        +Group+", "
        +Currency+", "
        +Projectapplydate+", "
        +Budgetcontrolmode+", "
        +Projectcostcontrol+", "
        +Isvalid+", "
        +Description
        	;

}
