/*
 * Defines string keys for the pmct_incomeregister bill. These cover its header fields, the
 * entryentity rows that carry per-contract receipt amounts, and the share collections
 * subentryentity and shareentryentity, whose rows split receipts across budget items. Class
 * initialization loads the bill's data entity type from the metadata cache and derives only the
 * entryentity row type from it. Several row keys are declared twice under different constant names
 * with the same string, so either constant reads the same field. AllProperty lists every header
 * key as one comma-separated string.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 *
 *  类的功能描述：工程收款登记单 常量类
 */
@Deprecated
public class IncomeRegisterConstant extends BaseConstant {
    public static final String formBillId = "pmct_incomeregister";    //标识
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId); //数据类型
    public static final String Billno = "billno";    //编号-单据编号
    public static final String Billstatus = "billstatus";    //编号-单据状态
    public static final String Creator = "creator";    //编号-创建人
    public static final String Auditor = "auditor";    //编号-审核人
    public static final String Org = "org";    //编号-业务单元
    public static final String Auditdate = "auditdate";    //编号-审核日期
    public static final String Createtime = "createtime";    //编号-创建时间
    public static final String Modifytime = "modifytime";    //编号-修改时间
    public static final String Modifier = "modifier";    //编号-修改人
    public static final String EntryEntityId_entryentity = "entryentity"; //收款登记单分录信息
    @Deprecated
    public static final DynamicObjectType EntryEntityId_entryentity_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_entryentity).getDynamicObjectType();
    /**
     * Holds "entrycontract", the same string as Entryentity_Entrycontract further down, so the two
     * constants are interchangeable.
     */
    public static final String Entryentity_Contract = "entrycontract";    //收款登记单分录信息-合同
    public static final String Entryentity_Totaloftaxamount = "totaloftaxamount";    //收款登记单分录信息-合同总金额
    public static final String Entryentity_Totalsettleoftaxamount = "totalsettleoftaxamount";    //收款登记单分录信息-已结算金额
    public static final String Entryentity_Controlrate = "controlrate";    //收款登记单分录信息-控制比例（%）
    public static final String Entryentity_Totalrealoftaxamount = "totalrealoftaxamount";    //收款登记单分录信息-合同控制总金额
    public static final String Entryentity_Totalunreceiptamount = "totalunreceiptamount";
    public static final String Entryentity_Startreceiptrate = "startreceiptrate";
    public static final String Entryentity_Preapplyoftaxamtsum = "preapplyoftaxamtsum";    //收款登记单分录信息-本阶段已实收
    public static final String Entryentity_Receiptoftaxamount = "receiptoftaxamount";    //收款登记单分录信息-收款登记金额（含税）
    public static final String Entryentity_Receiptamount = "receiptamount";    //收款登记单分录信息-收款登记金额（不含税）
    public static final String Entryentity_Receipttaxamount = "receipttaxamount";    //收款登记单分录信息-收款登记税额
    public static final String Entryentity_Endreceiptrate = "endreceiptrate";//收款登记单分录信息-收款比例（%）
    public static final String Entryentity_Incomeno = "incomeno";    //收款登记单分录信息-承包人应收书意见
    public static final String Entryentity_Bankname = "bankname";    //收款登记单分录信息-客户开户行
    public static final String Entryentity_Bankaccount = "bankaccount";    //收款登记单分录信息-客户开户行账号
    public static final String Entryentity_IncomeItem = "incomeitem";    //收款登记单分录信息-收款项目
    public static final String Entryentity_Description = "description";    //收款登记单分录信息-备注
    public static final String Entryentity_Contcurrency = "contcurrency";    //收款登记单分录信息-合同币别
    public static final String Entryentity_Conttaxrate = "conttaxrate";    //收款登记单分录信息-合同税率(%)
    public static final String Billname = "billname";    //基础信息-名称
    public static final String Bizdate = "bizdate";    //基础信息-业务日期
    public static final String Period = "period";    //基础信息-所属期间
    public static final String Project = "project";    //基础信息-项目
    public static final String Currency = "currency";    //基础信息-币别
    public static final String Sourcetype = "sourcetype";    //基础信息-来源类型
    /**
     * Share collection key. The unprefixed keys after it, from BudgetItem to AhareDescription,
     * hold the same strings as the matching Subentryentity_ keys; for example, both BudgetItem and
     * Subentryentity_Budgetitem are "budgetitem".
     */
    public static final String ShareEntryEntity = "shareentryentity";
    public static final String BudgetItem = "budgetitem";    //分录信息-预算科目
    public static final String ContractAmount = "contractamount";    //分录信息-合同金额
    public static final String SettleAmount = "settleamount";    //分录信息-已结算金额
    public static final String ReceiptAmt = "receiptamt";    //分录信息-已收款登记金额
    public static final String ReceiptShareAmount = "receiptshareamount";    //分录信息-收款金额分摊
    public static final String TatolReceiptAmount = "tatolreceiptamount";    //分录信息-总收款金额分摊
    public static final String AhareDescription = "sharedescription";    //分录信息-备注
    /**
     * Entryentity_Seq and Subentryentity_Seq are both "seq"; each is resolved against its own
     * collection's rows, so they don't collide.
     */
    public static final String Entryentity_Seq = "seq";
    public static final String Entryentity_Entrycontract = "entrycontract";
    public static final String SubEntryEntityId_subentryentity = "subentryentity"; //分摊分录信息
    public static final String Subentryentity_Seq = "seq";
    public static final String Subentryentity_Contractamount = "contractamount";    //分摊分录信息-合同金额
    public static final String Subentryentity_Settleamount = "settleamount";    //分摊分录信息-已结算金额
    public static final String Subentryentity_Tatolreceiptamount = "tatolreceiptamount";    //分摊分录信息-总收款金额分摊
    public static final String Subentryentity_Receiptamt = "receiptamt";    //分摊分录信息-已收款登记金额
    public static final String Subentryentity_Sharedescription = "sharedescription";    //分摊分录信息-备注
    public static final String Subentryentity_Receiptshareamount = "receiptshareamount";    //分摊分录信息-收款金额分摊
    public static final String Subentryentity_Budgetitem = "budgetitem";    //分摊分录信息-预算科目
    public static final String Subentryentity_Isconbudgetitemflag = "isconbudgetitemflag";    //分摊分录信息是否控制预算科目
    /**
     * Holds the same "incomeitem" string as Entryentity_IncomeItem; the two constant names differ
     * only in letter case.
     */
    public static final String Entryentity_Incomeitem = "incomeitem";    //收款登记单分录信息-收款项目
    /**
     * Joined at compile time; "modifier, " + "billname" shows each literal ending in ", " so the
     * list stays comma-separated. No row key of any collection is included.
     */
    public static final String AllProperty =
            "billno, billstatus, creator, auditor, org, auditdate, createtime, modifytime, modifier, "
                    + "billname, bizdate, period, project, currency, sourcetype";

}
