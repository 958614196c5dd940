/*
 * Names the form id "pmbs_projectkind" and the keys of the project kind base data fields, plus one
 * string listing all of them. The keys are the common base data keys, the hierarchy keys from
 * longnumber to parent, and the organization and control strategy keys.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @Description: 项目类型
 */
@Deprecated
public class PmbsProjectKindConstant extends BaseConstant {
    /**
     * 表单billId
     */
    public static final String formBillId = "pmbs_projectkind";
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
    public static final String Createorg="createorg";//创建组织
    /**
     * Org and useorg carry the same inline label but are two distinct keys, so a lookup has to use
     * the key the form actually holds.
     */
    public static final String Org="org";//使用组织
    public static final String Useorg="useorg";//使用组织
    public static final String Ctrlstrategy="ctrlstrategy";//管控策略
    /**
     * Holds the eighteen keys declared above in the same order, separated by a comma and a space.
     */
    public static final String AllProperty = "number, name, status, creator, modifier, enable, createtime, modifytime, masterid, longnumber, level, fullname, isleaf, parent, createorg, org, useorg, ctrlstrategy";
}
