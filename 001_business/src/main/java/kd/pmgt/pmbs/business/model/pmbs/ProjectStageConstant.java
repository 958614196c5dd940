/*
 * Holds the pmbs_projectstage entity key and its number, name, serial, description and enable
 * field keys as string constants, with no selection string.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @Description 项目阶段常量类
 */
@Deprecated
public class ProjectStageConstant extends BaseConstant {

    public static final String FORM_BILL_ID = "pmbs_projectstage";

    public static final String NUMBER = "number";
    public static final String NAME = "name";
    //序号
    public static final String SERIAL = "serial";
    public static final String DESCRIPTION = "description";
    public static final String ENABLE = "enable";


}
