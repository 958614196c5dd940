/*
 * Names the pmct_applymentpay form, its header field keys and four detail entries (invoiceentry,
 * paydetailentry, loanentry and splitentry), each followed by the keys of its rows. When the class
 * is initialized, dt is fetched once from EntityMetadataCache by formBillId. Each entry type is
 * then derived separately from dt through its own blank DynamicObject. The string keys and
 * AllProperty are compile-time constants, so using them runs none of this. AllProperty contains
 * every header key declared here, from "billno" to "costorg", and no entry keys. Several row keys,
 * such as "seq", repeat across entries, so a key only resolves once the entry is known.
 */
package kd.pmgt.pmbs.business.model.pmct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.pmgt.pmbs.business.model.BaseConstant;

/**
 * pmct_applymentpay, 付款申请单
 */
@Deprecated
public class ApplymentPayConstant extends BaseConstant {

	// FormId
	public static final String formBillId = "pmct_applymentpay";

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// 实体类型
	///////////////////////////////////////////////////////////////////////////////////////////////////////

	@Deprecated
	public static final DynamicObjectType dt = EntityMetadataCache.getDataEntityType(formBillId);

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 基本属性字段
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/** 单据编号: billno */
	public static final String Billno = "billno";
	/** 单据状态: billstatus */
	public static final String Billstatus = "billstatus";
	/** 创建人: creator */
	public static final String Creator = "creator";
	/** 审核人: auditor */
	public static final String Auditor = "auditor";
	/** 创建人所在部门: org */
	public static final String Org = "org";
	/** 审核日期: auditdate */
	public static final String Auditdate = "auditdate";
	/** 创建时间: createtime */
	public static final String Createtime = "createtime";
	/** 修改时间: modifytime */
	public static final String Modifytime = "modifytime";
	/** 修改人: modifier */
	public static final String Modifier = "modifier";
	/** 项目名称: billname */
	public static final String Billname = "billname";
	/** 可付款总金额: contractamount */
	public static final String Contractamount = "contractamount";
	/** 已结算未付款: totalsettleamt */
	public static final String Totalsettleamt = "totalsettleamt";
	/** 已开票未付款: totalinvoiceamt */
	public static final String Totalinvoiceamt = "totalinvoiceamt";
	/** PMCT_PAYAMOUNT: totalpayamount */
	public static final String Totalpayamount = "totalpayamount";
	/** PMCT_SETTLEBALANCE: settleunpayamt */
	public static final String Settleunpayamt = "settleunpayamt";
	/** PMCT_PROLOANAMOUNT: proloanamount */
	public static final String Proloanamount = "proloanamount";
	/** PMCT_WRITEOFFLOANAMT: writeoffloanamt */
	public static final String Writeoffloanamt = "writeoffloanamt";
	/** PMCT_INVOICEBALANCE: invoiceunpayamt */
	public static final String Invoiceunpayamt = "invoiceunpayamt";
	/** 合同币别: contractcurrency */
	public static final String Contractcurrency = "contractcurrency";
	/** 币别: currency */
	public static final String Currency = "currency";
	/** 项目: project */
	public static final String Project = "project";
	/** 合同: contract */
	public static final String Contract = "contract";
	/** 供应商: supplier */
	public static final String Supplier = "supplier";
	/** 银行: bank */
	public static final String Bank = "bank";
	/** 银行账户: account */
	public static final String Account = "account";
	/** 期间: period */
	public static final String Period = "period";
	/** PROTENDERING_BIZDATE: bizdate */
	public static final String Bizdate = "bizdate";
	/** PMCT_APPLYMENT: applicant */
	public static final String Applicant = "applicant";
	/** 付款申请总金额: curpaytotal */
	public static final String Curpaytotal = "curpaytotal";
	/** 借款核销总金额: loantotal */
	public static final String Loantotal = "loantotal";
	/** 付款申请总金额(含税): applypaytotal */
	public static final String Applypaytotal = "applypaytotal";
	/** PMCT_TOTALOFTAXAMOUNT: totalapplyoftaxamount */
	public static final String Totalapplyoftaxamount = "totalapplyoftaxamount";
	/** 财务组织: costorg */
	public static final String Costorg = "costorg";

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 分录标识
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	/** 分录标识: 发票信息 invoiceentry */
	public static final String EntryEntityId_invoiceentry = "invoiceentry";
	/**
	 * Derives the invoiceentry row type by creating a blank form object from dt and reading the
	 * item type of its invoiceentry collection. It relies on dt being assigned already, which
	 * holds only because dt is declared above and static fields initialize top to bottom. The
	 * literal is written apart from EntryEntityId_invoiceentry, so a rename has to change both.
	 * Some constant names differ from their keys: Invoiceentry_Amount maps to
	 * "invoicetotalamount", Invoiceentry_Tax to "invoicetotaltax" and Invoiceentry_Currency to
	 * "invoicecurrency", so look up the value rather than guessing it from the name.
	 */
	@Deprecated
	public static final DynamicObjectType EntryEntityId_invoiceentry_dt =
			new DynamicObject(ApplymentPayConstant.dt).getDynamicObjectCollection("invoiceentry").getDynamicObjectType();

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 分录字段
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	/** 行号: seq */
	public static final String Invoiceentry_Seq = "seq";
	/** 发票代码号码: invoice */
	public static final String Invoiceentry_Invoice = "invoice";
	/** 票据类型: invoicetype */
	public static final String Invoiceentry_Invoicetype = "invoicetype";
	/** 发票金额: invoicetotalamount */
	public static final String Invoiceentry_Amount = "invoicetotalamount";
	/** 发票税额: invoicetotaltax */
	public static final String Invoiceentry_Tax = "invoicetotaltax";
	/** 价税合计: invoicetotaloftaxamount */
	public static final String Invoiceentry_Totalofamount = "invoicetotaloftaxamount";
	/** 开票日期: invoicedate */
	public static final String Invoiceentry_Invoicedate = "invoicedate";
	/** 销售方名称: sellername */
	public static final String Invoiceentry_Sellername = "sellername";
	/** 销售方税号: sellertaxno */
	public static final String Invoiceentry_Sellertaxno = "sellertaxno";
	/** PMCT_STATUS: invoicestatus */
	public static final String Invoiceentry_Invoicestatus = "invoicestatus";
	/** 发票项目描述: invoicedescription */
	public static final String Invoiceentry_Invoicedescription = "invoicedescription";
	/** 发票币别: invoicecurrency */
	public static final String Invoiceentry_Currency = "invoicecurrency";
	/** 票面金额币别未改: isupdateinvoice */
	public static final String Invoiceentry_Isupdateinvoice = "isupdateinvoice";

	/** 分录标识: 付款信息 paydetailentry */
	public static final String EntryEntityId_paydetailentry = "paydetailentry";
	/**
	 * Derives the paydetailentry row type the same way, from its own blank form object, so it does
	 * not depend on the invoice entry type above, only on dt. Its keys include both "rate" and
	 * "rateval" as separate fields, and the amount and tax keys "curpayamt", "tax" and
	 * "curpayamtoftax" live on each row rather than in the header. The header totals "curpaytotal"
	 * and "applypaytotal" are separate header keys in AllProperty. The literal here must match
	 * EntryEntityId_paydetailentry.
	 */
	@Deprecated
	public static final DynamicObjectType EntryEntityId_paydetailentry_dt =
			new DynamicObject(ApplymentPayConstant.dt).getDynamicObjectCollection("paydetailentry").getDynamicObjectType();

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 分录字段
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	/** 行号: seq */
	public static final String Paydetailentry_Seq = "seq";
	/** PMCT_PAYTYPE: paytype */
	public static final String Paydetailentry_Paytype = "paytype";
	/** PMPM_CURPAYAMT: curpayamt */
	public static final String Paydetailentry_Curpayamt = "curpayamt";
	/** 税额: tax */
	public static final String Paydetailentry_Tax = "tax";
	/** 付款申请金额(含税): curpayamtoftax */
	public static final String Paydetailentry_Curpayamtoftax = "curpayamtoftax";
	/** CMRE_DESCR: description */
	public static final String Paydetailentry_Description = "description";
	/** 合同汇率: rate */
	public static final String Paydetailentry_Rate = "rate";
	/** 汇率: rateval */
	public static final String Paydetailentry_Rateval = "rateval";
	/** PMDI_PAYITEM: payitem */
	public static final String Paydetailentry_PayItem = "payitem";
	/** CON_TASKCOMPLETESTATE: taskcompletestate */
	public static final String Paydetailentry_TaskCompleteState = "taskcompletestate";

	/** 分录标识: 借款信息 loanentry */
	public static final String EntryEntityId_loanentry = "loanentry";
	/**
	 * Derives the loanentry row type from a blank form object of dt, independently of the other
	 * entries. Besides the loan details, the rows carry source references under "sourcebillid",
	 * "srcbilltype" and "sourceentryid", which are plain key constants here; nothing in this class
	 * reads or validates them. As with the other entries, the collection name is repeated as a
	 * literal, and it has to equal EntryEntityId_loanentry for the key and the derived type to
	 * describe the same entry.
	 */
	@Deprecated
	public static final DynamicObjectType EntryEntityId_loanentry_dt =
			new DynamicObject(ApplymentPayConstant.dt).getDynamicObjectCollection("loanentry").getDynamicObjectType();

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 分录字段
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	/** 行号: seq */
	public static final String Loanentry_Seq = "seq";
	/** PMCT_WRITEOFFTOTAL: writeofftotal */
	public static final String Loanentry_Writeofftotal = "writeofftotal";
	/** CMRE_PRDRECEIVEBILLNO: loanno */
	public static final String Loanentry_Loanno = "loanno";
	/** CMRE_PAYERDISPLAYNAME: outpayername */
	public static final String Loanentry_Outpayername = "outpayername";
	/** CMRE_PAYERACCOUNTNO: payeraccount */
	public static final String Loanentry_Payeraccount = "payeraccount";
	/** CMRE_BIZDATE: loanbizdate */
	public static final String Loanentry_Loanbizdate = "loanbizdate";
	/** CMRE_RECEIVABLE_REMARK: loanreason */
	public static final String Loanentry_Loanreason = "loanreason";
	/** CMRE_CUR: loancurrency */
	public static final String Loanentry_Loancurrency = "loancurrency";
	/** PMCT_LOANBALANCE: loanbalance */
	public static final String Loanentry_Loanbalance = "loanbalance";
	/** PMCT_SOURCEBILLID: sourcebillid */
	public static final String Loanentry_Sourcebillid = "sourcebillid";
	/** PMCT_SRCBILLTYPE: srcbilltype */
	public static final String Loanentry_Srcbilltype = "srcbilltype";
	/** PMCT_SOURCEENTRYID: sourceentryid */
	public static final String Loanentry_Sourceentryid = "sourceentryid";

	/** 分录标识: 分摊信息 splitentry */
	public static final String EntryEntityId_splitentry = "splitentry";
	/**
	 * Derives the splitentry row type from a blank form object of dt. This is the last static
	 * field computed from metadata, so by this point all four entry lookups have run in
	 * declaration order. Its row keys include "pid" and "isGroupNode"; the latter is stored in
	 * mixed case, unlike the other keys in this class, so callers should use the constant instead
	 * of retyping the value. The key "bugdetitem" is spelled as written here and must be used
	 * exactly as declared.
	 */
	@Deprecated
	public static final DynamicObjectType EntryEntityId_splitentry_dt =
			new DynamicObject(ApplymentPayConstant.dt).getDynamicObjectCollection("splitentry").getDynamicObjectType();

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// 分录字段
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	/** 行号: seq */
	public static final String Splitentry_Seq = "seq";
	/** PID: pid */
	public static final String Splitentry_Pid = "pid";
	/** 是否父节点: isGroupNode */
	public static final String Splitentry_IsGroupNode = "isGroupNode";

	/** PMCT_BUDGETITEM: bugdetitem */
	public static final String Splitentry_Bugdetitem = "bugdetitem";
	/** PMCT_CURSPLITAMT: cursplitamt */
	public static final String Splitentry_Cursplitamt = "cursplitamt";
	/** PMCT_SPLITDESCRIPTION: splitdescription */
	public static final String Splitentry_Splitdescription = "splitdescription";
	/** PMDI_CONTRACTMONEY: contractmoney */
	public static final String Splitentry_Contractmoney = "contractmoney";
	/** PMDI_SETTLEDAMOUNT: settledamount */
	public static final String Splitentry_Settledamount = "settledamount";
	/** PMDI_PAYEDAMOUNT: payedamount */
	public static final String Splitentry_Payedamount = "payedamount";


	// 可联查字段集合
	public static final String AllProperty = Billno + ", "
	    + Billstatus + ", "
	    + Creator + ", "
	    + Auditor + ", "
	    + Org + ", "
	    + Auditdate + ", "
	    + Createtime + ", "
	    + Modifytime + ", "
	    + Modifier + ", "
	    + Billname + ", "
	    + Contractamount + ", "
	    + Totalsettleamt + ", "
	    + Totalinvoiceamt + ", "
	    + Totalpayamount + ", "
	    + Settleunpayamt + ", "
	    + Proloanamount + ", "
	    + Writeoffloanamt + ", "
	    + Invoiceunpayamt + ", "
	    + Contractcurrency + ", "
	    + Currency + ", "
	    + Project + ", "
	    + Contract + ", "
	    + Supplier + ", "
	    + Bank + ", "
	    + Account + ", "
	    + Period + ", "
	    + Bizdate + ", "
	    + Applicant + ", "
	    + Curpaytotal + ", "
	    + Loantotal + ", "
	    + Applypaytotal + ", "
	    + Totalapplyoftaxamount + ", "
	    + Costorg;

}
