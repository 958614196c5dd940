/*
 * Holds the entity key pmpm_personplan, its header keys, the keys of the entries entryentity,
 * entryentity1 and entryentity2, and a set of task field keys, plus a select list in AllProperty
 * that covers only some of them. dt resolves the entity type through EntityMetadataCache when the
 * class initializes; the other members are String literals.
 */
package kd.pmgt.pmbs.business.model.pmpm;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class PersonPlanConstant extends BaseConstant{
    public static final String formBillId = "pmpm_personplan";
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);
    public static final String Billno = "billno";
    public static final String Billstatus = "billstatus";
    public static final String Creator = "creator";
    public static final String Modifier = "modifier";
    public static final String Auditor = "auditor";
    public static final String Auditdate = "auditdate";
    public static final String Modifytime = "modifytime";
    public static final String Createtime = "createtime";
    public static final String Org = "org";
    public static final String Name = "name";
    public static final String Planningcycle = "planningcycle";
    public static final String EntryEntityId_entryentity = "entryentity";
    /**
     * The value is task, while AllProperty selects entryentity.taskname, whose field key equals
     * the value of TASKENTITY_TASKNAME rather than this key.
     */
    public static final String Entryentity_Task = "task";
    /**
     * No constant in this class holds a taskentity entry key, and of the task field keys only
     * taskname appears in AllProperty, under entryentity.
     */
    public static final String Taskentity_Respersontx = "respersontx";
    public static final String Taskentity_Resdepttx = "resdepttx";
    public static final String Taskentity_Coopersontx = "coopersontx";
    public static final String Taskentity_Coodepttx = "coodepttx";
    public static final String EntryEntityId_entryentity1 = "entryentity1";
    public static final String Entryentity1_Zhuzetaskname = "zhuzetaskname";
    public static final String EntryEntityId_entryentity2 = "entryentity2";
    public static final String Entryentity2_Xiebantaskname = "xiebantaskname";
    /**
     * timerangestartdate and timerangeenddate are in AllProperty; planstarttime below is not.
     */
    public static final String Timerangestartdate = "timerangestartdate";
    public static final String Timerangeenddate = "timerangeenddate";
    public static final String Planstarttime = "planstarttime";
    public static final String Taskentity_Tasksourcetx = "tasksourcetx";
    public static final String TASKENTITY_TASKPROJECTTX = "taskprojecttx";
    public static final String TASKENTITY_TASKNAME = "taskname";
    public static final String TASKENTITY_TASKTYPETX = "tasktypetx";
    public static final String TASKENTITY_TASKCONTROLLEVELTX = "taskcontrolleveltx";
    public static final String TASKENTITY_TASKSTARTTIMETX = "taskstarttimetx";
    public static final String TASKENTITY_TASKENDTIMETX = "taskendtimetx";
    public static final String TASKENTITY_TASKMUBIAOTX = "taskmubiaotx";
    public static final String TASKENTITY_TASKTIMEPCTX = "tasktimepctx";
    public static final String TASKENTITY_TASKABSTRACTDATE = "taskabstractdate";



    /**
     * The three literals are joined at comma boundaries, so the joined list has no empty or fused
     * entries: the first piece ends with "name," and the second starts with planningcycle.
     */
    public static final String AllProperty = "id,billno,billstatus,creator,modifier,auditor,auditdate,modifytime,createtime,org,name,"
                                           + "planningcycle,entryentity.id,entryentity.taskname,entryentity1.id,entryentity1.zhuzetaskname,entryentity2.id,"
                                           + "entryentity2.xiebantaskname,timerangestartdate,timerangeenddate";
}
