/*
 * Holds plain string keys for the pmfs_newreportbill form and resolves its DynamicObjectType into
 * dt on class initialization; no entry collection keys are declared. AllProperty lists all 16
 * field keys in declaration order.
 */
package kd.pmgt.pmbs.business.model.pmfs;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class NewReportbillConstant extends BaseConstant {

    public static final String formBillId = "pmfs_newreportbill";//@Description("可入项研究报告生成")
	/**
	 * Loaded once by formBillId; reading only the string keys does not trigger this lookup,
	 * because they are inlined compile-time constants.
	 */
	@Deprecated
    public static final DynamicObjectType dt =EntityMetadataCache.getDataEntityType(formBillId);

    public static final String Project = "project"; //项目
    public static final String Reportperson = "reportperson"; //上报人
    public static final String Reportdate = "reportdate"; //上报日期
    public static final String Declareorg = "declareorg"; //申报部门
    public static final String Isnew = "isnew"; //是否新项目
    public static final String Source = "source"; //源单据ID
    public static final String Parent = "parent"; //父节点
    public static final String Billstatus = "billstatus"; //状态
    /**
     * billid and billno carry the same label but are distinct keys.
     */
    public static final String Billid = "billid"; // 可行性研究报告
    public static final String Billno = "billno"; // 可行性研究报告
    public static final String Reportorg = "reportorg"; // 上报部门
    public static final String Desc = "desc"; // 项目概述
    /**
     * These four constants are named in lower case, unlike the rest of the class, and callers must
     * use that exact spelling.
     */
    public static final String tasknumbers = "tasknumbers"; // 任务数
    public static final String resultnumbers = "resultnumbers"; // 成果数
    public static final String outestimate = "outestimate"; // 预计前期投入
    public static final String inestimate = "inestimate"; // 预计前期费用
    /**
     * Typed by hand in the same order as the constants above, so adding or renaming a field needs
     * a matching edit here.
     */
    public static final String AllProperty = "project, reportperson, reportdate, declareorg, isnew, source, parent, billstatus, billid, billno, reportorg, desc,tasknumbers,resultnumbers, outestimate, inestimate"; // F7所有字段
}
