/*
 * Supplies the form key and field keys of the project proposal F7 form, and when the class loads
 * it resolves that form's data entity type from the metadata cache.
 */
package kd.pmgt.pmbs.business.model.pmim;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class ProProposalBillConstant extends BaseConstant{
    /**
     * 项目建议单F7
     */
    public static final String formBillId = "pmim_proposalbill_f7";	//项目建议单F7
    /**
     * dt is resolved once, on first class initialization, through EntityMetadataCache; formBillId
     * is a compile-time constant, so its value is already in place when this runs.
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
    public static final String Bizstatus = "bizstatus";
    public static final String Billname = "billname";
    /**
     * The stored key is spelled "projcetbugamt", and lookups must use exactly that spelling.
     */
    public static final String Projcetbugamt = "projcetbugamt";
    public static final String Isnotreferenced = "isnotreferenced";

    /**
     * A fixed literal of thirteen keys: the nine shared with the budget plan F7 list plus
     * bizstatus, billname, projcetbugamt and isnotreferenced. It is not built from the constants,
     * so a changed value above leaves it as it was.
     */
    public static final String AllProperty = "number, name, status, creator, modifier, enable, "
            + "createtime, modifytime, masterid, bizstatus, billname, projcetbugamt, isnotreferenced";
}
