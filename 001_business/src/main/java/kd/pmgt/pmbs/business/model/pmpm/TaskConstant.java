/*
 * Names the keys of the pmpm_task entity, its two entries taskresultdocentry and
 * taskreferdocentry, and one database column for the cooperation person field. It loads the
 * entity's DynamicObjectType when the class initializes. AllProperty is assembled from these
 * constants, so changing a key's value changes the list with it. Because every part is a constant,
 * the whole string is still a compile-time constant.
 */
package kd.pmgt.pmbs.business.model.pmpm;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 任务
 *
 */
@Deprecated
public class TaskConstant extends BaseConstant {

  public final static String formBillId = "pmpm_task";

  /**
   * Looked up during static initialization; the String constants, AllProperty included, are
   * inlined where they are read and do not trigger it.
   */
  @Deprecated
  public final static DynamicObjectType dt =
      EntityMetadataCache.getDataEntityType(formBillId);

  /**
   * Header keys; the first twenty-three, Number through Responsibledept, follow id in AllProperty
   * in declaration order.
   */
  public final static String Number = "number";

  public final static String Name = "name";

  public final static String Status = "status";

  public final static String Creator = "creator";

  public final static String Modifier = "modifier";

  public final static String Enable = "enable";

  public final static String Createtime = "createtime";

  public final static String Modifytime = "modifytime";

  public final static String Masterid = "masterid";

  public final static String Longnumber = "longnumber";

  public final static String Level = "level";

  public final static String Fullname = "fullname";

  public final static String Isleaf = "isleaf";

  public final static String Parent = "parent";

  public final static String Controllevel = "controllevel";

  
  public final static String Majortype = "majortype";

  public final static String Tasktype = "tasktype";

  public final static String Absoluteduration = "absoluteduration";

  public final static String Pretask = "pretask";

  public final static String Logical = "logical";

  public final static String Relativeduration = "relativeduration";

  public final static String Responsibleperson = "responsibleperson";

  public final static String Responsibledept = "responsibledept";

  /**
   * Entry id; the Taskresultdocentry_ keys are fields of this entry's rows and appear in
   * AllProperty as taskresultdocentry.<key>.
   */
  public final static String EntryEntityId_taskresultdocentry = "taskresultdocentry";

  public final static String Taskresultdocentry_Resultname = "resultname";

  public final static String Taskresultdocentry_Force = "force";

  public final static String Taskresultdocentry_Frequency = "frequency";

  public final static String Taskresultdocentry_Resultdescription = "resultdescription";

  /**
   * Second entry; its rows carry the Taskreferdocentry_ keys, which are prefixed with this id in
   * AllProperty.
   */
  public final static String EntryEntityId_taskreferdocentry = "taskreferdocentry";

  public final static String Taskreferdocentry_Attachmentfield = "attachmentfield";

  public final static String Taskreferdocentry_Description = "description";

  public final static String Taskreferdocentry_Referdocname = "referdocname";

  /**
   * The twenty-one keys from Project through Realtimedeviation follow the entry paths in
   * AllProperty, in declaration order.
   */
  public final static String Project = "project";

  public final static String Plans = "plans";

  public final static String Sourcetask = "sourcetask";

  public final static String Prechangetask = "prechangetask";

  public final static String Sharer = "sharer";

  public final static String Comment = "comment";

  public final static String Percent = "percent";

  public final static String Completionstatus = "completionstatus";

  public final static String Taskseq = "taskseq";

  public final static String Achievementnode = "achievementnode";

  public final static String Realendtime = "realendtime";

  public final static String Comptimedeviation = "comptimedeviation";

  public final static String Resultdoc = "resultdoc";

  public final static String Version = "version";

  public final static String Planstarttime = "planstarttime";

  public final static String Planendtime = "planendtime";

  public final static String Aimfinishtime = "aimfinishtime";

  public final static String Cooperationperson = "cooperationperson";

  public final static String Cooperationdept = "cooperationdept";

  public final static String Belongplantype = "belongplantype";

  public final static String Realtimedeviation = "realtimedeviation";

  /**
   * Starts with id, then the first header keys, then each entry's fields as entry.field paths with
   * the entry's id and seq added, then the remaining header keys. Entries are separated by single
   * commas, with no spaces and no trailing comma. For example, EntryEntityId_taskresultdocentry +
   * "." + Taskresultdocentry_Force yields taskresultdocentry.force. Each field key of the class
   * appears once; the entry ids appear only as prefixes, and FBASEDATAID is not included.
   */
  public final static String AllProperty = "id,"
      + Number + "," + Name + "," + Status + "," + Creator + ","
      + Modifier + "," + Enable + "," + Createtime + "," + Modifytime + ","
      + Masterid + "," + Longnumber + "," + Level + "," + Fullname + ","
      + Isleaf + "," + Parent + "," + Controllevel + "," +Majortype + ","
      + Tasktype + "," + Absoluteduration + "," + Pretask + "," + Logical + ","
      + Relativeduration + "," + Responsibleperson + "," + Responsibledept + ","
      + EntryEntityId_taskresultdocentry + ".id,"
      + EntryEntityId_taskresultdocentry + ".seq,"
      + EntryEntityId_taskresultdocentry + "." + Taskresultdocentry_Resultname + ","
      + EntryEntityId_taskresultdocentry + "." + Taskresultdocentry_Force + ","
      + EntryEntityId_taskresultdocentry + "." + Taskresultdocentry_Frequency + ","
      + EntryEntityId_taskresultdocentry + "." + Taskresultdocentry_Resultdescription + ","
      + EntryEntityId_taskreferdocentry + ".id,"
      + EntryEntityId_taskreferdocentry + "." + Taskreferdocentry_Attachmentfield + ","
      + EntryEntityId_taskreferdocentry + "." + Taskreferdocentry_Description + ","
      + EntryEntityId_taskreferdocentry + "." + Taskreferdocentry_Referdocname + ","
      + EntryEntityId_taskreferdocentry + ".seq,"
      + Project + "," + Plans + "," + Sourcetask + ","
      + Prechangetask + "," + Sharer + "," + Comment + "," + Percent + "," + Completionstatus + ","
      + Taskseq + "," + Achievementnode + "," + Realendtime + "," + Comptimedeviation + ","
      + Resultdoc + "," + Version + "," + Planstarttime + "," + Planendtime + "," + Aimfinishtime + ","
      + Cooperationperson + "," + Cooperationdept + "," + Belongplantype + "," + Realtimedeviation;
    /**
     * 协助人员数据库字段
     */
    public static class CooperationpersonDB {
        /**
         * The only member of the nested class; it is not part of AllProperty.
         */
        public final static String FBASEDATAID = "fbasedataid";
    }
}
