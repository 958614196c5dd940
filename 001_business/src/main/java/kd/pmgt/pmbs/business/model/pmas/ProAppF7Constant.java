/*
 * Holds the form key pmas_proappf7, a metadata type looked up from it, and four field keys;
 * AllProperty joins all four into one select string.
 */
package kd.pmgt.pmbs.business.model.pmas;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 项目立项F7表单常量
 */
@Deprecated
public class ProAppF7Constant extends BaseConstant {
    public static final String formBillId = "pmas_proappf7";
    /**
     * Looked up once when the class initializes. Reading only the String constants never triggers
     * that lookup, because javac inlines constant Strings into the calling code.
     */
    @Deprecated
    public final static DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);

    public static final String Billno = "billno";
    public static final String Billname = "billname";
    public static final String Kind = "kind";
    public static final String Pro = "pro";

    public static final String AllProperty = "billno, billname, kind, pro";
}
