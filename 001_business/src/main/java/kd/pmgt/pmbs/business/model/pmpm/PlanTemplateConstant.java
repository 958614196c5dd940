/*
 * Names the properties of the plan template entity pmpm_plantemplate, its taskentry entry and that
 * entry's taskresultdocdetail sub-entry as string keys. It also resolves a DynamicObjectType for
 * each of these three levels when the class initializes. The types form a chain: DT comes from the
 * metadata cache, the entry type is read from a blank DynamicObject of DT, and the sub-entry type
 * is read from a blank object of the entry type. AllPROPERTY joins the fourteen header keys from
 * MODIFIER through VALIDVERSION with a comma and a space, giving "modifier, createtime,
 * modifytime, ...". It holds no id and no entry or sub-entry key.
 */
package kd.pmgt.pmbs.business.model.pmpm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * Holds only static members; the three type lookups run once, at class initialization, so the
 * first read of a non-constant member needs the entity metadata to be loadable.
 */
@Deprecated
public class PlanTemplateConstant extends BaseConstant {

    /**
     * Passed to the metadata cache for DT; as a compile-time constant it is inlined where other
     * classes read it, so reading it alone does not run the lookups.
     */
    public final static String FORMBILLID = "pmpm_plantemplate";

    /**
     * Assigned during static initialization and must stay declared above the two entry types,
     * because they read it while the class initializes and would otherwise read it before it is
     * assigned.
     */
    @Deprecated
    public final static DynamicObjectType DT = EntityMetadataCache.getDataEntityType(FORMBILLID);

    public final static String MODIFIER = "modifier";

    public final static String CREATETIME = "createtime";

    public final static String MODIFYTIME = "modifytime";

    public final static String NUMBER = "number";

    public final static String NAME = "name";

    public final static String STATUS = "status";

    public final static String CREATOR = "creator";

    public final static String ENABLE = "enable";

    public final static String MASTERID = "masterid";

    public final static String PROJECTKIND = "projectkind";

    public final static String CREATEORG = "createorg";

    public final static String VERSION = "version";

    public final static String ENTRYENTITYID_TASKENTRY = "taskentry";

    /**
     * Built by creating an empty DynamicObject of DT and asking its taskentry collection for its
     * item type, so it depends on DT already being set.
     */
    @Deprecated
    public final static DynamicObjectType ENTRYENTITYID_TASKENTRY_DT = new DynamicObject(DT)
            .getDynamicObjectCollection(ENTRYENTITYID_TASKENTRY).getDynamicObjectType();

    public final static String TASKENTRY_PID = "pid";

    public final static String TASKENTRY_ISGROUPNODE = "isGroupNode";

    public final static String TASKENTRY_ABSOLUTEDURATION = "absoluteduration";

    /**
     * 相对工期
     */
    public final static String TASKENTRY_RELATIVEDURATION = "relativeduration";

    public final static String TASKENTRY_PRETASK = "pretask";

    public final static String TASKENTRY_TASKNAME = "taskname";

    public final static String TASKENTRY_CONTROLLEVEL = "controllevel";

    public final static String TASKENTRY_SPECTYPE = "spectype";

    public final static String TASKENTRY_TASKTYPE = "tasktype";

    public final static String TASKENTRY_ACHIEVEMENTNODE = "achievementnode";

    public final static String TASKENTRY_RELEVANTDOC = "relevantdoc";

    public final static String TASKENTRY_DISABLE = "disable";

    public final static String TASKENTRY_PRETASKID = "pretaskid";

    public final static String SUBENTRYENTITYID_TASKRESULTDOCDETAIL = "taskresultdocdetail";

    /**
     * Same approach one level down: a blank taskentry row yields the type of its
     * taskresultdocdetail collection, so this field must stay below ENTRYENTITYID_TASKENTRY_DT.
     */
    @Deprecated
    public final static DynamicObjectType SUBENTRYENTITYID_TASKRESULTDOCDETAIL_DT = new DynamicObject(
            ENTRYENTITYID_TASKENTRY_DT).getDynamicObjectCollection(SUBENTRYENTITYID_TASKRESULTDOCDETAIL)
            .getDynamicObjectType();

    public final static String TASKRESULTDOCDETAIL_RESULTNAME = "resultname";

    public final static String TASKRESULTDOCDETAIL_FORCE = "force";

    public final static String TASKRESULTDOCDETAIL_FREQUENCY = "frequency";

    public final static String TASKRESULTDOCDETAIL_RESULTDESCRIPTION = "resultdescription";

    public final static String TASKENTRY_TASKNUMBER = "tasknumber";

    public final static String TASKENTRY_LOGICAL = "logical";

    public final static String TASKENTRY_ISLEAF = "isleaf";

    public final static String TASKENTRY_RESPONSIBLEPOST = "responsiblepost";

    public final static String TASKENTRY_ASSOCIATEPOST = "associatepost";

    /**
     * 前置模板
     */
    public final static String PRETEMPLATE = "pretemplate";

    /**
     * 当前版本是否生效
     */
    public final static String VALIDVERSION = "validversion";

    /**
     * 动态对象包含属性面板
     */
    public static final String AllPROPERTY = MODIFIER
            + ", "
            + CREATETIME
            + ", "
            + MODIFYTIME
            + ", "
            + NUMBER
            + ", "
            + NAME
            + ", "
            + STATUS
            + ", "
            + CREATOR
            + ", "
            + ENABLE
            + ", "
            + MASTERID
            + ", "
            + PROJECTKIND
            + ", "
            + CREATEORG
            + ", "
            + VERSION
            + ", "
            + PRETEMPLATE
            + ", "
            + VALIDVERSION;

}
