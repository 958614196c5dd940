/*
 * Names the key "contractpayitemlist", stored in a field called EntityId rather than formBillId,
 * together with the key of its entry entity "contractpayitementity" and the key of each field on
 * the payment item rows. Code that looks for formBillId, as on the sibling classes, will not find
 * it here. Amount keys cover payment, application, reimbursement and amount paid, mostly in
 * submitted and effective stages. Each has an item-currency form and a std-prefixed
 * standard-currency form, and most std forms are grouped near the end rather than beside their
 * counterparts.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @Description: 合同清单付款条目
 */
@Deprecated
public class ContractPayItemListConstant extends BaseConstant {
    /**
     * 表单billId
     */
    public static final String EntityId = "contractpayitemlist";
    /* Filed's Name  */
     public static final String  EntryEntityId_contractpayitementity="contractpayitementity";
     public static final String  Contractpayitementity_Seq="seq";//序号
     public static final String  Contractpayitementity_Paytype="paytype";//付款类型
     public static final String  Contractpayitementity_Currency="currency";//币别
     public static final String  Contractpayitementity_Payamount="payamount";//付款金额
     public static final String  Contractpayitementity_Reimbursedamt="reimbursedamt";//已报销提交金额
     /**
      * This std key sits among the item-currency keys. Its item-currency twin, reimbursedcomamt,
      * is declared further down among the std keys, so pair keys by value and not by position.
      */
     public static final String  Contractpayitementity_Stdreimbursedcomamt="stdreimbursedcomamt";//已报销生效本币金额
     public static final String  Contractpayitementity_Reimbursableamt="reimbursableamt";//可报销金额
     public static final String  Contractpayitementity_Paidamt="paidamt";//已付提交金额
     public static final String  Contractpayitementity_Paidcomamt="paidcomamt";//已付生效金额
     public static final String  Contractpayitementity_Unpaidamt="unpaidamt";//未付提交金额
     public static final String  Contractpayitementity_Planpaytime="planpaytime";//预计付款时间
     public static final String  Contractpayitementity_Payway="payway";//付款依据
     public static final String  Contractpayitementity_Paypercent="paypercent";//付款比例
     public static final String  Contractpayitementity_Remarks="remarks";//备注
     public static final String  Contractpayitementity_Contract="contract";//合同
     public static final String  Contractpayitementity_Appliedamt="appliedamt";//已申请提交金额
     public static final String  Contractpayitementity_Appliedcomamt="appliedcomamt";//已申请生效金额
     public static final String  Contractpayitementity_Appliableamt="appliableamt";//可申请金额
     public static final String  Contractpayitementity_Taskcompletestatus="taskcompletestatus";//任务完成状态
     public static final String  Contractpayitementity_Nodesetting="nodesetting";//管控节点
     public static final String  Contractpayitementity_Nodesettingsource="nodesettingsource";//管控节点来源
     public static final String  Contractpayitementity_Ctrlstrategy="ctrlstrategy";//管控策略
     public static final String  Contractpayitementity_Name="name";//名称
     public static final String  Contractpayitementity_Payfeq="payfeq";//付款频次
     public static final String  Contractpayitementity_Project="project";//项目
     /**
      * From here most keys are the std forms of amounts declared above. For example, payamount
      * pairs with stdpayamount, paidamt with stdpaidamt, and unpaidamt with stdunpaidamt.
      */
     public static final String  Contractpayitementity_Stdcurrency="stdcurrency";//合同本位币
     public static final String  Contractpayitementity_Stdpayamount="stdpayamount";//付款本币金额
     public static final String  Contractpayitementity_Stdappliedamt="stdappliedamt";//已申请提交本币金额
     public static final String  Contractpayitementity_Stdappliedcomamt="stdappliedcomamt";//已申请生效本币金额
     public static final String  Contractpayitementity_Stdappliableamt="stdappliableamt";//可申请本币金额
     public static final String  Contractpayitementity_Stdreimbursedamt="stdreimbursedamt";//已报销提交本币金额
     public static final String  Contractpayitementity_Reimbursedcomamt="reimbursedcomamt";//已报销生效金额
     public static final String  Contractpayitementity_Stdreimbursableamt="stdreimbursableamt";//可报销本币金额
     public static final String  Contractpayitementity_Stdpaidamt="stdpaidamt";//已付提交本币金额
     public static final String  Contractpayitementity_Stdpaidcomamt="stdpaidcomamt";//已付生效本币金额
     public static final String  Contractpayitementity_Stdunpaidamt="stdunpaidamt";//未付提交本币金额
}
