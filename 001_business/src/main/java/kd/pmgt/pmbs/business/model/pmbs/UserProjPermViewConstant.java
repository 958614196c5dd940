/*
 * Names the pmbs_userprojview entity, its user key and the fields of two entries. userexclusions
 * holds org, a subordinate flag, excluded projects and roles; prolist holds project numbers. The
 * entity's runtime type is loaded into dt at class initialization.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @Description 用户项目数据权限实体KEY常量类
 */
@Deprecated
public class UserProjPermViewConstant extends BaseConstant {

    public static final String formBillId = "pmbs_userprojview";

    /**
     * Only reading dt runs this lookup; the String keys are inlined compile-time constants that do
     * not initialize the class.
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache
            .getDataEntityType(formBillId);
    /**用户**/
    public static final String User = "user";
    /**用户排除项目分录**/
    public static final String EntryEntityId_userexclusions = "userexclusions";
    /**组织**/
    public static final String Userexclusions_Org = "org";
    /**是否含下级**/
    public static final String Userexclusions_Issubordinate = "issubordinate";
    /**排除项目**/
    public static final String Userexclusions_Excluprojstr = "excluprojstr";
    /**角色**/
    public static final String Userexclusions_Rolestr = "rolestr";
    /**有权限项目分录**/
    public static final String EntryEntityId_prolist = "prolist";
    /**项目**/
    public static final String Prolist_Projnum = "projnum";

    /**
     * Written by hand without spaces, with entry fields as entry.field and each entry's id
     * included; the header id is not listed.
     */
    public static final String AllProperty = "user,userexclusions.id,userexclusions.org,userexclusions.issubordinate,userexclusions.excluprojstr,userexclusions.rolestr,prolist.id,prolist.projnum";
}
