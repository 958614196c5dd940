/*
 * Names the pmco_procostsplit form, its header field keys, its procostsplitentry entry and its
 * costsourceentity sub-entry, together with the field keys of both detail levels. At class
 * initialization it resolves the form type from EntityMetadataCache by formBillId, then derives
 * the entry type from it. Only those two type fields force that lookup, because the string keys
 * and AllProperty are compile-time constants that callers get inlined. The sub-entry has a key
 * constant but no type field here, so callers needing its type must derive it from the entry type
 * themselves. AllProperty runs from "billno" to "comment".
 */
package kd.pmgt.pmbs.business.model.pmco;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * pmco_procostsplit,     合同成本分摊单
 */
@Deprecated
public class ProCostSplitConstant extends BaseConstant {

		//FormId
	public static final String formBillId = "pmco_procostsplit";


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
        /** 合同分摊名称: billname */
	public static final String Billname = "billname";
        /** 入账项目: project */
	public static final String Project = "project";
        /** 入账金额: totalcostamt */
	public static final String Totalcostamt = "totalcostamt";
        /** 期间: period */
	public static final String Period = "period";
        /** 币别: currency */
	public static final String Currency = "currency";
	/**
	 * Header key "enablemultipro". It is not in AllProperty below, so a query whose field list is
	 * built from AllProperty does not load this field; a caller that needs it has to add the key
	 * itself.
	 */
	public static final String EnableMultiPro = "enablemultipro";
        /** 备注: comment */
	public static final String Comment = "comment";




	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 分录标识
	//////////////////////////////////////////////////////////////////////////////////////////////////////	
    /** 分录标识: 合同分摊明细 procostsplitentry */
	public static final String EntryEntityId_procostsplitentry = "procostsplitentry";
	/**
	 * Derives the procostsplitentry row type from a blank form object of dt, which must already be
	 * set; declaration order guarantees it. The literal must stay equal to
	 * EntryEntityId_procostsplitentry. No type is derived from this one for costsourceentity.
	 */
	@Deprecated
	public static final DynamicObjectType EntryEntityId_procostsplitentry_dt = new DynamicObject(ProCostSplitConstant.dt).getDynamicObjectCollection("procostsplitentry").getDynamicObjectType();

    /** 子分录标识: 成本来源明细 costsourceentity */
	public static final String SubEntryEntityId_costsourceentity = "costsourceentity";
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 子分录字段
	//////////////////////////////////////////////////////////////////////////////////////////////////////	
		/** 行号: seq */
		public static final String Costsourceentity_Seq = "seq";
		/** 来源单据ID: sourceid */
		public static final String Costsourceentity_Sourceid = "sourceid";
		/** 来源单据编码: sourcenumber */
		public static final String Costsourceentity_Sourcenumber = "sourcenumber";
		/** 来源单据名称: sourcename */
		public static final String Costsourceentity_Sourcename = "sourcename";
		/** 本次指定预算项目: sourcebudget */
		public static final String Costsourceentity_Sourcebudget = "sourcebudget";
		/** 来源入账金额: sourceamount */
		public static final String Costsourceentity_Sourceamount = "sourceamount";
		/** 已分摊金额: sourcesplitedcost */
		public static final String Costsourceentity_Sourcesplitedcost = "sourcesplitedcost";
		/** 本次分摊金额: sourcesplitcost */
		public static final String Costsourceentity_Sourcesplitcost = "sourcesplitcost";
		/** 未分摊金额: sourceremindcost */
		public static final String Costsourceentity_Sourceremindcost = "sourceremindcost";


	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 分录字段
	//////////////////////////////////////////////////////////////////////////////////////////////////////
		/** 分摊组织: entryorg */
		public static final String Procostsplitentry_EntryOrg = "entryorg";
		/** 分摊项目: entryproject */
		public static final String Procostsplitentry_EntryProject = "entryproject";
		/** 基资项目: funditem */
		public static final String Procostsplitentry_Funditem = "funditem";
		/** 分摊金额: costamt */
		public static final String Procostsplitentry_Costamt = "costamt";
		/** 备注: entrycomment */
		public static final String Procostsplitentry_Entrycomment = "entrycomment";
		/** 项目预算项目: budgetitem */
		public static final String Procostsplitentry_Budgetitem = "budgetitem";
		/** 是否要回写预算（是否需要更新来源单据的已分摊金额）: needupdatebudget */
		public static final String Procostsplitentry_Needupdatebudget = "needupdatebudget";
	
	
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
        +Totalcostamt+", "
        +Period+", "
        +Currency+", "
        +Comment
        	;

}
