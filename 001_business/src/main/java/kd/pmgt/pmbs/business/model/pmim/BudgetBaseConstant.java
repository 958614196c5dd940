/*
 * Lists keys for the pmim_budgetbase object and loads its type from the platform metadata cache
 * during class initialization. Unlike the bill constants it uses number, name, status, enable and
 * masterid instead of billno and billstatus, so a field list built for a bill does not fit this
 * object.
 */
package kd.pmgt.pmbs.business.model.pmim;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class BudgetBaseConstant extends BaseConstant {
    public static final String formBillId = "pmim_budgetbase";
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);
    
	public static final String Number = "number";
	public static final String Name = "name";
	public static final String Status = "status";
	public static final String Creator = "creator";
	public static final String Modifier = "modifier";
	public static final String Enable = "enable";
	public static final String Createtime = "createtime";
	public static final String Modifytime = "modifytime";
	public static final String Masterid = "masterid";
	public static final String Year = "year";
	public static final String Yearbugamt = "yearbugamt";
	public static final String Yearfiamt = "yearfiamt";
	public static final String Arrearsamt = "arrearsamt";
	public static final String Lastyearbugamt = "lastyearbugamt";
	public static final String Lastyearfiamt = "lastyearfiamt";
	public static final String Proproposal = "proproposal";
	public static final String Reportorg = "reportorg";
	public static final String Replyorg = "replyorg";
	public static final String Projectname = "projectname";
	public static final String Investbudgetplan = "investbudgetplan";
	
	/**
	 * Joins all 20 String keys declared above, in order, with comma and space: number first and
	 * investbudgetplan last.
	 */
	public static final String AllProperty = Number
	+", "+Name
	+", "+Status
	+", "+Creator
	+", "+Modifier
	+", "+Enable
	+", "+Createtime
	+", "+Modifytime
	+", "+Masterid
	+", "+Year
	+", "+Yearbugamt
	+", "+Yearfiamt
	+", "+Arrearsamt
	+", "+Lastyearbugamt
	+", "+Lastyearfiamt
	+", "+Proproposal
	+", "+Reportorg
	+", "+Replyorg
	+", "+Projectname
	+", "+Investbudgetplan;

}
