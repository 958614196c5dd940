/*
 * Supplies the form key and field keys of the investment budget plan F7 form, and when the class
 * loads it resolves that form's data entity type from the metadata cache.
 */
package kd.pmgt.pmbs.business.model.pmim;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class InvestBugetPlanF7Constant extends BaseConstant{
    /**
     * 投资预算计划F7
     */
    public static final String formBillId = "pmim_investbugetplan_f7";	//投资预算计划F7
    /**
     * dt is resolved once, on first class initialization, through EntityMetadataCache. formBillId
     * is a compile-time constant, so its value is ready before this initializer runs.
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);
    public static final String Number = "number";
    public static final String Name = "name";
    public static final String Status = "status";
    public static final String Creator = "creator";
    public static final String Modifier = "modifier";
    public static final String Enable = "enable";
    public static final String  Createtime = "createtime";
    public static final String Modifytime = "modifytime";
    public static final String Masterid = "masterid";

    /**
     * A fixed literal listing the nine field keys above, in order and separated by ", ". It is not
     * built from the constants, so changing one of their values leaves this string as it was.
     */
    public static final String AllProperty = "number, name, status, creator, modifier, enable, "
            + "createtime, modifytime, masterid";
}
