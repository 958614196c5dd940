/*
 * Names the form id "pmbs_contractcolitemlist", the key of its entry entity "contractcolentity",
 * and the key of each field on the rows of that entry, which hold a contract list's collection
 * items. Most amount keys come in pairs: one in the item currency and one prefixed std in the
 * contract's standard currency. Applied and collected amounts each have a submitted and an
 * effective stage, and uncollected has only a submitted one. No combined property string is kept
 * here, unlike ContTypeConstant or ContractBudgetConstant.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @Description: 合同清单收款条目
 */
@Deprecated
public class ContractColItemListConstant extends BaseConstant {
    /**
     * 表单billId
     */
    public static final String formBillId = "pmbs_contractcolitemlist";
    /* Filed's Name  */
    public static final String EntryEntityId_contractcolentity = "contractcolentity";
    /**
     * "seq" is the key of the row's sequence number within the entry.
     */
    public static final String Contractcolentity_Seq="seq";//序号
    public static final String Contractcolentity_Collecttype="collecttype";//收款类型
    public static final String Contractcolentity_Currency="currency";//币别
    public static final String Contractcolentity_Stdcurrency="stdcurrency";//合同本位币
    public static final String Contractcolentity_Collectamount="collectamount";//收款金额
    public static final String Contractcolentity_Stdcollectamount="stdcollectamount";//合同本位币收款金额
    /**
     * From here the keys alternate between the item-currency and standard-currency forms of one
     * amount. For example, appliedamt is followed by stdappliedamt, and collectedcomamt by
     * stdcollectedcomamt.
     */
    public static final String Contractcolentity_Appliedamt="appliedamt";//已申请提交金额
    public static final String Contractcolentity_Stdappliedamt="stdappliedamt";//已申请提交本币金额
    public static final String Contractcolentity_Appliedcomamt="appliedcomamt";//已申请生效金额
    public static final String Contractcolentity_Stdappliedcomamt="stdappliedcomamt";//已申请生效本币金额
    public static final String Contractcolentity_Appliableamt="appliableamt";//可申请金额
    public static final String Contractcolentity_Stdappliableamt="stdappliableamt";//可申请本币金额
    public static final String Contractcolentity_Collectedamt="collectedamt";//已收提交金额
    public static final String Contractcolentity_Stdcollectedamt="stdcollectedamt";//已收提交本币金额
    public static final String Contractcolentity_Collectedcomamt="collectedcomamt";//已收生效金额
    public static final String Contractcolentity_Stdcollectedcomamt="stdcollectedcomamt";//已收生效本币金额
    public static final String Contractcolentity_Uncollectedamt="uncollectedamt";//未收提交金额
    public static final String Contractcolentity_Stduncollectedamt="stduncollectedamt";//未收提交本币金额
    public static final String Contractcolentity_Taskcompletestatus="taskcompletestatus";//任务完成状态
    public static final String Contractcolentity_Plancollecttime="plancollecttime";//预计收款时间
    /**
     * The control keys nodesetting, ctrlstrategy and nodesettingsource are separate fields.
     * Nodesettingsource is declared further down, apart from the other two.
     */
    public static final String Contractcolentity_Nodesetting="nodesetting";//管控节点
    public static final String Contractcolentity_Ctrlstrategy="ctrlstrategy";//管控策略
    public static final String Contractcolentity_Name="name";//名称
    public static final String Contractcolentity_Contract="contract";//合同
    public static final String Contractcolentity_Project="project";//项目
    public static final String Contractcolentity_Collectfeq="collectfeq";//收款频次
    public static final String Contractcolentity_Collectway="collectway";//收款形式
    public static final String Contractcolentity_Collectpercent="collectpercent";//收款比例
    public static final String Contractcolentity_Nodesettingsource="nodesettingsource";//管控节点来源
    public static final String Contractcolentity_Remarks="remarks";//备注

}
