/*
 * Names the pmco_contractcost form, its header field keys and a two-level detail: entryentity
 * rows, each carrying subentryentity rows. Besides the keys, it resolves three runtime types in a
 * chain: dt from EntityMetadataCache by formBillId, the entry type from dt, then the sub-entry
 * type from the entry type. The string keys and AllProperty are compile-time constants, so only
 * touching one of the type fields runs that chain. AllProperty lists the header keys from "billno"
 * to "description" and no entry or sub-entry keys.
 */
package kd.pmgt.pmbs.business.model.pmco;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * pmco_contractcost合同入账
 */
@Deprecated
public class ContractCostConstant extends BaseConstant {

		//FormId
	public static final String formBillId = "pmco_contractcost";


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
        /** 项目名称: billname */
	public static final String Billname = "billname";
        /** 项目: project */
	public static final String Project = "project";
        /** 入账金额: costamount */
	public static final String Costamount = "costamount";
        /** 期间: period */
	public static final String Period = "period";
        /** 币别: currency */
	public static final String Currency = "currency";
        /** 描述: description */
	public static final String Description = "description";




	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 分录标识
	//////////////////////////////////////////////////////////////////////////////////////////////////////	
    /** 分录标识: 合同列表 entryentity */
	public static final String EntryEntityId_entryentity = "entryentity";
	/**
	 * Derives the entryentity row type by creating a blank form object from dt and reading the
	 * item type of its entryentity collection. The sub-entry type below starts from this field, so
	 * it has to stay declared before it. The literal must match EntryEntityId_entryentity, which
	 * is written separately.
	 */
	@Deprecated
	public static final DynamicObjectType EntryEntityId_entryentity_dt = new DynamicObject(ContractCostConstant.dt).getDynamicObjectCollection("entryentity").getDynamicObjectType();

    /** 子分录标识: 清单及结算明细 subentryentity */
	public static final String SubEntryEntityId_subentryentity = "subentryentity";
	/**
	 * Repeats the same trick one level down: a blank entryentity row is created from the entry
	 * type, and the item type of its subentryentity collection is read. Because static fields
	 * initialize in textual order, moving this line above the entry type would make it read that
	 * field before assignment, that is as null. The literal must also match
	 * SubEntryEntityId_subentryentity.
	 */
	@Deprecated
	public static final DynamicObjectType SubEntryEntityId_subentryentity_dt = new DynamicObject(ContractCostConstant.EntryEntityId_entryentity_dt).getDynamicObjectCollection("subentryentity").getDynamicObjectType();
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 子分录字段
	//////////////////////////////////////////////////////////////////////////////////////////////////////	
		/** 结算号: subsettlenumber */
		public static final String Subentryentity_Subsettlenumber = "subsettlenumber";
		/** 结算金额: amount */
		public static final String Subentryentity_Amount = "amount";
		/** 备注: subentrycomment */
		public static final String Subentryentity_Subentrycomment = "subentrycomment";
		/** 预算项目: budgetitem */
		public static final String Subentryentity_Budgetitem = "budgetitem";
		/** 清单名称: listingname */
		public static final String Subentryentity_Listingname = "listingname";


	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 分录字段
	//////////////////////////////////////////////////////////////////////////////////////////////////////
		/** 合同号: contractnumber */
		public static final String Entryentity_Contractnumber = "contractnumber";
		/** 合同: contract */
		public static final String Entryentity_Contract = "contract";
		/** 结算对象ID: settleid */
		public static final String Entryentity_Settleid = "settleid";
		/** 结算号: settlenumber */
		public static final String Entryentity_Settlenumber = "settlenumber";
		/** 结算期间: settleperiod */
		public static final String Entryentity_Settleperiod = "settleperiod";
		/** 结算金额: settleamount */
		public static final String Entryentity_Settleamount = "settleamount";
		/** 已分摊金额: settlesplitamount */
		public static final String Entryentity_Settlesplitamount = "settlesplitamount";
		/** 本次分摊金额: splitamount */
		public static final String Entryentity_Splitamount = "splitamount";
		/** 未分摊金额: unsplitamount */
		public static final String Entryentity_Unsplitamount = "unsplitamount";
		/** 备注: entrycomment */
		public static final String Entryentity_Entrycomment = "entrycomment";

	
	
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
        +Billname+", "
        +Project+", "
        +Costamount+", "
        +Period+", "
        +Currency+", "
        +Description
        	;

}
