/*
 * Lists string keys for the pmfs_supervisionfinish bill and joins them into AllProperty. Every
 * value is a compile-time constant, and no metadata is loaded.
 */
package kd.pmgt.pmbs.business.model.pmfs;

import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class SupervisionFinishConstant extends BaseConstant {
    public static final String formBillId = "pmfs_supervisionfinish";
	
	public static final String Billno = "billno";
	public static final String Billstatus = "billstatus";
	public static final String Creator = "creator";
	public static final String Modifier = "modifier";
	public static final String Auditor = "auditor";
	public static final String Auditdate = "auditdate";
	public static final String Modifytime = "modifytime";
	public static final String Createtime = "createtime";
	public static final String Org = "org";
	public static final String Project = "project";
	public static final String Workitem = "workitem";
	public static final String Actualendtime = "actualendtime";
	public static final String Description = "description";
	public static final String Sysbill = "sysbill";
	public static final String Bizbillno = "bizbillno";
	public static final String Bizbillid = "bizbillid";
	public static final String Datasource = "datasource";
	public static final String Identificationtype = "identificationtype";
	public static final String Identificationtime = "identificationtime";
	public static final String Interfacetime = "interfacetime";
	
	/**
	 * Contains all 20 keys declared above, in declaration order, separated by comma and space, so
	 * the text begins "billno, billstatus, creator". A newly added key reaches callers that read
	 * fields through this list only if it is appended here as well. Those callers also need
	 * recompiling, because the joined string is a constant copied into them.
	 */
	public static final String AllProperty = Billno
	+", "+Billstatus
	+", "+Creator
	+", "+Modifier
	+", "+Auditor
	+", "+Auditdate
	+", "+Modifytime
	+", "+Createtime
	+", "+Org
	+", "+Project
	+", "+Workitem
	+", "+Actualendtime
	+", "+Description
	+", "+Sysbill
	+", "+Bizbillno
	+", "+Bizbillid
	+", "+Datasource
	+", "+Identificationtype
	+", "+Identificationtime
	+", "+Interfacetime;
}
