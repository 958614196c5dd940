/*
 * Holds the property keys of the pmpm_workhours entity, whose fields beyond the shared ones are
 * task, workdate and hour, and loads its type when the class initializes.
 */
package kd.pmgt.pmbs.business.model.pmpm;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 工时表
 * 
 */
@Deprecated
public class PmpmWorkhoursConstant extends BaseConstant {
  
  public final static String formBillId = "pmpm_workhours";

  /**
   * Resolved once from formBillId during static initialization.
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

  public final static String Task = "task";

  public final static String Workdate = "workdate";

  public final static String Hour = "hour";

  /**
   * A literal list: id, then the twelve keys above in declaration order, thirteen entries in all,
   * with no spaces.
   */
  public final static String AllProperty =
      "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,task,workdate,hour";

}
