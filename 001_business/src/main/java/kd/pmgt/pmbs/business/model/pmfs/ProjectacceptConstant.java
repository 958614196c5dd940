/*
 * Gives string keys for the pmfs_projectaccept bill and its entryentity entry. It also holds two
 * metadata types that the platform cache supplies when the class is initialized. Reading a plain
 * String key does not start that loading, because constant strings are copied into callers at
 * compile time; only touching dt or the entry type does. AllProperty joins most of the keys into
 * one comma-separated field list.
 */
package kd.pmgt.pmbs.business.model.pmfs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class ProjectacceptConstant extends BaseConstant {
    public static final String formBillId = "pmfs_projectaccept";
	@Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);
    
	public static final String Billno = "billno";
	public static final String Billstatus = "billstatus";
	public static final String Creator = "creator";
	public static final String Modifier = "modifier";
	public static final String Auditor = "auditor";
	public static final String Auditdate = "auditdate";
	public static final String Modifytime = "modifytime";
	public static final String Createtime = "createtime";
	public static final String Org = "org";
	public static final String Billname = "billname";
	public static final String Project = "project";
	public static final String Task = "task";
	public static final String Suppliername = "suppliername";
	public static final String Acceptorgperson = "acceptorgperson";
	public static final String Acceptparticipant = "acceptparticipant";
	public static final String Handacceptdes = "handacceptdes";
	public static final String EntryEntityId_entryentity = "entryentity";
	@Deprecated
	public static final DynamicObjectType EntryEntityId_entryentity_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_entryentity).getDynamicObjectType();
	
	public static final String Entryentity_Seq = "seq";
	public static final String Entryentity_Contractno = "contractno";
	public static final String Entryentity_Contractnum = "contractnum";
	public static final String Entryentity_Currency = "currency";
	public static final String Entryentity_Contractstatus = "contractstatus";
	public static final String Entryentity_Contarctlatestamt = "contarctlatestamt";
	public static final String Entryentity_Description = "description";
	public static final String Billtype = "billtype";
	public static final String Wbsname = "wbsname";
	
	/**
	 * Yields "billno, billstatus, creator, ..." with 19 keys in this order. The last one, the
	 * entry key contractstatus, is joined by "," with no following space.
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
	+", "+Billname
	+", "+Project
	+", "+Task
	+", "+Suppliername
	+", "+Acceptorgperson
	+", "+Acceptparticipant
	+", "+Handacceptdes
	+", "+Billtype
	+", "+Wbsname
	+","+Entryentity_Contractstatus;
}
