/*
 * Holds the field keys of the pmct_ininvoice bill as string constants, so code can name header
 * fields, rows of the entryentity line collection and rows of the pictureentry attachment
 * collection. When the class is initialized it also fetches the bill's data entity type from the
 * metadata cache and derives the row types of both collections from it, so the first use of any
 * member triggers that metadata lookup. AllProperty joins a subset of the header keys into one
 * comma-separated string. The class and its type fields are marked deprecated, so references to
 * them draw compiler warnings.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 *  类的功能描述：工程-发票基础信息表(历史数据，不需要前台使用) 常量类
 */
@Deprecated
public class InInvoiceConstant extends BaseConstant {
	/**
	 * The metadata lookup below is keyed by this id. Because it is a compile-time constant,
	 * callers inline the value, so changing it only takes effect in callers that are recompiled.
	 */
	public static final String formBillId = "pmct_ininvoice";	//标识
	@Deprecated
	public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId); //数据类型
	public static final String Billno = "billno"; 	//单据编号-编号
	public static final String Billstatus = "billstatus"; 	//单据状态-单据状态
	public static final String Creator = "creator"; 	//单据状态-创建人
	public static final String Auditor = "auditor"; 	//单据状态-审核人
	public static final String Org = "org"; 	//单据状态-业务单元
	public static final String Contpartb = "contpartb"; 	//签订方基础属性-合同乙方
	public static final String Auditdate = "auditdate"; 	//单据状态-审核日期
	public static final String Createtime = "createtime"; 	//单据状态-创建时间
	public static final String Modifytime = "modifytime"; 	//单据状态-修改时间
	public static final String Modifier = "modifier"; 	//单据状态-修改人
	public static final String Isclaimed = "isclaimed"; 	//是否项目认领
	public static final String Isused = "isused"; 	//是否使用
	public static final String Issubdeducted = "issubdeducted"; 	//是否分摊
	public static final String Candeduct = "candeduct"; 	//是否可抵扣
	public static final String Isdeducted = "isdeducted"; 	//是否已抵扣
	public static final String Isadvancecost = "isadvancecost"; 	//是否预转成本
	public static final String Isreceived = "isreceived"; 	//是否已收票
	public static final String Connecttype = "connecttype"; 	//关联类型
	public static final String Invoicecode = "invoicecode"; 	//发票代码
	public static final String Invoiceno = "invoiceno"; 	//发票号码
	public static final String Invoicedate = "invoicedate"; 	//开票日期
	public static final String Contract = "contract"; 	//业务合同
	public static final String Project = "project"; 	//项目
	public static final String Receiver = "receiver"; 	//收票人
	public static final String Receivedate = "receivedate"; 	//收票日期
	public static final String Source = "source"; 	//来源
	public static final String Invoicestatus = "invoicestatus"; 	//发票状态
	public static final String Authendate = "authendate"; 	//认证日期
	public static final String Totalamount = "totalamount"; 	//合计价税总额
	public static final String Totaltax = "totaltax"; 	//合计税额
	public static final String Totaloftaxamount = "totaloftaxamount"; 	//不含税合计价款
	public static final String Currency = "currency"; 	//币别信息-币别
	public static final String Buyer = "buyer"; 	//购买方基础信息-名称
	public static final String Buyertaxno = "buyertaxno"; 	//购买方基础信息-纳税人识别号
	public static final String Buyerbank = "buyerbank"; 	//购买方基础信息-开户银行
	public static final String Buyeraccount = "buyeraccount"; 	//购买方基础信息-银行账号
	public static final String Buyeraddress = "buyeraddress"; 	//购买方基础信息-地址
	public static final String Buyerphone = "buyerphone"; 	//购买方基础信息-电话
	public static final String Seller = "seller"; 	//销售方基础信息-名称
	public static final String Sellertaxno = "sellertaxno"; 	//销售方基础信息-纳税人识别号
	public static final String Sellerbank = "sellerbank"; 	//销售方基础信息-开户银行
	public static final String Selleraccount = "selleraccount"; 	//销售方基础信息-银行账号
	public static final String Selleraddress = "selleraddress"; 	//销售方基础信息-地址
	public static final String Sellerphone = "sellerphone"; 	//销售方基础信息-电话
	public static final String Invoicesourceid = "invoicesourceid"; 	//关联源单
	public static final String EntryEntityId_entryentity = "entryentity"; //业务条目
	@Deprecated
	public static final DynamicObjectType EntryEntityId_entryentity_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_entryentity).getDynamicObjectType();
	public static final String EntryEntityId_Name = "name";	//业务条目-名称
	public static final String EntryEntityId_Model = "model";	//业务条目-规格型号
	public static final String EntryEntityId_Unit = "unit";	//业务条目-单位
	public static final String EntryEntityId_Qty = "qty";	//业务条目-数量
	public static final String EntryEntityId_Oftaxprice = "oftaxprice";	//业务条目-含税单价
	public static final String EntryEntityId_Taxrate = "taxrate";	//业务条目-税率（%）
	public static final String EntryEntityId_Oftaxamount = "oftaxamount";	//业务条目-价税合计
	public static final String EntryEntityId_Tax = "tax";	//业务条目-税额
	public static final String EntryEntityId_Price = "price";	//业务条目-单价
	public static final String EntryEntityId_Amount = "amount";	//业务条目-金额
	public static final String EntryEntityId_Description = "description";	//业务条目-备注
	public static final String EntryEntityId_Taxvalue = "taxvalue";	//业务条目-税额值
	public static final String EntryEntityId_pictureentry = "pictureentry"; //发票附件
	@Deprecated
	public static final DynamicObjectType EntryEntityId_pictureentry_dt = new DynamicObject(dt).getDynamicObjectCollection(EntryEntityId_pictureentry).getDynamicObjectType();
	public static final String EntryEntityId_Filename = "filename";	//发票附件-文件名称
	public static final String EntryEntityId_Uploaddate = "uploaddate";	//发票附件-上传日期
	public static final String EntryEntityId_Imageurl = "imageurl";	//发票附件-上传图片
	/**
	 * A header key, although it is declared after the attachment keys; it is also the last item of
	 * AllProperty.
	 */
	public static final String Invoicetype = "invoicetype";
	/**
	 * Adjacent literals are joined at compile time into one constant, and each piece ends with ",
	 * " so that "...modifier, " + "isclaimed, ..." reads "modifier, isclaimed". Only header keys
	 * appear, none of the entryentity or pictureentry row keys, and a new header key is part of
	 * this list only if it is added to the string by hand.
	 */
	public static final String AllProperty = "billno, billstatus, creator, auditor, org, auditdate, createtime, modifytime, modifier, "
			+ "isclaimed, issubdeducted, candeduct, isdeducted, isadvancecost, isreceived, connecttype, invoicecode, invoiceno, invoicedate, contract, project, receiver, receivedate, source, invoicestatus, "
			+ "authendate, totalamount, totaltax, totaloftaxamount, "
			+ "currency, buyer, buyertaxno, buyerbank, buyeraccount, buyeraddress, buyerphone, "
			+ "seller, sellertaxno, sellerbank, selleraccount, selleraddress, sellerphone, invoicetype";
}
