/*
 * Names the property keys of the progress report form and loads its entity type into dt when the
 * class initializes. Two entry grids are keyed: chengguoentity for result confirmation rows and
 * huibaojlentity for reported progress rows. Their row constants hold bare keys, which AllProperty
 * writes as entrykey.field, for example huibaojlentity.completeprocess. AllProperty starts with id
 * and lists persontype right after billstatus, so its order differs from the declaration order.
 */
package kd.pmgt.pmbs.business.model.pmpm;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
* 进度填报
*/
@Deprecated
public class TaskreportConstant extends BaseConstant {
	/**
	 * Compile-time constant, so readers get the literal copied in and must be rebuilt if it
	 * changes. dt uses it for its metadata lookup.
	 */
	public static final String formBillId = "pmpm_taskreport";

	/**
	 * Fetched in the static initializer, which runs on the first read of dt rather than of a
	 * string key. A throwing lookup leaves the class uninitialized. iscomplete, completetime, tips
	 * and reportdesc are declared after the chengguoentity block but carry no prefix, and
	 * AllProperty lists them bare, that is, as header keys.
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
	//************************成果确认 - 成果确认分录  标识
	/** 成果确认分录 */
	public static final String EntryEntityId_chengguoentity= "chengguoentity";
	/** 附件字段 */
	public static final String Chengguoentity_Attachmentfield= "attachmentfield";
	/** 成果名称 */
	public static final String Chengguoentity_Resultname= "resultname";
	/** 说明 */
	public static final String Chengguoentity_Desc= "desc";
	/** 要求 */
	public static final String Chengguoentity_Force= "force";
	/** 该任务成果ID */
	public static final String Chengguoentity_Resultid= "resultid";
	/** 频度 */
	public static final String Chengguoentity_Frequency= "frequency";
	/** 是否完成 */
	public static final String Iscomplete = "iscomplete";
	/** 完成时间 */
	public static final String Completetime = "completetime";
	/** 提示 */
	public static final String Tips = "tips";
	/** 汇报说明 */
	public static final String Reportdesc = "reportdesc";
	//************************基本信息 - 汇报进展  标识
	/** 汇报进展 */
	public static final String EntryEntityId_huibaojlentity= "huibaojlentity";
	/** 完成进度（%） */
	public static final String Huibaojlentity_Completeprocess= "completeprocess";
	/** 填报时间 */
	public static final String Huibaojlentity_Resultdate= "resultdate";
	/** 填报人 */
	public static final String Huibaojlentity_Reportperson= "reportperson";
	/** 完成情况 */
	public static final String Huibaojlentity_Completedesc= "completedesc";
	/** 对应任务汇报id */
	public static final String Huibaojlentity_Taskreport= "taskreport";
	/** 任务ID */
	public static final String Huibaojlentity_Historytask= "historytask";
	/** 成果状态 */
	public static final String Huibaojlentity_Resultstatus = "resultstatus";

	/** 任务 */
	public static final String Task = "task";
	/** 进度 */
	public static final String Percent = "percent";
	/** 汇报人 */
	public static final String  Huibaoperson = "huibaoperson";
	//承包商和管理人上报
	public static final String  Persontype= "persontype";


	/**
	 * 全部属性名称，前面追加小数点"."的属性为子表属性
	 **/
	public static final String AllProperty = "id,billno,billstatus,persontype,creator,modifier,auditor,auditdate,modifytime,createtime,chengguoentity.id,chengguoentity.attachmentfield,chengguoentity.resultname,chengguoentity.desc,chengguoentity.force,chengguoentity.resultid,chengguoentity.frequency,iscomplete,completetime,tips,reportdesc,huibaojlentity.id,huibaojlentity.completeprocess,huibaojlentity.resultdate,huibaojlentity.reportperson,huibaojlentity.completedesc,huibaojlentity.taskreport,huibaojlentity.historytask,huibaojlentity.resultstatus,task,percent,huibaoperson";
}
