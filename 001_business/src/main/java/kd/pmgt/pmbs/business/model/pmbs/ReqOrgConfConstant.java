/*
 * Names the pmbs_reqorgconf entity and its header fields. It also names the fields of its
 * entryentity entry, which holds reportorg, declarateorg and projectkind keys. AllProperty gives
 * the header keys as one string separated by a comma and a space.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @Description 需求组织实体KEY常量类
 */
@Deprecated
public class ReqOrgConfConstant extends BaseConstant {
    public static final String formBillId = "pmbs_reqorgconf";
    /**
     * 编码
     **/
    public static final String Number = "number";
    /**
     * 名称
     **/
    public static final String Name = "name";
    /**
     * 状态
     **/
    public static final String Status = "status";
    /**
     * 创建人
     **/
    public static final String Creator = "creator";
    /**
     * 修改人
     **/
    public static final String Modifier = "modifier";
    /**
     * 是否启用
     **/
    public static final String Enable = "enable";
    /**
     * 创建时间
     **/
    public static final String Createtime = "createtime";
    /**
     * 修改时间
     **/
    public static final String Modifytime = "modifytime";
    /**
     * 主数据ID
     **/
    public static final String Masterid = "masterid";
    /**
     * 描述
     **/
    public static final String Description = "description";
    /**
     * 单据编号
     **/
    public static final String Billcode = "billcode";
    /**
     * 需求组织分录
     **/
    public static final String EntryEntityId_entryentity = "entryentity";
    /**
     * 序号
     **/
    public static final String Entryentity_Seq = "seq";
    /**
     * 申报组织
     **/
    public static final String Entryentity_Reportorg = "reportorg";
    /**
     * 需求组织
     **/
    public static final String Entryentity_Declarateorg = "declarateorg";
    /**
     * 项目类别
     **/
    public static final String Entryentity_Projectkind = "projectkind";
    /**
     * 是否含下级
     **/
    public static final String Iscontainlower = "iscontainlower";

    /**
     * Twelve header names written as literals. iscontainlower is declared after the entry keys but
     * is a header key and is included here. The entry keys and the entity id are not included.
     */
    public static final String AllProperty = "number, name, status, creator, modifier, enable, createtime, modifytime, masterid, description, billcode, iscontainlower";
}
