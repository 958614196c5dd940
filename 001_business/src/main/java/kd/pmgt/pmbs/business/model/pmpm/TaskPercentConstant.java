/*
 * Names the property keys of the task progress view form, for code that reads or builds that
 * form's data, and loads the form's entity type into dt when the class initializes. Header keys
 * are plain strings. Each entry grid has an EntryEntityId_ constant, and its row constants, named
 * Entry_Field, hold only the bare key. AllProperty joins all of these into one comma-separated
 * list with no spaces. It starts with id and writes each row field, and each entry's own id, as
 * entrykey.field. Both the class and dt are marked deprecated.
 */
package kd.pmgt.pmbs.business.model.pmpm;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
* 任务进度视图
*/
@Deprecated
public class TaskPercentConstant extends BaseConstant {
	/**
	 * Form key that dt passes to EntityMetadataCache. It is a compile-time constant, so every
	 * class that reads it gets the literal copied in. Changing the value therefore needs those
	 * classes rebuilt, and reading it alone does not run this class's static initializer.
	 */
	public static final String formBillId = "pmpm_reporttaskview";

	/**
	 * Resolved once, in the static initializer. That initializer first runs when code reads dt,
	 * not when it reads one of the string keys. formBillId is a constant, so its value is already
	 * there when this line runs. If getDataEntityType throws, class initialization fails with
	 * ExceptionInInitializerError, and later uses of the class get NoClassDefFoundError.
	 */
	@Deprecated
	public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);
	/** 任务编号 */
	public static final String Number = "number";
	/** 任务名称 */
	public static final String Name = "name";
	/** 状态 */
	public static final String Status = "status";
	/** 创建人 */
	public static final String Creator = "creator";
	/** 修改人 */
	public static final String Modifier = "modifier";
	/**
	 * Header key that carries no description of its own. Like the other header keys, it appears
	 * bare in AllProperty, here between modifier and createtime.
	 */
	public static final String Enable = "enable";
	/** 创建时间 */
	public static final String Createtime = "createtime";
	/** 修改时间 */
	public static final String Modifytime = "modifytime";
	/**
	 * Header keys are written bare in AllProperty, while row keys take their entry prefix there.
	 * For example, Huobaoentryentity_Resultdate holds "resultdate" but is listed as
	 * huobaoentryentity.resultdate, and Taskresultdocentry1_Force1 becomes
	 * taskresultdocentry1.force1. A new field only becomes part of AllProperty if it is appended
	 * there by hand in the matching form.
	 */
	public static final String Masterid = "masterid";
	/** 管理级别 */
	public static final String Controllevel = "controllevel";
	//************************参考文档体系表单 - 参考文档  标识
	/** 参考文档 */
	public static final String EntryEntityId_taskreferdocentry= "taskreferdocentry";
	/** 参考文档名称 */
	public static final String Taskreferdocentry_Referdocname= "referdocname";
	/** 附件 */
	public static final String Taskreferdocentry_Attachmentfield= "attachmentfield";
	/** 说明 */
	public static final String Taskreferdocentry_Description= "description";
	//************************进度填报 - 单据明细  标识
	/** 单据明细 */
	public static final String EntryEntityId_huobaoentryentity= "huobaoentryentity";
	/** 填报时间 */
	public static final String Huobaoentryentity_Resultdate= "resultdate";
	/** 完成进度(%) */
	public static final String Huobaoentryentity_Completeprocess= "completeprocess";
	/** 成果状态 */
	public static final String Huobaoentryentity_Resultstatus= "resultstatus";
	/** 填报人 */
	public static final String Huobaoentryentity_Reportperson= "reportperson";
	/** 完成情况 */
	public static final String Huobaoentryentity_Completedesc= "completedesc";
	/** 对应任务汇报id */
	public static final String Huobaoentryentity_Taskreport= "taskreport";
	/** 单据明细id */
	public static final String Huobaoentryentity_Historytask= "historytask";
	//************************任务成果表单 - 任务成果  标识
	/** 任务成果 */
	public static final String EntryEntityId_taskresultdocentry= "taskresultdocentry";
	/** 成果名称 */
	public static final String Taskresultdocentry_Resultname= "resultname";
	/** 要求 */
	public static final String Taskresultdocentry_Force= "force";
	/** 说明 */
	public static final String Taskresultdocentry_Desc= "desc";
	/** 历史附件 */
	public static final String Taskresultdocentry_Historyattachment= "historyattachment";
	/** 附件 */
	public static final String Taskresultdocentry_Newattachment= "newattachment";
	/** 该任务成果ID */
	public static final String Taskresultdocentry_Resultid= "resultid";
	/** 频度 */
	public static final String Taskresultdocentry_Frequency= "frequency";
	/** 责任组织(门户查看) */
	public static final String Cooperationdept= "cooperationdept";
	/** 责任人(门户查看) */
	public static final String Cooperationperson= "cooperationperson";
	/** 专业类别 */
	public static final String Majortype = "majortype";
	//任务类型
	public static final String Tasktype = "tasktype";
	//是否成果节点
	public static final String Achievementnode = "achievementnode";
	/** 计划开始时间 */
	public static final String Planstarttime = "planstarttime";
	/** 计划完成时间 */
	public static final String Planendtime = "planendtime";
	/** 目标完成日期 */
	public static final String Aimfinishtime = "aimfinishtime";
	/** 绝对工期 */
	public static final String Absoluteduration = "absoluteduration";
	/** 完成时间偏差 */
	public static final String Comptimedeviation = "comptimedeviation";

	/** 前置任务 */
	public static final String Pretask = "pretask";
	/** 逻辑 */
	public static final String Logical = "logical";
	/** 相对工期 */
	public static final String Relativeduration = "relativeduration";
	/** 责任人 */
	public static final String Responsibleperson = "responsibleperson";
	//责任组织
	public static final String Responsibledept = "responsibledept";
	//说明
	public static final String Comment = "comment";
	//层级
	public static final String Level = "level";
	//长编码
	public static final String Longnumber= "longnumber";
	//全名
	public static final String Fullname= "fullname";
	//末级
	public static final String Isleaf= "isleaf";
	//所属项目
	public static final String Project= "project";
	//协办部门
	public static final String Sharer= "sharer";

	//进度
	public static final String Percent= "percent";
	//完成情况
	public static final String Completionstatus= "completionstatus";

	//责任单位
	public static final String Plans= "plans";
	//父级任务
	public static final String Parent= "parent";
	//实际完成时间
	public static final String Realendtime= "realendtime";
	//序号
	public static final String Taskseq= "taskseq";
	//最后一条汇报单
	public static final String Resultdoc= "resultdoc";
	//最新前置任务
	public static final String Prechangetask= "prechangetask";
	//所属计划系统
	public static final String Belongplantype= "belongplantype";
	//版本类型
	public static final String Version= "version";
	//时间偏差
	public static final String Realtimedeviation= "realtimedeviation";

	//源任务
	public static final String Sourcetask= "sourcetask";
	//************************任务基本 - 关联任务  标识
	/** 关联任务 */
	public static final String EntryEntityId_guanlianentryentity= "guanlianentryentity";
	/** 关联任务名称 */
	public static final String Guanlianentryentity_Gltaskname= "gltaskname";
	//************************处理结果 - 分页抽页签  标识
	/** 分页抽页签 */
	public static final String EntryEntityId_taskresultdocentry1= "taskresultdocentry1";
	/** 成果名称 */
	public static final String Taskresultdocentry1_Resultname1= "resultname1";
	/** 要求 */
	public static final String Taskresultdocentry1_Force1= "force1";
	/** 频度 */
	public static final String Taskresultdocentry1_Frequency1= "frequency1";
	/** 处理结果 */
	public static final String Taskresultdocentry1_Resultdescription= "resultdescription";
	/**
	 * 全部属性名称，前面追加小数点"."的属性为子表属性
	 **/
	public static final String AllProperty = "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,controllevel,taskreferdocentry.id,taskreferdocentry.referdocname,taskreferdocentry.attachmentfield,taskreferdocentry.description,huobaoentryentity.id,huobaoentryentity.resultdate,huobaoentryentity.completeprocess,huobaoentryentity.resultstatus,huobaoentryentity.reportperson,huobaoentryentity.completedesc,huobaoentryentity.taskreport,huobaoentryentity.historytask,taskresultdocentry.id,taskresultdocentry.resultname,taskresultdocentry.force,taskresultdocentry.desc,taskresultdocentry.historyattachment,taskresultdocentry.newattachment,taskresultdocentry.resultid,taskresultdocentry.frequency,cooperationdept,cooperationperson,majortype,tasktype,achievementnode,planstarttime,planendtime,aimfinishtime,absoluteduration,comptimedeviation,pretask,logical,relativeduration,responsibleperson,responsibledept,comment,level,longnumber,fullname,isleaf,project,sharer,percent,completionstatus,plans,parent,realendtime,taskseq,resultdoc,prechangetask,belongplantype,version,realtimedeviation,sourcetask,guanlianentryentity.id,guanlianentryentity.gltaskname,taskresultdocentry1.id,taskresultdocentry1.resultname1,taskresultdocentry1.force1,taskresultdocentry1.frequency1,taskresultdocentry1.resultdescription";
}
