package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @Description 可监控属性实体KEY常量类
 */
@Deprecated
public class SupervisePropCondConstant extends BaseConstant {

    /**列表视图标识**/
    public static final String formBillId = "pmbs_supervisepropcond";

    /**属性描述**/
    public static final String propdesc = "propdesc";
    /**常规过滤条件**/
    public static final String commonFilter = "commonfilter";
    /**按钮:确定**/
    public static final String BTN_confirm = "confirm";

}
