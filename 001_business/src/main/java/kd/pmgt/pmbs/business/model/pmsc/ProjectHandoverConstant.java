/*
 * Names the header property keys of the project handover record form and loads its entity type
 * into dt when the class initializes; no entry grid is keyed. AllProperty lists all fifteen header
 * keys in declaration order, separated by a comma and a space, with no id.
 */
package kd.pmgt.pmbs.business.model.pmsc;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
* 项目移交记录单据
*/
@Deprecated
public class ProjectHandoverConstant extends BaseConstant {
	/**
	 * Constant form key, copied into the classes that read it. dt resolves its metadata with it.
	 */
	public static final String formBillId = "pmsc_projecthandover";

	/**
	 * Fetched from EntityMetadataCache once, in the static initializer, on the first read of dt.
	 * An exception there makes the class fail to initialize.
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
	/** 移交日期 */
	public static final String Handoverdate = "handoverdate";
	/** 移交人 */
	public static final String Transferor = "transferor";
	/** 接收人 */
	public static final String Receiver = "receiver";
	/** 项目 */
	public static final String Project = "project";
	/** 移交说明 */
	public static final String Handoverdes = "handoverdes";
	/** 单据名称 */
	public static final String Billname = "billname";
	/**
	 * 全部属性名称，前面追加小数点"."的属性为子表属性
	 **/
	public static final String AllProperty = "billno, billstatus, creator, modifier, auditor, auditdate, modifytime, createtime, org, handoverdate, transferor, receiver, project, handoverdes, billname";
}
