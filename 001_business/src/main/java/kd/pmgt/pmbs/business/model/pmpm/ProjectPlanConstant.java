/*
 * Names the keys of the pmpm_projectplan bill: its header fields, the fields of its taskentity
 * entry, and the ids of two more entries, spectaskentity and taskobj. It loads the bill's
 * DynamicObjectType when the class initializes. Constants prefixed Taskentity_ are keys inside a
 * taskentity row; joined to the entry id they form paths such as taskentity.planbegindate, the
 * form used in AllProperty. AllProperty is a fixed literal, not built from these constants, so
 * editing a key here leaves that list unchanged.
 */
package kd.pmgt.pmbs.business.model.pmpm;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class ProjectPlanConstant extends BaseConstant {

  public final static String formBillId = "pmpm_projectplan";

  /**
   * Loaded from formBillId during static initialization; the String constants are compile-time
   * constants and can be read from other classes without running this lookup.
   */
  @Deprecated
  public final static DynamicObjectType dt =
      EntityMetadataCache.getDataEntityType(formBillId);

  public final static String Billno = "billno";

  public final static String Billstatus = "billstatus";

  public final static String Creator = "creator";

  public final static String Modifier = "modifier";

  public final static String Auditor = "auditor";

  public final static String Auditdate = "auditdate";

  public final static String Modifytime = "modifytime";

  public final static String Createtime = "createtime";

  public final static String Majortype = "majortype";

  public final static String Name = "name";

  public final static String Org = "org";

  public final static String Planstatus = "planstatus";

  /**
   * Entry entity id; every Taskentity_ key below is relative to this entry's rows, not to the bill
   * header.
   */
  public final static String EntryEntityId_taskentity = "taskentity";

  public final static String Taskentity_Pid = "pid";

  public final static String Taskentity_IsGroupNode = "isGroupNode";

  public final static String Taskentity_Taskname = "taskname";

  public final static String Taskentity_Tasknumber = "tasknumber";

  public final static String Taskentity_Controllevel = "controllevel";

  public final static String Taskentity_Spectype = "spectype";

  public final static String Taskentity_Relativeschedule = "relativeschedule";

  public final static String Taskentity_Planbegindate = "planbegindate";

  public final static String Taskentity_Planenddate = "planenddate";
  
  /**
   * Realendtime, Aimfinishtime, Comptimedeviation and Achievementnode are task row keys that
   * AllProperty does not list.
   */
  public final static String Taskentity_Realendtime = "realendtime";

  /**
   * AllProperty lists percent as a bare name, without the taskentity prefix.
   */
  public final static String Taskentity_Percent = "percent";

  public final static String Taskentity_Directperson = "directperson";

  public final static String Taskentity_Directorg = "directorg";

  public final static String Taskentity_Indirectperson = "indirectperson";

  public final static String Taskentity_Indirectorg = "indirectorg";

  public final static String Taskentity_Absoluteshedule = "absoluteshedule";

  public final static String Taskentity_Tasktype = "tasktype";

  public final static String Taskentity_Pretask = "pretask";

  public final static String Taskentity_Level = "level";

  public final static String Taskentity_Isleaf = "isleaf";

  public final static String Taskentity_Taskid = "taskid";

  /**
   * AllProperty names taskentity.superior, not taskentity.parent, so this key does not appear in
   * that list.
   */
  public final static String Taskentity_parent = "parent";

  public final static String Taskentity_Subseq = "subseq";

  public final static String Taskentity_Nodecount = "nodecount";

  public final static String Project = "project";

  public final static String Version = "version";

  public final static String Sourceplan = "sourceplan";

  public final static String Taskentity_Aimfinishtime = "aimfinishtime";

  public final static String Taskentity_Comptimedeviation = "comptimedeviation";

  public final static String Taskentity_Logical = "logical";

  public final static String Prechangeplan = "prechangeplan";

  public final static String Taskentity_Achievementnode = "achievementnode";

  /**
   * AllProperty lists the ids of these two entries and spectypecombo by bare name only, with none
   * of their fields.
   */
  public final static String EntryEntityId_Spectaskentity = "spectaskentity";

  public final static String EntryEntityId_Taskobj = "taskobj";

  public final static String Spectypecombo = "spectypecombo";

  /**
   * A literal list maintained apart from the constants. It opens with spectypecombo,
   * spectaskentity and taskobj, then id and header fields, then taskentity fields, then trailing
   * header fields and taskentity.logical.
   */
  public final static String AllProperty =
      "spectypecombo,spectaskentity,taskobj,percent,id,billno,billstatus,creator,modifier,auditor,auditdate,modifytime,createtime,majortype,name,org,planstatus,taskentity.id,taskentity.pid,taskentity.isGroupNode,taskentity.taskname,taskentity.tasknumber,taskentity.controllevel,taskentity.spectype,taskentity.relativeschedule,taskentity.planbegindate,taskentity.planenddate,taskentity.directperson,taskentity.directorg,taskentity.indirectperson,taskentity.indirectorg,taskentity.absoluteshedule,taskentity.tasktype,taskentity.pretask,taskentity.level,taskentity.isleaf,taskentity.taskid,taskentity.superior,taskentity.subseq,taskentity.nodecount,project,version,sourceplan,prechangeplan,taskentity.logical";

}
