package kd.pmgt.pmbs.business.model.pmba;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 项目分期预算监项书
 */
@Deprecated
public class ProjectStageBudgetMonitorConstant  extends BaseConstant{
        /**
         *单据标识
         */
        public final static String formBillId="pmba_stagebudgetmonitor";
        /**
         *业务组织
         */
        public final static String Org="org";
        /**
         *项目名称
         */
        public final static String Project="project";
        /**
         *选择方式
         */
        public final static String Radiogroupfield="radiogroupfield";
        /**
         *入账口径
         */
        public final static String Inradio="inradio";
        /**
         *项目口径
         */
        public final static String Outradio="outradio";
        /**
         *分期信息
         */
        public final static String EntryEntityId_budgetstageentry="budgetstageentry";
        /**
         *序号
         */
        public final static String Budgetstageentry_Seq="seq";
        /**
         *业务分期
         */
        public final static String Budgetstageentry_Budgetstage="budgetstage";
        /**
         *项目预算
         */
        public final static String Budgetstageentry_Prototalamt="prototalamt";
        /**
         *有效
         */
        public final static String Budgetstageentry_Isvalid="isvalid";
        /**
         *版本信息
         */
        public final static String EntryEntityId_stageversionentry="stageversionentry";
        /**
         *序号
         */
        public final static String Stageversionentry_Seq="seq";
        /**
         *版本
         */
        public final static String Stageversionentry_Version="version";
        /**
         *版本预算金额
         */
        public final static String Stageversionentry_Versionprototalamt="versionprototalamt";
        /**
         *单据编号
         */
        public final static String Stageversionentry_Billno="billno";
        /**
         *币别
         */
        public final static String Currency="currency";
        /**
         *分期预算
         */
        public final static String EntryEntityId_budgetentry="budgetentry";
        /**
         *序号
         */
        public final static String Budgetentry_Seq="seq";
        /**
         *上级科目
         */
        public final static String Budgetentry_Pid="pid";
        /**
         *分组节点
         */
        public final static String Budgetentry_IsGroupNode="isGroupNode";
        /**
         *业务口径
         */
        public final static String Budgetentry_Probudget="probudget";
        /**
         *第一期
         */
        public final static String Budgetentry_Stageamount1="stageamount1";
        /**
         *第二期
         */
        public final static String Budgetentry_Stageamount2="stageamount2";
        /**
         *第三期
         */
        public final static String Budgetentry_Stageamount3="stageamount3";
        /**
         *第四期
         */
        public final static String Budgetentry_Stageamount4="stageamount4";
        /**
         *第五期
         */
        public final static String Budgetentry_Stageamount5="stageamount5";
        /**
         *第六期
         */
        public final static String Budgetentry_Stageamount6="stageamount6";
        /**
         *第七期
         */
        public final static String Budgetentry_Stageamount7="stageamount7";
        /**
         *第八期
         */
        public final static String Budgetentry_Stageamount8="stageamount8";
        /**
         *第九期
         */
        public final static String Budgetentry_Stageamount9="stageamount9";
        /**
         *第十期
         */
        public final static String Budgetentry_Stageamount10="stageamount10";
    /**
     * 全属性
     */
    public final static String AllProperty="org, project, radiogroupfield, inradio, outradio, currency";


}
