/*
 * Names the form id "pmbs_contractbudget" and the field keys of a contract's budget execution
 * record. It also loads that form's entity type from the metadata cache. Apart from contract,
 * budgetitem and the two currency keys, each amount key has a twin ending in "ex" for the
 * foreign-currency amount. The class is marked deprecated.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @Description: 合同执行预算信息
 */
@Deprecated
public class ContractBudgetConstant extends BaseConstant {
    /**
     * 表单billId
     */
    public static final String formBillId = "pmbs_contractbudget";
    /**
     * Not a compile-time constant, so it is set when the class initializes. Java reads the
     * constant string keys of this class without initializing it, so the metadata lookup runs only
     * on first use of dt or another non-constant member. If the lookup throws, class
     * initialization fails and later uses of the class fail too.
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);
    public static final String Contract="contract";//合同
    public static final String Budgetitem="budgetitem";//预算科目
    public static final String Projectcurrency="projectcurrency";//项目本位币
    /**
     * The amount keys from here down follow business steps: occupy, perform, contract, settle, pay
     * apply and actual pay. All of them except occupy and perform come as a submit and an audit
     * stage, and the "ex" block below repeats the same sequence.
     */
    public static final String Occupyamt="occupyamt";//签约合同占用预算金额
    public static final String Performamt="performamt";//未执行合同占用预算金额
    public static final String Contractsubmitamt="contractsubmitamt";//提交合同执行金额
    public static final String Contractauditamt="contractauditamt";//审批合同执行金额
    public static final String Settlesubmitamt="settlesubmitamt";//合同结算提交金额
    public static final String Settleauditamt="settleauditamt";//合同结算审批金额
    public static final String Payapplysubmitamt="payapplysubmitamt";//合同付款申请提交金额
    public static final String Payapplyauditamt="payapplyauditamt";//合同付款申请审批金额
    public static final String Actualsubmitamt="actualsubmitamt";//合同实付提交金额
    public static final String Actualauditamt="actualauditamt";//合同实付审批金额
    public static final String Contractcurrency="contractcurrency";//合同币别
    public static final String Occupyamtex="occupyamtex";//签约合同占用外币预算金额
    public static final String Performamtex="performamtex";//未执行合同占用外币预算金额
    public static final String Contractsubmitamtex="contractsubmitamtex";//提交合同外币执行金额
    public static final String Contractauditamtex="contractauditamtex";//审批合同外币执行金额
    public static final String Settlesubmitamtex="settlesubmitamtex";//合同外币结算提交金额
    public static final String Settleauditamtex="settleauditamtex";//合同外币结算审批金额
    public static final String Payapplysubmitamtex="payapplysubmitamtex";//合同外币付款申请提交金额
    public static final String Payapplyauditamtex="payapplyauditamtex";//合同外币付款申请审批金额
    public static final String Actualsubmitamtex="actualsubmitamtex";//合同实付外币提交金额
    public static final String Actualauditamtex="actualauditamtex";//合同实付外币审批金额
    /**
     * Lists all twenty-four keys declared above, separated by a comma and a space. Projectcurrency
     * and contractcurrency are moved up next to contract, so the position of a key here differs
     * from its declaration order.
     */
    public static final String AllProperty = "contract, projectcurrency, contractcurrency, budgetitem, occupyamt, performamt, contractsubmitamt, contractauditamt, settlesubmitamt, settleauditamt, payapplysubmitamt, payapplyauditamt, actualsubmitamt, actualauditamt, occupyamtex, performamtex, contractsubmitamtex, contractauditamtex, settlesubmitamtex, settleauditamtex, payapplysubmitamtex, payapplyauditamtex, actualsubmitamtex, actualauditamtex";
}
