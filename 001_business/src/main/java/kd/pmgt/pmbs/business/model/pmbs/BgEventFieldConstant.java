package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 内控参与市场化单据对应表
 */
@Deprecated
public class BgEventFieldConstant  extends BaseConstant{
        /**
         *单据标识
         */
        public final static String formBillId="pmbs_eventfield";
        /**
         *映射方式
         */
        public final static String Showtype="showtype";
        /**
         *应用场景
         */
        public final static String Application="application";
        /**
         *业务单元
         */
        public final static String Bill="bill";
    /**
     * 全属性
     */
    public final static String AllProperty="showtype, application, bill";


}
