/*
 * Holds the form key and field keys of the income final-settlement bill as plain string constants,
 * with no lookups or logic. The header keys cover cumulative contract, completion, invoicing,
 * receipt and standard-currency amounts. One collection, entryentity, carries per-item cumulative
 * amounts under keys prefixed Entryentity_. AllProperty repeats every unprefixed header key, in
 * declaration order, as one comma-separated string and holds no entry key, so a field added to the
 * header must also be appended there to be included.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
* 收入终稿
 */
@Deprecated
public class InFinalSettleConstant extends BaseConstant {
    /**
     * Form key of the final-settlement bill. Header and entry keys do not collide here: the
     * entry's amounts use item-prefixed strings such as itemamount, while amount, tax and
     * taxamount belong only to the header. Because formBillId and AllProperty are constant
     * expressions, their values are inlined into callers at compile time, and editing them means
     * recompiling the classes that use them.
     */
    public static final String formBillId = "pmct_infinalsettle";

    // *************************************************************************************************************************
    // 单据字段
    /**
     * 单据编号
     */
    public static final String Billno = "billno";
    /**
     * 单据状态
     */
    public static final String Billstatus = "billstatus";
    /**
     * 创建人
     */
    public static final String Creator = "creator";
    /**
     * 审核人
     */
    public static final String Auditor = "auditor";
    /**
     * 修改人
     */
    public static final String Modifier = "modifier";
    /**
     * 审核日期
     */
    public static final String Auditdate = "auditdate";
    /**
     * 创建时间
     */
    public static final String Createtime = "createtime";
    /**
     * 修改时间
     */
    public static final String Modifytime = "modifytime";
    /**
     * 收入终稿名称
     */
    public static final String Name = "name";
    /**
     * 合同性质
     */
    public static final String Contattr = "contattr";
    /**
     * 税率
     */
    public static final String Taxrate = "taxrate";
    /**
     * 签约日期
     */
    public static final String Bizdate = "bizdate";
    /**
     * 是多税率明细
     */
    public static final String Ismultirate = "ismultirate";
    /**
     * 是清单明细
     */
    public static final String Isonlist = "isonlist";
    /**
     * 是多币种
     */
    public static final String Ismulticurrency = "ismulticurrency";
    /**
     * 扣款方向
     */
    public static final String Paydirection = "paydirection";
    /**
     * 累计以前合同金额
     */
    public static final String Initamount = "initamount";
    /**
     * 累计以前合同税额
     */
    public static final String Inittax = "inittax";
    /**
     * 累计以前含税金额
     */
    public static final String Inittaxamount = "inittaxamount";
    /**
     * 本次合同变更金额
     */
    public static final String Changeamount = "changeamount";
    /**
     * 本次合同变更税额
     */
    public static final String Changetaxamount = "changetaxamount";
    /**
     * 累计合同金额（不含税）
     */
    public static final String Amount = "amount";
    /**
     * 累计合同税额
     */
    public static final String Tax = "tax";
    /**
     * 累计合同金额（含税）
     */
    public static final String Taxamount = "taxamount";
    /**
     * 累计完工金额（不含税）
     */
    public static final String Settleamount = "settleamount";
    /**
     * 累计完工税额
     */
    public static final String Settletax = "settletax";
    /**
     * 累计完工金额（含税）
     */
    public static final String Settletaxamount = "settletaxamount";
    /**
     * 累计应申请开票金额（累计确认收入含税金额）
     */
    public static final String Invoicetaxamount = "invoicetaxamount";
    /**
     * 累计应申请开票税额（累计确认收入税额）
     */
    public static final String Invoicetax = "invoicetax";
    /**
     * 累计到款金额（含税）
     */
    public static final String Paytaxamount = "paytaxamount";
    /**
     * 累计未回款金额（含税）
     */
    public static final String Remaintaxamount = "remaintaxamount";
    /**
     * 累计履约金额
     */
    public static final String Performtaxamount = "performtaxamount";
    /**
     * 累计应申请开票金额（不含税，冗余字段）
     */
    public static final String Appamount = "appamount";
    /**
     * 累计应申请开票税额（冗余字段）
     */
    public static final String Apptax = "apptax";
    /**
     * 累计应申请开票金额（含税，冗余字段）
     */
    public static final String Apptaxamount = "apptaxamount";
    /**
     * 描述
     */
    public static final String Description = "description";
    /**
     * 币种
     */
    public static final String Currency = "currency";
    /**
     * 本位币
     */
    public static final String Stdcurrency = "stdcurrency";
    /**
     * 汇率组
     */
    public static final String Exratetable = "exratetable";
    /**
     * 汇率日期
     */
    public static final String Exchangedate = "exchangedate";
    /**
     * 汇率
     */
    public static final String Exchangerate = "exchangerate";
    /**
     * 累计应申请开票金额（本位币） W
     */
    public static final String Stdapptaxamount = "stdapptaxamount";
    /**
     * 累计应申请开票税额（本位币） W
     */
    public static final String Stdapptax = "stdapptax";
    /**
     * 累计应申请开票金额（不含税） W
     */
    public static final String Stdappamount = "stdappamount";
    /**
     * 项目
     */
    public static final String Project = "project";
    /**
     * 组织
     */
    public static final String Org = "org";
    /**
     * 增值税税率（%）
     */
    public static final String Avgtaxrate = "avgtaxrate";
    /**
     * 合同状态
     */
    public static final String Tempcontstatus = "tempcontstatus";
    /**
     * 对方合同
     */
    public static final String Contract = "contract";
    // *************************************************************************************************************************
    // 收入明细分录
    public static final String EntryEntityId_entryentity = "entryentity";
    // *************************************************************************************************************************
    /**
     * 序号
     */
    public static final String Entryentity_Seq = "seq";
    /**
     * 科目系统默认
     */
    public static final String Entryentity_Budgetitem = "budgetitem";
    /**
     * 本次完工金额（含税）
     */
    public static final String Entryentity_Itemamount = "itemamount";
    /**
     * 累计完工金额（含税）
     */
    public static final String Entryentity_Itemsettaomunt = "itemsettaomunt";
    /**
     * 累计已确认收入金额（含税）
     */
    public static final String Entryentity_Itemincomeaomunt = "itemincomeaomunt";
    /**
     * 累计应申请开票金额（含税）
     */
    public static final String Entryentity_Itemappamount = "itemappamount";
    /**
     * 累计减免金额（含税）
     */
    public static final String Entryentity_Itemsubamount = "itemsubamount";
    /**
     * 累计实际开票金额（含税）
     */
    public static final String Entryentity_Itemactinamount = "itemactinamount";

    /**
     * 所有属性
     */
    public static final String AllProperty = "billno, billstatus, creator, auditor, modifier, auditdate, createtime, modifytime, name, " +
            "contattr, taxrate, bizdate, ismultirate, isonlist, ismulticurrency, paydirection, " +
            "initamount, inittax, inittaxamount, changeamount, changetaxamount, amount, tax, taxamount, " +
            "settleamount, settletax, settletaxamount, invoicetaxamount, invoicetax, paytaxamount, " +
            "remaintaxamount, performtaxamount, appamount, apptax, apptaxamount, description, currency, " +
            "stdcurrency, exratetable, exchangedate, exchangerate, stdapptaxamount, stdapptax, stdappamount, " +
            "project, org, avgtaxrate, tempcontstatus, contract";

}
