/*
 * Holds the string keys that code uses to address the pmfs_projectprocessdoc form, its fields and
 * two controls. Every member is a compile-time constant, so callers copy the text in when they
 * compile and must be recompiled after a value changes.
 */
package kd.pmgt.pmbs.business.model.pmfs;

@Deprecated
public class ProjectProcessDocConstant {
	public static final String PMFS_PROJECTPROCESSDOC = "pmfs_projectprocessdoc";
	public static final String ID = "id";
	public static final String CREATOR = "creator";
	public static final String CREATETIME = "createtime";
	public static final String MODIFIER = "modifier";
	public static final String MODIFYTIME = "modifytime";
	public static final String AUDITOR = "auditor";
	public static final String AUDITDATE = "auditdate";
	public static final String ORG = "org";
	public static final String BILLNO = "billno";
	public static final String BILLNAME = "billname";
	public static final String BILLSTATUS = "billstatus";
	public static final String DESCRIPTION = "description";
	public static final String ATTACHTYPE = "attachtype";
	/**
	 * Attachment ("attachment") and ATTACHMENTPANEL ("attachmentpanel") are different keys, so
	 * picking the wrong one addresses a different element.
	 */
	public static final String Attachment = "attachment";
	public static final String PROJECT = "project";

	public static final String ATTACHMENTPANEL = "attachmentpanel";
	public static final String CTRL_SUBMIT = "submit";
}
