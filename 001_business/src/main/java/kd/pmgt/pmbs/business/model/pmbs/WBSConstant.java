package kd.pmgt.pmbs.business.model.pmbs;

/**
 * WBS实体属性常量
 *
 */
@Deprecated
public class WBSConstant {

    /**
     * 实体标识
     */
    public static final String PMBS_WBS = "pmbs_wbs";

    /**
     * 单据主键
     */
    public static final String ID = "id";

    /**
     * 创建人
     */
    public static final String CREATOR = "creator";

    /**
     * 创建时间
     */
    public static final String CREATETIME = "createtime";

    /**
     * 创建组织
     */
    public static final String CREATEORG = "createorg";

    /**
     * 修改人
     */
    public static final String MODIFIER = "modifier";

    /**
     * 修改时间
     */
    public static final String MODIFYTIME = "modifytime";

    /**
     * 控制组织
     */
    public static final String ORG = "org";

    /**
     * 使用组织
     */
    public static final String USEORG = "useorg";

    /**
     * 编号
     */
    public static final String NUMBER = "number";

    /**
     * 层次编码
     */
    public static final String LONGNUMBER = "longnumber";

    /**
     * 名称
     */
    public static final String NAME = "name";

    /**
     * 主数据id
     */
    public static final String MASTERID = "masterid";

    /**
     * 父节点
     */
    public static final String PARENT = "parent";

    /**
     * 层次
     */
    public static final String LEVEL = "level";

    /**
     * 是否末级
     */
    public static final String ISLEAF = "isleaf";

    /**
     * 启用
     */
    public static final String ENABLE = "enable";

    /**
     * 状态
     */
    public static final String STATUS = "status";

    /**
     * 分类
     */
    public static final String TYPE = "type";

    /**
     * 里程碑
     */
    public static final String MILESTONE = "milestone";

    /**
     * 计划开始时间
     */
    public static final String PLANSTARTTIME = "planstarttime";

    /**
     * 计划结束时间
     */
    public static final String PLANENDTIME = "planendtime";

    /**
     * 数量
     */
    public static final String QTY = "qty";

    /*
     * 单位
     */
    public static final String UNIT = "unit";

    /**
     * 单价
     */
    public static final String PRICE = "price";

    /**
     * 金额
     */
    public static final String AMOUNT = "amount";

    /**
     * 备注
     */
    public static final String REMARK = "remark";

    /**
     * 进度
     */
    public static final String SCHEDULE = "schedule";

    /**
     * 已完成金额
     */
    public static final String COMPLETEAMT = "completeamt";

    /**
     * 项目
     */
    public static final String PROJECT = "project";

    /**
     * 项目启动id
     */
    public static final String PROJECTINITIALIZEID = "projectinitializeid";

    /**
     * 资源wbsid
     */
    public static final String RESOURCEWBSID = "resourcewbsid";

    /**
     * 排序
     */
    public static final String ORDER = "order";
}
