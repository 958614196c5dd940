/*
 * Gathers the keys used with the pmim_aunualinvestplan bill: its fields, the inventry entry
 * fields, a tree control, an attachment panel, and operation keys for submit, audit and report
 * actions. AllProperty bundles the bill-level keys into a field list, while entry values are
 * reached through the inventry collection. No metadata is loaded here, and every member is a
 * compile-time constant copied into callers at compile time.
 */
package kd.pmgt.pmbs.business.model.pmim;

import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class AunualinvesPlanConstant extends BaseConstant {
    public static final String formBillId = "pmim_aunualinvestplan";
	
	public static final String Billno = "billno";
	public static final String Billstatus = "billstatus";
	public static final String Creator = "creator";
	public static final String Modifier = "modifier";
	public static final String Auditor = "auditor";
	public static final String Auditdate = "auditdate";
	public static final String Modifytime = "modifytime";
	public static final String Createtime = "createtime";
	public static final String Org = "org";
	public static final String Year = "year";
	public static final String Investbudamt = "investbudamt";
	public static final String Financialexbudamt = "financialexbudamt";
	public static final String Investbudaddamt = "investbudaddamt";
	public static final String Financialexbudaddamt = "financialexbudaddamt";
	public static final String Currency = "currency";
	public static final String EntryEntityId_inventry = "inventry";
	
	/**
	 * Apart from Inventry_Seq, each entry key repeats the "inventry_" prefix in its text. For
	 * example, Inventry_currency is "inventry_currency", so it does not collide with the
	 * bill-level key "currency".
	 */
	public static final String Inventry_Seq = "seq";
	public static final String Inventry_approvalcon = "inventry_approvalcon";
	public static final String Inventry_reportorg = "inventry_reportorg";
	public static final String Inventry_declaretype = "inventry_declaretype";
	public static final String Inventry_projectproposal = "inventry_projectproposal";
	public static final String Inventry_proposalname = "inventry_proposalname";
	public static final String Inventry_currency = "inventry_currency";
	public static final String Inventry_oriannualincest = "inventry_oriannualincest";
	public static final String Inventry_orifinancialex = "inventry_orifinancialex";
	public static final String Inventry_anlinvesdeclamt = "inventry_anlinvesdeclamt";
	public static final String Inventry_anfinaexbuddeamt = "inventry_anfinaexbuddeamt";
	public static final String Inventry_approveamt = "inventry_approveamt";
	public static final String Inventry_finanapproveamt = "inventry_finanapproveamt";
	public static final String Inventry_investbudincrea = "inventry_investbudincrea";
	public static final String Inventry_finaexbudincreas = "inventry_finaexbudincreas";
	public static final String Inventry_arrearsamt = "inventry_arrearsamt";
	public static final String Inventry_lastyearbugamt = "inventry_lastyearbugamt";
	public static final String Inventry_lastyearfiamt = "inventry_lastyearfiamt";
	public static final String Inventry_sourceorg = "inventry_sourceorg";
	public static final String Inventry_projectkind = "inventry_projectkind";
	public static final String Inventry_accepted = "inventry_accepted";
	public static final String Inventry_datasource = "inventry_datasource";
	public static final String Inventry_investlistid = "inventry_investlistid";
	
	public static final String Billname = "billname";
	public static final String Description = "description";
	public static final String Inlcuapprolist = "inlcuapprolist";
	
	/**
	 * Yields 18 keys in declaration order, from billno through inlcuapprolist, separated by comma
	 * and space. No inventry key or control key is part of it.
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
	+", "+Year
	+", "+Investbudamt
	+", "+Financialexbudamt
	+", "+Investbudaddamt
	+", "+Financialexbudaddamt
	+", "+Currency
	+", "+Billname
	+", "+Description
	+", "+Inlcuapprolist;
	
	/**
	 * TREE_PROJECTKIND and the CTRL_ keys name form controls and operations rather than data
	 * fields, so they do not belong in a field list such as AllProperty.
	 */
	public static final String TREE_PROJECTKIND = "projectkindtree";
	/**
	 * Here Attachment holds the panel key "attachmentpanel", unlike the "attachment" key of the
	 * same Java name in the process document constants.
	 */
	public static final String Attachment = "attachmentpanel";
	public static final String CTRL_AUTOIMPPJPROPOSALDATA = "autoimppjproposaldata";
	public static final String CTRL_IMPPJPROPOSALDATA = "imppjproposaldata";
	public static final String CTRL_DELETEINVENTRY = "deleteinventry";
	
	/**
	 * The operation keys come in pairs, each action with its reversal. CTRL_UNREPORT's text is
	 * "cancelreport", so matching on a string built from the Java name would miss it.
	 */
	public static final String CTRL_SUBMIT = "submit";
	public static final String CTRL_UNSUBMIT = "unsubmit";
	public static final String CTRL_AUDIT = "audit";
	public static final String CTRL_UNAUDIT = "unaudit";
	
	public static final String CTRL_REPORT = "report";
	public static final String CTRL_UNREPORT = "cancelreport";
}
