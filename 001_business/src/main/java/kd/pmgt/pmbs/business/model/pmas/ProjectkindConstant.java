/*
 * Holds the field keys of the project classification base data bd_projectkind and its runtime type
 * dt, which EntityMetadataCache supplies when the class initializes. Only header keys are
 * declared; there are no entries.
 */
package kd.pmgt.pmbs.business.model.pmas;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @描述:项目分类
 */
@Deprecated
public class ProjectkindConstant extends BaseConstant {

    /**
     * 表单唯一标识
     */
    public static final String formBillId = "bd_projectkind";
    /**
     * @描述 动态类型
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);

    /**
     * 编码
     */
    public static final String Number = "number";

    /**
     * 名称
     */
    public static final String Name = "name";

    /**
     * 数据状态
     */
    public static final String Status = "status";

    /**
     * 创建人
     */
    public static final String Creator = "creator";

    /**
     * 修改人
     */
    public static final String Modifier = "modifier";

    /**
     * 使用状态
     */
    public static final String Enable = "enable";

    /**
     * 创建时间
     */
    public static final String Createtime = "createtime";

    /**
     * 修改时间
     */
    public static final String Modifytime = "modifytime";

    /**
     * 主数据ID
     */
    public static final String Masterid = "masterid";

    /**
     * 长码
     */
    public static final String Longnumber = "longnumber";

    /**
     * 层次
     */
    public static final String Level = "level";

    /**
     * 全称
     */
    public static final String Fullname = "fullname";

    /**
     * 是否明细
     */
    public static final String Isleaf = "isleaf";

    /**
     * 父级
     */
    public static final String Parent = "parent";

    /**
     * 描述
     */
    public static final String Description = "description";
    /**
     * Starts with id and has no spaces between keys, like ProjectConstant's list. After id it
     * names every header key declared above, in order, ending with description.
     */
    public static final String AllProperty = "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,longnumber,level,fullname,isleaf,parent,description";
}
