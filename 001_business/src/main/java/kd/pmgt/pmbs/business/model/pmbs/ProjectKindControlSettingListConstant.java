/*
 * Names the pmbs_controlsettinglist entity and its keys, most of which match the project kind
 * control setting keys. It adds header flags for including the current and lower levels, an isedit
 * flag and a setting field. Entry keys cover spventryentity, entryentity, the attachment and file
 * type entries and the index entry. The entity's runtime type is loaded into dt at class
 * initialization. AllProperty gives a selection string of header names and entry.field names.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @Description 项目类别控制配置实体KEY常量类
 */
@Deprecated
public class ProjectKindControlSettingListConstant extends BaseConstant {

    public static final String formBillId = "pmbs_controlsettinglist";

    /**
     * Reading dt is what starts the EntityMetadataCache lookup. The String keys are compile-time
     * constants, so they are inlined and do not initialize the class.
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache
            .getDataEntityType(formBillId);
    /**
     * 是否包含本级
     **/
    public static final String Iscontainnow = "iscontainnow";
    /**
     * 是否包含下级
     **/
    public static final String Iscontainlower = "iscontainlower";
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
     * 项目类别
     **/
    public static final String Projectkind = "projectkind";
    /**
     * 启用
     **/
    public static final String Enable = "enable";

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
    /**
     * Entryentity_Entryid and Attachtypeentry_Entryid share the value entryid, so the same key
     * string names a field in each of the two entries.
     */
    public static final String Entryentity_Entryid = "entryid";
    public static final String Entryentity_Fieldname = "fieldname";
    public static final String Entryentity_Fieldtype = "fieldtype";
    public static final String Entryentity_Ismustinput = "ismustinput";
    public static final String Entryentity_Fieldkey = "fieldkey";
    public static final String Entryentity_Assistgroup = "assistgroup";
    // showname来源于字段属性的alias
    public static final String Entryentity_Showname = "showname";
    // 多语言文本
    public static final String Entryentity_Multilanguagetext = "multilanguagetext";
    // 资料规则
    public static final String AttachtypeentryId_attachtypeentry = "attachtypeentry";
    public static final String Attachtypeentry_Entryid = "entryid";
    public static final String Attachtypeentry_Attachtype = "attachtype";
    public static final String Attachtypeentry_Necessary = "necessary";
    public static final String FiletypeentryId_filetypeentry = "filetypeentry";
    public static final String Filetypeentry_Filetype = "filetype";
    public static final String Filetypeentry_Mustrecord = "mustrecord";
    public static final String Filetypeentry_Moreuploads = "moreuploads";
    /**
     * 是否修改过
     **/
    public static final String Isedit = "isedit";
    /**
     * 设定
     **/
    public static final String Setting = "setting";
    /**
     * Index entry keys that have no entry prefix in their names; none of them is in AllProperty.
     */
    public static final String INDEX_ENTRY = "indexentry";
    public static final String INDEX_NAME = "indexname";
    public static final String STANDARD_INDEX = "standardindex";
    public static final String EXCELLENT_INDEX = "excellentindex";
    public static final String Invesbudconmodel1 = "investbudgeconamt";//投资预算控制模式
    /**
     * 预算控制模式flexpanelap
     **/
    public static final String Flexpanelapdetial = "flexpanelapdetial";
    /**
     * BUDGETCONTROLMODE and Invesbudconmodel1 hold different values, budgetcontrolmode and
     * investbudgeconamt, although both carry the same trailing note.
     */
    public static final String BUDGETCONTROLMODE = "budgetcontrolmode";//投资预算控制模式
    public static final String PROJECTCOSTCONTROL = "projectcostcontrol";//项目成本控制
    public static final String PRO_BILL_TYPE = "probilltype";   //项目单据类型

    /**
     * 立项单据类型
     **/
    public static final String PROPOSAL_BILL_TYPE = "proposalbilltype";

    /**
     * Written out by hand with no spaces, with entry fields as entry.field for entryentity,
     * attachtypeentry and filetypeentry. It does not name spventryentity, indexentry, enable,
     * probilltype or proposalbilltype, and no header id is listed.
     */
    public static final String AllProperty = "iscontainnow,investbudgeconamt,iscontainlower,outbudgettpl,inbudgettpl,ismajortype,projectkind,entryentity.id,entryentity.fieldname,entryentity.fieldtype,entryentity.ismustinput,entryentity.fieldkey,entryentity.assistgroup,entryentity.showname,entryentity.multilanguagetext,isedit,setting,budgetcontrolmode,projectcostcontrol,attachtypeentry.id,attachtypeentry.attachtype,attachtypeentry.necessary,filetypeentry.id,filetypeentry.filetype,filetypeentry.mustrecord,filetypeentry.moreuploads";

}
