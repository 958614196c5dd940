/*
 * Holds the property keys of the pmpm_tasktype entity and loads its DynamicObjectType when the
 * class initializes.
 */
package kd.pmgt.pmbs.business.model.pmpm;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class PmpmTaskTypeConstant extends BaseConstant {

  public final static String formBillId = "pmpm_tasktype";

  /**
   * Set by the metadata cache lookup in the static initializer; the string keys are compile-time
   * constants and can be read without it.
   */
  @Deprecated
  public final static DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);

  public final static String Number = "number";

  public final static String Name = "name";

  public final static String Status = "status";

  public final static String Creator = "creator";

  public final static String Modifier = "modifier";

  public final static String Enable = "enable";

  public final static String Createtime = "createtime";

  public final static String Modifytime = "modifytime";

  public final static String Masterid = "masterid";

  public final static String Checkboxissys = "checkboxissys";

  public final static String Checkboxisprojecttask = "checkboxisprojecttask";

  public final static String Mulilangtextdescription = "mulilangtextdescription";

  /**
   * A literal list, not built from the constants: id plus the twelve keys above in the same order,
   * comma-separated without spaces, so each must be updated by hand.
   */
  public final static String AllProperty =
      "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,checkboxissys,checkboxisprojecttask,mulilangtextdescription";

}
