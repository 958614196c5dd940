/*
 * Holds the field keys of the project base data entity bd_project and its runtime type dt, which
 * EntityMetadataCache supplies on class initialization. No entry keys are declared, so every key
 * here names a header field. Kind maps to "group", not "kind". So ProjectAuditConstant.Kind, whose
 * value is "kind", cannot be used to read the classification field of this entity; use Kind from
 * this class instead.
 */
package kd.pmgt.pmbs.business.model.pmas;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @描述:项目
 */
@Deprecated
public class ProjectConstant extends BaseConstant {

    /**
     * 表单唯一标识
     */
    public static final String formBillId = "bd_project";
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
     * 上级项目
     */
    public static final String Parent = "parent";

    /**
     * 创建组织
     */
    public static final String Createorg = "createorg";

    /**
     * 工作流部门
     */
    public static final String Department = "department";

    /**
     * 创建组织
     */
    public static final String PmasCreateorg = "pmascreateorg";
    /**
     * 所属系统
     */
    public static final String Systemtype = "systemtype";

    /**
     * 管理项目组织
     */
    public static final String Org = "org";

    /**
     * 工程项目组织
     */
    public static final String Useorg = "useorg";

    /**
     * 投资管控类型
     */
    public static final String Ctrlstrategy = "ctrlstrategy";

    /**
     * 项目分类
     */
    public static final String Kind = "group";

    /**
     * 计划开始日期
     */
    public static final String Planbegindate = "planbegindate";

    /**
     * 计划结束日期
     */
    public static final String Planenddate = "planenddate";

    /**
     * 新项目状态
     */
    public static final String Prostatus = "prostatus";

    /**
     * 是否系统数据
     */
    public static final String Issys = "issys";

    /**
     * 概算名称
     */
    public static final String BUDGET_PRONAME = "budgetproname";
    /**
     * 概算编号
     */
    public static final String BUDGET_PRONUMBER = "budgetpronumber";

    /**
     * 项目详细地址
     */
    public static final String Proaddress = "proaddress";

    /**
     * Starts with id and has no spaces between keys. It names the classification field as group,
     * matching Kind. The list covers only part of the header keys above: department,
     * pmascreateorg, systemtype, issys and the two budget name and number keys are not in it, so a
     * caller needing one of them must add it to the field string itself.
     */
    public static final String AllProperty = "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,longnumber,level,fullname,isleaf,parent," +
            "" +
            "createorg,org,useorg,ctrlstrategy,group,planbegindate,planenddate,prostatus,proaddress";
}
