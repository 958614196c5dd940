package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 *内控单据清单
 */
@Deprecated
public class BgBillListConstant  extends BaseConstant{
        /**
         *单据标识
         */
        public final static String formBillId="pmbs_bgbilllist";
        /**
         *控制项
         */
        public final static String EntryEntityId_budgetcontrolentry="budgetcontrolentry";
        /**
         *控制单元
         */
        public final static String Budgetmappingentry_Budgetcontrolpk="budgetcontrolpk";
        /**
         *名称
         */
        public final static String Budgetmappingentry_Budgetcontroldimname="budgetcontroldimname";
        /**
         *标识
         */
        public final static String Budgetmappingentry_Budgetcontroldimnum="budgetcontroldimnum";
        /**
         *名称
         */
        public final static String Budgetmappingentry_Sourcefieldname="sourcefieldname";
        /**
         *标识
         */
        public final static String Budgetmappingentry_Sourcefieldnumber="sourcefieldnumber";
        /**
         *维度映射
         */
        public final static String Budgetmappingentry_Budgetmapping="budgetmapping";
        /**
         *应用场景
         */
        public final static String Budgetmappingentry_Application="application";
        /**
         *业务单据
         */
        public final static String Budgetmappingentry_Bill="bill";
        /**
         *是否单据体
         */
        public final static String Budgetmappingentry_Isentryfield="isentryfield";
        /**
         *操作控制规则
         */
        public final static String EntryEntityId_budgetopentity="budgetopentity";
        /**
         *控制规则
         */
        public final static String Budgetopentity_Budgetoppk="budgetoppk";
        /**
         *操作控制类型
         */
        public final static String Budgetopentity_Budgetopaction="budgetopaction";
        /**
         *动作标识
         */
        public final static String Budgetopentity_Budgetopactionnum="budgetopactionnum";
        /**
         *单据操作
         */
        public final static String Budgetopentity_Bizopname="bizopname";
        /**
         *标识
         */
        public final static String Budgetopentity_Bizopnumber="bizopnumber";
        /**
         *应用场景
         */
        public final static String Budgetopentity_Opapplication="opapplication";
        /**
         *业务单据
         */
        public final static String Budgetopentity_Opbill="opbill";
        /**
         *业务系统版本
         */
        public final static String Budgetopentity_Version="version";


}
