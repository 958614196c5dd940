/*
 * Maps the form pmas_projectprogramme to its header field keys and its metadata type. The class
 * declares no entry collections. AllProperty repeats all 21 declared keys in order, so callers can
 * fetch every header value with one string.
 */
package kd.pmgt.pmbs.business.model.pmas;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 工程方案表单常量
 */
@Deprecated
public class ProjProgrammeConstant extends BaseConstant {
    public static final String formBillId = "pmas_projectprogramme";
    /**
     * Resolved through EntityMetadataCache when the class is initialized. Inlined String constants
     * can be used without causing this.
     */
    @Deprecated
    public final static DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);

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
    /**
     * Programmetype and Programme are distinct keys, and both are read from the header object.
     */
    public static final String Programmetype = "programmetype";
    public static final String Remark = "remark";
    public static final String Operator = "operator";
    public static final String Opinion = "opinion";
    public static final String Programme = "programme";
    public static final String Progstatus = "progstatus";
    public static final String Operationdate = "operationdate";
    public static final String Projkind = "projkind";
    public static final String Version = "version";
    public static final String Relationprog = "relationprog";

    /**
     * Matches the declared keys one for one, in the same order. Keep the two in step when adding a
     * field.
     */
    public static final String AllProperty = "billno, billstatus, creator, modifier, auditor, auditdate, modifytime, createtime, org, billname, project, programmetype, remark, operator, opinion, programme, progstatus, operationdate, projkind, version, relationprog";




}
