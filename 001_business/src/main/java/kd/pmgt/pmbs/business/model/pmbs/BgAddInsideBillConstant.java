package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 新增内控业务单据
 */
@Deprecated
public class BgAddInsideBillConstant  extends BaseConstant{
        /**
         *单据标识
         */
        public final static String formBillId="pmbs_addinsidebill";


}
