package kd.pmgt.pmbs.business.model.pmbs;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 *预算执行记录
 */
@Deprecated
public class BudgetUseRecordConstant  extends BaseConstant{
        /**
         *单据标识
         */
        public final static String formBillId="pmbs_budgetuserecord";
        /**
         *单据类型
         */
        @Deprecated
        public final static DynamicObjectType dt=EntityMetadataCache.getDataEntityType("pmbs_budgetuserecord");
        /**
         *预算科目
         */
        public final static String Budgetitem="budgetitem";
        /**
         *合同
         */
        public final static String Contract="contract";
        /**
         *业务类型
         */
        public final static String Performtype="performtype";
        /**
         *单据类型
         */
        public final static String Billtype="billtype";
        /**
         *单据编号
         */
        public final static String Billno="billno";
        /**
         *单据名称
         */
        public final static String Billname="billname";
        /**
         *单据金额
         */
        public final static String Billamt="billamt";
        /**
         *合同内金额
         */
        public final static String Billamtoncont="billamtoncont";
        /**
         *单据状态
         */
        public final static String Billstatus="billstatus";
        /**
         *提交人
         */
        public final static String Billcreator="billcreator";
        /**
         *提交时间
         */
        public final static String Billcreatedate="billcreatedate";
        /**
         *审核人
         */
        public final static String Billauditor="billauditor";
        /**
         *审核时间
         */
        public final static String Billauditdate="billauditdate";
        /**
         *单据id
         */
        public final static String Billid="billid";
        /**
         *收入口径金额类型
         */
        public final static String Performamttype="performamttype";
    /**
     * 全属性
     */
    public final static String AllProperty="budgetitem, contract, performtype, billtype, billno, billname, billamt, billamtoncont, billstatus, billcreator, billcreatedate, billauditor, billauditdate, billid, performamttype";


}
