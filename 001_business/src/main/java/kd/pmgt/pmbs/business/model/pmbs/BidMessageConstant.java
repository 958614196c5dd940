package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 *中标信息表
 */
@Deprecated
public class BidMessageConstant  extends BaseConstant{
        /**
         *单据标识
         */
        public final static String formBillId="pmbs_bidmessage";
        /**
         *项目类型
         */
        public final static String Projectkind="projectkind";
        /**
         *标段
         */
        public final static String Bidsection="bidsection";
        /**
         *招标方式
         */
        public final static String Bidmethod="bidmethod";
        /**
         *业务组织
         */
        public final static String Organization="organization";
        /**
         *中标单位
         */
        public final static String Succeedbidder="succeedbidder";
        /**
         *中标顺序
         */
        public final static String Biddersort="biddersort";
        /**
         *中标金额
         */
        public final static String Bidderamt="bidderamt";
        /**
         *开标时间
         */
        public final static String Openbiddate="openbiddate";
        /**
         *评标结果
         */
        public final static String Evaluateresult="evaluateresult";
        /**
         *上传通知书
         */
        public final static String Upfile="upfile";
        /**
         *对应合同编码
         */
        public final static String Contractcode="contractcode";
    /**
     * 全属性
     */
    public final static String AllProperty="projectkind, bidsection, bidmethod, organization, succeedbidder, biddersort, bidderamt, openbiddate, evaluateresult, upfile, contractcode";


}
