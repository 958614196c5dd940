/*
 * Maps the revision form key and its field keys to named string constants. At class initialization
 * it also resolves the form's data-entity type and the row types of two nested collections. The
 * metadata chain runs in declaration order: the form type comes first, a blank DynamicObject of it
 * yields the kapianentry row type, and a blank row of that yields the entryentity row type, so
 * entryentity sits inside each kapianentry row. Reading only the plain String constants does not
 * initialize the class, because Java inlines constant variables; touching any of the three type
 * fields does, and that runs all three lookups. AllProperty joins header keys into one
 * comma-separated string.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * 收入合同变更
 */
@Deprecated
public class InContractRevisionConstant extends BaseConstant {

    /**
     * Form key passed to EntityMetadataCache when the class initializes. As a compile-time
     * constant it is copied into every class that reads it, so changing the value requires
     * recompiling those classes as well as this one.
     */
    public static final String formBillId = "pmct_incontractrevision";
    /**
     * dt is looked up once, on the first initialization of the class, and the reference never
     * changes afterwards. It must stay declared above the two row-type fields, because static
     * initializers run top to bottom and those fields build blank objects from it; if it were
     * moved below them, they would read dt before it is set. If this lookup or either derivation
     * throws, class initialization fails and every later access to the class throws
     * NoClassDefFoundError.
     */
    @Deprecated
    public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);
    // *************************************************************************************************************************
    // 单据字段
    /**
     * 单据编码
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
     * 组织
     */
    public static final String Org = "org";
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
     * 修改人
     */
    public static final String Modifier = "modifier";
    /**
     * 单据名称
     */
    public static final String Billname = "billname";
    /**
     * 合同
     */
    public static final String Contract = "contract";
    /**
     * 项目
     */
    public static final String Project = "project";
    /**
     * 阶段
     */
    public static final String Period = "period";
    /**
     * 平均税率
     */
    public static final String Avgtaxrate = "avgtaxrate";
    /**
     * 表头变更后含税合同金额
     */
    public static final String Revisionoftaxamount = "revisionoftaxamount";
    /**
     * 表头税率
     */
    public static final String Taxrate = "taxrate";
    /**
     * 表头原合同税额
     */
    public static final String Taxamount = "taxamount";
    /**
     * 表头变更后合同金额
     */
    public static final String Revisionamount = "revisionamount";
    /**
     * 表头是多税率明细
     */
    public static final String Ismultirate = "ismultirate";
    /**
     * 表头是清单明细
     */
    public static final String Isbasedonlist = "isbasedonlist";
    /**
     * 表头是多币种
     */
    public static final String Ismulticurrency = "ismulticurrency";
    /**
     * 变更理由
     */
    public static final String Changereason = "changereason";
    /**
     * 合同变更类型
     */
    public static final String Changetype = "changetype";
    /**
     * 币种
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
    /**
     * 合同本位币变更后含税合同金额
     */
    public static final String Stdrevisionoftaxamount = "stdrevisionoftaxamount";
    /**
     * 本位币原合同税额
     */
    public static final String Stdtaxamount = "stdtaxamount";
    /**
     * 合同本位币变更后合同金额
     */
    public static final String Stdrevisionamount = "stdrevisionamount";
    /**
     * 扣款方向
     */
    public static final String Paydirection = "paydirection";
    /**
     * 影像资料号
     */
    public static final String Imageno = "imageno";
    // *************************************************************************************************************************
    // 卡片分录
    public static final String EntryEntityId_kapianentry = "kapianentry";
    // *************************************************************************************************************************
    /**
     *  卡片分录 - 行类型
     */
    @Deprecated
    public static final DynamicObjectType EntryEntityId_kapianentry_dt = new DynamicObject(dt)
            .getDynamicObjectCollection(EntryEntityId_kapianentry).getDynamicObjectType();
    // *************************************************************************************************************************
    /**
     * 卡片分录 - 清单模板
     */
    public static final String Kapianentry_Modelname = "modelname";
    /**
     * 卡片分录 - 模板类型
     */
    public static final String Kapianentry_Cmptype = "cmptype";
    /**
     * 卡片分录 - 变更前含税金额
     */
    public static final String Kapianentry_Totalamount = "totalamount";
    /**
     * 卡片分录 - 变更前税额
     */
    public static final String Kapianentry_Totaltax = "totaltax";
    /**
     * 卡片分录 - 变更后含税金额
     */
    public static final String Kapianentry_Totaloftaxamount = "totaloftaxamount";
    /**
     * 卡片分录 - 清单模板id
     */
    public static final String Kapianentry_Listmodelid = "listmodelid";
    /**
     * 卡片分录 - 科目名称
     */
    public static final String Budgetitem = "budgetitem";

    // *************************************************************************************************************************
    // 卡片分录 - 分录标识
    public static final String SubEntryEntityId_entryentity = "entryentity";
    // *************************************************************************************************************************

    /**
     *  卡片分录 - 分录标识 - 行类型
     */
    @Deprecated
    public static final DynamicObjectType SubEntryEntityId_entryentity_dt = new DynamicObject(EntryEntityId_kapianentry_dt)
            .getDynamicObjectCollection(SubEntryEntityId_entryentity).getDynamicObjectType();
    // *************************************************************************************************************************
    /**
     * 卡片分录 - 分录标识 - 序号
     */
    public static final String Entryentity_Sysnum = "sysnum";
    /**
     * 卡片分录 - 分录标识 - 变更类型
     */
    public static final String Entryentity_Subchangetype = "subchangetype";
    /**
     * 卡片分录 - 分录标识 - 上级名称
     */
    public static final String Entryentity_Superlistingname = "superlistingname";
    /**
     * 卡片分录 - 分录标识 - 上级清单id
     */
    public static final String Entryentity_Superlistingid = "superlistingid";
    /**
     * 卡片分录 - 分录标识 - 当前清单id
     */
    public static final String Entryentity_Newlistingid = "newlistingid";
    /**
     * 卡片分录 - 分录标识 - 上级清单
     */
    public static final String Entryentity_Parentlisting = "parentlisting";
    /**
     * 卡片分录 - 分录标识 - 清单id
     */
    public static final String Entryentity_Listid = "listid";
    /**
     * 卡片分录 - 分录标识 - 清单编号                     
     */
    public static final String Entryentity_Listnumber = "listnumber";
    /**
     * 卡片分录 - 分录标识 - 清单名称                     
     */
    public static final String Entryentity_Listname = "listname";
    /**
     * 卡片分录 - 分录标识 - 物料
     */
    public static final String Entryentity_Materiel = "materiel";
    /**
     * 卡片分录 - 分录标识 - 单位
     */
    public static final String Entryentity_Measureunit = "measureunit";
    /**
     * 卡片分录 - 分录标识 - 数量
     */
    public static final String Entryentity_Qty = "qty";
    /**
     * 卡片分录 - 分录标识 - 单价
     */
    public static final String Entryentity_Price = "price";
    /**
     * 卡片分录 - 分录标识 - 不含税金额                      
     */
    public static final String Entryentity_Amount = "amount";
    /**
     * 卡片分录 - 分录标识 - 税率对象                     
     */
    public static final String Entryentity_Rateobj = "rateobj";
    /**
     * 卡片分录 - 分录标识 - 税率                     
     */
    public static final String Entryentity_Taxrate1 = "taxrate1";
    /**
     * 卡片分录 - 分录标识 - 弹框税金                     
     */
    public static final String Entryentity_Tax = "tax";
    /**
     * 卡片分录 - 分录标识 - 含税单价                     
     */
    public static final String Entryentity_Hanshuidanj = "hanshuidanj";
    /**
     * 卡片分录 - 分录标识 - 含税金额
     */
    public static final String Entryentity_Oftax = "oftax";
    /**
     * 卡片分录 - 分录标识 - 直接费                     
     */
    public static final String Entryentity_Directfee = "directfee";
    /**
     * 卡片分录 - 分录标识 - 管理费                      
     */
    public static final String Entryentity_Manfee = "manfee";
    /**
     * 卡片分录 - 分录标识 - 设备费                      
     */
    public static final String Entryentity_Equfee = "equfee";
    /**
     * 卡片分录 - 分录标识 - 设备管理费                      
     */
    public static final String Entryentity_Manequfee = "manequfee";
    /**
     * 卡片分录 - 分录标识 - 临时设施费                      
     */
    public static final String Entryentity_Tmpfee = "tmpfee";
    /**
     * 卡片分录 - 分录标识 - 已结算数量                     
     */
    public static final String Entryentity_Yijiesuansl = "yijiesuansl";
    /**
     * 卡片分录 - 分录标识 - 已结算含税金额                      
     */
    public static final String Entryentity_Yijiesuanhsje = "yijiesuanhsje";
    /**
     * 卡片分录 - 分录标识 - 变更数量                     
     */
    public static final String Entryentity_Biangengsl = "biangengsl";
    /**
     * 卡片分录 - 分录标识 - 受影响数量                     
     */
    public static final String Entryentity_Shouyingxsl = "shouyingxsl";
    /**
     * 卡片分录 - 分录标识 - 变更后含税单价                     
     */
    public static final String Entryentity_Biangenghouhsdj = "biangenghouhsdj";
    /**
     * 卡片分录 - 分录标识 - 含税变更金额                      
     */
    public static final String Entryentity_Hsbgje = "hsbgje";
    /**
     * 卡片分录 - 分录标识 - 本次合同累计                     
     */
    public static final String Entryentity_Bghhszje = "bghhszje";
    /**
     * 卡片分录 - 分录标识 - 备注                     
     */
    public static final String Entryentity_Remark = "remark";
    /**
     * 卡片分录 - 分录标识 - 清单类型ID
     */
    public static final String Entryentity_Qingdanleixingid = "qingdanleixingid";
    /**
     * 卡片分录 - 分录标识 - 清单id
     */
    public static final String Entryentity_Billid = "billid";
    /**
     * 卡片分录 - 分录标识 - 科目
     */
    public static final String Entryentity_Listingbudgetitem = "listingbudgetitem";
    /**
     * 收款计划分录
     */
    public static final String EntryEntityId_Changeincomeplanentry = "incomeplanentry";
    // *************************************************************************************************************************
    /**
     * 收款计划 - 序号
     */
    public static final String Changeincomeplanentry_Seq = "seq";
    /**
     * 收款计划 - 客户
     */
    public static final String Changeincomeplanentry_Customer = "customer";
    /**
     * 收款计划 - 收入类型
     */
    public static final String Changeincomeplanentry_Incometype = "incometype";
    /**
     * 收款计划 - 收入性质
     */
    public static final String Changeincomeplanentry_Incomefeq = "incomefeq";
    /**
     * 收款计划 - 收入方式
     */
    public static final String Changeincomeplanentry_Incomeway = "incomeway";
    /**
     * 收款计划 - 收入比例
     */
    public static final String Changeincomeplanentry_Incomepercent = "incomepercent";
    /**
     * 收款计划 - 收入含税金额
     */
    public static final String Changeincomeplanentry_Incomeamountoftax = "incomeamountoftax";
    /**
     * 收款计划 - 计划日期
     */
    public static final String Changeincomeplanentry_Planincometime = "planincometime";
    /**
     * 收款计划 - 备注
     */
    public static final String Changeincomeplanentry_Remarks = "remarks";
    /**
     * 收款计划 - 执行设置
     */
    public static final String Changeincomeplanentry_Nodesetting = "nodesetting";
    /**
     * 收款计划 - 控制策略
     */
    public static final String Changeincomeplanentry_Ctrlstrategy = "ctrlstrategy";
    /**
     * 收款计划 - 任务完成状态
     */
    public static final String Changeincomeplanentry_Taskcompletestate = "taskcompletestate";
    /**
     * 收款计划 - 节点设置来源
     */
    public static final String Changeincomeplanentry_Nodesettingsource = "nodesettingsource";
    /**
     * 收款计划 - 合同款项id
     */
    public static final String Changeincomeplanentry_Conplanitemid = "conplanitemid";
    /**
     * 收款计划 - 合同信息id
     */
    public static final String Changeincomeplanentry_Incomeplansourceid = "incomeplansourceid";
    /**
     * 收款计划 - 项目款项名称
     */
    public static final String Changeincomeplanentry_Incomeitemname = "incomeitemname";


    /**
     * 所有属性
     */
    public static final String AllProperty = "billno, billstatus, creator, auditor, org, auditdate, createtime, modifytime, modifier, billname, contract, project, period, "
            + "avgtaxrate, revisionoftaxamount, taxrate, taxamount, revisionamount, ismultirate, isbasedonlist, ismulticurrency, changereason, changetype, currency, "
            + "stdcurrency, exratetable, exchangedate, exchangerate, stdrevisionoftaxamount, stdtaxamount, stdrevisionamount, paydirection, imageno,listingbudgetitem, budgetitem";

}
