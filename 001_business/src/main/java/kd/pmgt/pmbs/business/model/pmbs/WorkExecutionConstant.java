/*
 * Holds the string keys of the pmbs_workexecution form and its fields, for code that reads or
 * queries that form by key. Every field declared here is a compile-time constant, so the compiler
 * copies each value into the code that uses it, and reading one never triggers loading of this
 * class.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * pmbs_workexecution工作执行
 */
@Deprecated
public class WorkExecutionConstant extends BaseConstant {
	 
	public static final String formBillId = "pmbs_workexecution";
	public static final String Projectstage = "projectstage";
	public static final String Workitem = "workitem";
	public static final String Keyitem = "keyitem";
	public static final String Sysbill = "sysbill";
	public static final String Estimateendtime = "estimateendtime";
	public static final String Hiddendata = "hiddendata";
	public static final String Project = "project";
	public static final String Keypropconfig = "keypropconfig";
	public static final String Actualendtime = "actualendtime";
	public static final String Itemwarninglight = "itemwarninglight";
	public static final String Keypropconfigid = "keypropconfigid";
	public static final String Scanend = "scanend";
	public static final String Relatebizbillids = "relatebizbillids";
	public static final String Deleted = "deleted";
	public static final String Supervisionid = "supervisionid";

	/**
	 * Joins the header keys in declaration order with a comma and a space, giving "projectstage,
	 * workitem, keyitem, ..." and ending with "supervisionid". It is a constant expression, so a
	 * new field key is not picked up here unless it is appended by hand.
	 */
	public static final String AllProperty = Projectstage + ", " +
         Workitem + ", " + Keyitem + ", " + Sysbill + ", " + Estimateendtime + ", " + Hiddendata + ", " + Project + ", " + Keypropconfig + ", " + Actualendtime + ", " + Itemwarninglight + ", " +
         Keypropconfigid + ", " + Scanend + ", " + Relatebizbillids + ", " + Deleted + ", " + Supervisionid;
}
