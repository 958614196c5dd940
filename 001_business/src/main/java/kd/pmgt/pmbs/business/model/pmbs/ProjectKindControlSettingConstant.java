/*
 * Names the pmbs_prokindctrlsetting entity and its keys. Header keys cover numbering rules, the
 * major-type flag, budget and cost control modes and bill types. Entry keys cover the supervision
 * entry spventryentity, the custom control entry entryentity, the attachment and file type
 * entries, and the index entry indexentry. The entity's runtime type is loaded into dt at class
 * initialization. AllProperty joins header and entry fields into one selection string, writing
 * each entry field as entry.field.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @Description 项目类型控制配置实体KEY常量类
 */
@Deprecated
public class ProjectKindControlSettingConstant extends BaseConstant {

    public static final String formBillId = "pmbs_prokindctrlsetting";

    /**
     * Only reading dt triggers this metadata lookup, since the String keys here are compile-time
     * constants copied into the code that uses them.
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache
            .getDataEntityType(formBillId);
    /**
     * 外预算编号规则
     **/
    public static final String Outbudgettpl = "outbudgettpl";
    /**
     * 内预算编号规则
     **/
    public static final String Inbudgettpl = "inbudgettpl";
    /**
     * 是否专业子类型
     **/
    public static final String Ismajortype = "ismajortype";
    /**
     * 启用
     **/
    public static final String Enable = "enable";

    /**
     * Keys of the spventryentity entry. Their constant names use the Entryentity_ prefix even
     * though they belong to spventryentity, not to entryentity.
     */
    public static final String EntryEntityId_spventryentity = "spventryentity";
    public static final String Entryentity_spvprojectstage = "spvprojectstage";
    public static final String Entryentity_workitem = "workitem";
    public static final String Entryentity_keyitem = "keyitem";
    public static final String Entryentity_sysbill = "sysbill";
    public static final String Entryentity_keypropconfig = "keypropconfig";
    public static final String Entryentity_keypropconfigid = "keypropconfigid";
    public static final String Entryentity_keypropconfigjson = "keypropconfigjson";
    /**
     * 自定义控制设定分录
     **/
    public static final String EntryEntityId_entryentity = "entryentity";
    public static final String Entryentity_Fieldname = "fieldname";
    // showname来源于字段属性的alias
    public static final String Entryentity_Showname = "showname";
    // 多语言文本
    public static final String Entryentity_Multilanguagetext = "multilanguagetext";
    public static final String Entryentity_Fieldtype = "fieldtype";
    public static final String Entryentity_Ismustinput = "ismustinput";
    public static final String Entryentity_Fieldkey = "fieldkey";
    public static final String Entryentity_Assistgroup = "assistgroup";
    /**
     * 项目类型
     **/
    public static final String Projectkind = "projectkind";
    // 资料规则
    public static final String AttachtypeentryId_attachtypeentry = "attachtypeentry";
    public static final String Attachtypeentry_Attachtype = "attachtype";
    public static final String Attachtypeentry_Necessary = "necessary";
    public static final String FiletypeentryId_filetypeentry = "filetypeentry";
    public static final String Filetypeentry_Filetype = "filetype";
    public static final String Filetypeentry_Mustrecord = "mustrecord";
    public static final String Filetypeentry_Moreuploads = "moreuploads";
    /**
     * The constant name and its value differ; the value investbudgeconamt is the one that appears
     * in AllProperty.
     */
    public static final String Invesbudconmodel1 = "investbudgeconamt";
    public static final String BUDGETCONTROLMODE = "budgetcontrolmode";//投资预算控制模式
    public static final String PROJECTCOSTCONTROL = "projectcostcontrol";//项目成本控制
    public static final String PRO_BILL_TYPE = "probilltype"; //项目单据类型
    /**
     * 立项单据类型
     **/
    public static final String PROPOSAL_BILL_TYPE = "proposalbilltype";
    /**
     * 指标分录
     **/
    public static final String INDEX_ENTRY = "indexentry";
    /**
     * The three index keys belong to indexentry, although their constant names carry no entry
     * prefix.
     */
    public static final String INDEX_NAME = "indexname";
    public static final String STANDARD_INDEX = "standardindex";
    public static final String EXCELLENT_INDEX = "excellentindex";
    public static final String VALUE_FIELDKEY = "dynamickey_";

    public static final String Seq = "seq";

    /**
     * Written out by hand, with no spaces and with entry fields as entry.field. It names entries
     * that have no constant here: projectstageentry, budgetstageentry, outtreeentryentity and
     * intreeentryentity. It reads each entry's id except for indexentry. Of the keypropconfig keys
     * it holds only keypropconfigid, and multilanguagetext is not in it.
     */
    public static final String AllProperty = "id,investbudgeconamt,outbudgettpl,inbudgettpl,ismajortype,enable,budgetcontrolmode,projectcostcontrol,probilltype,proposalbilltype,entryentity.id,entryentity.fieldname,entryentity.showname,entryentity.fieldtype,entryentity.ismustinput,entryentity.fieldkey,entryentity.assistgroup,spventryentity.id,spventryentity.spvprojectstage,spventryentity.workitem,spventryentity.keyitem,spventryentity.sysbill,spventryentity.keypropconfigid,projectkind,projectstageentry.id,projectstageentry.projectstage,budgetstageentry.id,budgetstageentry.budgetstage,outtreeentryentity.id,outtreeentryentity.outbudgetitem,outtreeentryentity.outbudgetname,intreeentryentity.id,intreeentryentity.inbudgetitem,intreeentryentity.inbudgetname,attachtypeentry.id,attachtypeentry.attachtype,attachtypeentry.necessary,filetypeentry.id,filetypeentry.filetype,filetypeentry.mustrecord,filetypeentry.moreuploads,indexentry.indexname,indexentry.standardindex,indexentry.excellentindex";

}
