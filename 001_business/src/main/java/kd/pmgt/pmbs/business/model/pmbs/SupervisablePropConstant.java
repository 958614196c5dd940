package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @Description   可监控属性实体KEY常量类
 */
@Deprecated
public class SupervisablePropConstant extends BaseConstant {

    /**列表视图标识**/
    public static final String formBillId = "pmbs_spvprop";

    /**来源单据**/
    public static final String sysbill = "sysbill";
    /**来源单据标题**/
    public static final String billname = "billname";
    /**项目属性字段**/
    public static final String profieldname = "profieldname";
    /**项目属性字段编码**/
    public static final String profieldnum = "profieldnum";
    /**可用监控设定**/
    public static final String configurable = "configurable";
    /**监控的项目类别**/
    public static final String prokindvisible = "prokindvisible";

    /**可监控属性分录**/
    public static final String EntryEntityId_entryentity = "entryentity";
    /**属性名称**/
    public static final String Entryentity_propname = "propname";
    /**属性编码**/
    public static final String Entryentity_propnumber = "propnumber";
    /**属性类型**/
    public static final String Entryentity_proptype = "proptype";
    /**监控项目类别**/
    public static final String Entryentity_prokindvisible = "prokindvisible";

}
