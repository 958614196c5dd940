/*
 * Names the entity key pmct_incontract and the field keys of its header and of its model, list,
 * risk, tree, payment plan and split-settlement entries. It also resolves the runtime types of
 * several of those entries. The type fields form a chain built when the class is initialised: dt
 * comes from EntityMetadataCache by formBillId, each entry type is read from an empty
 * DynamicObject of dt, and the sublistentry type is read from an object of the listmodelentry
 * type. Java runs static initialisers in textual order, so dt and the listmodelentry type must
 * stay above the fields that use them. AllProperty repeats header keys as literals, so it has to
 * be kept in step with them by hand.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * Mixes two kinds of static field. The String keys are compile-time constants: Java copies them
 * into callers, and reading one does not initialise this class. The DynamicObjectType fields are
 * not constants, so the first read of any of them runs the whole static initialiser, including the
 * metadata cache lookup. If that initialiser throws, Java reports ExceptionInInitializerError, and
 * any later use of the class in the same run fails with NoClassDefFoundError. The deprecation
 * marks only add compiler warnings at each use.
 */
@Deprecated
public class InContractConstant  extends BaseConstant{

    /**
     * 表单标识
     */
    public static final String formBillId = "pmct_incontract";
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
     * 最后修改时间
     */
    public static final String Modifytime = "modifytime";
    /**
     * 创建时间
     */
    public static final String Createtime = "createtime";
    //endregion

    //区域 基础信息
    /**
     * 合同类型
     */
    public static final String Contracttype = "contracttype";
    /**
     * 核算组织
     */
    public static final String Org = "org";
    /**
     * 财务核算组织
     */
    public static final String Fiaccountorg = "fiaccountorg";

    /**
     * 业务核算组织
     */
    public static final String Bizaccountorg = "bizaccountorg";
    /**
     * 是否多合同
     */
    public static final String Ismulticontract = "ismulticontract";
    /**
     * 客户
     */
    public static final String Otherpart = "otherpart";
    //endregion

    //区域 原币/本位币
    /**
     * 是否使用多币别
     */
    public static final String Ismulticurrency = "ismulticurrency";
    /**
     * 本位币
     */
    public static final String Stdcurrency = "stdcurrency";
    /**
     * 币别
     */
    public static final String Currency = "currency";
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
    /**
     * 合同签约金额（本位币）
     */
    public static final String Signamount = "signamount";
    /**
     * 税额（本位币）
     */
    public static final String Stdtaxamount = "stdtaxamount";
    /**
     * 合同签约金额(本位币)
     */
    public static final String Stdoriginalamount = "stdoriginalamount";
    //endregion


    //区域 金额
    /**
     * 多税率
     */
    public static final String Ismultirate = "ismultirate";
    /**
     * 签约含税金额
     */
    public static final String Originaloftaxamount = "originaloftaxamount";
    /**
     * 税率（%）
     */
    public static final String Taxrate = "taxrate";
    /**
     * 综合税率（%）
     */
    public static final String Avgtaxrate = "avgtaxrate";
    /**
     * 税额
     */
    public static final String Taxamount = "taxamount";
    /**
     * 签约不含税金额
     */
    public static final String Originalamount = "originalamount";
    /**
     * 签约日期
     */
    public static final String Signdate = "signdate";
    //endregion

    //区域 项目信息
    /**
     * 所属项目
     */
    public static final String Project = "project";
    /**
     * 是否上清单
     */
    public static final String Isonlist = "isonlist";
    /**
     * 造价清单项
     */
    public static final String Budgetitem = "budgetitem";
    //endregion

    //区域 开窗字段
    public static final String Openedcontract = "openedcontract";
    //endregion

    //区域 合同信息
    /**
     * 合同状态
     */
    public static final String Contstatus = "contstatus";
    /**
     * 版本号
     */
    public static final String Versionnumber = "versionnumber";
    /**
     * 最新版本号
     */
    public static final String Lastversionnumber = "lastversionnumber";
    /**
     * 有合同正文
     */
    public static final String Hasconttext = "hasconttext";
    /**
     * 合同名称
     */
    public static final String Billname = "billname";
    /**
     * 备注
     */
    public static final String Description = "description";
    //endregion

    //合同模型
    /**
     * 合同模型
     */
    public static final String EntryEntityId_listmodelentry = "listmodelentry";
    /**
     * 序号
     */
    public static final String Listmodelentry_Seq = "seq";
    /**
     * 费用类型
     */
    public static final String Listmodelentry_Cmptype = "cmptype";
    /**
     * 模型综合税率（%）
     */
    public static final String Listmodelentry_Rowtaxrate = "rowtaxrate";
    /**
     * 模型含税金额合计
     */
    public static final String Listmodelentry_Rowamount = "rowamount";
    /**
     * 模型不含税金额
     */
    public static final String Listmodelentry_Rowtax = "rowtax";
    /**
     * 模型税额
     */
    public static final String Listmodelentry_Rowoftax = "rowoftax";
    /**
     * 工程清单模型ID/其他清单报价标准分录ID
     */
    public static final String Listmodelentry_Listmodelid = "listmodelid";
    //endregion

    //清单分录
    public static final String SubEntryEntityId_sublistentry = "sublistentry";
    /**
     * 序号
     */
    public static final String Sublistentry_Seq = "seq";
    /**
     * 系统编码
     */
    public static final String Sublistentry_Sysnumber = "sysnumber";
    /**
     * 清单编码
     */
    public static final String Sublistentry_Listnumber = "listnumber";
    /**
     * 计量单位
     */
    public static final String Sublistentry_Measureunit = "measureunit";
    /**
     * 工程量
     */
    public static final String Sublistentry_Qty = "qty";
    /**
     * 含税单价
     */
    public static final String Sublistentry_Taxprice = "taxprice";
    /**
     * 综合税率（%）
     */
    public static final String Sublistentry_Rateobj = "rateobj";
    /**
     * 税率
     */
    public static final String Sublistentry_Rate = "rate";
    /**
     * 含税综合单价
     */
    public static final String Sublistentry_Oftax = "oftax";
    /**
     * 综合税额
     */
    public static final String Sublistentry_Tax = "tax";
    /**
     * 不含税综合单价
     */
    public static final String Sublistentry_Price = "price";
    /**
     * 清单说明
     */
    public static final String Sublistentry_Desc = "desc";
    /**
     * 分录长编码
     */
    public static final String Sublistentry_Longnumber = "longnumber";
    /**
     * 是否明细
     */
    public static final String Sublistentry_Isleaf = "isleaf";
    /**
     * 级次
     */
    public static final String Sublistentry_Level = "level";
    /**
     * 父级
     */
    public static final String Sublistentry_Parent = "parent";
    /**
     * Carries no label, unlike the keys around it. It is a plain field key in the sublistentry
     * group and names a different field from Sublistentry_Parent just above. Like every key here,
     * it is checked against nothing in this class, so a wrong spelling shows up only when a caller
     * reads or writes a sublistentry row with it.
     */
    public static final String Sublistentry_Listparentid = "listparentid";

    /**
     * Sits among the sublistentry keys but carries the Treelistentry_ prefix. Its value follows
     * the tree- naming of the tree entry keys further down, in the same way that treelistnumber
     * stands beside listnumber. Callers find the owning entry by that prefix, not by the
     * constant's position in the file. Sublistentry_Listingbudgetitem is the matching key without
     * the tree- prefix.
     */
    public static final String Treelistentry_Treelistingbudgetitem = "treelistingbudgetitem";
    /**
     * 清单标识
     */
    public static final String Sublistentry_Sublistmodelid = "sublistmodelid";
    /**
     * 清单名称
     */
    public static final String Sublistentry_Listname = "listname";
    /**
     * 合同金额
     */
    public static final String Sublistentry_Amount = "amount";
    /**
     * 物资
     */
    public static final String Sublistentry_Material = "material";
    /**
     * 是否启用
     */
    public static final String Sublistentry_Enable = "enable";
    /**
     * 造价清单项
     */
    public static final String Sublistentry_Listingbudgetitem = "listingbudgetitem";



    //region 合同模型相关基础属性
    public static final String Listmodelentry_Modelname = "modelname";
    //endregion
    //endregion

    //区域 合同风险
    /**
     * 合同风险
     */
    public static final String EntryEntityId_riskentry = "riskentry";
    /**
     * 序号
     */
    public static final String Riskentry_Seq = "seq";
    /**
     * 风险类型
     */
    public static final String Riskentry_Risktype = "risktype";
    /**
     * 风险名称
     */
    public static final String Riskentry_Riskname = "riskname";
    /**
     * 风险描述
     */
    public static final String Riskentry_Riskdesc = "riskdesc";
    /**
     * 防范措施
     */
    public static final String Riskentry_Measures = "measures";
    /**
     * 有法务风险
     */
    public static final String Riskentry_Islegalrisk = "islegalrisk";
    //endregion

    //清单分录（树）
    public static final String EntryEntityId_treelistentry = "treelistentry";
    /**
     * 序号
     */
    public static final String Treelistentry_Seq = "seq";
    /**
     * 清单层级
     */
    public static final String Treelistentry_Pid = "pid";
    /**
     * 节点
     */
    public static final String Treelistentry_IsGroupNode = "isGroupNode";
    /**
     * 系统编码
     */
    public static final String Treelistentry_Treesysnumber = "treesysnumber";
    /**
     * 清单编码
     */
    public static final String Treelistentry_Treelistnumber = "treelistnumber";
    /**
     * 计量单位
     */
    public static final String Treelistentry_Treemeasureunit = "treemeasureunit";
    /**
     * 工程量
     */
    public static final String Treelistentry_Treeqty = "treeqty";
    /**
     * 含税单价
     */
    public static final String Treelistentry_Treetaxprice = "treetaxprice";
    /**
     * 综合税率（%）
     */
    public static final String Treelistentry_Treerateobj = "treerateobj";
    /**
     * 税率
     */
    public static final String Treelistentry_Treerate = "treerate";
    /**
     * 含税综合单价
     */
    public static final String Treelistentry_Treeoftax = "treeoftax";
    /**
     * 综合税额
     */
    public static final String Treelistentry_Treetax = "treetax";
    /**
     * 不含税综合单价
     */
    public static final String Treelistentry_Treeprice = "treeprice";
    /**
     * 清单说明
     */
    public static final String Treelistentry_Treedesc = "treedesc";
    /**
     * 是否明细
     */
    public static final String Treelistentry_Treeisleaf = "treeisleaf";
    /**
     * 清单名称
     */
    public static final String Treelistentry_Treelistname = "treelistname";
    /**
     * 模型合同金额
     */
    public static final String Treelistentry_Treeamount = "treeamount";
    /**
     * 物资
     */
    public static final String Treelistentry_Treematerial = "treematerial";

    //endregion

    //region 合同信息-工程量
    /**
     * 已确认计量不含税金额
     */
    public static final String Totalsettleamount = "totalsettleamount";
    /**
     * 已确认计量含税总金额
     */
    public static final String Totalsettleoftaxamount = "totalsettleoftaxamount";
    /**
     * 已申请计量不含税金额
     */
    public static final String Totalapplyamount = "totalapplyamount";
    /**
     * 已申请计量含税总金额
     */
    public static final String Totalapplyoftaxamount = "totalapplyoftaxamount";
    /**
     * 累计变更影响不含税金额
     */
    public static final String Totalrevisionamount = "totalrevisionamount";
    /**
     * 累计变更影响含税总金额
     */
    public static final String Totalrevisionoftaxamount = "totalrevisionoftaxamount";
    /**
     * 累计索赔不含税金额
     */
    public static final String Totalclaimamount = "totalclaimamount";
    /**
     * 累计索赔含税总金额
     */
    public static final String Totalclaimoftaxamount = "totalclaimoftaxamount";
    /**
     * 合同总金额（不含税）
     */
    public static final String Totalamount = "totalamount";
    /**
     * 累计变更影响后含税金额
     */
    public static final String Totalinvoiceamount = "totalinvoiceamount";
    /**
     * 累计索赔影响后不含税金额
     */
    public static final String Totalinvoiceoftaxamount = "totalinvoiceoftaxamount";
    /**
     * 工程实物完成总金额（不含税）
     */
    public static final String Totalrealamount = "totalrealamount";
    /**
     * 工程实物完成总金额（含税）
     */
    public static final String Totalrealoftaxamount = "totalrealoftaxamount";
    //endregion

    //区域 合同信息-
    /**
     * 已执行不含税金额
     */
    public static final String Performtaxamount = "performtaxamount";
    /**
     * 已支付不含税金额
     */
    public static final String Appamount = "appamount";
    /**
     * 已支付不含税金额(本位币)
     */
    public static final String Apptaxamount = "apptaxamount";
    /**
     * 累计变更影响含税金额
     */
    public static final String Totaloftaxamount = "totaloftaxamount";
    /**
     * 已计量不含税金额
     */
    public static final String Totalcalofamt = "totalcalofamt";
    /**
     * 已计量含税金额
     */
    public static final String Totalcaloftaxamt = "totalcaloftaxamt";
    /**
     * 未计量不含税金额
     */
    public static final String Totalnotcalofamt = "totalnotcalofamt";
    /**
     * 未计量含税金额
     */
    public static final String Totalnotcaloftaxamt = "totalnotcaloftaxamt";


    //endregion

    //区域 签订信息

    /**
     * 付款方式（合同类型）
     */
    public static final String Paydirection = "paydirection";
    /**
     * 合同编号
     */
    public static final String Imageno = "imageno";
    /**
     * 关联上期合同
     */
    public static final String Refcontract = "refcontract";
    /**
     * 合同状态
     */
    public static final String Contractstatus = "contractstatus";
    /**
     * 具体位置
     */
    public static final String Signaddressdetail = "signaddressdetail";
    /**
     * 签订地点
     */
    public static final String Signaddress = "signaddress";
    /**
     * 会签确认人
     */
    public static final String Auditassign = "auditassign";
    /**
     * 甲方联系人
     */
    public static final String Partaperson = "partaperson";
    /**
     * 甲方联系电话
     */
    public static final String Partaphone = "partaphone";
    /**
     * 乙方联系人
     */
    public static final String Partbperson = "partbperson";
    /**
     * 乙方联系电话
     */
    public static final String Partbphone = "partbphone";
    /**
     * 其他方联系人
     */
    public static final String Partotherperson = "partotherperson";
    /**
     * 其他方联系电话
     */
    public static final String Partotherphone = "partotherphone";
    /**
     * 电子签章
     */
    public static final String Electronicsign = "electronicsign";
    /**
     * 签章方式
     */
    public static final String Signtype = "signtype";
    /**
     * 我司
     */
    public static final String Usersign = "usersign";
    /**
     * 客户
     */
    public static final String Customersign = "customersign";
    /**
     * 第三方
     */
    public static final String Thirdpartysign = "thirdpartysign";
    //endregion

    //区域 大数据字段
    /**
     * 累计追加后含税金额
     */
    public static final String Totaladditionamount = "totaladditionamount";
    /**
     * 累计变更影响含税金额
     */
    public static final String Totaladditionoftaxamt = "totaladditionoftaxamt";
    //endregion

    //收款计划
    /**
     * 付款计划
     */
    public static final String EntryEntityId_incontpayplanentry = "incontpayplanentry";
    /**
     * 序号
     */
    public static final String Incontpayplanentry_Seq = "seq";
    /**
     * 客户
     */
    public static final String Incontpayplanentry_Customer = "customer";
    /**
     * 付款类型
     */
    public static final String Incontpayplanentry_Paytype = "paytype";
    /**
     * 付款方式
     */
    public static final String Incontpayplanentry_Paymethod = "paymethod";
    /**
     * 支付方式
     */
    public static final String Incontpayplanentry_Payway = "payway";
    /**
     * 付款占比
     */
    public static final String Incontpayplanentry_Paypercent = "paypercent";
    /**
     * 付款金额
     */
    public static final String Incontpayplanentry_Payamount = "payamount";
    /**
     * 计划付款时间
     */
    public static final String Incontpayplanentry_Planpaytime = "planpaytime";
    /**
     * 备注
     */
    public static final String Incontpayplanentry_Remarks = "remarks";
    /**
     * 合同计划管理ID
     */
    public static final String Incontpayplanentry_Conplanitemid = "conplanitemid";
    /**
     * 节点设置
     */
    public static final String Incontpayplanentry_Nodesetting = "nodesetting";
    /**
     * 管控策略
     */
    public static final String Incontpayplanentry_Ctrlstrategy = "ctrlstrategy";
    /**
     * 预计完成状态
     */
    public static final String Incontpayplanentry_Taskcompletestate = "taskcompletestate";
    /**
     * 节点设置标识
     */
    public static final String Incontpayplanentry_Nodesettingsource = "nodesettingsource";
    /**
     * 收款类型
     */
    public static final String Incontpayplanentry_Incomeitem = "incomeitem";
    /**
     * Pairs with Incontpayplanentry_Incomeitem above as a key in the payment plan entry. Its
     * literal equals Incomeplanentry_Incomeitemname in InContAddAgreementConstant, so the same
     * string names a field in the plan entries of both entities. Each class still keeps its own
     * constant, so changing the value in one class does not change it in the other.
     */
    public static final String Incontpayplanentry_Incomeitemname = "incomeitemname";
    //endregion
    //区域 其他合同
    /**
     * 甲方
     */
    public static final String Parta = "parta";
    /**
     * 乙方
     */
    public static final String Partb = "partb";
    //endregion


    /**
     * 单据类型缓存（勿改）
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);

    //region 字段缓存
    /**
     * 会签确认人
     */
    public static final String AuditAsSign = Auditassign;
    /**
     * 甲方联系人
     */
    public static final String PartAPerson = Partaperson;
    /**
     * 甲方联系电话
     */
    public static final String PartAPhone = Partaphone;
    /**
     * 乙方联系人
     */
    public static final String PartBPerson = Partbperson;
    /**
     * 乙方联系电话
     */
    public static final String PartBPhone = Partbphone;
    /**
     * 其他方联系人
     */
    public static final String PartOtherPerson = Partotherperson;
    /**
     * 其他方联系电话
     */
    public static final String PartOtherPhone = Partotherphone;
    /**
     * 多方分次结算
     */
    public static final String Multipartsettlement = "multipartsettlement";
    /**
     * 多方多次付款
     */
    public static final String Multipaytype = "multipaytype";
    /**
     * 乙方分次付款
     */
    public static final String Radiofield = "radiofield";
    /**
     * 甲方分次收款
     */
    public static final String Radiofield1 = "radiofield1";
    /**
     * 分次结算项目分录
     */
    public static final String EntryEntityId_contproscope = "contproscope";
    /**
     * 序号
     */
    public static final String Contproscope_Seq = "seq";
    /**
     * 分次结算项目
     */
    public static final String Contproscope_Multisettlepro = "multisettlepro";
    /**
     * 分次结算组织分录
     */
    public static final String EntryEntityId_contorgscope = "contorgscope";
    /**
     * 序号
     */
    public static final String Contorgscope_Seq = "seq";
    /**
     * 分次结算组织
     */
    public static final String Contorgscope_Multisettleorg = "multisettleorg";
    //endregion

    //region 字段类型缓存（勿改）
    /**
     * 模型分录类型
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_listmodelentry_dt = new DynamicObject(dt).getDynamicObjectCollection("listmodelentry").getDynamicObjectType();
    /**
     * 清单分录类型
     */
    @Deprecated
    public static final DynamicObjectType SubEntryEntityId_sublistentry_dt = new DynamicObject(EntryEntityId_listmodelentry_dt).getDynamicObjectCollection("sublistentry").getDynamicObjectType();
    /**
     * 风险类型
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_riskentry_dt = new DynamicObject(dt).getDynamicObjectCollection("riskentry").getDynamicObjectType();

    /**
     * 树分类类型
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_treelistentry_dt = new DynamicObject(dt).getDynamicObjectCollection("treelistentry").getDynamicObjectType();

    /**
     * Like the three type fields above it that start from dt, this builds a throwaway
     * DynamicObject of dt only to read the element type of one of its collections. The collection
     * name is written as a literal rather than taken from EntryEntityId_incontpayplanentry, so
     * renaming that key means editing both places. The type is looked up once, when the class is
     * initialised, and every caller then shares that single static value.
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_incontpayplanentry_dt = new DynamicObject(dt).getDynamicObjectCollection("incontpayplanentry").getDynamicObjectType();
    //endregion

    //region 一些属性组合
    /**
     * 表头字段列表
     */
    public static final String AllProperty="billno, "+"billstatus, "+"creator, "+"auditor, "+"modifier, "+"auditdate, "+"createtime, "+"modifytime, "+"contracttype, "+"org, "+"fiaccountorg, "+"bizaccountorg, "+"ismulticontract, "
            +"otherpart, "+"ismulticurrency, "+"stdcurrency, "+"currency, "+"exratetable, "+"exchangedate, "+"exchangerate, "+"signamount, "+"stdtaxamount, "+"stdoriginalamount, "
            +"ismultirate, "+"originaloftaxamount, "+"taxrate, "+"avgtaxrate, "+"taxamount, "+"originalamount, "+ "signdate, "+ "project, "+ "isonlist, "+ "contstatus, "+
            "versionnumber, "+"lastversionnumber, "+"hasconttext, "+"billname, "+"description, "+"totalsettleamount, " +
            "totalsettleoftaxamount, "+"totalapplyamount, "+"totalapplyoftaxamount, "+
            "totalrevisionamount, "+"totalrevisionoftaxamount, "+"totalclaimamount, "+"totalclaimoftaxamount, "+"totalamount, "+
            "totalinvoiceamount, "+"totalinvoiceoftaxamount, "+"totalrealamount, "+"totalrealoftaxamount, "+"performtaxamount, "+"appamount, "+"apptaxamount, "+
            "totaloftaxamount, "+"totalcalofamt, "+"totalcaloftaxamt, "+"totalnotcalofamt, "+ "totalnotcaloftaxamt, "+"paydirection, "+
            "imageno, "+"refcontract, "+"contractstatus, "+"signaddressdetail, "+"signaddress, "+"auditassign, "+"partaperson, "+"partaphone, "+
            "partbperson, "+"partbphone, "+"partotherperson, "+"partotherphone, "+"electronicsign, "+"signtype, "+"usersign, "+"customersign, "+"thirdpartysign, "+"totaladditionamount, "+
            "totaladditionoftaxamt, "+"parta, "+"partb, "+"multipartsettlement, "+"multipaytype, "+"radiofield, " + "radiofield1, "+"openedcontract, "+"budgetitem";

    //endregion
}
