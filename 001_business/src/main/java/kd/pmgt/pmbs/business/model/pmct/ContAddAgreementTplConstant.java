/*
 * Names the pmct_addagreementtpl form, its header field keys, a cardentry entry and an entryentity
 * detail, together with the field keys of both. Every field is a String initialized from literals
 * or from other such constants. So the class holds no runtime type and makes no metadata lookup,
 * and using its keys never initializes it. Several keys repeat across levels, such as "seq" in
 * both cardentry and entryentity, so code has to know which entry it is reading before a key
 * identifies a field.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * AllProperty at the end of this class lists header keys only, from "billno" through "billname",
 * covering the plain amounts and the matching "std"-prefixed ones such as "addamount" and
 * "stdaddamount". None of the cardentry or entryentity keys are included, so a query built from it
 * returns no detail rows. It is a constant expression, so a header key added above is left out of
 * it unless it is also appended there.
 */
@Deprecated
public class ContAddAgreementTplConstant extends BaseConstant {
	//FormId，  模型主键
	public static final String formBillId = "pmct_addagreementtpl";
	
    /*******************  基本信息字段  ***********************/    
     /** 单据编号: Billno */
	public static final String Billno = "billno";
     /** 单据状态: Billstatus */ 
	public static final String Billstatus = "billstatus";
     /** 创建人: Creator */
	public static final String Creator = "creator";
     /** 更改人: Modifier */ 
	public static final String Modifier = "modifier";
     /** 审核人: Auditor，审核人 */
	public static final String Auditor = "auditor";
     /** 审核日期: Auditdate，审核日期 */
	public static final String Auditdate = "auditdate";
     /**  最后修改时间: Modifytime */
	public static final String Modifytime = "modifytime";
    /**  创建时间: Createtime */
	public static final String Createtime = "createtime";
     /** 创建人所在部门: Org */ 
	public static final String Org = "org";
    /** 项目: Project */
	public static final String Project = "project";
    /** 合同: Contract */
	public static final String Contract = "contract";
     /** 综合税率: Avgtaxrate，综合税率 */
	public static final String Avgtaxrate = "avgtaxrate";
	 /** 税率: Taxrate，综合税率 */
	public static final String Taxrate = "taxrate";
     /** 允许多税率: Ismultirate */
	public static final String Ismultirate = "ismultirate";
     /** 列表来源: Isbasedonlist */
	public static final String Isbasedonlist = "isbasedonlist";
     /** 允许多币别: Ismulticurrency，是否多币种 */
	public static final String Ismulticurrency = "ismulticurrency";
	 /** 描述: Description */
	public static final String Description = "description";

     /** 币别: Currency,合同币别 */
	public static final String Currency = "currency";
     /** 本位币: Stdcurrency，本位币 */
	public static final String Stdcurrency = "stdcurrency";
     /** 汇率表: Exratetable，汇率表 */
	public static final String Exratetable = "exratetable";
     /** 汇率日期: Exchangedate，汇率日期 */
     public static final String Exchangedate = "exchangedate";
     /** 汇率: Exchangerate，汇率 */
	public static final String Exchangerate = "exchangerate";
	/** 本次含税金额: Addamountoftax，本次含税金额 */
	public static final String Addamountoftax = "addamountoftax";
	/** 本次税额: Taxamount,本次税额 */
	public static final String Taxamount = "taxamount";
	/** 本次价税合计: Addamount,本次不含税金额 */
	public static final String Addamount = "addamount";
	/** 原合同含税金额: Srcamountoftax,原合同含税金额 */
	public static final String Srcamountoftax = "srcamountoftax";
	/** 原合同税额: Srctaxamount，原合同税额 */
	public static final String Srctaxamount = "srctaxamount";
	/** 原合同价税合计: Srcamount，原合同金额 */
	public static final String Srcamount = "srcamount";
	/** 最新合同含税合计: Latestamountoftax,最新合同含税合计 */
    public static final String Latestamountoftax = "latestamountoftax";
     /** 最新合同税额合计: Latesttaxamount，最新合同税额合计 */
	public static final String Latesttaxamount = "latesttaxamount";
     /** 最新合同金额合计: Latestamount，最新合同金额合计 */
	public static final String Latestamount = "latestamount";
     /** 增减含税合计: Stdaddamountoftax,增减含税合计，单位本位币 */
	public static final String Stdaddamountoftax = "stdaddamountoftax";
    /** 增减税额合计: Stdtaxamount，增减税额合计，单位是本位币 */
	public static final String Stdtaxamount = "stdtaxamount";
     /** 增减金额: Stdaddamount，此次增减金额，单位是本位币 */
	public static final String Stdaddamount = "stdaddamount";
     /** 原合同含税合计: Stdsrcamountoftax,原合同含税合计，单位本位币 */
	public static final String Stdsrcamountoftax = "stdsrcamountoftax";
     /** 原合同税额合计: Stdsrctaxamount，原合同税额合计，单位是本位币 */
	public static final String Stdsrctaxamount = "stdsrctaxamount";
     /** 原合同金额: Stdsrcamount，原合同金额，单位是本位币 */
	public static final String Stdsrcamount = "stdsrcamount";
     /** 最新合同含税金额: Stdlatestamountoftax,最新合同含税合计，单位本位币 */
	public static final String Stdlatestamountoftax = "stdlatestamountoftax";
     /** 最新合同税额合计: Stdlatesttaxamount，最新合同税额合计，单位是本位币 */
	public static final String Stdlatesttaxamount = "stdlatesttaxamount";
     /** 最新合同金额: Stdlatestamount，最新合同金额，单位是本位币 */
    public static final String Stdlatestamount = "stdlatestamount";
    /** 经办日期 */
     public static final String Handledate = "handledate";
     /** 影像流水号：Imageno */
     public static final String Imageno="imageno";
     /**收支方向 */
     public static final String Paydirection="paydirection";
     /**变更性质 */
     public static final String Contattr="contattr";
     /**合同类型 */
     public static final String Billname="billname";


    /*******************  卡片分录实体标识  *******************/
    /** 卡片分录: cardentry */
    public static final String EntryEntityId_cardentry = "cardentry";
     /** 序号：Cardentry_Seq */
    public static final String Cardentry_Seq = "seq";
    /** 合同模块：Cardentry_Modelname */
    public static final String Cardentry_Modelname = "modelname";
     /** 成本类型：Cardentry_Cmptype ,变更方式 **/
     public static final String Cardentry_Cmptype = "cmptype";
    /** 总价：Cardentry_Totalamount */
    public static final String Cardentry_Totalamount = "totalamount";
     /** 总税额：Cardentry_Totaltax */
    public static final String Cardentry_Totaltax = "totaltax";
    /** 总含税：Cardentry_Totaloftaxamount */
    public static final String Cardentry_Totaloftaxamount = "totaloftaxamount";
    /** 原列表ID: Cardentry_Listmodelid */
    public static final String Cardentry_Listmodelid = "listmodelid";
    /*******************  分录实体标识  *******************/
    /** 分录标识: entryentity */
    public static final String SubEntryEntityId_entryentity = "entryentity";
    /** 序号：Entryentity_Seq */
    public static final String Entryentity_Seq = "seq";
    /** 变更类型：Entryentity_Subaddtype，新增、删除、更改、金额 */
    public static final String Entryentity_Subaddtype = "subaddtype";
    /** 变更前：Entryentity_Superlistingname，同标段名称 **/
    public static final String Entryentity_Superlistingname = "superlistingname";
    /** 变更前父清单ID：Entryentity_Superlistingid */
    public static final String Entryentity_Superlistingid = "superlistingid";
    /** 变更后新清单ID：Entryentity_Newlistingid */
    public static final String Entryentity_Newlistingid = "newlistingid";
    /** 变更后父清单：Entryentity_Parentlisting */
    public static final String Entryentity_Parentlisting = "parentlisting";
    /** 变更清单ID：Entryentity_Listid */
    public static final String Entryentity_Listid = "listid";
    /** 清单编码：Entryentity_Listnumber */
    public static final String Entryentity_Listnumber = "listnumber";
    /** 清单名称：Entryentity_Listname */
    public static final String Entryentity_Listname = "listname";
    /** 物料名称：Entryentity_Materiel ，清单名称 **/
     public static final String Entryentity_Materiel = "materiel";
    /** 计量单位：Entryentity_Measureunit */
    public static final String Entryentity_Measureunit = "measureunit";
    /** PMCT_CONTQTY：Entryentity_qty */
    public static final String Entryentity_Qty = "qty";
    /** PMCT_CUNPRICE：Entryentity_Price */
    public static final String Entryentity_Price = "price";
    /** PMCT_CUNAMOUNT：Entryentity_Amount */
    public static final String Entryentity_Amount = "amount";
     /** 税率对象：Entryentity_Rateobj，税率 **/
     public static final String Entryentity_Rateobj = "rateobj";
     /** 税率：Entryentity_Subtaxrate */
    public static final String Entryentity_Subtaxrate = "subtaxrate";
    /** 含税(元)：Entryentity_Tax */
    public static final String Entryentity_Tax = "tax";
    /** 含税单价(元）：Entryentity_Priceoftax */
    public static final String Entryentity_Priceoftax = "priceoftax";
    /** 含税金额：Entryentity_Oftax */
    public static final String Entryentity_Oftax = "oftax";
     /** 已结算数量：Entryentity_Settledqty，已结算数量，不控制 */
     public static final String Entryentity_Settledqty = "settledqty";
     /** 已结算合同内金额（含税）：Entryentity_Settledamountoftax，已结算金额（含税），不控制 */
     public static final String Entryentity_Settledamountoftax = "settledamountoftax";
     /** 变更数量：Entryentity_Changeqty*/
     public static final String Entryentity_Changeqty = "changeqty";
     /** 变更影响金额*/
     public static final String Entryentity_Affectedqty = "affectedqty";
     /** 变更后含税单价（元）：Entryentity_Changedpriceoftax*/
     public static final String Entryentity_Changedpriceoftax = "changedpriceoftax";
     /** 变更后合同内金额（含税）：Entryentity_Changeamountoftax*/
     public static final String Entryentity_Changeamountoftax = "changeamountoftax";
     /** 变更后总合同金额（含税）：Entryentity_Totalchangedamtoftax*/
     public static final String Entryentity_Totalchangedamtoftax = "totalchangedamtoftax";
     /** PMCT_REMARK：Entryentity_Remark，备注 **/
     public static final String Entryentity_Remark = "remark";
     /** 流水号：Entryentity_Sysnum */
    public static final String Entryentity_Sysnum = "sysnum";

     // 可联查字段集合
	public static final String AllProperty = Billno + ", " + Billstatus
			+ ", " + Creator + ", " + Modifier
			+ ", " + Auditor + ", " + Auditdate
			+ ", " + Modifytime + ", " + Createtime
			+ ", " + Org+ ", " + Project + ", " + Contract
			+ ", " + Avgtaxrate + ", " + Taxrate+ ", " + Ismultirate + ", " + Isbasedonlist + ", " + Ismulticurrency + ", " + Description
			+ "," + Currency+ ", " + Stdcurrency + ", " + Exratetable + ", " + Exchangedate
			+ ", " + Exchangerate+ ", " + Addamountoftax + ", " + Taxamount + ", " + Addamount + ", " + Srcamountoftax
			+ ", " + Srctaxamount+ ", " + Srcamount + ", " + Latestamountoftax + ", " + Latesttaxamount + ", " + Latestamount
			+ ", " + Stdaddamountoftax+ ", " + Stdtaxamount + ", " + Stdaddamount + ", " + Stdsrcamountoftax
			+ ", " + Stdsrctaxamount+ ", " + Stdsrcamount + ", " + Stdlatestamountoftax + ", " + Stdlatesttaxamount + ", " + Stdlatestamount
			+ ", " + Handledate + ", " + Imageno + ", " + Paydirection + ", " + Contattr + ", " + Billname + " ";
}
