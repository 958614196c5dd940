/*
 * Gives string constants for the field keys of the pmct_incomeapply bill and its collections.
 * These are the entryentity detail rows, subentryentity for invoice data, and inapplysplitentry
 * for split amounts by budget item. Unlike the neighbouring constant classes it holds no data
 * entity types and imports no metadata classes, so loading it performs no metadata lookup. Header
 * keys feed AllProperty, a comma-separated list, and the row-level keys stay out of it.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 *
 *  类的功能描述：工程收款申请单 常量类
 */
@Deprecated
public class IncomeApplyConstant extends BaseConstant {
    /**
     * Inlined into callers at compile time, like every String constant here, so a changed value
     * only reaches classes that are recompiled.
     */
    public static final String formBillId = "pmct_incomeapply";    //标识
    public static final String Billno = "billno";    //单据编号-单据编号
    public static final String Billstatus = "billstatus";    //单据编号-单据状态
    public static final String Creator = "creator";    //单据编号-创建人
    public static final String Auditor = "auditor";    //单据编号-审核人
    public static final String Org = "org";    //单据编号-业务单元
    public static final String Auditdate = "auditdate";    //单据编号-审核日期
    public static final String Createtime = "createtime";    //单据编号-创建时间
    public static final String Modifytime = "modifytime";    //单据编号-修改时间
    public static final String Modifier = "modifier";    //单据编号-修改人
    public static final String Billname = "billname";    //基础信息-名称
    public static final String Sumamount = "sumamount";    //基础信息-本次申请合计金额
    public static final String Currency = "currency";    //基础信息-币别
    public static final String Closestatus = "closestatus";    //基础信息-是否关闭
    public static final String Sourcetype = "sourcetype";    //基础信息-来源类型
    public static final String Bizdate = "bizdate";    //基础信息-业务日期
    public static final String Person = "person";    //基础信息-收款经办人
    public static final String Period = "period";    //基础信息-所属期间
    /**
     * Key of the detail collection; the Entryentity_ constants that follow name fields on its
     * rows, not on the header.
     */
    public static final String EntryEntityId_entryentity = "entryentity"; //收款申请明细
    /**
     * Holds the same "seq" value as Subentryentity_Seq and Inapplysplitentry_Seq. Each key is
     * resolved against the row type of its own collection, so sharing the string across
     * collections causes no clash.
     */
    public static final String Entryentity_Seq = "seq";
    public static final String Entryentity_Entrycontract = "entrycontract";    //收款申请明细-合同
    public static final String Entryentity_Paytype = "paytype";    //收款申请明细-收款阶段
    public static final String Entryentity_Totaloftaxamount = "totaloftaxamount";    //收款申请明细-合同总价款
    public static final String Entryentity_Totalsettleoftaxamount = "totalsettleoftaxamount";    //收款申请明细-结算总价款
    public static final String Entryentity_Totalrealoftaxamount = "totalrealoftaxamount";    //收款申请明细-累计实收金额
    public static final String Entryentity_Totaluninvoicetaxamount = "totaluninvoicetaxamount";    //收款申请明细-合计未随报发票金额
    public static final String Entryentity_Totalunreceiptamount = "totalunreceiptamount";    //收款申请明细-合同本阶段余额（不含税）
    public static final String Entryentity_Startreceiptrate = "startreceiptrate";
    public static final String Entryentity_Amount = "amount";    //收款申请明细-应内扣款（不含税）

    public static final String EntryEntityId_IncomeItem = "incomeitem";    //收款申请明细-收款项目
    public static final String  EntryEntityId_TaskCompleteState="taskcompletestate";//任务完成状态


    public static final String Entryentity_Applyoftaxamount = "applyoftaxamount";    //收款申请明细-合同本阶段余额（含税）
    public static final String Entryentity_Applyamount = "applyamount";    //收款申请明细-合同本阶段余额（不含税）
    public static final String Entryentity_Applytaxamount = "applytaxamount";    //收款申请明细-本阶段已应收金额
    public static final String Entryentity_Fitotalreceiveamount = "fitotalreceiveamount";    //收款申请明细-本阶段已实收金额
    public static final String Entryentity_Entrystatus = "entrystatus";    //收款申请明细-状态
    public static final String Entryentity_Endreceiptrate = "endreceiptrate";    //收款申请明细-收款比例
    public static final String Entryentity_Receiver = "receiver";    //收款申请明细-汇款人
    public static final String Entryentity_Bankname = "bankname";    //收款申请明细-客户开户行
    public static final String Entryentity_Bankaccount = "bankaccount";    //收款申请明细-客户开户行账号
    public static final String Entryentity_Description = "description";    //收款申请明细-备注
    public static final String Entryentity_Contcurrency = "contcurrency";    //收款申请明细-合同币别
    public static final String Entryentity_Conttaxrate = "conttaxrate";    //收款申请明细-合同税率(%)


    /**
     * Invoice collection. Its comment files it under the detail rows, and its Subentryentity_ keys
     * are fields of its rows.
     */
    public static final String SubEntryEntityId_subentryentity = "subentryentity"; //收款申请明细-发票信息分录
    public static final String Subentryentity_Seq = "seq";
    public static final String Subentryentity_Invoice = "invoice";    //发票信息（发票信息分录）-发票号码
    public static final String Subentryentity_Invoiceamount = "invoiceamount";    // 发票信息（发票信息分录）-发票金额
    public static final String Subentryentity_Invoicetax = "invoicetax";    //发票信息（发票信息分录）-税额
    public static final String Subentryentity_Oftaxinvoiceamount = "oftaxinvoiceamount";    //发票信息（发票信息分录）-发票价税合计
    public static final String Subentryentity_Invoicedescription = "invoicedescription";    //发票信息（发票信息分录）-备注
    public static final String Subentryentity_Invoicecurrency = "invoicecurrency";    //发票信息（发票信息分录）-币别
    public static final String Subentryentity_Isupdateinvoice = "isupdateinvoice";    //发票信息（发票信息分录）-认领标识
    /**
     * Declared among the invoice keys, but it carries the Entryentity_ prefix, and its comment
     * places it on the detail rows.
     */
    public static final String Entryentity_Totalinvoiceoftaxamt = "totalinvoiceoftaxamt";    //收款申请明细-本次申请随报发票合计金额

    public static final String Entryentity_Fundplan = "fundplan";//资金计划
    /**
     * Key of the split collection, whose rows pair each budget item with contract, settled,
     * applied and split amounts.
     */
    public static final String SubEntryEntityId_inapplysplitentry ="inapplysplitentry";//插入拆分分录
    public static final String Inapplysplitentry_Seq = "seq";  //序列号
    public static final String Inapplysplitentry_Budgetitem = "budgetitem";    //预算科目
    public static final String Inapplysplitentry_Contractamount = "contractamount";    //合同金额
    public static final String Inapplysplitentry_Settledamount = "settledamount";    //已结算金额
    public static final String Inapplysplitentry_Appliedamount = "appliedamount";    //已申请金额
    public static final String Inapplysplitentry_Cursplitamt = "cursplitamt";    //拆分金额
    public static final String Inapplysplitentry_Splitdescription = "splitdescription";    //备注
    public static final String Inapplysplitentry_Allcursplitamt = "allcursplitamt";    //已拆分金额

    /**
     * Imageno and Project are header keys again, and they close AllProperty.
     */
    public static final String Imageno = "imageno";    //图像号
    public static final String Project = "project";    //项目
    
    /**
     * Adjacent literals join at compile time, each ending in ", " so that "modifier, " +
     * "billname" reads "modifier, billname". It holds every header key declared here and leaves
     * out all Entryentity_, Subentryentity_ and Inapplysplitentry_ keys.
     */
    public static final String AllProperty = "billno, billstatus, creator, auditor, org, auditdate, createtime, modifytime, modifier, "
            + "billname, sumamount, currency, closestatus, sourcetype, bizdate, person, period, "
            + "imageno, project";

}
