/*
 * Names the pmco_budgetcontrol form, its header field keys, its budgetcontrolentry entry and that
 * entry's field keys, and resolves the form's runtime type. The string fields, AllProperty
 * included, are compile-time constants, so reading them never initializes the class. AllProperty
 * lists only the header keys, from "modifier" to "controlstrategy", and none of the entry keys.
 * Touching dt or the entry type does initialize the class: first dt is fetched from
 * EntityMetadataCache by formBillId, then the entry type is derived from dt, so the form's
 * metadata must be loadable at that moment.
 */
package kd.pmgt.pmbs.business.model.pmco;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * pmco_budgetcontrol项目支出预算控制配置
 */
@Deprecated
public class BudgetControlConstant extends BaseConstant {

		//FormId
	public static final String formBillId = "pmco_budgetcontrol";


	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// 实体类型
	///////////////////////////////////////////////////////////////////////////////////////////////////////
		
	@Deprecated
	public static final DynamicObjectType dt =  EntityMetadataCache.getDataEntityType(formBillId);


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 基本属性字段
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
        /** 最后修改人: modifier */
	public static final String Modifier = "modifier";
        /** 创建时间: createtime */
	public static final String Createtime = "createtime";
        /** 修改时间: modifytime */
	public static final String Modifytime = "modifytime";
        /** 编号: number */
	public static final String Number = "number";
        /** 名称: name */
	public static final String Name = "name";
        /** 数据状态: status */
	public static final String Status = "status";
        /** 创建人: creator */
	public static final String Creator = "creator";
        /** 是否启用: enable */
	public static final String Enable = "enable";
        /** 主版本ID: masterid */
	public static final String Masterid = "masterid";
        /** 组织: org */
	public static final String Org = "org";
        /** 项目: project */
	public static final String Project = "project";
        /** 控制方式: controltype */
	public static final String Controltype = "controltype";
        /** 控制明细: controlstrategy */
	public static final String Controlstrategy = "controlstrategy";




	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 分录标识
	//////////////////////////////////////////////////////////////////////////////////////////////////////	
    /** 分录标识: 预算项目明细 budgetcontrolentry */
	public static final String EntryEntityId_budgetcontrolentry = "budgetcontrolentry";
	/**
	 * Creates a blank DynamicObject of the form type only to read the item type of its
	 * budgetcontrolentry collection. This works because dt is declared above: static fields
	 * initialize in textual order, and a qualified reference such as BudgetControlConstant.dt read
	 * before its initializer has run would see null. The literal passed here has to stay equal to
	 * EntryEntityId_budgetcontrolentry, because the two are written separately and renaming only
	 * one would make them point at different entries.
	 */
	@Deprecated
	public static final DynamicObjectType EntryEntityId_budgetcontrolentry_dt = new DynamicObject(BudgetControlConstant.dt).getDynamicObjectCollection("budgetcontrolentry").getDynamicObjectType();


	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 分录字段
	//////////////////////////////////////////////////////////////////////////////////////////////////////
		/** 组织预算项目: orgbudgetitem */
		public static final String Budgetcontrolentry_Orgbudgetitem = "orgbudgetitem";
		/** 项目预算项目: probudgetitem */
		public static final String Budgetcontrolentry_Probudgetitem = "probudgetitem";
		/** 提醒阈值: remindrate */
		public static final String Budgetcontrolentry_Remindrate = "remindrate";
		/** 控制阈值: controlrate */
		public static final String Budgetcontrolentry_Controlrate = "controlrate";
	
	
	    // 可联查字段集合
	public static final String AllProperty = Modifier+", "
        +Createtime+", "
        +Modifytime+", "
        +Number+", "
        +Name+", "
        +Status+", "
        +Creator+", "
        +Enable+", "
        +Masterid+", "
        +Org+", "
        +Project+", "
        +Controltype+", "
        +Controlstrategy
        	;

}
