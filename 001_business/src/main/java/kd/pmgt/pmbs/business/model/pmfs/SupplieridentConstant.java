/*
 * Supplies keys for the pmfs_supplierident bill and its entryentity entry. It also loads the bill
 * type and the entry type from the platform metadata cache during class initialization. Using any
 * plain String key leaves that loading untouched, because those constants are copied into callers
 * when they compile.
 */
package kd.pmgt.pmbs.business.model.pmfs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class SupplieridentConstant extends BaseConstant {
    public static final String formBillId = "pmfs_supplierident";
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
	public static final String Description = "description";
	public static final String Currency = "currency";
	public static final String EntryEntityId_entryentity = "entryentity";
	@Deprecated
	public static final DynamicObjectType EntryEntityId_entryentity_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_entryentity).getDynamicObjectType();
	
	public static final String Entryentity_Seq = "seq";
	public static final String Entryentity_Succeedbidder = "succeedbidder";
	public static final String Entryentity_Bidsection = "bidsection";
	public static final String Entryentity_Projectkind = "projectkind";
	public static final String Entryentity_Bidmethod = "bidmethod";
	public static final String Entryentity_Organization = "organization";
	public static final String Entryentity_Biddersort = "biddersort";
	public static final String Entryentity_Bidderamt = "bidderamt";
	public static final String Entryentity_Openbiddate = "openbiddate";
	public static final String Entryentity_Evaluateresult = "evaluateresult";
	public static final String Entryentity_Upfile = "upfile";
	public static final String Entryentity_Contractcode = "contractcode";
	
	/**
	 * Joins the 13 unprefixed keys, from billno to currency, with comma and space. The twelve
	 * Entryentity_ keys are left out and have to be read from the entry rows.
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
	+", "+Description
	+", "+Currency;
}
