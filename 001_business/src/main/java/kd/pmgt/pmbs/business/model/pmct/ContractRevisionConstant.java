/*
 * Holds the string keys for the entity "pmct_contractrevision", its DynamicObjectType dt, and the
 * DynamicObjectTypes of its three entries incontpayplanentry, outcontpayplanentry and riskentry.
 * dt is looked up with a literal equal to formBillId, so renaming the entity means changing both.
 * Each entry type is found by building a new DynamicObject of dt and asking it for the named entry
 * collection. These fields therefore rely on Java's textual order of static initialization: dt
 * must stay declared above them, or they would see it still null. All these lookups run once, when
 * the class is first initialized. AllProperty joins the header keys Billno through Description
 * with ", ".
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * PMBS合同修订单常量对象
 */
@Deprecated
public class ContractRevisionConstant extends BaseConstant{
	//实体ID
	public final static String formBillId = "pmct_contractrevision";
	/**
     * 获取元数据（DynamicObjectType对象）
     */
	@Deprecated
    public final static DynamicObjectType dt = EntityMetadataCache.getDataEntityType("pmct_contractrevision");	
	//字段属性
	public final static String Billno = "billno";
	/**
	 * Billno through Description appear in AllProperty in this same order, and AllProperty is
	 * built by hand from them.
	 */
	public final static String Billstatus = "billstatus";
	public final static String Creator = "creator";
	public final static String Auditor = "auditor";
	public final static String Modifier = "modifier";
	public final static String Auditdate = "auditdate";
	public final static String Createtime = "createtime";
	public final static String Modifytime = "modifytime";
	public final static String Contract = "contract";
	/**
	 * Contract, Contractno and Contractname are three separate header keys, and AllProperty
	 * includes all three.
	 */
	public final static String Contractno = "contractno";
	public final static String Contractname = "contractname";
	public final static String Payrate = "payrate";
	public final static String Currency = "currency";
	public final static String Versionnumber = "versionnumber";
	public final static String Description = "description";
	/**
	 * This is the only header key not joined into AllProperty, so code that selects fields through
	 * AllProperty does not get this value.
	 */
	public final static String Originaloftaxamount = "originaloftaxamount";
	//单据体标识
	public final static String EntryEntityId_incontpayplanentry = "incontpayplanentry";
	/**
     * 获取元数据（DynamicObjectType对象）
     */
	@Deprecated
    public final static DynamicObjectType EntryEntityId_incontpayplanentry_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_incontpayplanentry).getDynamicObjectType();	
	//单据体属性
	public final static String Incontpayplanentry_Customer = "customer";
	/**
	 * Keys for rows of the incontpayplanentry entry, whose row type is
	 * EntryEntityId_incontpayplanentry_dt. This entry has no seq key here, unlike
	 * outcontpayplanentry.
	 */
	public final static String Incontpayplanentry_Incometype = "incometype";
	public final static String Incontpayplanentry_Incomemethod = "incomemethod";
	public final static String Incontpayplanentry_Incomeway = "incomeway";
	public final static String Incontpayplanentry_Incomepercent = "incomepercent";
	public final static String Incontpayplanentry_Incomeamount = "incomeamount";
	public final static String Incontpayplanentry_Planincometime = "planincometime";
	public final static String Incontpayplanentry_Incomedescription = "incomedescription";
	public final static String Incontpayplanentry_Insourceid = "insourceid";
	public final static String Incontpayplanentry_Conincomeitemid = "conincomeitemid";
	public final static String Incontpayplanentry_Incomeplansourceid = "incomeplansourceid";
	public final static String Incontpayplanentry_Incomenodesetting = "incomenodesetting";
	public final static String Incontpayplanentry_Incomectrlstrategy = "incomectrlstrategy";
	public final static String Incontpayplanentry_Incomecompletestate = "incomecompletestate";
	public final static String Incontpayplanentry_Incomesource = "incomesource";
	public final static String Incontpayplanentry_Incomeitemname = "incomeitemname";
	
	//单据体标识
	public final static String EntryEntityId_outcontpayplanentry = "outcontpayplanentry";
	/**
     * 获取元数据（DynamicObjectType对象）
     */
	@Deprecated
    public final static DynamicObjectType EntryEntityId_outcontpayplanentry_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_outcontpayplanentry).getDynamicObjectType();	
	//单据体属性
	public final static String Outcontpayplanentry_Seq = "seq";
	/**
	 * Outcontpayplanentry keys mostly parallel the incontpayplanentry ones, e.g. Supplier against
	 * Customer and Payamount against Incomeamount. Their string values differ, so the two entries
	 * cannot share key constants.
	 */
	public final static String Outcontpayplanentry_Supplier = "supplier";
	public final static String Outcontpayplanentry_Paytype = "paytype";
	public final static String Outcontpayplanentry_Paymethod = "paymethod";
	public final static String Outcontpayplanentry_Payway = "payway";
	public final static String Outcontpayplanentry_Paypercent = "paypercent";
	public final static String Outcontpayplanentry_Payamount = "payamount";
	public final static String Outcontpayplanentry_Planpaytime = "planpaytime";
	public final static String Outcontpayplanentry_Paydescription = "paydescription";
	public final static String Outcontpayplanentry_Paysourceid = "paysourceid";
	public final static String Outcontpayplanentry_Conpayitemid = "conpayitemid";
	public final static String Outcontpayplanentry_Payplansourceid = "payplansourceid";
	/**
	 * Nodesetting and Ctrlstrategy carry no prefix in their values, unlike Incomenodesetting and
	 * Incomectrlstrategy of the other entry.
	 */
	public final static String Outcontpayplanentry_Nodesetting = "nodesetting";
	public final static String Outcontpayplanentry_Ctrlstrategy = "ctrlstrategy";
	public final static String Outcontpayplanentry_Taskcompletestate = "taskcompletestate";
	public final static String Outcontpayplanentry_Nodesettingsource = "nodesettingsource";
	public final static String Outcontpayplanentry_Payitem = "payitem";
	
	//单据体标识
	public final static String EntryEntityId_riskentry = "riskentry";
	/**
     * 获取元数据（DynamicObjectType对象）
     */
	@Deprecated
    public final static DynamicObjectType EntryEntityId_riskentry_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_riskentry).getDynamicObjectType();	
	//单据体属性
	public final static String Riskentry_Risktype = "risktype";
	/**
	 * Riskentry keys belong to rows typed by EntryEntityId_riskentry_dt. Like the other entry
	 * keys, they are absent from AllProperty.
	 */
	public final static String Riskentry_Riskname = "riskname";
	public final static String Riskentry_Riskdesc = "riskdesc";
	public final static String Riskentry_Measures = "measures";
	public final static String Riskentry_Islegalrisk = "islegalrisk";
	public final static String Riskentry_Risksourceid = "risksourceid";	
	/**
	 * 全部属性
	 */
	public final static String AllProperty = Billno + ", " + 
       Billstatus + ", " + 
       Creator + ", " + 
       Auditor + ", " + 
       Modifier + ", " + 
       Auditdate + ", " + 
       Createtime + ", " + 
       Modifytime + ", " + 
       Contract + ", " + 
       Contractno + ", " + 
       Contractname + ", " + 
       Payrate + ", " + 
       Currency + ", " + 
       Versionnumber + ", " + 
       Description;
}
