/*
 * Names, as string constants, the entity key pmct_inaddagreement and the field keys of its header,
 * its card entry, its list sub-entry and its income plan entry. Code that reads or writes the
 * bill's dynamic objects can then refer to fields by constant instead of by literal. Several
 * constants in different entries share the value seq, so only the constant's prefix, and where a
 * caller applies it, tells which entry a key belongs to. AllProperty closes the class by joining
 * many header keys into one comma-separated string. That string is written out as literals rather
 * than built from the constants, so renaming a field here also means editing it by hand.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * Every field is a static final String set from a literal, which makes each one a compile-time
 * constant. Java copies such constants into any class that uses them. Reading one therefore does
 * not initialise this class, and a changed value reaches callers only after they are recompiled.
 * The deprecation mark only makes the compiler warn at each use; it changes nothing at runtime.
 * Nothing here checks the values against the form metadata, so a misspelt key fails only when a
 * caller reads or writes a field with it.
 */
@Deprecated
public class InContAddAgreementConstant extends BaseConstant  {
    /**
     * 表单标识
     */
    public static final String formBillId = "pmct_inaddagreement";

    //region 基础属性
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
     * 修改人
     */
    public static final String Modifier = "modifier";
    /**
     * 审核人
     */
    public static final String Auditor = "auditor";
    /**
     * 审核日期
     */
    public static final String Auditdate = "auditdate";
    /**
     * 最后修改时间
     */
    public static final String Modifytime = "modifytime";
    /**
     * 创建时间
     */
    public static final String Createtime = "createtime";

    /**
     * 组织
     */
    public static final String Org = "org";
    /**
     * 项目
     */
    public static final String Project = "project";


    /**
     * 所属合同
     */
    public static final String Contract = "contract";
    //endregion

    //region 税信息
    /**
     * 综合税率（%）
     */
    public static final String Avgtaxrate = "avgtaxrate";
    /**
     * 税率(%)
     */
    public static final String Taxrate = "taxrate";
    /**
     * 多税率
     */
    public static final String Ismultirate = "ismultirate";
    /**
     * 清单计价
     */
    public static final String Isbasedonlist = "isbasedonlist";
    //endregion

    //region  原币/本位币
    /**
     * 是否使用多币别
     */
    public static final String Ismulticurrency = "ismulticurrency";
    /**
     * 备注
     */
    public static final String Description = "description";
    /**
     * 币别
     */
    public static final String Currency = "currency";
    /**
     * 本位币
     */
    public static final String Stdcurrency = "stdcurrency";
    /**
     * 汇率表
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
    //endregion


    //region  合同总额-原币
    /**
     * 追加含税金额
     */
    public static final String Addamountoftax = "addamountoftax";
    /**
     * 追加税额
     */
    public static final String Taxamount = "taxamount";
    /**
     * 追加不含税金额
     */
    public static final String Addamount = "addamount";
    /**
     * 基准含税金额
     */
    public static final String Srcamountoftax = "srcamountoftax";
    /**
     * 基准税额
     */
    public static final String Srctaxamount = "srctaxamount";
    /**
     * 基准不含税金额
     */
    public static final String Srcamount = "srcamount";
    /**
     * 最新含税总金额
     */
    public static final String Latestamountoftax = "latestamountoftax";

    /**
     * 最新税总额
     */
    public static final String Latesttaxamount = "latesttaxamount";
    /**
     * 最新不含税总金额
     */
    public static final String Latestamount = "latestamount";
    //endregion


    //region  合同总额-本位币
    /**
     * 追加含税金本位币
     */
    public static final String Stdaddamountoftax = "stdaddamountoftax";
    /**
     * 追加税额本位币
     */
    public static final String Stdtaxamount = "stdtaxamount";
    /**
     * 追加不含税金额本位币
     */
    public static final String Stdaddamount = "stdaddamount";
    /**
     * 基准含税金额本位币
     */
    public static final String Stdsrcamountoftax = "stdsrcamountoftax";
    /**
     * 基准税额本位币
     */
    public static final String Stdsrctaxamount = "stdsrctaxamount";
    /**
     * 基准不含税金额本位币
     */
    public static final String Stdsrcamount = "stdsrcamount";
    /**
     * 最新含税总金额本位币
     */
    public static final String Stdlatestamountoftax = "stdlatestamountoftax";
    /**
     * 最新税总额本位币
     */
    public static final String Stdlatesttaxamount = "stdlatesttaxamount";
    /**
     * 最新不含税总金额本位币
     */
    public static final String Stdlatestamount = "stdlatestamount";
    //endregion

    //region 卡片分录
    /**
     * 卡片分录
     */
    public static final String EntryEntityId_cardentry = "cardentry";
    /**
     * 序号
     */
    public static final String Cardentry_Seq = "seq";
    /**
     * 模型
     */
    public static final String Cardentry_Modelname = "modelname";
    /**
     * 费用类型
     */
    public static final String Cardentry_Cmptype = "cmptype";
    /**
     * 模型含税金额总计
     */
    public static final String Cardentry_Totalamount = "totalamount";
    /**
     * 模型不含税金额
     */
    public static final String Cardentry_Totaltax = "totaltax";
    /**
     * 模型税额
     */
    public static final String Cardentry_Totaloftaxamount = "totaloftaxamount";
    /**
     * 清单模型ID/非清单报价标准ID
     */
    public static final String Cardentry_Listmodelid = "listmodelid";
    //endregion

    //region 清单分录
    /**
     * 清单分录
     */
    public static final String SubEntryEntityId_entryentity = "entryentity";
    /**
     * 序号
     */
    public static final String Entryentity_Seq = "seq";
    /**
     * 追加类型
     */
    public static final String Entryentity_Subaddtype = "subaddtype";
    /**
     * 上级清单
     */
    public static final String Entryentity_Superlistingname = "superlistingname";
    /**
     * 上级清单行号
     */
    public static final String Entryentity_Superlistingid = "superlistingid";
    /**
     * 清单行号
     */
    public static final String Entryentity_Newlistingid = "newlistingid";
    /**
     * 上级单据行ID
     */
    public static final String Entryentity_Parentlisting = "parentlisting";
    /**
     * 清单标识/模型清单标识
     */
    public static final String Entryentity_Listid = "listid";
    /**
     * 清单编码
     */
    public static final String Entryentity_Listnumber = "listnumber";
    /**
     * 清单名称
     */
    public static final String Entryentity_Listname = "listname";
    /**
     * 物资
     */
    public static final String Entryentity_Materiel = "materiel";
    /**
     * 计量单位
     */
    public static final String Entryentity_Measureunit = "measureunit";
    /**
     * 工程量
     */
    public static final String Entryentity_Qty = "qty";
    /**
     * 不含税单价
     */
    public static final String Entryentity_Price = "price";
    /**
     * 不含税综合单价
     */
    public static final String Entryentity_Amount = "amount";
    /**
     * 综合税率（%）
     */
    public static final String Entryentity_Rateobj = "rateobj";
    /**
     * 税率(%)
     */
    public static final String Entryentity_Subtaxrate = "subtaxrate";
    /**
     * 综合税额
     */
    public static final String Entryentity_Tax = "tax";
    /**
     * 含税单价
     */
    public static final String Entryentity_Priceoftax = "priceoftax";
    /**
     * 含税综合单价
     */
    public static final String Entryentity_Oftax = "oftax";
    /**
     * 已计量工程量
     */
    public static final String Entryentity_Settledqty = "settledqty";
    /**
     * 已确认计量含税金额
     */
    public static final String Entryentity_Settledamountoftax = "settledamountoftax";
    /**
     * 变更工程量
     */
    public static final String Entryentity_Changeqty = "changeqty";
    /**
     * 追加影响工程量
     */
    public static final String Entryentity_Affectedqty = "affectedqty";
    /**
     * 变更后含税单价
     */
    public static final String Entryentity_Changedpriceoftax = "changedpriceoftax";
    /**
     * 变更后含税总金额
     */
    public static final String Entryentity_Changeamountoftax = "changeamountoftax";
    /**
     * 累计变更影响含税金额
     */
    public static final String Entryentity_Totalchangedamtoftax = "totalchangedamtoftax";
    /**
     * 意向备注
     */
    public static final String Entryentity_Remark = "remark";
    /**
     * 系统编码
     */
    public static final String Entryentity_Sysnum = "sysnum";

    /**
     * 造价清单项
     */
    public static final String Entryentity_ListingBudgetItem = "listingbudgetitem";
    //endregion

    //区域 签订信息
    public static final String Handledate = "handledate";
    /**
     * 合同编号
     */
    public static final String Imageno = "imageno";
    /**
     * 付款方式（合同类型）
     */
    public static final String Paydirection = "paydirection";
    /**
     * 合同属性
     */
    public static final String Contattr = "contattr";
    /**
     * 合同名称
     */
    public static final String Billname = "billname";
    //endregion

    //region 收款计划
    /**
     * 收款计划
     */
    public static final String EntryEntityId_incomeplanentry = "incomeplanentry";
    /**
     * 序号
     */
    public static final String Incomeplanentry_Seq = "seq";
    /**
     * 收款类型
     */
    public static final String Incomeplanentry_Incometype = "incometype";
    /**
     * 付款期次
     */
    public static final String Incomeplanentry_Incomefeq = "incomefeq";
    /**
     * 收款占比
     */
    public static final String Incomeplanentry_Incomepercent = "incomepercent";
    /**
     * 收款金额
     */
    public static final String Incomeplanentry_Incomeamountoftax = "incomeamountoftax";
    /**
     * 计划收款时间
     */
    public static final String Incomeplanentry_Planincometime = "planincometime";
    /**
     * 备注
     */
    public static final String Incomeplanentry_Remarks = "remarks";
    /**
     * 合同计划管理ID
     */
    public static final String Incomeplanentry_Conplanitemid = "conplanitemid";

    /**
     * 收款计划来源ID
     */
    public static final String Incomeplanentry__Incomeplansourceid = "incomeplansourceid";
    /**
     * 收款方式
     */
    public static final String Incomeplanentry_Incomeway = "incomeway";
    /**
     * 客户
     */
    public static final String Incomeplanentry_Customer = "customer";
    /**
     * 节点设置
     */
    public static final String Incomeplanentry_Nodesetting = "nodesetting";
    /**
     * 管控策略
     */
    public static final String Incomeplanentry_Ctrlstrategy = "ctrlstrategy";
    /**
     * 预计完成状态
     */
    public static final String Incomeplanentry_Taskcompletestate = "taskcompletestate";
    /**
     * 节点设置标识
     */
    public static final String Incomeplanentry_Nodesettingsource = "nodesettingsource";
    //endregion

    //region 收款信息
    /**
     * 收款项名称
     */
    public static final String Incomeplanentry_Incomeitemname = "incomeitemname";


    //endregion

    //region 审核视图字段
    public static final String AllProperty="billno, "+"billstatus, "+"creator, "+"modifier, "+"auditor, "+"auditdate, "+"modifytime, "+"createtime, "+"org, "+"project, "+"contract, "
            +"avgtaxrate, "+"taxrate, "+"ismultirate, "+"isbasedonlist, "+"ismulticurrency, "+"description, "+"currency, "+"stdcurrency, "+"exratetable, "+"exchangedate, "+"exchangerate, "
            +"addamountoftax, "+"taxamount, "+"addamount, "+"srcamountoftax, "+"srctaxamount, "+"srcamount, "+"latestamountoftax, "+ "latesttaxamount, " + "latestamount, "
            +"stdaddamountoftax, "+"stdtaxamount, "+"stdaddamount, "+"stdsrcamountoftax, "+"stdsrctaxamount, "+"stdsrcamount, "+"stdlatestamountoftax, "+"stdlatesttaxamount, "+"stdlatestamount, "+
            "handledate, "+"imageno, "+"paydirection, "+"contattr, "+"billname,"+"listingbudgetitem";
//endregion
}
