/*
 * Holds string keys for the pmfs_projectinitialize form, its splitentry and subsplitentry
 * collections, and the keys of the form's button controls. Unlike the sibling classes, it does not
 * extend BaseConstant, loads no metadata and uses upper-case constant names. Every member is
 * therefore a compile-time constant with no initialization side effect. The three groups are
 * separated only by blank lines and name prefixes, not by nested types.
 */
package kd.pmgt.pmbs.business.model.pmfs;

@Deprecated
public class ProjectInitializeConstant {
	/**
	 * The PMFS_ prefix belongs to the constant names only; the values of the entry constants below
	 * are the bare entry keys.
	 */
	public static final String PMFS_PROJECTINITIALIZE = "pmfs_projectinitialize";
	public static final String ID = "id";
	public static final String RESOURCEPROJECTINITID = "resourceprojectinitid";
	public static final String CREATOR = "creator";
	public static final String CREATETIME = "createtime";
	public static final String MODIFIER = "modifier";
	public static final String MODIFYTIME = "modifytime";
	public static final String ORG = "org";
	public static final String NUMBER = "number";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String BILLSTATUS = "billstatus";
	public static final String PROJECT = "project";
	public static final String PROJECTKIND = "projectkind";
	public static final String VERSION = "version";
	/**
	 * version and executiveversion are two separate header fields.
	 */
	public static final String EXECUTIVEVERSION = "executiveversion";
	public static final String ESTAMOUNT = "estamount";
	public static final String CURRENCY = "currency";
	public static final String TIMETYPE = "timetype";
	public static final String SPLITBYCOUNT = "splitbycount";
	public static final String SPLITDIMENSION = "splitdimension";
	public static final String SPLITMETHOD = "splitmethod";

	public static final String PMFS_SPLITENTRY = "splitentry";
	public static final String SPLITENTRY_SEQ = "seq";
	/**
	 * pid, level and isleaf are the per-row keys that place a split row in a hierarchy, the same
	 * trio used by the strategic agreement price detail entry.
	 */
	public static final String SPLITENTRY_PID = "pid";
	public static final String SPLITENTRY_LEVEL = "level";
	public static final String SPLITENTRY_ISLEAF = "isleaf";
	public static final String SPLITENTRY_RESOURCEWBSID = "resourcewbsid";
	/**
	 * From here on, the stored key itself starts with splitentry_, unlike seq, pid, level, isleaf
	 * and resourcewbsid above, so these values cannot be formed from the column name alone.
	 */
	public static final String SPLITENTRY_WBSNUMBER = "splitentry_wbsnumber";//@Description("WBS编码")
	public static final String SPLITENTRY_WBSNAME = "splitentry_wbsname";//@Description("WBS名称")
	public static final String SPLITENTRY_TYPE = "splitentry_type";//@Description("类型")
	public static final String SPLITENTRY_MILESTONE = "splitentry_milestone";//@Description("是否里程碑")
	public static final String SPLITENTRY_PLANSTARTTIME = "splitentry_planstarttime";//@Description("开始日期")
	public static final String SPLITENTRY_PLANENDTIME = "splitentry_planendtime";//@Description("结束日期")
	public static final String SPLITENTRY_QTY = "splitentry_qty";//@Description("数量")
	public static final String SPLITENTRY_UNIT = "splitentry_unit";//@Description("单位")
	public static final String SPLITENTRY_PRICE = "splitentry_price";//@Description("单价")
	public static final String SPLITENTRY_AMOUNT = "splitentry_amount";//@Description("金额")
	public static final String SPLITENTRY_REMARK = "splitentry_remark";//@Description("备注")
	public static final String SPLITENTRY_SCHEDULE = "splitentry_schedule";//@Description("完成情况")
	public static final String SPLITENTRY_COMPLETEAMT = "splitentry_completeamt";//@Description("已完成金额")

	/**
	 * Subsplitentry columns carry no collection prefix in either the constant name or the key
	 * value.
	 */
	public static final String PMFS_SUBSPLITENTRY = "subsplitentry";
	public static final String SUBDATE = "subdate";
	public static final String SUBCOUNT = "subcount";
	public static final String SUBPERCENTAGE = "subpercentage";
	public static final String SUBWBSNUMBER = "subwbsnumber";
	public static final String SUBWBSNAME = "subwbsname";
	public static final String SUBREMARK = "subremark";


	// 按钮
	public static final String CTRL_LEVELUP = "levelup";
	/**
	 * Like levelup above, these are control keys naming the form's buttons, and none of their
	 * values equals a field key of this class.
	 */
	public static final String CTRL_LEVELDOWN = "leveldown";
	public static final String CTRL_AUDIT = "audit";
	public static final String CTRL_SAVE = "save";
	public static final String CTRL_SUBMIT = "submit";
	public static final String CTRL_REVISE = "revise";
	public static final String CTRL_IMPORTEXCEL = "importexcel";
	public static final String CTRL_EXPORTEXCEL = "exportexcel";
	public static final String CTRL_NEWENTRY = "newentry";
	public static final String CTRL_DELETEENTRY = "deleteentry";//按钮
	public static final String CTRL_DELETESUBENTRY = "deletesubentry";


}
