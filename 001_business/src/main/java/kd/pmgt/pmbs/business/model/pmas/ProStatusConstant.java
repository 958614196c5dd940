/*
 * Holds the form key pmas_prostatus, its metadata type and the six field keys of that form.
 * AllProperty lists all six keys, in declaration order, as one comma-and-space separated string.
 */
package kd.pmgt.pmbs.business.model.pmas;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 工程状态表单常量
 */
@Deprecated
public class ProStatusConstant extends BaseConstant {
    public static final String formBillId = "pmas_prostatus";
    /**
     * Resolved once, when the class first initializes. Code that reads only the inlined String
     * keys never causes this metadata lookup.
     */
    @Deprecated
    public final static DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);

    public static final String Project = "project";
    public static final String Projectstage = "projectstage";
    public static final String Projectstatus = "projectstatus";
    public static final String Remarks = "remarks";
    public static final String Stagename = "stagename";
    public static final String Proapproval = "proapproval";

    /**
     * Keys are separated by ", ", so a caller that splits on the comma alone must trim each piece.
     */
    public static final String AllProperty = "project, projectstage, projectstatus, remarks, stagename, proapproval";




}
