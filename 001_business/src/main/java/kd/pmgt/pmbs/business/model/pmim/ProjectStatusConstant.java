/*
 * Holds the entity key pmim_projectstatus and the field keys of its tree-shaped base data
 * (longnumber, isleaf, level, parent) as String constants, plus AllProperty, a single select list
 * of those keys.
 */
package kd.pmgt.pmbs.business.model.pmim;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
* <p>
*  项目状态
* </p>
*/
@Deprecated
public class ProjectStatusConstant extends BaseConstant{
    public static final String formBillId = "pmim_projectstatus";
    public static final String Number = "number";
    public static final String Name = "name";
    public static final String Status = "status";
    public static final String Creator = "creator";
    public static final String Modifier = "modifier";
    public static final String Enable = "enable";
    public static final String Createtime = "createtime";
    public static final String Modifytime = "modifytime";
    public static final String Masterid = "masterid";
    public static final String Description = "description";
    public static final String Longnumber = "longnumber";
    public static final String Fullname = "fullname";
    public static final String Isleaf = "isleaf";
    public static final String Level = "level";
    public static final String Parent = "parent";
    /**
     * Its entries are separated by a comma and a space, unlike the AllProperty lists of the plan
     * classes, and it does not list id.
     */
    public static final String AllProperty = "number, name, status, creator, modifier, enable, createtime, modifytime, masterid, description, longnumber, fullname, isleaf, level, parent";
}
