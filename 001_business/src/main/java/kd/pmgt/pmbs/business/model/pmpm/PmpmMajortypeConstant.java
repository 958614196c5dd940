/*
 * Holds the property keys of the pmpm_majortype entity and loads its DynamicObjectType once, when
 * the class initializes.
 */
package kd.pmgt.pmbs.business.model.pmpm;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 专业类型
 * 
 */
@Deprecated
public class PmpmMajortypeConstant extends BaseConstant {

  public final static String formBillId = "pmpm_majortype";

  /**
   * Looked up from formBillId during static initialization; other classes can read the String
   * constants without triggering this lookup, since those constants are inlined.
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

  public final static String Group = "group";

  public final static String Description = "description";

  public final static String Plantypename = "plantypename";

  public final static String Plantype = "plantype";

  public final static String Issysfield = "issysfield";

  /**
   * A literal kept apart from the constants: id, then the fourteen keys above in declaration
   * order, fifteen entries with no spaces, so a changed key must also be edited here.
   */
  public final static String AllProperty =
      "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,group,description,plantypename,plantype,issysfield";

}
