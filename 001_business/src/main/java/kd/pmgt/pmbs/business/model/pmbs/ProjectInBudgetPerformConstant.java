/*
 * Holds the keys of the pmas_projectinbudgetperf entity as string constants. The header keys and
 * the performentry keys use the same names and values as those for pmas_projectbudgetperform. Only
 * the entity key differs, and this class has no org key. The header keys cover income, budget and
 * change amounts, remind, control and safe-balance rates and amounts, occupied and performed
 * amounts, and the remaining balance. No metadata type is loaded here, so every member is a
 * compile-time constant and using the class runs no metadata lookup.
 */
package kd.pmgt.pmbs.business.model.pmbs;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * @Description 项目收入预算执行情况实体KEY常量类
 */
@Deprecated
public class ProjectInBudgetPerformConstant extends BaseConstant {

    /**
     * 列表视图标识
     **/
    public static final String formBillId = "pmas_projectinbudgetperf";
    /**
     * 名称
     **/
    public static final String Name = "name";
    /**
     * 说明
     **/
    public static final String Description = "description";
    /**
     * 组织内收入
     **/
    public static final String Siamount = "siamount";
    /**
     * 组织间收入
     **/
    public static final String Viamount = "viamount";
    /**
     * 预算收入
     **/
    public static final String Budgetamount = "budgetamount";
    /**
     * 收入变更
     **/
    public static final String Vichangeamount = "vichangeamount";
    /**
     * 预算项
     **/
    public static final String Budgetitem = "budgetitem";
    /**
     * 数据来源
     **/
    public static final String Sourcetype = "sourcetype";
    /**
     * 项目
     **/
    public static final String Project = "project";
    /**
     * 上级项目预算
     **/
    public static final String Parent = "parent";
    /**
     * 币别
     **/
    public static final String Currency = "currency";
    /**
     * 序号
     **/
    public static final String Sequence = "sequence";
    /**
     * 提醒比例（%）
     **/
    public static final String Remindrate = "remindrate";
    /**
     * 控制比例（%）
     **/
    public static final String Controlrate = "controlrate";
    /**
     * 安全余额比例（%）
     **/
    public static final String Remainrate = "remainrate";
    /**
     * 安全提醒金额
     **/
    public static final String Remindamt = "remindamt";
    /**
     * 安全控制金额
     **/
    public static final String Controlamt = "controlamt";
    /**
     * 成本支出预占
     **/
    public static final String Preoccupyamt = "preoccupyamt";
    /**
     * 成本支出占用
     **/
    public static final String Occupyamt = "occupyamt";
    /**
     * 成本支出执行
     **/
    public static final String Performamt = "performamt";
    /**
     * 可用余额
     **/
    public static final String Remainamt = "remainamt";
    /**
     * 合同金额条目
     **/
    public static final String EntryEntityId_performentry = "performentry";
    /**
     * 序号
     **/
    public static final String Performentry_Seq = "seq";
    /**
     * 执行金额类型
     **/
    public static final String Performentry_Performtype = "performtype";
    /**
     * 单据分录类型
     **/
    public static final String Performentry_Billtype = "billtype";
    /**
     * 单据编号
     **/
    public static final String Performentry_Billno = "billno";
    /**
     * 单据名称
     **/
    public static final String Performentry_Billname = "billname";
    /**
     * 金额
     **/
    public static final String Performentry_Billamt = "billamt";
    /**
     * 单据状态
     **/
    public static final String Performentry_Billstatus = "billstatus";
    /**
     * 单据创建人
     **/
    public static final String Performentry_Billcreator = "billcreator";
    /**
     * 单据创建日期
     **/
    public static final String Performentry_Billcreatedate = "billcreatedate";
    /**
     * 单据审核人
     **/
    public static final String Performentry_Billauditor = "billauditor";
    /**
     * 单据审核日期
     **/
    public static final String Performentry_Billauditdate = "billauditdate";
    /**
     * 单据ID
     **/
    public static final String Performentry_Billid = "billid";
    /**
     * 关联合同
     **/
    public static final String Performentry_Contract = "contract";
    /**
     * 合同金额
     **/
    public static final String Performentry_Billamtoncont = "billamtoncont";
    /**
     * 汇率类型
     **/
    public static final String Performentry_Performamttype = "performamttype";
    /**
     * 合同原币
     **/
    public static final String Performentry_Contractcurrency = "contractcurrency";
    /**
     * 合同币别
     **/
    public static final String Contcurrency = "contcurrency";

    /**
     * Lists 23 names as literals: the 21 header keys from name through remainamt, then
     * contcurrency and contractcurrency, joined by a comma and a space. Because it is written out
     * by hand, a key renamed above is not carried into it. The performentry keys other than
     * contractcurrency are absent, and so is the entity id.
     */
    public static final String AllProperty = "name, description, siamount, viamount, budgetamount, vichangeamount, budgetitem, sourcetype, project, parent, currency, sequence, remindrate, controlrate, remainrate, remindamt, controlamt, preoccupyamt, occupyamt, performamt, remainamt, contcurrency, contractcurrency";

}
