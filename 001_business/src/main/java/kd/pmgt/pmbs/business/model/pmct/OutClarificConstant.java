/*
 * Holds the string keys of the pmct_outclarificbill bill, plus two DynamicObjectType fields that
 * are looked up from entity metadata when the class is initialized. Reading only the String
 * constants does not initialize the class, because they are compile-time constants. Touching dt or
 * EntryEntityId_entryentity_dt runs the lookup first.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class OutClarificConstant extends BaseConstant {
  public static final String formBillId = "pmct_outclarificbill";
    /**
     * EntityMetadataCache resolves this from formBillId during static initialization. If that call
     * throws, class initialization fails with ExceptionInInitializerError.
     */
    @Deprecated
  public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);

  public static final String Billno = "billno";
  public static final String Billstatus = "billstatus";
  public static final String Creator = "creator";
  public static final String Auditor = "auditor";
  public static final String Modifier = "modifier";
  public static final String Auditdate = "auditdate";
  public static final String Createtime = "createtime";
  public static final String Modifytime = "modifytime";
  public static final String Billname = "billname";
  public static final String Clarifictype = "clarifictype";
  public static final String Clarificpeople = "clarificpeople";
  public static final String Clarificdate = "clarificdate";
  public static final String Paydirection = "paydirection";

  public static final String EntryEntityId_entryentity = "entryentity";
    /**
     * Builds a DynamicObject of dt only to read the type of its "entryentity" collection; that
     * literal repeats EntryEntityId_entryentity. Static initializers run in textual order, so dt
     * is set by the time this runs.
     */
    @Deprecated
  public static final DynamicObjectType EntryEntityId_entryentity_dt = new DynamicObject(dt).getDynamicObjectCollection("entryentity").getDynamicObjectType();

  public static final String Entryentity_Unittype = "unittype";
  public static final String Entryentity_Unit = "unit";
  public static final String Entryentity_Peoplef7 = "peoplef7";
  public static final String Entryentity_People = "people";
  public static final String Entryentity_Department = "department";
  public static final String Entryentity_Position = "position";
  public static final String Entryentity_Phone = "phone";
  public static final String Entryentity_Remarks = "remarks";

  public static final String Content = "content";
  public static final String Contract = "contract";

  public static final String Project = "project";
  public static final String Org = "org";

  /**
   * Joins 17 header keys, from billno to org, with a comma and a space; dt, the entry type and the
   * Entryentity_ keys are left out.
   */
  public static final String AllProperty = Billno + ", " + Billstatus + ", " + Creator + ", " + Auditor + ", " + Modifier + ", " + Auditdate + ", " + Createtime + ", " + Modifytime + ", " + Billname + ", " + Clarifictype + ", " + Clarificpeople + ", " + Clarificdate + ", " + Paydirection + ", " + Content + ", " + Contract + ", " + Project + ", " + Org;
}
