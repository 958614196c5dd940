/*
 * Holds, as string constants, the entity key pmbs_pronegativelist and the keys of its fields.
 * AllProperty joins those field keys into one selection string.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @Description 项目禁止清单节点实体KEY常量类
 */
@Deprecated
public class ProNegativeListConstant extends BaseConstant {
    public static final String formBillId = "pmbs_pronegativelist";
    public static final String Number = "number";
    public static final String Name = "name";
    public static final String Status = "status";
    public static final String Creator = "creator";
    public static final String Modifier = "modifier";
    public static final String Enable = "enable";
    public static final String Createtime = "createtime";
    public static final String Modifytime = "modifytime";
    public static final String Masterid = "masterid";
    public static final String Industrykind = "industrykind";
    public static final String Kind = "kind";
    public static final String Remarks = "remarks";
    /**
     * Repeats the twelve keys above as literals instead of building the string from them, so a key
     * changed above must also be changed here. The names are separated by a comma and a space.
     */
    public static final String AllProperty = "number, name, status, creator, modifier, enable, createtime, modifytime, masterid, industrykind, kind, remarks";
}
