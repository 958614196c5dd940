package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 *预算履行监控
 */
@Deprecated
public class BudgetPerformMonitorConstant  extends BaseConstant{
        /**
         *单据标识
         */
        public final static String formBillId="pmas_budgetperformmonitor";
        /**
         *科目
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
         *科目信息
         */
        public final static String Budgetentry_Name="name";
        /**
         *合同预算成本
         */
        public final static String Budgetentry_Budgetamount="budgetamount";
        /**
         *目标成本
         */
        public final static String Budgetentry_Remindamt="remindamt";
        /**
         *责任控制成本
         */
        public final static String Budgetentry_Controlamt="controlamt";
        /**
         *预占成本
         */
        public final static String Budgetentry_Preoccupyamt="preoccupyamt";
        /**
         *实占成本
         */
        public final static String Budgetentry_Occupyamt="occupyamt";
        /**
         *已履行成本
         */
        public final static String Budgetentry_Performamt="performamt";
        /**
         *剩余控制成本
         */
        public final static String Budgetentry_Remainamt="remainamt";
        /**
         *剩余预算率
         */
        public final static String Budgetentry_Remainrate="remainrate";
        /**
         *预算币别
         */
        public final static String Budgetentry_Budgetcurrency="budgetcurrency";
        /**
         *核实收入
         */
        public final static String Budgetentry_Checkbill="checkbill";
        /**
         *实际已收款
         */
        public final static String Budgetentry_Actualpayamount="actualpayamount";
        /**
         *直接发生利润
         */
        public final static String Budgetentry_Incomeamount="incomeamount";
        /**
         *剩余控制利润
         */
        public final static String Budgetentry_Remainincomeamt="remainincomeamt";
        /**
         *实现利润率
         */
        public final static String Budgetentry_Actualinrate="actualinrate";
        /**
         * 单据组织明细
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
         *单据金额
         */
        public final static String Performbillentry_Billamt="billamt";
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
         *币别
         */
        public final static String Performbillentry_Billcurrency="billcurrency";
        /**
         *单据id
         */
        public final static String Performbillentry_Billid="billid";
        /**
         * 合同明细
         */
        public final static String EntryEntityId_contperformentry="contperformentry";
        /**
         *序号
         */
        public final static String Contperformentry_Seq="seq";
        /**
         *合同编号
         */
        public final static String Contperformentry_Contbillno="contbillno";
        /**
         *合同名称
         */
        public final static String Contperformentry_Contbillname="contbillname";
        /**
         *单据类型
         */
        public final static String Contperformentry_Contbilltype="contbilltype";
        /**
         *合同状态
         */
        public final static String Contperformentry_Contbillstatus="contbillstatus";
        /**
         *合同币
         */
        public final static String Contperformentry_Procurrency="procurrency";
        /**
         *占用金额
         */
        public final static String Contperformentry_Occupyamount="occupyamount";
        /**
         *合同提交金额
         */
        public final static String Contperformentry_Contractsubmitamt="contractsubmitamt";
        /**
         *合同审核金额
         */
        public final static String Contperformentry_Contractauditamt="contractauditamt";
        /**
         *结算提交金额
         */
        public final static String Contperformentry_Settlesubmitamt="settlesubmitamt";
        /**
         *结算审核金额
         */
        public final static String Contperformentry_Settleauditamt="settleauditamt";
        /**
         *合同变更单提交金额
         */
        public final static String Contperformentry_Applysubmitamt="applysubmitamt";
        /**
         *合同变更单审核金额
         */
        public final static String Contperformentry_Applyauditamt="applyauditamt";
        /**
         *合同拟支付金额提交金额
         */
        public final static String Contperformentry_Paysubmitamt="paysubmitamt";
        /**
         *合同拟支付金额审核金额
         */
        public final static String Contperformentry_Payauditamt="payauditamt";
        /**
         *合同id
         */
        public final static String Contperformentry_Contractid="contractid";
        /**
         *预算时点id
         */
        public final static String Contperformentry_Probudgetid="probudgetid";
        /**
         *已请款
         */
        public final static String Contperformentry_Reqfundsubmitamt="reqfundsubmitamt";
        /**
         *已请款-合作AM审核
         */
        public final static String Contperformentry_Reqfundauditamt="reqfundauditamt";
        /**
         *实收款
         */
        public final static String Contperformentry_Actualinsubmitamt="actualinsubmitamt";
        /**
         *已开票-合作AM审核
         */
        public final static String Contperformentry_Actualinauditamt="actualinauditamt";


}
