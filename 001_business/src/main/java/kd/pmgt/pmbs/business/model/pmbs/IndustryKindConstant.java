/*
 * Names the form id "pmbs_industrykind" and the keys of the industry kind base data fields, plus
 * one string listing all keys. Among them are the hierarchy keys longnumber, level, fullname,
 * isleaf and parent.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @Description: 产业类型
 */
@Deprecated
public class IndustryKindConstant extends BaseConstant {
    /**
     * 表单billId
     */
    public static final String formBillId = "pmbs_industrykind";
    public static final String Number="number";//编码
    public static final String Name="name";//名称
    public static final String Status="status";//数据状态
    public static final String Creator="creator";//创建人
    public static final String Modifier="modifier";//修改人
    public static final String Enable="enable";//启用状态
    public static final String Createtime="createtime";//创建时间
    public static final String Modifytime="modifytime";//修改时间
    public static final String Masterid="masterid";//MasterId
    public static final String Longnumber="longnumber";//长编码
    public static final String Level="level";//层级
    public static final String Fullname="fullname";//全名
    public static final String Isleaf="isleaf";//是否末级
    public static final String Parent="parent";//上级
    public static final String Description="description";//描述
    /**
     * Holds the fifteen keys declared above, in the same order, separated by a comma and a space.
     */
    public static final String AllProperty = "number, name, status, creator, modifier, enable, createtime, modifytime, masterid, longnumber, level, fullname, isleaf, parent, description";
}
