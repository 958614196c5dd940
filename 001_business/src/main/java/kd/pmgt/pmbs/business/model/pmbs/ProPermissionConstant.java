/*
 * Names the pmbs_propermission entity and its user, org, role, exclusion and enable fields as
 * string keys, and loads the entity's runtime type into dt when the class is initialized.
 * AllProperty is built by concatenating these same constants, so it stays in step when one of them
 * changes.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

@Deprecated
public class ProPermissionConstant extends BaseConstant {

    public static final String formBillId = "pmbs_propermission";

    /**
     * The String keys here are compile-time constants that the compiler copies into the code that
     * uses them. Because of that, only reading dt forces the class to initialize and runs this
     * EntityMetadataCache lookup. If the lookup fails, the class fails to initialize.
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache
            .getDataEntityType(formBillId);
    /**
     * 用户
     **/
    public static final String User = "user";
    /**
     * 组织
     **/
    public static final String Org = "org";
    /**
     * 排除项目
     **/
    public static final String Exclusionproj = "exclusionproj";
    /**
     * 角色
     **/
    public static final String Roles = "roles";
    /**
     * 是否含下级
     **/
    public static final String Issubordinate = "issubordinate";
    /**
     * 是否启用
     **/
    public static final String Enable = "enable";
    /**
     * 排除项目字符串
     **/
    public static final String Excluprojstr = "excluprojstr";
    /**
     * 角色字符串
     **/
    public static final String Rolesstr = "rolesstr";

    /**
     * Every part is a compile-time constant, so the compiler folds this to
     * id,user,org,exclusionproj,roles,issubordinate,enable,excluprojstr,rolesstr, with commas and
     * no spaces.
     */
    public static final String AllProperty = "id" +
            "," + ProPermissionConstant.User +
            "," + ProPermissionConstant.Org +
            "," + ProPermissionConstant.Exclusionproj +
            "," + ProPermissionConstant.Roles +
            "," + ProPermissionConstant.Issubordinate +
            "," + ProPermissionConstant.Enable +
            "," + ProPermissionConstant.Excluprojstr +
            "," + ProPermissionConstant.Rolesstr;


}
