package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 *合同预算履约看板
 */
@Deprecated
public class ContBudgetPerformMonitorConstant  extends BaseConstant{
        /**
         *单据标识
         */
        public final static String formBillId="pmbs_contbudgetmonitor";
        /**
         *合同预算履约
         */
        public final static String EntryEntityId_budgetperformentry="budgetperformentry";
        /**
         *序号
         */
        public final static String Budgetperformentry_Seq="seq";
        /**
         *上级科目
         */
        public final static String Budgetperformentry_Pid="pid";
        /**
         *是否分组
         */
        public final static String Budgetperformentry_IsGroupNode="isGroupNode";
        /**
         *占用金额
         */
        public final static String Budgetperformentry_Occupyamount="occupyamount";
        /**
         *经营发起金额
         */
        public final static String Budgetperformentry_Contractsubmitamt="contractsubmitamt";
        /**
         *经营审核金额
         */
        public final static String Budgetperformentry_Contractauditamt="contractauditamt";
        /**
         *经营结算单金额
         */
        public final static String Budgetperformentry_Settlesubmitamt="settlesubmitamt";
        /**
         *经营审计金额
         */
        public final static String Budgetperformentry_Settleauditamt="settleauditamt";
        /**
         *经营变更金额
         */
        public final static String Budgetperformentry_Applysubmitamt="applysubmitamt";
        /**
         *经营终止金额
         */
        public final static String Budgetperformentry_Applyauditamt="applyauditamt";
        /**
         *预算币别
         */
        public final static String Budgetperformentry_Budgetprocurrency="budgetprocurrency";
        /**
         *预算科目
         */
        public final static String Budgetperformentry_Probudget="probudget";
        /**
         *项目
         */
        public final static String Budgetperformentry_Project="project";
        /**
         * 单据业务组织信息
         */
        public final static String EntryEntityId_performbillentry="performbillentry";
        /**
         *序号
         */
        public final static String Performbillentry_Seq="seq";
        /**
         *业务类型
         */
        public final static String Performbillentry_Performtype="performtype";
        /**
         *业务单据
         */
        public final static String Performbillentry_Billtype="billtype";
        /**
         *单据编号
         */
        public final static String Performbillentry_Billno="billno";
        /**
         *单据名称
         */
        public final static String Performbillentry_Billname="billname";
        /**
         *业务口径金额
         */
        public final static String Performbillentry_Billproamt="billproamt";
        /**
         *单据状态
         */
        public final static String Performbillentry_Billstatus="billstatus";
        /**
         *提交人
         */
        public final static String Performbillentry_Billcreator="billcreator";
        /**
         *提交日期
         */
        public final static String Performbillentry_Billcreatedate="billcreatedate";
        /**
         *审核人
         */
        public final static String Performbillentry_Billauditor="billauditor";
        /**
         *审核日期
         */
        public final static String Performbillentry_Billauditdate="billauditdate";
        /**
         *业务口径币别
         */
        public final static String Performbillentry_Procurrency="procurrency";
        /**
         *单据id
         */
        public final static String Performbillentry_Billid="billid";
        /**
         *合同执行金额
         */
        public final static String Performbillentry_Billcontamt="billcontamt";
        /**
         *经营口径币别
         */
        public final static String Performbillentry_Contcurrency="contcurrency";
        /**
         *收入口径金额类型
         */
        public final static String Performbillentry_Performamttype="performamttype";


}
